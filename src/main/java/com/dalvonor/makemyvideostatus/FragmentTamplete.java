/*
 * Shows a server-supplied list of video templates in a pull-to-refresh list and acts on three taps
 * per row: create, share and view. loadData fetches the list through apiService, reverses it and
 * hands it to the adapter two seconds later; onRefresh clears the adapter and drops any pending
 * hand-off before it reloads. A create tap downloads the template video, plus an overlay image
 * when one is set, into a folder named by the video id under primaryDir, stores the file paths in
 * the "_" preferences and opens GalleryActivity. A share tap downloads the video into
 * quaternaryDir under its title and shares it through FileProvider, while a view tap stores the
 * title and URL and opens VideoPActivity. The galleryBusy and shareBusy flags allow one gallery
 * download and one share download at a time: a tap sets the flag, and the network callbacks or the
 * background tasks clear it.
 */
package com.dalvonor.makemyvideostatus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import unnamed.ViewModelStoreProvider;
import unnamed.ApiViewModel;
import unnamed.ItemActionListener;
import unnamed.Video;
import unnamed.VideoResponse;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.BaseFragment;

public class FragmentTamplete extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Taken from the activity-scoped view model store in onCreateView, so it exists before any
     * list load, download or logging call uses it.
     */
    private ApiViewModel apiService;
    /**
     * The click handlers look up the tapped position in this field. After a load it points at the
     * newly fetched, reversed list, not at the list the adapter was built with.
     */
    private List<Video> items;
    private HomeDataAdapter adapter;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Set to true by the first swipe refresh and not reset in the code shown, so every later load
     * leaves pbar alone and shows only the swipe spinner.
     */
    private boolean refreshing = false;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.pbar)
    ProgressBar pbar;
    @BindView(R.id.nodata)
    ImageView nodata;

    /**
     * Each of the three task fields holds the most recent task of its kind, and a new download
     * replaces the reference.
     */
    private VideoDownloadTask videoTask;
    private ImageDownloadTask imageTask;
    private GalleryDownloadTask galleryTask;
    /** Holds the delayed step that hands the list to the adapter; a refresh drops a pending one. */
    private final Handler pageHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup group) {
        View view = layoutInflater.inflate(R.layout.fragment_list, group, false);
        // Binding has to come first, because the lines that follow use mRecyclerView and
        // swipeRefresh, which are null until ButterKnife fills them.
        ButterKnife.bind(this, view);
        // Starts a connectivity check as an AsyncTask, so the list setup below goes on without
        // waiting for its result.
        new Constants.InternetCheckTask(getActivity()).execute();
        apiService = ViewModelStoreProvider.of(getActivity()).get(ApiViewModel.class);
        mRecyclerView.setHasFixedSize(true);
        swipeRefresh.setOnRefreshListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Created before the adapter, because the adapter and the click handlers both refer to
        // this list.
        items = new ArrayList<>();
        adapter = new HomeDataAdapter(items, getActivity(), new ItemActionListener() {
            @Override
            public void onCreateClick(int i, final ProgressBar progressBar, String encodedUrl) {
                final Video video = items.get(i);
                // Each tap of any kind raises the ad counter and saves it under adsCounterKey
                // before the action runs. showAdIfNeeded at the end of the handler then decides
                // whether to show an ad.
                Constants.adsCounter++;
                getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
                // A bar at 100 means this row already finished a gallery download. The folder
                // check below still confirms the files before the gallery opens.
                if (progressBar.getProgress() == 100) {
                    logDownload(video.getVideoId());
                    String videoId = video.getVideoId();

                    // GalleryDownloadTask writes into the same folder, primaryDir/videoId. If the
                    // folder is gone even though the bar reads 100, the tap falls through to a
                    // fresh download.
                    File primaryFile = new File(Constants.primaryDir + File.separator + videoId);
                    if (primaryFile.exists()) {
                        File[] files = primaryFile.listFiles();
                        // An empty or unreadable folder does nothing: no preference is stored and
                        // the gallery does not open.
                        if (files != null && files.length != 0) {
                            for (File file : files) {
                                String name = file.getName();
                                if (name.contains(Constants.videoFilePrefix)) {
                                    // Example: with videoId "42", a file named videoFilePrefix +
                                    // "42." + extension splits to videoFilePrefix + "42".
                                    // Stripping the non-digits leaves "42", which matches the id,
                                    // so its path, title and id are stored.
                                    String aa = name.split("\\.")[0];
                                    int name_int = Integer.valueOf(aa.replaceAll("[^0-9]", ""));
                                    int id = Integer.valueOf(videoId);
                                    if (name_int == id) {
                                        String absPath = primaryFile + File.separator + name;
                                        getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoFileKey, absPath).apply();

                                        getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoTitleKey, video.getTitle()).apply();
                                        getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoIdsKey, video.getVideoId()).apply();
                                    }
                                } else {
                                    // Any file without the videoFilePrefix marker is taken to be
                                    // the overlay image. If the folder holds several such files,
                                    // the one listed last is the one stored.
                                    String absPath = primaryFile + File.separator + name;
                                    getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoFileImageKey, absPath).apply();
                                }
                            }
                            // Clears any earlier photo selection before GalleryActivity opens.
                            Constants.selectedPhotos = new ArrayList<>();
                            getActivity().startActivity(new Intent(getActivity(), GalleryActivity.class));
                        }
                    } else if (!galleryBusy) {
                        galleryBusy = true;
                        // The download URL is the base stored under videoTitleUrlKey followed by
                        // the template's url. Without a stored base, only the template's url is
                        // used.
                        String videoUrl = getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoTitleUrlKey, "") + video.getUrl();
                        // The overlay image is fetched only when transImage is neither empty nor
                        // "0". Its URL is the Base64-decoded encodedUrl argument followed by transImage
                        // and ".png".
                        if (!video.getTransImage().equalsIgnoreCase("") && !video.getTransImage().equalsIgnoreCase("0")) {
                            String image_url = new String(Base64.decode(encodedUrl, Base64.DEFAULT));
                            image_url = image_url + video.getTransImage() + ".png";
                            startImageDownload(image_url, video.getVideoId());
                        }
                        // The image download and the video download are separate calls, and only
                        // the video download ends by opening the gallery.
                        startGalleryDownload(videoUrl, progressBar, video.getVideoId(), video.getTitle());


                    }
                } else if (!galleryBusy) {
                    galleryBusy = true;
                    String videoUrl = getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoTitleUrlKey, "") + video.getUrl();

                    if (!video.getTransImage().equalsIgnoreCase("") && !video.getTransImage().equalsIgnoreCase("0")) {

                        String image_url = new String(Base64.decode(encodedUrl, Base64.DEFAULT));

                        image_url = image_url + video.getTransImage() + ".png";

                        startImageDownload(image_url, video.getVideoId());
                    }
                    startGalleryDownload(videoUrl, progressBar, video.getVideoId(), video.getTitle());
                }
                showAdIfNeeded();
            }

            @Override
            public void onShareClick(int i, ProgressBar progressBar) {
                final Video video = items.get(i);
                Constants.adsCounter++;
                getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
                // Here 100 is read as a sign that the shared copy was saved earlier. The lookup
                // below still checks the disk.
                if (progressBar.getProgress() == 100) {
                    logDownload(video.getVideoId());
                    String title = video.getTitle();
                    File quaternaryFile = Constants.quaternaryDir;
                    File[] files = quaternaryFile.listFiles();
                    // When quaternaryDir cannot be listed, the tap does nothing apart from the
                    // logging and the ad check.
                    if (files != null) {
                        // The share branch runs only when a file named exactly "title.videoExtension"
                        // exists. Otherwise the video is fetched again.
                        File file = new File(quaternaryFile + File.separator + video.getTitle() + "." + Constants.videoExtension);
                        if (file.exists()) {
                            for (File file1 : files) {
                                String aa = file1.getName();
                                String name = aa.split("\\.(?=[^.]*$)")[0];
                                // The name is matched on the part before the last dot, ignoring
                                // case, so a title may itself contain dots.
                                if (title.equalsIgnoreCase(name)) {
                                    String absPath = quaternaryFile + File.separator + aa;

                                    Uri contentUri = FileProvider.getUriForFile(getActivity(), Constants.fileProviderAuthority, new File(absPath));
                                    Constants.shareVideo(getActivity(), contentUri);
                                    break;
                                }
                            }
                        } else if (!shareBusy) {
                            shareBusy = true;
                            // The share download uses the base stored under videoOutUrlKey
                            // together with originalUrl, a different base and path from the create
                            // flow.
                            String url = getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoOutUrlKey, "") + video.getOriginalUrl();
                            startVideoDownload(url, progressBar, video.getTitle(), video.getVideoId());
                        }
                    }
                } else if (!shareBusy) {
                    shareBusy = true;
                    String url = getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoOutUrlKey, "") + video.getOriginalUrl();
                    startVideoDownload(url, progressBar, video.getTitle(), video.getVideoId());
                }
                showAdIfNeeded();
            }

            @Override
            public void onVideoClick(int i) {
                final Video video = items.get(i);
                Constants.adsCounter++;
                getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
                // Viewing downloads nothing. It records a view on the server and passes the whole
                // Video, serialised with Gson, to VideoPActivity under shareUrlKey.
                logView(video.getVideoId());
                Intent intent = new Intent(getActivity(), VideoPActivity.class);

                getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoNameKey, video.getTitle()).apply();
                // The stored video URL is built the same way as the share download URL:
                // videoOutUrlKey base plus originalUrl.
                getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoKey, getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoOutUrlKey, "") + video.getOriginalUrl()).apply();


                String json = new Gson().toJson(video);
                intent.putExtra(Constants.shareUrlKey, json);
                getActivity().startActivity(intent);
                showAdIfNeeded();
            }
        });
        mRecyclerView.setAdapter(adapter);
        initFragment();
        loadData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row when the fragment comes back, for example after returning from the
        // gallery or the player.
        adapter.notifyDataSetChanged();
    }


    public void showAdIfNeeded() {
        // Shows an ad on every Nth click, where N comes from preferences. For example, with N = 3
        // the ad shows on clicks 3, 6 and 9. An N not stored yet, or 0, shows no ad.
        if (Constants.isAdDue(getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.interstitialCounterKey, ""))) {
            // The mode under interstitialShowKey picks the ad call. With 0, nextInt(2) + 1 yields
            // 1 or 2 with even odds, choosing initAds or loadInterstitialAd. With 1 only initAds
            // runs, with 2 only loadInterstitialAd, and any other value shows nothing.
            if (Integer.valueOf(getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 0) {
                Random r = new Random();
                int i = r.nextInt(2) + 1;
                if (i == 1) {
                    Constants.initAds(getActivity());
                } else if (i == 2) {
                    Constants.loadInterstitialAd(getActivity());
                }
            } else if (Integer.valueOf(getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 1) {
                Constants.initAds(getActivity());
            } else if (Integer.valueOf(getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 2) {
                Constants.loadInterstitialAd(getActivity());
            }
        }
    }

    private void loadData() {
        // The centre spinner is shown only for loads that are not swipe refreshes, because a swipe
        // refresh already shows its own spinner.
        if (!refreshing) {
            pbar.setVisibility(View.VISIBLE);
        }
        // The stored device id goes with the request. When none is stored yet, emptyPlaceholder is
        // sent in its place.
        String androidid = getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.androidIdKey, Constants.emptyPlaceholder);

        Call<VideoResponse> call = apiService.getTemplates(androidid);
        // Retrofit on Android runs these callbacks on the main thread, so they can change views
        // directly.
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(Call<VideoResponse> call, Response<VideoResponse> response) {
                VideoResponse resource = response.body();
                // A disabled status always ends in the no-data image. The message comparison is
                // never reached, because the first operand is already true. An unsuccessful
                // response has no body and ends in the server error branch below.
                if (resource != null && resource.getStatus().equalsIgnoreCase(Constants.disabledValue)) {
                    swipeRefresh.setRefreshing(false);
                    if (resource.getStatus().equalsIgnoreCase(Constants.disabledValue) || resource.getMessage().equalsIgnoreCase(getActivity().getString(R.string.no_video_found))) {
                        nodata.setVisibility(View.VISIBLE);
                        if (!refreshing) {
                            pbar.setVisibility(View.GONE);
                        }
                    } else {
                        if (!refreshing) {
                            pbar.setVisibility(View.VISIBLE);
                        }
                        nodata.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), resource.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A load counts as good only when the body is present, statusCode equals
                    // okCode and status equals enabledValue. Anything else shows the no-data image
                    // and a server error toast, then returns without touching the list.
                    if (resource == null || !resource.getStatusCode().equalsIgnoreCase(Constants.okCode) || !resource.getStatus().equalsIgnoreCase(Constants.enabledValue)) {
                        if (!refreshing) {
                            pbar.setVisibility(View.GONE);
                        }
                        swipeRefresh.setRefreshing(false);
                        nodata.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), getActivity().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                        return;
                    }
                    nodata.setVisibility(View.GONE);
                    // The field is replaced rather than cleared, so positions in later taps index
                    // this new list.
                    items = new ArrayList<>();
                    for (int i = 0; i < resource.getData().length; i++) {
                        Video video = resource.getData()[i];
                        items.add(video);
                    }
                    // The server's order is flipped, so the last entry shows first. For example,
                    // data [A, B, C] is listed as C, B, A.
                    Collections.reverse(items);
                    // Items are added two seconds later, and then the swipe spinner stops.
                    pageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!refreshing) {
                                pbar.setVisibility(View.GONE);
                            }
                            // The adapter is emptied beforehand by onRefresh on refreshes, so a
                            // reload does not add the items a second time.
                            adapter.addItems(items);
                            swipeRefresh.setRefreshing(false);
                        }
                    }, 2000L);
                }
            }

            @Override
            public void onFailure(Call<VideoResponse> call, Throwable t) {
                // Only the spinners are stopped here: unlike the error branch above, a network
                // failure shows neither the no-data image nor a toast.
                try {
                    pbar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                call.cancel();
            }
        });
    }

    /**
     * The caller sets shareBusy before this call. This method clears it when the response is
     * unsuccessful or the call fails; on success the body goes to a VideoDownloadTask that writes
     * it to disk off the main thread.
     */
    public void startVideoDownload(String url, final ProgressBar progressBar, final String title, final String video_id) {
        Call<ResponseBody> call = apiService.downloadFile(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    videoTask = new VideoDownloadTask(response.body(), progressBar, title, video_id);
                    videoTask.execute();
                } else {
                    shareBusy = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                shareBusy = false;
                call.cancel();
            }
        });
    }

    /**
     * Records a view on the server and sends nothing back: the response is ignored and failures
     * only cancel the call.
     */
    private void logView(String video_id) {
        Call<Object> call = apiService.addView(video_id);
        call.enqueue(new Callback<Object>() {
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
     * Records a download on the server. It runs when a tap finds the bar at 100 and again when a
     * background download completes.
     */
    private void logDownload(String video_id) {
        Call<Object> call = apiService.addDownload(video_id);
        call.enqueue(new Callback<Object>() {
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
     * No busy flag guards the overlay image, and a failed image download is dropped without any
     * message. The gallery flow goes on without it.
     */
    public void startImageDownload(String url, final String videoId) {
        Call<ResponseBody> call = apiService.downloadFile(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    imageTask = new ImageDownloadTask(response.body(), videoId);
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
     * Set by a create tap. Cleared by an unsuccessful response, a failed call, task cancellation,
     * a rejected path, an IO error, or the UI step after a completed download.
     */
    private boolean galleryBusy = false;

    public void startGalleryDownload(String url, final ProgressBar progressBar, final String folder_name, final String title) {
        Call<ResponseBody> call = apiService.downloadFile(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    galleryTask = new GalleryDownloadTask(response.body(), progressBar, folder_name, title);
                    galleryTask.execute();
                } else {
                    galleryBusy = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                galleryBusy = false;
                call.cancel();
            }
        });
    }

    @Override
    public void onRefresh() {
        // The flag is set first so that loadData keeps the centre spinner hidden. Removing pending
        // posts stops a list from an earlier load being added after the clear.
        refreshing = true;
        pageHandler.removeCallbacksAndMessages(null);
        adapter.clearItems();
        loadData();
    }

    /**
     * Compares canonical paths, which resolves ".." parts and symbolic links. The trailing
     * separator keeps "/a/bc" from counting as inside "/a/b". Example: base "/a/b" with target
     * "/a/b/../c" becomes "/a/c", which is not within "/a/b/".
     */
    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }


    /**
     * Set by a share tap and cleared by the share callbacks, task cancellation, a rejected path,
     * an IO error, or the UI step after a completed download.
     */
    private boolean shareBusy = false;


    /**
     * A raw AsyncTask: doInBackground streams the body to quaternaryDir. Because onPostExecute is
     * empty, the follow-up work is posted to the UI thread from the background thread.
     */
    class VideoDownloadTask extends AsyncTask {
        ResponseBody response;
        ProgressBar progressBar;
        String videoId;
        String title;

        public VideoDownloadTask(ResponseBody response, ProgressBar progressBar, String title, String videoId) {
            this.response = response;
            this.progressBar = progressBar;
            this.videoId = videoId;
            this.title = title;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runDownload();
        }

        @Override
        protected void onPostExecute(Object o) {
        }

        @Override
        protected void onCancelled() {
            shareBusy = false;
            super.onCancelled();
        }

        /**
         * After a good write, the UI step clears shareBusy, logs the download, looks in
         * quaternaryDir for the first file whose name before the last dot equals the title
         * (ignoring case), and shares it.
         */
        private String runDownload() {
            if (downloadFile(response, progressBar)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareBusy = false;
                        logDownload(videoId);
                        String result = "";
                        File quaternaryFile = Constants.quaternaryDir;
                        File[] files = quaternaryFile.listFiles();
                        if (files != null && files.length != 0) {
                            for (File file : files) {
                                String aa = file.getName();
                                String name = aa.split("\\.(?=[^.]*$)")[0];
                                if (title.equalsIgnoreCase(name)) {
                                    result = quaternaryFile + File.separator + aa;
                                    break;
                                }
                            }
                        }

                        Uri contentUri = FileProvider.getUriForFile(getActivity(), Constants.fileProviderAuthority, new File(result));
                        Constants.shareVideo(getActivity(), contentUri);
                    }
                });
            }
            return null;
        }

        /**
         * Copies in 4 KB chunks and posts the percentage after each chunk. Example: with a content
         * length of 10,000, the first chunk gives 4096 * 100 / 10000 = 40 and the last gives 100.
         * The product is computed in long, so large files do not overflow.
         */
        private boolean downloadFile(ResponseBody body, ProgressBar progressBar) {
            int count;
            byte data[] = new byte[4096];
            long fileSize = 0;
            InputStream bis = null;
            FileOutputStream fos = null;
            try {
                try {
                    // The file is named after the title. The share lookup later finds it by
                    // comparing the title with the name before the last dot.
                    String fileName = title + "." + Constants.videoExtension;

                    File mediaFile = new File(Constants.quaternaryDir + File.separator + fileName);
                    // Rejects a title that would place the file outside quaternaryDir, such as one
                    // containing "../". Nothing is written and no share happens.
                    if (!isWithin(Constants.quaternaryDir, mediaFile)) {
                        shareBusy = false;
                        return false;
                    }
                    // Removes any earlier copy with the same title, so the new download replaces
                    // it.
                    if (mediaFile.exists()) {
                        mediaFile.delete();
                    }

                    fileSize = body.contentLength();
                    bis = body.byteStream();

                    fos = new FileOutputStream(Constants.quaternaryDir + File.separator + fileName);

                    long total = 0;

                    while ((count = bis.read(data)) != -1) {
                        total += count;
                        fos.write(data, 0, count);
                        int progress = (int) ((total * 100) / fileSize);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(progress);
                            }
                        });
                    }
                    fos.flush();
                    return true;
                } catch (IOException io) {
                    shareBusy = false;
                    return false;
                } finally {
                    if (bis != null)
                        bis.close();
                    if (fos != null)
                        fos.close();
                }
            } catch (IOException e) {
                shareBusy = false;
                return false;
            }
        }
    }

    /**
     * Saves the overlay image into the video's folder. It has no progress bar and no busy flag,
     * and nothing runs after the save.
     */
    class ImageDownloadTask extends AsyncTask {
        String videoId;
        ResponseBody response;

        public ImageDownloadTask(ResponseBody response, String videoId) {
            this.response = response;
            this.videoId = videoId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runDownload();
        }

        @Override
        protected void onPostExecute(Object o) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }


        private String runDownload() {
            if (downloadImage(response, videoId)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to do once the image is saved.
                    }
                });
            }
            return null;
        }


        /**
         * Returns true only after the whole body is written. A path check or IO failure returns
         * false, and the caller then does nothing.
         */
        private boolean downloadImage(ResponseBody body, String videoId) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                try {
                    // The image is stored beside the gallery video, under a name without the
                    // videoFilePrefix marker. That is what makes the folder scan treat it as the image.
                    String fileName = Constants.imageFilePrefix + videoId + ".png";
                    File file = new File(Constants.primaryDir + File.separator + videoId);
                    File file1 = new File(file + File.separator + fileName);
                    File primaryBase = new File(String.valueOf(Constants.primaryDir));
                    // Both levels are checked: the id folder must lie inside primaryDir, and the
                    // image must lie inside that folder, so an id or name with path parts cannot
                    // write elsewhere.
                    if (!isWithin(primaryBase, file) || !isWithin(file, file1)) {
                        return false;
                    }
                    // Creates the id folder on the first download. If that fails, opening the
                    // output stream throws and the method returns false.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    if (file1.exists()) {
                        file1.delete();
                    }
                    byte[] fileReader = new byte[4096];
                    body.contentLength();
                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(file + File.separator + fileName);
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
    }

    /**
     * Writes the template video into primaryDir/id as a background task. Once the write is done,
     * it stores the paths and opens the gallery, as a create tap does when the files already
     * exist.
     */
    class GalleryDownloadTask extends AsyncTask {
        ResponseBody response;
        ProgressBar progressBar;
        String folderName;
        String title;

        GalleryDownloadTask(ResponseBody response, ProgressBar progressBar, String folderName, String title) {
            this.response = response;
            this.progressBar = progressBar;
            this.folderName = folderName;
            this.title = title;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runDownload();
        }

        @Override
        protected void onPostExecute(Object o) {
        }

        @Override
        protected void onCancelled() {
            galleryBusy = false;
            super.onCancelled();
        }


        /**
         * After a good write, the UI step clears galleryBusy, logs the download and scans the id
         * folder as the create tap does. Unlike the tap, it opens GalleryActivity even when the
         * folder is missing or empty.
         */
        private String runDownload() {
            if (downloadFile(response, progressBar, folderName)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        galleryBusy = false;
                        logDownload(folderName);

                        File primaryFile = new File(Constants.primaryDir + File.separator + folderName);
                        if (primaryFile.exists()) {
                            File[] files = primaryFile.listFiles();
                            if (files != null && files.length != 0) {
                                for (File file : files) {
                                    String name = file.getName();
                                    if (name.contains(Constants.videoFilePrefix)) {
                                        String aa = name.split("\\.")[0];
                                        int name_int = Integer.valueOf(aa.replaceAll("[^0-9]", ""));
                                        int id = Integer.valueOf(folderName);
                                        if (name_int == id) {
                                            String absPath = primaryFile + File.separator + name;
                                            getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoFileKey, absPath).apply();

                                            getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoTitleKey, title).apply();
                                            getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoIdsKey, folderName).apply();
                                        }
                                    } else {
                                        String absPath = primaryFile + File.separator + name;
                                        getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoFileImageKey, absPath).apply();
                                    }
                                }
                            }
                        }
                        Constants.selectedPhotos = new ArrayList<>();
                        getActivity().startActivity(new Intent(getActivity(), GalleryActivity.class));
                    }
                });
            }
            return null;
        }

        private boolean downloadFile(ResponseBody body, ProgressBar progressBar, String folderName) {
            int count;
            byte data[] = new byte[4096];
            long fileSize = 0;
            InputStream bis = null;
            FileOutputStream fos = null;
            try {
                try {
                    // The saved name is videoFilePrefix, then the id, then a dot and videoExtension. The
                    // lookup that follows keeps only the digits before the first dot and compares
                    // them with the id. That works only while videoFilePrefix itself contains no digit
                    // and no dot.
                    String fileName = Constants.videoFilePrefix + folderName + "." + Constants.videoExtension;

                    File file = new File(Constants.primaryDir + File.separator + folderName);
                    File file1 = new File(file + File.separator + fileName);
                    File primaryBase = new File(String.valueOf(Constants.primaryDir));
                    // Applies the same two-level containment check as the image download, and
                    // clears galleryBusy on rejection so that later create taps can still start.
                    if (!isWithin(primaryBase, file) || !isWithin(file, file1)) {
                        galleryBusy = false;
                        return false;
                    }
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Replaces an earlier copy of this id's video, so a repeated download
                    // overwrites it rather than leaving the old file.
                    if (file1.exists()) {
                        file1.delete();
                    }

                    fileSize = body.contentLength();
                    bis = body.byteStream();

                    fos = new FileOutputStream(file + File.separator + fileName);

                    long total = 0;

                    while ((count = bis.read(data)) != -1) {
                        total += count;
                        fos.write(data, 0, count);
                        // Sets the row's bar from the bytes written so far. The create tap later
                        // treats the value 100 as meaning this download already finished.
                        int progress = (int) ((total * 100) / fileSize);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(progress);
                            }
                        });
                    }
                    fos.flush();
                    return true;
                } catch (IOException io) {
                    galleryBusy = false;
                    return false;
                } finally {
                    // The streams are closed whether or not the copy succeeded. A close failure
                    // falls to the outer catch, which clears galleryBusy and returns false.
                    if (bis != null)
                        bis.close();
                    if (fos != null)
                        fos.close();
                }
            } catch (IOException e) {
                galleryBusy = false;
                return false;
            }
        }
    }
}
