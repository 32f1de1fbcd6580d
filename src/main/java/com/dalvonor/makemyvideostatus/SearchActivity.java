/*
 * Runs a paged search screen for the query passed in the "s" extra: each page comes from
 * ApiViewModel.searchVideos, waits two seconds, and is then appended to the adapter, with
 * EndlessScrollListener asking for more pages and a swipe starting again from page 0. The paging
 * state (page, loading, endReached, refreshing) is shared by loadPage, the scroll listener and
 * onRefresh, and allItems mirrors the adapter rows so that item callbacks can look items up by
 * position. Each item action increments and stores the ad counter, then may show an ad. "Create"
 * downloads the video, plus an optional image, into a per-id folder and opens GalleryActivity.
 * "Share" downloads into quaternaryDir under the title and hands a FileProvider URI to
 * Constants.shareVideo. Downloads follow the same chain: a Retrofit callback on the main thread
 * starts an AsyncTask, the AsyncTask writes the body off the main thread, and progress and
 * follow-up work are posted back with runOnUiThread.
 */
package com.dalvonor.makemyvideostatus;

import android.content.Context;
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
 * Registered with swipeRefresh as its OnRefreshListener, so a pull-to-refresh gesture calls
 * onRefresh.
 */
public class SearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.nodata)
    ImageView nodata;

    @BindView(R.id.pbar)
    ProgressBar pbar;

    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeRefresh;

    @BindView(R.id.titles)
    TextView_Bold titles;

    @BindView(R.id.back)
    ImageView back;

    /**
     * Taken from the "s" intent extra in onCreate. It is sent unchanged with every page request
     * and shown as the title.
     */
    private String query;
    private ApiViewModel api;
    private HomeDataAdapter adapter;
    /**
     * Holds the items of the most recent response only. loadPage replaces it with a new list for
     * each page and passes it to adapter.addItems in the delayed step.
     */
    private List<Video> pageItems;
    /**
     * Holds every item loaded since the last refresh, in adapter order. The item callbacks index
     * it with adapter positions, so it must be cleared whenever the adapter is cleared.
     */
    private List<Video> allItems;
    /**
     * Zero-based page number, sent as a string. onLoadMore increments it and onFailure steps it
     * back so the failed page is requested again.
     */
    private int page=0;
    /**
     * Reported to EndlessScrollListener through isLastPage. It is set when a page holds fewer than
     * 10 items, when page has reached maxPage, or when a disabled response carries data.
     */
    private boolean endReached=false;
    private int maxPage = 1000;
    /**
     * Reported through isLoading so the scroll listener does not ask for another page while one is
     * pending. It is cleared in the delayed step, in onFailure, and in the suspended branch when
     * data is present.
     */
    private boolean loading=false;
    /**
     * Set by onRefresh. While it is true, page-0 loads leave the full-screen pbar alone, because
     * the swipe indicator already shows progress.
     */
    private boolean refreshing=false;
    /**
     * Guards onCreateClick so that only one video download starts at a time. The image download
     * started next to it is not counted.
     */
    private boolean downloading=false;
    /**
     * Guards onShareClick in the same way for downloads to quaternaryDir. It is cleared on every
     * failure path and on the UI thread after a successful write.
     */
    private boolean sharing=false;
    /** Holds the delayed step that hands a page to the adapter; a refresh drops a pending one. */
    private final Handler pageHandler = new Handler();
    /**
     * Refers to the most recently started task of each kind. A new click replaces the reference
     * and does not stop the previous task.
     */
    private SearchActivity.GalleryDownloadTask galleryTask;
    private SearchActivity.ImageSaveTask imageTask;
    private SearchActivity.ShareDownloadTask shareTask;

    /**
     * Takes a View so it can be used as a method reference for the back button's OnClickListener.
     */
    private void goBack(View v) {
        finish();
    }

    /**
     * Compares canonical paths, which resolves ".." segments and symbolic links before the prefix
     * test. The separator is appended so that a sibling whose name only starts with the base name
     * does not match: with base "/data/a", the file "/data/ab/x" fails while "/data/a/x" passes.
     * getCanonicalPath may throw IOException, which the write methods' outer catch turns into a
     * failed write.
     */
    private static boolean isInsideDir(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search);
        ButterKnife.bind(this);
        new Constants.InternetCheckTask(this).execute();
        api = ViewModelStoreProvider.of(this).get(ApiViewModel.class);
        query = getIntent().getStringExtra("s");
        titles.setText(query);
        back.setOnClickListener(this::goBack);
        mRecyclerView.setHasFixedSize(true);
        swipeRefresh.setOnRefreshListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        pageItems = new ArrayList<>();
        allItems = new ArrayList<>();
        // The adapter is given the initial empty pageItems list. Later pages reach it through
        // addItems, and clicks come back with the row position plus that row's progress bar.
        adapter = new HomeDataAdapter(pageItems, this, new ItemActionListener() {
            @Override
            public void onCreateClick(int position, ProgressBar pbarItem, String encodedUrl) {
                Video item = allItems.get(position);
                // The counter is kept in the static Constants field and also written to the
                // private "_" preferences under adsCounterKey on each item action.
                Constants.adsCounter++;
                getSharedPreferences("_", Context.MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
                if (pbarItem.getProgress() == 100) {
                    reportDownload(item.getVideoId());
                    String fileId = item.getVideoId();
                    // One folder per video id under primaryDir. writeVideoFile and writeImageFile
                    // write into it as <videoFilePrefix><id>.<videoExtension> and <imageFilePrefix><id>.png.
                    File targetFile = new File(Constants.primaryDir + File.separator + fileId);
                    if (targetFile.exists()) {
                        File[] videoContent = targetFile.listFiles();
                        if (videoContent != null && videoContent.length != 0) {
                            for (File content : videoContent) {
                                String fileName = content.getName();
                                // A file whose name contains videoFilePrefix is taken as the video.
                                // Every other file in the folder is taken as the image, and the
                                // last one listed wins.
                                if (fileName.contains(Constants.videoFilePrefix)) {
                                    // The id is read from the name's part before the first dot,
                                    // with all non-digits removed. A name made of videoFilePrefix,
                                    // "42" and the extension gives 42. Both sides go through
                                    // Integer.valueOf, so "042" and "42" compare equal, and a
                                    // non-numeric id throws NumberFormatException.
                                    int videoId = Integer.valueOf(fileName.split("\\.")[0].replaceAll("[^0-9]", ""));
                                    if (videoId == Integer.valueOf(fileId)) {
                                        String videoPath = targetFile + File.separator + fileName;
                                        // Each key is written with its own apply call.
                                        // GalleryActivity is started after the loop, once the
                                        // video path, title, id and image path have been queued.
                                        getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoFileKey, videoPath).apply();
                                        getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoTitleKey, item.getTitle()).apply();
                                        getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoIdsKey, item.getVideoId()).apply();
                                    }
                                } else {
                                    String videoImage = targetFile + File.separator + fileName;
                                    getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoFileImageKey, videoImage).apply();
                                }
                            }
                        }
                        Constants.selectedPhotos = new ArrayList<>();
                        startActivity(new Intent(SearchActivity.this, GalleryActivity.class));
                    } else {
                        // Only one video download runs at a time. The flag is cleared when the
                        // request fails or is not successful, when writing fails, when the task
                        // is cancelled, and on the UI thread after a successful write.
                        if (!downloading) {
                            downloading = true;
                            // The base address stored under videoTitleUrlKey is prefixed to the
                            // item's relative url. When nothing is stored, the base is the empty
                            // string.
                            String videoUrl = getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoTitleUrlKey, "") + item.getUrl();
                            // The image is fetched only when transImage is neither empty nor "0".
                            // Its address is the Base64-decoded encodedUrl from the adapter,
                            // followed by transImage and ".png". This request runs in parallel
                            // with the video download and is not guarded by downloading.
                            if (!item.getTransImage().equalsIgnoreCase("") && !item.getTransImage().equalsIgnoreCase("0")) {
                                String imageUrl = new String(Base64.decode(encodedUrl, Base64.DEFAULT)) + item.getTransImage() + ".png";
                                downloadImage(imageUrl, item.getVideoId());
                            }
                            downloadVideo(videoUrl, pbarItem, item.getVideoId(), item.getTitle());
                        }
                    }
                } else {
                    // A bar below 100 means nothing has finished for this row yet, so the same
                    // download path runs as when the folder is missing.
                    if (!downloading) {
                        downloading = true;
                        String videoUrl = getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoTitleUrlKey, "") + item.getUrl();
                        if (!item.getTransImage().equalsIgnoreCase("") && !item.getTransImage().equalsIgnoreCase("0")) {
                            String imageUrl = new String(Base64.decode(encodedUrl, Base64.DEFAULT)) + item.getTransImage() + ".png";
                            downloadImage(imageUrl, item.getVideoId());
                        }
                        downloadVideo(videoUrl, pbarItem, item.getVideoId(), item.getTitle());
                    }
                }
                maybeShowAd();
            }

            @Override
            public void onShareClick(int position, ProgressBar pbarItem) {
                Video item = allItems.get(position);
                Constants.adsCounter++;
                getSharedPreferences("_", Context.MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
                if (pbarItem.getProgress() == 100) {
                    reportDownload(item.getVideoId());
                    String fileId = item.getTitle();
                    // When quaternaryDir cannot be listed, a full bar leads to neither sharing nor
                    // downloading.
                    File[] quad = Constants.quaternaryDir.listFiles();
                    // With a full bar the existing file is shared directly. If the file is missing
                    // from disk, it is downloaded again, guarded by sharing.
                    if (quad != null) {
                        // Shared copies are stored as quaternaryDir/<title>.<videoExtension>,
                        // matching writeShareFile.
                        String path = Constants.quaternaryDir + File.separator + item.getTitle() + "." + Constants.videoExtension;
                        File targetFile = new File(path);
                        if (targetFile.exists()) {
                            for (File content : quad) {
                                String fileName = content.getName();
                                // Only the text before the last dot is compared, ignoring case, so a
                                // title may itself contain dots.
                                if (fileId.equalsIgnoreCase(fileName.split("\\.(?=[^.]*$)")[0])) {
                                    String processedVideo = Constants.quaternaryDir + File.separator + fileName;
                                    // The file is exposed through the FileProvider authority in
                                    // Constants, so the receiving app gets a content URI rather
                                    // than a file path.
                                    Uri imageUri = FileProvider.getUriForFile(SearchActivity.this, Constants.fileProviderAuthority, new File(processedVideo));
                                    Constants.shareVideo(SearchActivity.this, imageUri);
                                    break;
                                }
                            }
                        } else {
                            if (!sharing) {
                                sharing = true;
                                // Sharing downloads from videoOutUrlKey plus originalUrl. This is
                                // a different base and field from the create path, which uses
                                // videoTitleUrlKey plus url.
                                String videoUrl = getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoOutUrlKey, "") + item.getOriginalUrl();
                                downloadForShare(videoUrl, pbarItem, item.getTitle(), item.getVideoId());
                            }
                        }
                    }
                } else {
                    if (!sharing) {
                        sharing = true;
                        String videoUrl = getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoOutUrlKey, "") + item.getOriginalUrl();
                        downloadForShare(videoUrl, pbarItem, item.getTitle(), item.getVideoId());
                    }
                }
                maybeShowAd();
            }

            @Override
            public void onVideoClick(int position) {
                // Records a view on the server without waiting for the reply. It then stores the
                // title and the full video address in preferences and passes the whole item to
                // VideoPActivity as Gson JSON under shareUrlKey.
                Video item = allItems.get(position);
                Constants.adsCounter++;
                getSharedPreferences("_", Context.MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
                reportView(item.getVideoId());
                Intent intent = new Intent(SearchActivity.this, VideoPActivity.class);
                getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoNameKey, item.getTitle()).apply();
                getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoKey, getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoOutUrlKey, "") + item.getOriginalUrl()).apply();
                String shareItem = new Gson().toJson(item);
                intent.putExtra(Constants.shareUrlKey, shareItem);
                startActivity(intent);
                maybeShowAd();
            }
        });
        mRecyclerView.setAdapter(adapter);
        // onLoadMore sets loading before it increments page, so isLoading blocks further calls
        // until the response's delayed step or onFailure clears the flag.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                loading=true;
                page++;
                loadPage();
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public boolean isLastPage() {
                return endReached;
            }
        });
        loadPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    /**
     * The stored interstitialShowKey string is parsed on each check: 0 picks between the two ad
     * calls at random, 1 always calls initAds, and 2 always calls loadInterstitialAd. Any other
     * number shows nothing, and a value that is not a number throws NumberFormatException.
     */
    public void maybeShowAd() {
        // A count not stored yet, or 0, shows no ad.
        String interstitialShowCount = getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.interstitialCounterKey, "");
        if (Constants.isAdDue(interstitialShowCount)) {
            if (Integer.valueOf(getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 0) {
                int min = 1;
                int max = 2;
                Random r = new Random();
                // nextInt((2 + 1) - 1) is nextInt(2), which gives 0 or 1. Adding min gives 1 or 2
                // with equal chance, so the else-if branch covers every remaining case.
                int adValue = r.nextInt((max + 1) - min) + min;
                if (adValue == 1) {
                    Constants.initAds(this);
                } else if (adValue == 2) {
                    Constants.loadInterstitialAd(this);
                }
            } else if (Integer.valueOf(getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 1) {
                Constants.initAds(this);
            } else if (Integer.valueOf(getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 2) {
                Constants.loadInterstitialAd(this);
            }
        }
    }

    /**
     * The full-screen pbar is used only for the first page of a non-refresh load; later pages rely
     * on the adapter footer. The response decides among three outcomes: a successful page is
     * appended after a delay, a "no data" result shows the nodata image, and a disabled or
     * suspended status shows a message.
     */
    private void loadPage() {
        if(page==0 && !refreshing) {
            pbar.setVisibility(View.VISIBLE);
        }
        api.searchVideos(query, page + "").enqueue(new Callback<VideoResponse>() {
                    @Override
                    public void onResponse(Call<VideoResponse> call, Response<VideoResponse> response) {
                        VideoResponse videoResponse = response.body();
                        if(videoResponse!=null) {
                            // A response counts as a page only when its status is not
                            // disabledValue, its status is enabledValue and its status code is
                            // okCode. Any other combination that is not disabled shows nodata and
                            // a "no data" toast.
                            if (!videoResponse.getStatus().equalsIgnoreCase(Constants.disabledValue)) {
                                if (videoResponse.getStatusCode().equalsIgnoreCase(Constants.okCode) && videoResponse.getStatus().equalsIgnoreCase(Constants.enabledValue)) {
                                    nodata.setVisibility(View.GONE);
                                } else {
                                    if(page==0 && !refreshing) {
                                        pbar.setVisibility(View.GONE);
                                    }
                                    nodata.setVisibility(View.VISIBLE);
                                    Toast.makeText(SearchActivity.this, SearchActivity.this.getString(R.string.no_data), Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } else {
                                // A disabled response whose status is "0", or whose message
                                // matches the suspended string, ends paging only when it carries
                                // data. Any other disabled response shows its message as a toast.
                                if (videoResponse.getStatus().equalsIgnoreCase("0") || videoResponse.getMessage().equalsIgnoreCase(getString(R.string.suspended))) {
                                    nodata.setVisibility(View.VISIBLE);
                                    if(page==0 && !refreshing) {
                                        pbar.setVisibility(View.GONE);
                                    }
                                    if (videoResponse.getData() != null) {
                                        if (page != 0) adapter.hideFooter();
                                        endReached = true;
                                        loading = false;
                                    }
                                    return;
                                } else {
                                    nodata.setVisibility(View.VISIBLE);
                                    if(page==0 && !refreshing){
                                        pbar.setVisibility(View.GONE);
                                    }
                                    Toast.makeText(SearchActivity.this, videoResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            // A new list is built for each page so that the list given to an
                            // earlier addItems call is not changed. allItems receives the same
                            // items in the same order, keeping positions aligned with the adapter.
                            pageItems = new ArrayList<>();
                            for (int i = 0; i < videoResponse.getData().length; i++) {
                                pageItems.add(videoResponse.getData()[i]);
                                allItems.add(videoResponse.getData()[i]);
                            }
                            // The runnable runs on the main thread after 2000 ms and reads page,
                            // refreshing and pageItems at that moment, not when it was posted.
                            // onRefresh removes a pending runnable so that a page from before the
                            // refresh is not added to the cleared list.
                            pageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(page==0 && !refreshing) {
                                        pbar.setVisibility(View.GONE);
                                    }
                                    if (page != 0) {
                                        adapter.hideFooter();
                                    }
                                    adapter.addItems(pageItems);
                                    swipeRefresh.setRefreshing(false);
                                    // A full page of 10 items below maxPage shows the loading
                                    // footer for the next page. For example, 7 items on page 3
                                    // sets endReached, and 10 items on page 1000 also ends paging
                                    // because page is no longer below maxPage.
                                    if (page < maxPage && pageItems.size() == 10) {
                                        adapter.showFooter();
                                    } else {
                                        endReached = true;
                                    }
                                    loading = false;
                                }
                            }, 2000);
                        } else {
                            nodata.setVisibility(View.VISIBLE);
                            if(page==0 && !refreshing) {
                                pbar.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Hides whichever progress indicator was in use, then clears loading so
                    // scrolling can retry.
                    @Override
                    public void onFailure(Call<VideoResponse> call, Throwable t) {
                        try {
                            if(page==0 && !refreshing) {
                                pbar.setVisibility(View.GONE);
                            }
                            swipeRefresh.setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The next scroll asks for the failed page again.
                        if (page != 0) {
                            page--;
                        }
                        loading = false;
                        call.cancel();
                    }
                }
        );
    }

    /**
     * Retrofit delivers these callbacks on the main thread, so the body is handed to
     * ShareDownloadTask to be written in the background. Any unsuccessful response or failure
     * clears sharing so the row can be tapped again.
     */
    public void downloadForShare(String url, ProgressBar pbar, String fileName, String videoId) {
        Call<ResponseBody> shareCall = api.downloadFile(url);
        shareCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    shareTask = new SearchActivity.ShareDownloadTask(response.body(), pbar, fileName, videoId);
                    shareTask.execute();
                } else {
                    sharing = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                sharing = false;
                call.cancel();
            }
        });
    }

    /**
     * Fire-and-forget: the reply is ignored and a failure only cancels the call.
     */
    private void reportView(String videoId) {
        Call<Object> viewCall = api.addView(videoId);
        viewCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                call.cancel();
            }
        });
    }

    /**
     * Same pattern as reportView, for the download count. It runs on a create or share tap when
     * the bar is already full, and again after a video or share file is written.
     */
    private void reportDownload(String videoId) {
        Call<Object> downloadCall = api.addDownload(videoId);
        downloadCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                call.cancel();
            }
        });
    }

    /**
     * fileName is the video id and names both the folder and the image. An unsuccessful response
     * or failure is dropped silently and changes no flag.
     */
    public void downloadImage(String imUrl, String fileName) {
        Call<ResponseBody> imagesCall = api.downloadFile(imUrl);
        imagesCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    imageTask = new SearchActivity.ImageSaveTask(response.body(), fileName);
                    imageTask.execute();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                call.cancel();
            }
        });
    }

    /**
     * fileName is the video id and title is passed through to the gallery preferences. downloading
     * is cleared here on an unsuccessful response or failure, and otherwise by the task.
     */
    public void downloadVideo(String url, ProgressBar pbar, String fileName, String title) {
        Call<ResponseBody> galleryCall = api.downloadFile(url);
        galleryCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    galleryTask = new SearchActivity.GalleryDownloadTask(response.body(), pbar, fileName, title);
                    galleryTask.execute();
                } else {
                    downloading = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                downloading = false;
                call.cancel();
            }
        });
    }

    /**
     * Writes one video body to disk off the main thread, updates the row's bar as bytes arrive,
     * and on success repeats the gallery hand-off from onCreateClick on the UI thread. The raw
     * AsyncTask returns null and its onPostExecute does nothing.
     */
    class GalleryDownloadTask extends AsyncTask {
        ResponseBody response;
        ProgressBar pbar;
        String fileName;
        String title;

        GalleryDownloadTask(ResponseBody response, ProgressBar pbar, String fileName, String title) {
            this.response = response;
            this.pbar = pbar;
            this.fileName = fileName;
            this.title = title;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return finishDownload();
        }

        @Override
        protected void onPostExecute(Object o) {
        }

        private String finishDownload(){
            // Failure paths inside writeVideoFile clear downloading themselves, so only the
            // success path needs to clear it here.
            boolean writtenToDisk = writeVideoFile(response, pbar, fileName);
            if(writtenToDisk){
                // Same steps as the existing-file branch of onCreateClick: store the paths, then
                // open GalleryActivity. They run on the UI thread because this is called from
                // doInBackground.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloading = false;
                        reportDownload(fileName);
                        String fileId = fileName;
                        File targetFile = new File(Constants.primaryDir + File.separator + fileId);
                        if (targetFile.exists()) {
                            File[] videoContent = targetFile.listFiles();
                            if (videoContent != null && videoContent.length != 0) {
                                for (File content : videoContent) {
                                    // This local name hides the task's fileName field. fileId,
                                    // copied before the loop, keeps the video id for the
                                    // comparison below.
                                    String fileName = content.getName();
                                    if (fileName.contains(Constants.videoFilePrefix)) {
                                        int videoId = Integer.valueOf(fileName.split("\\.")[0].replaceAll("[^0-9]", ""));
                                        if (videoId == Integer.valueOf(fileId)) {
                                            String videoPath = targetFile + File.separator + fileName;
                                            getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoFileKey, videoPath).apply();
                                            getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoTitleKey, title).apply();
                                            getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoIdsKey, fileId).apply();
                                        }
                                    } else {
                                        String videoImage = targetFile + File.separator + fileName;
                                        getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoFileImageKey, videoImage).apply();
                                    }
                                }
                            }
                        }
                        Constants.selectedPhotos = new ArrayList<>();
                        startActivity(new Intent(SearchActivity.this, GalleryActivity.class));
                    }
                });
            }
            return null;
        }

        /**
         * Returns true only after the whole stream has been copied and flushed to
         * primaryDir/<id>/<videoFilePrefix><id>.<videoExtension>. Each failure path clears
         * downloading and returns false, and the outer catch also covers IOExceptions from
         * isInsideDir and from closing the streams.
         */
        private boolean writeVideoFile(ResponseBody body, ProgressBar pbar, String fileName){
            try {
                String videoName = Constants.videoFilePrefix + fileName + "." + Constants.videoExtension;
                File videoFolder = new File(Constants.primaryDir + File.separator + fileName);
                File videoFile = new File(videoFolder + File.separator + videoName);
                // An id whose path would resolve outside primaryDir, such as one containing "../",
                // is refused before any folder is made or file is written.
                if (!isInsideDir(new File(String.valueOf(Constants.primaryDir)), videoFile)) {
                    downloading = false;
                    return false;
                }
                if(!videoFolder.exists()) {
                    videoFolder.mkdirs();
                }
                if(videoFile.exists()) {
                    videoFile.delete();
                }

                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {
                    byte[] fileReader = new byte[4096];
                    long fileSize = body.contentLength();
                    long fileSizeDownloaded = 0;

                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(videoFolder + File.separator + videoName);
                    while (true) {
                        int read = inputStream.read(fileReader);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(fileReader, 0, read);
                        fileSizeDownloaded += read;
                        // Integer percentage of the bytes written so far: 4096 of 10000 gives 40.
                        // It reaches 100 only once every byte has been written, and onCreateClick
                        // treats 100 as "already downloaded".
                        final int progress = (int)(((fileSizeDownloaded)*100) / fileSize);
                        // The bar is updated once for each chunk of up to 4096 bytes. Each update
                        // is posted to the UI thread because this loop runs in doInBackground.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbar.setProgress(progress);
                            }
                        });
                    }
                    outputStream.flush();

                    return true;
                } catch (IOException e) {
                    downloading = false;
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
                downloading = false;
                return false;
            }
        }
        @Override
        protected void onCancelled() {
            downloading = false;
            super.onCancelled();
        }
    }

    /**
     * Writes a share body to quaternaryDir/<title>.<videoExtension>, then, on the UI thread,
     * clears sharing, finds the file again and opens the share flow with a FileProvider URI.
     */
    class ShareDownloadTask extends AsyncTask {
        ResponseBody response;
        ProgressBar pbar;
        String fileName;
        String videoId;

        public ShareDownloadTask(ResponseBody response, ProgressBar pbar, String fileName, String videoId) {
            this.response = response;
            this.pbar = pbar;
            this.fileName = fileName;
            this.videoId = videoId;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return finishShare();
        }

        @Override
        protected void onPostExecute(Object o) {
        }

        private String finishShare(){
            boolean writtenToDisk = writeShareFile(response, pbar);
            if(writtenToDisk){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sharing = false;
                        // The file name on disk comes from fileName,
                        // which holds the item title.
                        reportDownload(videoId);
                        String fileId = fileName;
                        String processedVideo = "";
                        // The saved file is found again by the part of its name before the last
                        // dot, ignoring case.
                        File[] quad = Constants.quaternaryDir.listFiles();
                        if (quad != null && quad.length != 0) {
                            for (File content : quad) {
                                String fileName = content.getName();
                                if (fileId.equalsIgnoreCase(fileName.split("\\.(?=[^.]*$)")[0])) {
                                    processedVideo = Constants.quaternaryDir + File.separator + fileName;
                                    break;
                                }
                            }
                        }
                        Uri imageUri = FileProvider.getUriForFile(SearchActivity.this, Constants.fileProviderAuthority, new File(processedVideo));
                        Constants.shareVideo(SearchActivity.this, imageUri);
                    }
                });
            }
            return null;
        }

        /**
         * The file goes straight into quaternaryDir, which is not created here and must already
         * exist for FileOutputStream to open the file. A title whose path leaves quaternaryDir is
         * refused by isInsideDir.
         */
        private boolean writeShareFile(ResponseBody body, ProgressBar pbar){
            try {
                String fileName = this.fileName + "." + Constants.videoExtension;
                File shareFile = new File(Constants.quaternaryDir + File.separator + fileName);
                if (!isInsideDir(Constants.quaternaryDir, shareFile)) {
                    sharing = false;
                    return false;
                }
                if(shareFile.exists()) {
                    shareFile.delete();
                }

                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {
                    byte[] fileReader = new byte[4096];
                    long fileSize = body.contentLength();
                    long fileSizeDownloaded = 0;

                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(Constants.quaternaryDir + File.separator + fileName);
                    while (true) {
                        int read = inputStream.read(fileReader);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(fileReader, 0, read);
                        fileSizeDownloaded += read;
                        // The same percentage as in writeVideoFile, updating the row's bar so that
                        // onShareClick later sees 100.
                        final int progress = (int)(((fileSizeDownloaded)*100) / fileSize);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbar.setProgress(progress);
                            }
                        });
                    }
                    outputStream.flush();

                    return true;
                } catch (IOException e) {
                    sharing = false;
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
                sharing = false;
                return false;
            }
        }
        @Override
        protected void onCancelled() {
            sharing = false;
            super.onCancelled();
        }
    }

    /**
     * Writes the optional preview image beside the video, with no progress reporting and no guard
     * flag. Its result is not used; the UI runnable posted on success is empty.
     */
    class ImageSaveTask extends AsyncTask {
        ResponseBody response;
        String fileName;

        public ImageSaveTask(ResponseBody response, String fileName) {
            this.response = response;
            this.fileName = fileName;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return finishImage();
        }

        @Override
        protected void onPostExecute(Object o) {
        }

        private String finishImage(){
            boolean writtenToDisk = writeImageFile(response, fileName);
            if(writtenToDisk){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            return null;
        }

        /**
         * Every failure returns false without touching downloading. The video download, which runs
         * in parallel, is not affected by the image failing.
         */
        private boolean writeImageFile(ResponseBody body, String fileName){
            try {
                // Saved beside the video in the id folder. onCreateClick picks it up as the name
                // that lacks videoFilePrefix.
                String imageName = Constants.imageFilePrefix + fileName + ".png";
                // Uses the same primaryDir/<id> folder as writeVideoFile. Whichever task runs
                // first creates it, and mkdirs simply does nothing when the other has already done
                // so.
                File imageFolder = new File(Constants.primaryDir + File.separator + fileName);
                File imageFile = new File(imageFolder + File.separator + imageName);
                if (!isInsideDir(new File(String.valueOf(Constants.primaryDir)), imageFile)) {
                    return false;
                }
                if(!imageFolder.exists()) {
                    imageFolder.mkdirs();
                }
                if(imageFile.exists()) {
                    imageFile.delete();
                }

                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {
                    byte[] fileReader = new byte[4096];
                    body.contentLength();

                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(imageFolder + File.separator + imageName);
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
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    @Override
    public void onRefresh() {
        refreshing=true;
        page=0;
        endReached=false;
        pageHandler.removeCallbacksAndMessages(null);
        adapter.clearItems();
        allItems = new ArrayList<>();
        loadPage();
    }
}
