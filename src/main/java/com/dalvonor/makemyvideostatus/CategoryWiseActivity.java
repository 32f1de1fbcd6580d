/*
 * Lists one category's videos, fetched page by page through ApiViewModel, and handles three row
 * actions. A tap reports a view and opens the player. Share downloads the file into quaternaryDir,
 * then shares a FileProvider URI. Create downloads the video and an optional overlay PNG into
 * primaryDir/<videoId>, stores the paths in preferences and opens GalleryActivity. loadPage, the
 * scroll listener and onRefresh share the paging flags, and allItems must stay aligned with the
 * adapter's rows. Retrofit callbacks hand response bodies to AsyncTasks, which write files off the
 * main thread and post results back with runOnUiThread.
 */
package com.dalvonor.makemyvideostatus;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiViewModel;
import unnamed.BaseActivity;
import unnamed.EndlessScrollListener;
import unnamed.ItemActionListener;
import com.google.gson.Gson;
import okhttp3.ResponseBody;
import unnamed.ViewModelStoreProvider;
import unnamed.Video;
import unnamed.VideoResponse;

/**
 * The activity is its own SwipeRefreshLayout listener, so a pull gesture calls onRefresh, which
 * restarts paging from page 0.
 */
public class CategoryWiseActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Zero-based page index sent with each request. onLoadMore raises it before calling loadPage,
     * onFailure lowers it again, and onRefresh sets it back to 0.
     */
    private  int pageNumber = 0;
    //isLoading: loading from the footer, reachedEnd: when all the data are fetched from server
    private boolean reachedEnd=false, isLoading =false;
    /**
     * Upper bound checked in the delayed apply step: the footer is shown again only while
     * pageNumber is below this value.
     */
    private int maxPage=1000;
    //When refresh button clicked
    private boolean isRefreshing=false;

    /**
     * Each task field holds only the most recently started task of its kind; starting a new one
     * replaces the reference.
     */
    private VideoDownloadTask videoDownloadTask;
    private ImageDownloadTask imageDownloadTask;
    private StatusDownloadTask statusDownloadTask;
    //List of HomeData
    private List<Video> pageItems; //currentPageData
    /**
     * Every item received since the last refresh, in arrival order. The three row callbacks
     * resolve their index here rather than in pageItems, which holds only the newest page.
     */
    private List<Video> allItems;
    //Adapter and Layout manager
    private HomeDataAdapter adapter;
    /**
     * The same manager is handed to EndlessScrollListener so the listener can read scroll
     * positions from it.
     */
    private LinearLayoutManager layoutManager;
    /**
     * ButterKnife fills these view fields in onCreate; they are null until bind runs.
     */
    @BindView(R.id.listview)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.pbar)
    ProgressBar pbar;
    @BindView(R.id.img_no_data)
    ImageView nodata;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.titles)
    TextView_Bold titles;
    /**
     * Source of every network call here: page requests, view and download reports, and raw file
     * downloads.
     */
    private ApiViewModel apiViewModel;

    /**
     * isVideoDownloading guards the create download and isStatusDownloading guards the share
     * download. Each is set by a click handler and cleared by the matching callback or task, so a
     * second tap while one is running starts nothing.
     */
    private boolean isVideoDownloading=false, isStatusDownloading = false;
    /** Holds the delayed step that hands a page to the adapter; a refresh drops a pending one. */
    private final Handler pageHandler = new Handler();

    /**
     * categoryId is sent with every page request and categoryName becomes the header title. Both
     * come from the launching intent and are null if those extras are absent.
     */
    String categoryId, categoryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.categorywisevideo_layout);
        // Must run right after setContentView and before any bound view is touched below.
        ButterKnife.bind(this);
        //To check the internet connection
        new Constants.InternetCheckTask(this).execute();
        Intent intent=getIntent();
        categoryId=intent.getStringExtra(Constants.idKey);
        categoryName=intent.getStringExtra(Constants.nameKey);
        //To fetch data
        apiViewModel= ViewModelStoreProvider.of(this).get(ApiViewModel.class);

        titles.setText(categoryName);

        // A method reference; onBackClicked ignores the view and finishes the activity.
        back.setOnClickListener(this::onBackClicked);

        //Initializing Recycler View
        mRecyclerView.setHasFixedSize(true);
        swipeRefresh.setOnRefreshListener(this);
        layoutManager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts with this empty list. Later pages arrive as new lists through
        // addItems, while allItems keeps the running total.
        pageItems = new ArrayList<>();
        allItems = new ArrayList<>();

        // Each callback receives a row index, reads the item from allItems, bumps and persists the
        // shared ad counter, and ends with showInterstitialAd.
        adapter = new HomeDataAdapter(pageItems, this, new ItemActionListener() {
            // Opening a video: stores the player's title and URL in preferences, passes the whole
            // item as JSON, then starts VideoPActivity.
            @Override
            public void onVideoClick(int index) {
                // The index is read from allItems, which accumulates every fetched page in arrival
                // order. The adapter's items must line up with it, and onRefresh clears both
                // together.
                Video item = allItems.get(index);
                // Constants.adsCounter is a process-wide counter; saving it in the "_" preferences
                // file keeps its value across launches.
                Constants.adsCounter++;
                getSharedPreferences("_", MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();

                // Fire-and-forget report; the player opens whether or not the report succeeds.
                reportView(item.getVideoId());
                Intent i = new Intent(CategoryWiseActivity.this, VideoPActivity.class);
                getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoNameKey, item.getTitle()).apply();
                // The stored URL is the videoOutUrlKey prefix followed by the item's originalUrl.
                // An unset prefix leaves only originalUrl.
                getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoKey, getSharedPreferences("_", MODE_PRIVATE).getString(Constants.videoOutUrlKey, "") + item.getOriginalUrl()).apply();

                Gson serializer=new Gson();
                String serializeItem=serializer.toJson(item);
                // The receiving activity has to parse this extra back into a Video with Gson.
                i.putExtra(Constants.shareUrlKey, serializeItem);
                startActivity(i);

                showInterstitialAd();

            }

            // Sharing: a bar at 100 is taken as proof of an earlier download, so the file is
            // looked up on disk. Any other value starts a download if none is already running.
            @Override
            public void onShareClick(int index, ProgressBar pbar) {
                Video item = allItems.get(index);

                Constants.adsCounter++;
                getSharedPreferences("_", MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
                if (pbar.getProgress() == 100) {
                    // A download is reported again every time a finished file is shared.
                    reportDownload(item.getVideoId());
                    boolean isAvail=false;
                    String downloadedPath="";
                    String fName=item.getTitle();
                    // Shared files sit directly in quaternaryDir, named after the item title.
                    File dir = Constants.quaternaryDir;
                    // listFiles returns null when the directory is missing or unreadable. In that
                    // case a finished bar neither shares nor downloads anything.
                    File[] listFile = dir.listFiles();
                    if (listFile != null) {
                        // Presence is tested by the exact name title + "." + videoExtension, but the
                        // loop below matches any extension with the same base name.
                        File videoPath = new File(Constants.quaternaryDir + File.separator + item.getTitle() +"."+Constants.videoExtension);
                        if (videoPath.exists()) {
                            // The first listed file whose base name matches wins. Its extension
                            // may differ from the one tested above, and listing order is not
                            // defined.
                            for (File f : listFile) {

                                String file = f.getName();
                                // Only the text before the last dot is compared,
                                // case-insensitively, so a title may itself contain dots.
                                String ffName=file.split("\\.(?=[^.]*$)")[0];

                                if(fName.equalsIgnoreCase(ffName)){
                                    downloadedPath=Constants.quaternaryDir + File.separator + file;
                                    isAvail=true;
                                    break;
                                }
                            }
                            if(isAvail) {
                                // getUriForFile needs a provider declared with
                                // fileProviderAuthority whose paths cover quaternaryDir; otherwise
                                // it throws IllegalArgumentException.
                                Uri uri = FileProvider.getUriForFile(CategoryWiseActivity.this, Constants.fileProviderAuthority, new File(downloadedPath));
                                Constants.shareVideo(CategoryWiseActivity.this, uri);
                            }
                        } else {
                            //Download the file and get the Uri to share it to other App
                            if (!isStatusDownloading) {
                                // Set before the request so that a second tap cannot start another
                                // download. It is cleared on success, on a failed request or a
                                // non-successful response, on a write failure, or on cancellation.
                                isStatusDownloading = true;
                                String url = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.videoOutUrlKey, "") + item.getOriginalUrl();
                                // downloadStatus takes the title for the file name and the id for
                                // the report, the reverse order of downloadVideo's last two
                                // arguments.
                                downloadStatus(url, pbar, item.getTitle(), item.getVideoId());
                            }
                        }
                    }
                } else {
                    //Download the file and get the Uri to share it to other App
                    if (!isStatusDownloading) {
                        // The bar has not reached 100, so the file is fetched even if a copy
                        // already sits on disk; writeStatusFile replaces it.
                        isStatusDownloading = true;
                        String url = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.videoOutUrlKey, "") + item.getOriginalUrl();
                        downloadStatus(url, pbar, item.getTitle(), item.getVideoId());
                    }
                }

                showInterstitialAd();

            }

            // Creating: a finished bar together with an existing primaryDir/<videoId> folder
            // reuses the files there. Otherwise the video and optional overlay are downloaded, and
            // VideoDownloadTask opens the gallery afterwards.
            @Override
            public void onCreateClick(int index, ProgressBar pbar, String encodedUrl) {
                Video item = allItems.get(index);

                Constants.adsCounter++;
                getSharedPreferences("_", MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();

                if (pbar.getProgress()== 100){
                    // As with sharing, each reuse counts as another download.
                    reportDownload(item.getVideoId());
                    String videoidfolder=item.getVideoId();
                    File folder = new File(Constants.primaryDir+File.separator+videoidfolder);
                    // Only the folder's presence is checked, and writePngFile creates the same
                    // folder, so the folder may hold the overlay without a video.
                    if (folder.exists()) {
                        File[] listFile = folder.listFiles();
                        // An empty or unreadable folder skips the scan but still opens the gallery
                        // with whatever paths were stored earlier.
                        if (listFile != null && listFile.length != 0) {
                            for (File f : listFile) {

                                String file = f.getName();
                                // Files whose name contains videoFilePrefix are video candidates;
                                // only one whose digits match the id is stored.
                                if (file.contains(Constants.videoFilePrefix)) {
                                    //To get the file name without extension:
                                    String fName=file.split("\\.")[0];
                                    // Only the digits before the first dot are compared
                                    // numerically with the folder id. For example,
                                    // "<videoFilePrefix>42.<videoExtension>" gives 42, which equals id
                                    // "42"; "042" also matches. The id must parse as an int, and
                                    // videoFilePrefix must contain no digits for the match to hold.
                                    if (Integer.valueOf(fName.replaceAll("[^0-9]", "")).intValue() == Integer.valueOf(videoidfolder).intValue()){
                                        String selectedVideo=folder+File.separator+file;
                                        getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoFileKey, selectedVideo).apply();
                                        getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoTitleKey, item.getTitle()).apply();
                                        // These three keys carry the chosen video file, title and
                                        // id to the next screen.
                                        getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoIdsKey, item.getVideoId()).apply();
                                    }
                                } else{
                                    String selectedVideo=folder+File.separator+file;
                                    // Any file without videoFilePrefix in its name is taken as the
                                    // overlay image. The last such file seen wins.
                                    getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoFileImageKey, selectedVideo).apply();
                                }
                            }
                        }
                        // Starts the gallery with an empty photo selection instead of one left
                        // from an earlier pick.
                        Constants.selectedPhotos = new ArrayList<>();

                        startActivity(new Intent(CategoryWiseActivity.this, GalleryActivity.class));
                    } else {
                        //Download the file and get the Uri to share it to other App
                        if (!isVideoDownloading) {
                            // Set before any request, so repeated taps cannot queue parallel
                            // create downloads. downloadVideo and VideoDownloadTask clear it.
                            isVideoDownloading = true;
                            // The create download uses the videoTitleUrlKey prefix and
                            // item.getUrl(). This is a different source from the originalUrl used
                            // for sharing and playback.
                            String url = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.videoTitleUrlKey, "") + item.getUrl();
                            // An empty value or "0", compared case-insensitively, both mean no
                            // overlay; then only the video is fetched.
                            if(!item.getTransImage().equalsIgnoreCase("") && !item.getTransImage().equalsIgnoreCase("0")) {
                                // encodedUrl is Base64 text holding the image URL prefix. The
                                // bytes are read with the platform default charset.
                                byte[] decodedBytes = Base64.decode(encodedUrl, Base64.DEFAULT);
                                String baseUrl = new String(decodedBytes);
                                // The URL is the decoded prefix, then transImage, then ".png". For
                                // a prefix P and transImage "abc" it becomes P + "abc.png".
                                String imgurl = baseUrl + item.getTransImage() + ".png";
                                // The image download has no busy flag and no progress bar. Nothing
                                // orders it against the video download, so the gallery may open
                                // before the PNG is written.
                                downloadImage(imgurl, item.getVideoId());
                            }
                            // The bar passed here is updated by VideoDownloadTask as bytes arrive.
                            downloadVideo(url, pbar, item.getVideoId(), item.getTitle());
                        }
                    }
                } else {
                    //Download the file and get the Uri to share it to other App
                    if (!isVideoDownloading) {
                        // Same download path as in the finished-bar branch, taken whenever the bar
                        // is below 100.
                        isVideoDownloading = true;
                        String url = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.videoTitleUrlKey, "") + item.getUrl();
                        if(!item.getTransImage().equalsIgnoreCase("") && !item.getTransImage().equalsIgnoreCase("0")) {
                            byte[] decodedBytes = Base64.decode(encodedUrl, Base64.DEFAULT);
                            String baseUrl = new String(decodedBytes);
                            String imgurl = baseUrl + item.getTransImage() + ".png";
                            downloadImage(imgurl, item.getVideoId());
                        }
                        downloadVideo(url, pbar, item.getVideoId(), item.getTitle());
                    }
                }
                showInterstitialAd();
            }
        });
        mRecyclerView.setAdapter(adapter);
        // The three overrides let the listener ask this activity whether a page is in flight and
        // whether paging is over.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // Marks a page request as in flight. It is cleared in the delayed apply step, in
                // the disabled branch when data is present, or when the request fails.
                isLoading = true;
                // Advanced before the request; onFailure steps it back so the same page is
                // retried.
                pageNumber++;
                loadPage();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public boolean isLastPage() {
                return reachedEnd;
            }
        });

        //To fetch data from the server:Initial data
        loadPage();
    }

    /**
     * Bound to the header's back image; closes this screen.
     */
    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row when the activity comes back to the foreground.
        adapter.notifyDataSetChanged();
    }

    /**
     * Decides from two values in the "_" preferences file whether an ad step runs now and which
     * one.
     */
    public void showInterstitialAd() {
        // The interstitial step runs every Nth action, where N is the stored counter value. For
        // example, with N = 3 it runs on actions 3, 6, 9. An N not stored yet, or 0, shows none.
        if (Constants.isAdDue(getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialCounterKey, ""))) {
            // interstitialShowKey picks the path. 0 chooses between initAds and loadInterstitialAd
            // at random, 1 always uses initAds, 2 always uses loadInterstitialAd, and any other
            // number does nothing. The stored value must parse as an int.
            if (Integer.valueOf(getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "")).intValue() == 0) {
                // nextInt(2) yields 0 or 1, so app is 1 or 2 with even odds.
                int app = new Random().nextInt(2) + 1;
                if (app == 1) {
                    Constants.initAds(this);
                    return;
                } else if (app == 2) {
                    Constants.loadInterstitialAd(this);
                    return;
                } else {
                    return;
                }
            } else if (Integer.valueOf(getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "")).intValue() == 1) {
                Constants.initAds(this);
                return;
            } else if (Integer.valueOf(getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "")).intValue() == 2) {
                Constants.loadInterstitialAd(this);
                return;
            } else {
                return;
            }
        }
    }

    //fetched the video details and display it in recycler view
    private void loadPage(){
        // The centred progress bar is used only for the first page of a normal load. Later pages
        // use the adapter footer, and refreshes use the swipe indicator.
        if(pageNumber==0 && !isRefreshing) {
            pbar.setVisibility(View.VISIBLE);
        }
        // pageNumber goes out as a decimal string, for example page 3 as "3", together with the
        // category id.
        apiViewModel.getVideos(pageNumber+"", categoryId).enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(Call<VideoResponse> call, Response<VideoResponse> response) {

                // Null when the HTTP response was unsuccessful, which sends control to the final
                // error branch.
                VideoResponse mainObj = response.body();

                // A disabled status shows the empty image. Paging stops only when the inner
                // condition holds and data is present; otherwise the server message is toasted.
                // An unsuccessful response has no body and ends in the error branch below.
                if(mainObj != null && mainObj.getStatus().equalsIgnoreCase(Constants.disabledValue)){
                    // Within the disabled status, a status of "0" or a message equal to the
                    // purchase_now string resource shows the empty image instead of a toast.
                    if (mainObj.getStatus().equalsIgnoreCase("0") || mainObj.getMessage().equalsIgnoreCase(getString(R.string.purchase_now))) {
                        nodata.setVisibility(View.VISIBLE);
                        if (pageNumber==0 && !isRefreshing){
                            pbar.setVisibility(View.GONE);
                        }
                        if(mainObj.getData() != null) {
                            if(pageNumber!=0) adapter.hideFooter();
                            reachedEnd = true;
                            isLoading = false;

                        }

                    } else {
                        nodata.setVisibility(View.VISIBLE);
                        if (pageNumber==0 && !isRefreshing){
                            pbar.setVisibility(View.GONE);
                        }
                        Toast.makeText(CategoryWiseActivity.this, mainObj.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else if(mainObj != null && mainObj.getStatusCode().equalsIgnoreCase(Constants.okCode) && mainObj.getStatus().equalsIgnoreCase(Constants.enabledValue)){
                    // An accepted page needs both the OK status code and the enabled status;
                    // anything else falls through to the error branch.
                    nodata.setVisibility(View.GONE);
                    // A fresh list for each page. The delayed step reads this field when it runs,
                    // not when it was posted.
                    pageItems=new ArrayList<>();
                    for(int i=0;i<mainObj.getData().length;i++){

                        pageItems.add(mainObj.getData()[i]);
                        // allItems is extended now, two seconds before the adapter receives the
                        // same items.
                        allItems.add(mainObj.getData()[i]);

                    }
                    //The page is applied after a 2 second delay
                    pageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // pageNumber and isRefreshing are read when the step runs, after the
                            // delay, not when the response arrived.
                            if(pageNumber==0 && !isRefreshing) {
                                pbar.setVisibility(View.GONE);
                            }
                            //To Disable the loader
                            if(pageNumber!=0){
                                // Removes the loading footer before the new rows are appended
                                // below it.
                                adapter.hideFooter();
                            }
                            adapter.addItems(pageItems);
                            // Ends a pull-to-refresh indicator; it has no visible effect when none
                            // is showing.
                            swipeRefresh.setRefreshing(false);
                            // Only a full page of 10 can have a successor. If page 3 brings 10
                            // items, the footer shows again. If it brings 7, or maxPage is
                            // reached, reachedEnd is set and no further loads start.
                            if(pageNumber<maxPage && pageItems.size()==10){
                                adapter.showFooter();

                            }
                            else {
                                reachedEnd = true;
                            }
                            // Cleared last, after the adapter holds the page, so the scroll
                            // listener cannot ask for the next page any earlier.
                            isLoading =false;

                        }
                    }, 2000);
                }
                else{
                    // Reached for a null body, an unexpected status code or an unknown status.
                    if(pageNumber==0 && !isRefreshing) {
                        pbar.setVisibility(View.GONE);
                    }
                    nodata.setVisibility(View.VISIBLE);
                    Toast.makeText(CategoryWiseActivity.this, getString(R.string.default_error_message), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<VideoResponse> call, Throwable t) {
                // Any exception from these view updates is printed and does not stop the paging
                // state below from being reset.
                try{
                    if(pageNumber==0 && !isRefreshing) {
                        pbar.setVisibility(View.GONE);
                    }
                    swipeRefresh.setRefreshing(false);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The call is cancelled; the next scroll asks for the failed page again.
                if (pageNumber != 0) {
                    // Page 0 stays at 0. For example, a failed page 3 leaves pageNumber at 2, so
                    // the next onLoadMore asks for 3 again.
                    pageNumber--;
                }
                isLoading = false;
                call.cancel();
            }
        });
    }


    /**
     * As called from onShareClick, fileName carries the item title. The file is therefore named
     * after the title, and reportDownload receives the video id.
     */
    final class StatusDownloadTask extends AsyncTask {
        /**
         * The body is streamed once by writeStatusFile; an OkHttp response body cannot be read a
         * second time.
         */
        ResponseBody response;
        ProgressBar progressBar;
        String fileName;
        String videoId;

        /**
         * The third argument is stored as fileName, so the saved file takes the item title.
         */
        public StatusDownloadTask(ResponseBody response, ProgressBar progressBar, String title, String videoId) {
            this.response=response;
            this.progressBar=progressBar;
            this.fileName=title;
            this.videoId=videoId;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on a background thread. The returned value is always null, and onPostExecute
            // ignores it.
            return downloadAndShare();
        }

        private String downloadAndShare(){
            // The file is written first, on this thread. The share step is posted to the UI thread
            // only if the write succeeded.
            boolean state = writeStatusFile(response, progressBar);
            if (state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the UI thread after a successful write; failures clear it
                        // inside writeStatusFile.
                        isStatusDownloading = false;
                        // Each completed share download is reported once here.
                        reportDownload(videoId);
                        String fName=fileName;
                        String selectedVideo="";
                        File dir = Constants.quaternaryDir;
                        File[] listFile = dir.listFiles();

                        // Same base-name search as in onShareClick; the first match becomes the
                        // file to share.
                        if (listFile != null && listFile.length != 0) {
                            for (File f : listFile) {
                                String file = f.getName();
                                String ffName=file.split("\\.(?=[^.]*$)")[0];

                                if(fName.equalsIgnoreCase(ffName)){
                                    selectedVideo=Constants.quaternaryDir + File.separator + file;
                                    break;
                                }

                            }
                        }

                        File folder = new File(selectedVideo);
                        // Wraps the found file in a content URI under fileProviderAuthority for
                        // Constants.shareVideo.
                        Uri uri = FileProvider.getUriForFile(CategoryWiseActivity.this, Constants.fileProviderAuthority, folder);
                        Constants.shareVideo(CategoryWiseActivity.this, uri);
                    }
                });
            }

            return null;
        }

        /**
         * Streams the body into quaternaryDir/<title>.<videoExtension> and reports percentage
         * progress to the given bar. It returns true only when every byte has been written and
         * flushed.
         */
        private boolean writeStatusFile(ResponseBody body, final ProgressBar progressBar) {

            try {
                String statusFileName = fileName + "." + Constants.videoExtension;
                //To chek if the file exists
                File checkFile = new File(Constants.quaternaryDir + File.separator  + statusFileName);
                if(checkFile.exists()){
                    // Any earlier file with that name is removed before the new one is written.
                    checkFile.delete();
                }
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                    byte[] fileReader = new byte[4096];

                    // Total length as reported by the body, used only as the divisor for progress.
                    final long fileSize = body.contentLength();
                    long fileSizeDownloaded = 0;

                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(Constants.quaternaryDir + File.separator + statusFileName);

                    while (true) {
                        int read = inputStream.read(fileReader);

                        if (read == -1) {
                            break;
                        }

                        outputStream.write(fileReader, 0, read);

                        fileSizeDownloaded += read;

                        // The product is formed in long before dividing, so the percent stays
                        // exact and large files do not overflow int. For example, 262,144 of
                        // 1,048,576 bytes gives 26,214,400 / 1,048,576 = 25.
                        int progress = (int) ((fileSizeDownloaded * 100) / fileSize);
                        // Each chunk posts its own UI update. progress is a new local on every
                        // iteration, so each runnable sets the value from its own chunk.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stuff that updates the UI
                                progressBar.setProgress(progress);
                            }
                        });
                    }
                    // Pushes buffered bytes out before success is reported; the finally block then
                    // closes both streams.
                    outputStream.flush();
                    return true;
                } catch (IOException e) {
                    // This catch runs on the background thread and clears the flag there, so the
                    // user can tap share again.
                    isStatusDownloading = false;
                    return false;
                } finally {
                    // A failing close throws an IOException that escapes to the outer catch. That
                    // turns the result into false, even after a complete copy.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (IOException e) {
                isStatusDownloading = false;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
        }

        @Override
        protected void onCancelled() {
            // Without this reset, a cancelled task would leave every later share download blocked.
            isStatusDownloading = false;
            super.onCancelled();
        }
    }


    /**
     * Tells the server an item was viewed; the result is not used.
     */
    private void reportView(String id) {
        apiViewModel.addView(id).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                //Not necessary to so any action here
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // View reports are dropped on failure. Success needs no handling.
                call.cancel();
            }
        });
    }

    /**
     * Same pattern as reportView, for download counts. It is called on each share or reuse of a
     * finished file and after each completed download.
     */
    private void reportDownload(String id) {
        apiViewModel.addDownload(id).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                //Not necessary to so any action here
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Failed download reports are dropped without a retry.
                call.cancel();
            }
        });
    }

    /**
     * Fetches the overlay PNG and stores it under the video's folder. Failed responses are
     * ignored, and transport failures cancel the call.
     */
    public void downloadImage(String videoUrl, String fileName) {
        // onCreateClick passes the image URL as videoUrl and the video id as fileName. The id
        // names both the target folder and the file.
        apiViewModel.downloadFile(videoUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                //To check if the response is successful then download the png file
                if(response.isSuccessful()){
                    // Only a successful response is written, on a background thread through
                    // ImageDownloadTask. An unsuccessful one is dropped without any flag to reset.
                    imageDownloadTask = new ImageDownloadTask(response.body(), fileName);
                    imageDownloadTask.execute();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                call.cancel();
            }
        });
    }


    /**
     * Writes the overlay PNG off the main thread. Unlike the video and status tasks, it has no
     * progress bar and no busy flag.
     */
    final class ImageDownloadTask extends AsyncTask {
        ResponseBody response;
        String imageName;

        /**
         * imageName receives the video id from downloadImage.
         */
        public ImageDownloadTask(ResponseBody response, String imageName) {
            this.response = response;
            this.imageName=imageName;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadPng();
        }

        private String downloadPng(){
            // A failed write leaves no new file and returns false without any other effect.
            boolean state = writePngFile(response, imageName);
            if (state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            return null;
        }

        /**
         * The parameter called videoId here is the imageName field, which is itself the video id.
         */
        private boolean writePngFile(ResponseBody body, String videoId) {

            try {
                // The image is written to primaryDir/<videoId>/<imageFilePrefix><videoId>.png. It
                // shares the folder that the video download uses.
                String imageFileName=Constants.imageFilePrefix+videoId+ ".png";
                File checkFolder = new File(Constants.primaryDir + File.separator + videoId);
                if (!checkFolder.exists()) {
                    // Creates primaryDir/<videoId> if needed. The video writer uses the same
                    // folder, so either download may create it first.
                    checkFolder.mkdirs();
                }
                //To chek if the file exists
                File checkFile = new File(checkFolder  + File.separator  + imageFileName);
                if(checkFile.exists()){
                    // A previous overlay with the same name is removed first.
                    checkFile.delete();
                }

                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    byte[] fileReader = new byte[4096];

                    body.contentLength();

                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(checkFolder + File.separator + imageFileName);

                    // Plain chunked copy without progress, ending when read returns -1.
                    while (true) {
                        int read = inputStream.read(fileReader);

                        if (read == -1) {
                            break;
                        }

                        outputStream.write(fileReader, 0, read);

                    }
                    outputStream.flush();
                    return true;
                } catch (IOException e) {
                    // An IOException from opening, reading or writing becomes false; nothing is
                    // retried.
                    return false;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }
    }





    //To fetch the video from the server
    public void downloadStatus(String videoUrl, ProgressBar progressBar, String title, String videoId) {
        // Fetches the file to share. A successful body goes to StatusDownloadTask, and both kinds
        // of failure clear isStatusDownloading so a later tap can retry.
        apiViewModel.downloadFile(videoUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                //To check if the response is successful then download the video
                if(response.isSuccessful()){
                    // Replaces the previous task reference. The bar passed in is the tapped row's
                    // own bar.
                    statusDownloadTask = new StatusDownloadTask(response.body(), progressBar, title, videoId);
                    statusDownloadTask.execute();
                }
                else{
                    isStatusDownloading = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isStatusDownloading = false;
                call.cancel();
            }
        });
    }



    //To fetch the video from the server
    public void downloadVideo(String videoUrl, ProgressBar progressBar, String videoId, String title) {
        // Same flow as downloadStatus, but for the create path; any failure clears
        // isVideoDownloading.
        apiViewModel.downloadFile(videoUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                //To check if the response is successful then download the video
                if(response.isSuccessful()){
                    // The task writes into primaryDir/<videoId> and then opens the gallery.
                    videoDownloadTask = new VideoDownloadTask(response.body(), progressBar, videoId, title);
                    videoDownloadTask.execute();
                }
                else{
                    isVideoDownloading = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isVideoDownloading = false;
                call.cancel();
            }
        });
    }

    /**
     * Writes the create video under primaryDir/<videoId> with live progress. Then, on the UI
     * thread, it stores the chosen file paths in preferences and opens GalleryActivity.
     */
    final class VideoDownloadTask extends AsyncTask {
        ResponseBody response;
        ProgressBar progressBar;
        String fileName;//vidid
        String title;


        /**
         * fileName holds the video id, which names both the folder and the video file.
         */
        VideoDownloadTask(ResponseBody response, ProgressBar progressBar, String videoId, String title) {
            this.response=response;
            this.progressBar=progressBar;
            this.fileName=videoId;
            this.title=title;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadAndOpen();
        }

        private String downloadAndOpen(){
            // The write happens on this background thread; the follow-up step runs only on
            // success.
            boolean state = writeVideoFile(response, progressBar, fileName);
            if (state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the UI thread before the folder scan, so a new create
                        // download can start once this one has finished writing.
                        isVideoDownloading = false;
                        reportDownload(fileName);
                        String fName=fileName;
                        File folder = new File(Constants.primaryDir+File.separator+fName);
                        // The scan below matches the one in onCreateClick. The prefixed file whose
                        // digits equal the id becomes videoFileKey, and any other file becomes
                        // videoFileImageKey.
                        if (folder.exists()) {
                            File[] listFile = folder.listFiles();
                            if (listFile != null && listFile.length != 0) {
                                for (File f : listFile) {

                                    String file = f.getName();
                                    if (file.contains(Constants.videoFilePrefix)) {
                                        //To get the file name without extension:
                                        String fName1=file.split("\\.")[0];
                                        // Same numeric match as in onCreateClick: the digits of
                                        // the name before its first dot must equal the video id.
                                        if (Integer.valueOf(fName1.replaceAll("[^0-9]", "")).intValue() == Integer.valueOf(fName).intValue()){
                                            String selectedVideo1=folder+File.separator+file;
                                            getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoFileKey, selectedVideo1).apply();
                                            getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoTitleKey, title).apply();
                                            getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoIdsKey, fileName).apply();
                                        }
                                    } else{
                                        String selectedVideo1=folder+File.separator+file;
                                        // If the overlay PNG has not been written yet, no image
                                        // path is stored here and the earlier value stays.
                                        getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoFileImageKey, selectedVideo1).apply();
                                    }
                                }
                            }
                        }
                        // As in onCreateClick, the selection is reset before opening the gallery.
                        Constants.selectedPhotos = new ArrayList<>();
                        // Opened even when the folder is missing or its listing is empty.
                        startActivity(new Intent(CategoryWiseActivity.this, GalleryActivity.class));
                    }
                });
            }

            return null;
        }

        /**
         * Mirrors writeStatusFile, but names the file by id inside that id's own folder and clears
         * isVideoDownloading on failure.
         */
        private boolean writeVideoFile(ResponseBody body, final ProgressBar progressBar, String videoId) {

            try {
                // The name is videoFilePrefix + id + "." + videoExtension inside primaryDir/<id>. This is
                // the shape that the digit match in onCreateClick and downloadAndOpen looks for.
                String videoFileName=Constants.videoFilePrefix+videoId+ "."+Constants.videoExtension;
                // The per-id folder groups the video with its overlay PNG.
                File checkFolder = new File(Constants.primaryDir+File.separator+videoId);
                if (!checkFolder.exists()) {
                    checkFolder.mkdirs();
                }
                //To chek if the file exists
               File checkFile = new File(checkFolder  + File.separator  + videoFileName);
                if(checkFile.exists()){
                    // A previous video with the same name is removed before writing.
                    checkFile.delete();
                }
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    byte[] fileReader = new byte[4096];

                    final long fileSize = body.contentLength();
                    long fileSizeDownloaded = 0;

                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(checkFolder + File.separator + videoFileName);

                    while (true) {
                        int read = inputStream.read(fileReader);

                        if (read == -1) {
                            break;
                        }

                        outputStream.write(fileReader, 0, read);

                        fileSizeDownloaded += read;

                        // Same integer percent as in writeStatusFile. For example, 524,288 of
                        // 2,097,152 bytes gives 25.
                        int progress = (int) ((fileSizeDownloaded * 100) / fileSize);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stuff that updates the UI
                                progressBar.setProgress(progress);
                            }
                        });
                    }
                    // Pushes buffered bytes out before success is reported; the finally block
                    // closes both streams.
                    outputStream.flush();
                    return true;
                } catch (IOException e) {
                    isVideoDownloading = false;
                    return false;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (IOException e) {
                isVideoDownloading = false;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Object o) {

        }

        @Override
        protected void onCancelled() {
            // Lets a new create download start after a cancellation.
            isVideoDownloading = false;
            super.onCancelled();
        }
    }

    /**
     * Pull-to-refresh restarts paging: it resets the flags, drops any pending page, empties both
     * item lists and then requests page 0.
     */
    @Override
    public void onRefresh() {
        // Marks later page-0 loads as refresh-driven, so loadPage leaves the centred progress bar
        // alone. The swipe indicator is cleared when the page is applied or the request fails.
        isRefreshing =true;
        pageNumber =0;
        reachedEnd =false;
        // Without this, a page received before the refresh would still be added two seconds later
        // to the cleared adapter, out of step with allItems.
        pageHandler.removeCallbacksAndMessages(null);
        // The adapter and allItems are emptied together so that row indices and allItems stay
        // aligned.
        adapter.clearItems();
        allItems =new ArrayList<>();
        // Requests page 0 again; from there, onLoadMore fetches further pages as the user scrolls.
        loadPage();
    }
}
