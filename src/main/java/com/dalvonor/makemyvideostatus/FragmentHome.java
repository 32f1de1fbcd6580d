/*
 * Runs the home screen: a horizontal strip of categories and a vertical list of videos that loads
 * one page at a time through apiService. Scrolling near the end raises page and calls loadVideos.
 * Each response is appended to allItems at once and handed to the adapter two seconds later, and
 * onRefresh resets all of this paging state. Create and share taps either reuse files already on
 * disk, when the row's bar reads 100, or start a download. A VideoDownloadTask, ImageDownloadTask
 * or ShareDownloadTask writes the body off the UI thread, updates the bar and then opens the
 * gallery or the share sheet. The videoDownloading and shareDownloading flags allow one download
 * of each kind at a time, and most user actions raise the shared ad counter before calling
 * showAdIfDue.
 */
package com.dalvonor.makemyvideostatus;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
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
import java.util.List;
import java.util.Random;

import unnamed.ViewModelStoreProvider;
import unnamed.ApiViewModel;
import unnamed.ItemActionListener;
import unnamed.EndlessScrollListener;
import unnamed.CategoryResponse;
import unnamed.Category;
import unnamed.Video;
import unnamed.VideoResponse;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.BaseFragment;

/**
 * Registered as the swipe layout's refresh listener in onCreateView, so a pull-down gesture lands
 * in onRefresh.
 */
public class FragmentHome extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private MenuItem searchMenuItem;
    private MenuItem updateMenuItem;
    private ApiViewModel apiService;

    /**
     * Only the most recently started task of each kind is referenced here; a new download replaces
     * the field rather than queueing behind the old one.
     */
    private VideoDownloadTask videoTask;
    private ImageDownloadTask imageTask;
    private ShareDownloadTask shareTask;
    private HomeDataAdapter dataAdapter;
    @BindView(R.id.pbar)
    ProgressBar pbar;
    @BindView(R.id.img_no_data)
    ImageView nodata;
    @BindView(R.id.rc_category)
    RecyclerView rc_category;
    private HomeAdapter categoryAdapter;
    private HomeAdapter.OnItemClickListener categoryClickListener;
    /**
     * Paging state. page is the number sent with the next request and starts at firstPage, 0.
     * endReached and loading answer the scroll listener's isLastPage and isLoading, and maxPage
     * caps how far the footer keeps offering more.
     */
    private final int firstPage = 0;
    private int page = 0;
    private boolean endReached = false;
    private int maxPage = 1000;
    private boolean loading = false;
    /**
     * Set by onRefresh. While true, loadVideos leaves the centre progress bar alone, because the
     * swipe layout's own spinner shows the load.
     */
    public boolean refreshing = false;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.listview)
    RecyclerView mRecyclerView;
    /**
     * allItems grows across every loaded page and is what the click handlers index into. pageItems
     * is replaced on each response and holds only that page for the adapter.
     */
    private List<Video> allItems;
    private List<Video> pageItems;
    /**
     * True from the moment a create or share download is requested until it fails, is cancelled or
     * finishes writing; a second tap meanwhile is ignored.
     */
    private boolean videoDownloading = false;
    private boolean shareDownloading = false;
    /** Holds the delayed step that hands a page to the adapter; a refresh drops a pending one. */
    private final Handler pageHandler = new Handler();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group) {
        View view = inflater.inflate(R.layout.frag_home, group, false);
        // Binding must come first, because every @BindView field used below is null until
        // ButterKnife.bind fills it from the inflated layout.
        ButterKnife.bind(this, view);

        new Constants.InternetCheckTask(getActivity()).execute();
        enableOptionsMenu();
        // The view model comes from the activity's store, so fragments of the same activity get
        // the same instance.
        apiService = ViewModelStoreProvider.of(getActivity()).get(ApiViewModel.class);
        LinearLayoutManager category_layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rc_category.setLayoutManager(category_layoutManager);
        mRecyclerView.setHasFixedSize(true);
        swipeRefresh.setOnRefreshListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Both lists are created before the adapter, which receives pageItems and whose listener
        // reads allItems.
        pageItems = new ArrayList<>();
        allItems = new ArrayList<>();
        dataAdapter = new HomeDataAdapter(pageItems, getActivity(), new ItemActionListener() {
            @Override
            public final void onCreateClick(int position, ProgressBar bar, String encoded) {
                // position is treated as an index into allItems, the cumulative list, which
                // matches the adapter's rows only while both are filled in the same order.
                Video video = allItems.get(position);
                // Every tap first raises the in-memory ad counter and persists it under
                // adsCounterKey in the "_" preferences; showAdIfDue runs at the end of the
                // handler.
                Constants.adsCounter = Constants.adsCounter + 1;
                getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
                // A bar at 100 means this row's earlier download reached the end of its write, so
                // the files on disk are reused instead of fetched again.
                if (bar.getProgress() == 100) {
                    reportDownload(video.getVideoId());
                    String videoId = video.getVideoId();
                    // Each video owns a folder named after its id under primaryDir, holding the
                    // video file and optionally an overlay image.
                    File file = new File(Constants.primaryDir + File.separator + videoId);
                    if (file.exists()) {
                        File[] files = file.listFiles();
                        if (files != null && files.length != 0) {
                            for (File mediaFile : files) {
                                String name = mediaFile.getName();
                                // Names containing videoFilePrefix are the video itself, written as
                                // videoFilePrefix + id + "." + videoExtension. Stripping non-digits from
                                // the part before the first dot gives back the id only if
                                // videoFilePrefix adds no digits of its own.
                                if (name.contains(Constants.videoFilePrefix)) {
                                    String[] splited = name.split("\\.");
                                    String idStr = splited[0];
                                    idStr = idStr.replaceAll("[^0-9]", "");
                                    int id1 = Integer.valueOf(idStr);
                                    int id2 = Integer.valueOf(videoId);
                                    if (id1 == id2) {
                                        String path = file + File.separator + name;
                                        getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit()
                                                .putString(Constants.videoFileKey, path).apply();
                                        getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit()
                                                .putString(Constants.videoTitleKey, video.getTitle()).apply();
                                        getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit()
                                                .putString(Constants.videoIdsKey, video.getVideoId()).apply();
                                    }
                                } else {
                                    // Any file without videoFilePrefix in its name is stored as
                                    // the overlay image path; if a folder held several, the last
                                    // one listed wins.
                                    String path = file + File.separator + name;
                                    getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit()
                                            .putString(Constants.videoFileImageKey, path).apply();
                                }
                            }
                        }
                        // The photo selection is reset before the gallery opens, so picks from an
                        // earlier video do not carry over.
                        Constants.selectedPhotos = new ArrayList<>();
                        getActivity().startActivity(new Intent(getActivity(), GalleryActivity.class));
                    } else if (!videoDownloading) {
                        videoDownloading = true;
                        // The full URL is the prefix saved under videoTitleUrlKey, or the empty
                        // string if none is saved, followed by the video's own path.
                        String url = getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoTitleUrlKey, "") + video.getUrl();
                        // An overlay image exists only when transImage is neither empty nor "0";
                        // otherwise only the video is fetched.
                        if (!video.getTransImage().equalsIgnoreCase("") && !video.getTransImage().equalsIgnoreCase("0")) {
                            // encoded is decoded from Base64 at run time and used as the URL
                            // prefix. A transImage of "7" gives that prefix followed by "7.png".
                            String imageUrl = new String(Base64.decode(encoded, Base64.DEFAULT)) + video.getTransImage() + ".png";

                            downloadImage(imageUrl, video.getVideoId());
                        }
                        // The image and video downloads run independently; the gallery opens when
                        // the video write ends, whether or not the image has arrived yet.
                        downloadForGallery(url, bar, video.getVideoId(), video.getTitle());
                    }
                } else if (!videoDownloading) {
                    videoDownloading = true;
                    String url = getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoTitleUrlKey, "") + video.getUrl();
                    if (!video.getTransImage().equalsIgnoreCase("") && !video.getTransImage().equalsIgnoreCase("0")) {
                        String imageUrl = new String(Base64.decode(encoded, Base64.DEFAULT)) + video.getTransImage() + ".png";
                        downloadImage(imageUrl, video.getVideoId());
                    }
                    downloadForGallery(url, bar, video.getVideoId(), video.getTitle());
                }
                // Called after every branch, including when a tap is ignored because a download is
                // already running.
                showAdIfDue();
            }

            @Override

            public final void onShareClick(int position, ProgressBar bar) {

                // Same indexing into allItems as onCreateClick.
                Video video = allItems.get(position);
                Constants.adsCounter = Constants.adsCounter + 1;
                getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
                // With a finished bar, the shared copy is looked for in quaternaryDir as the title
                // plus "." and videoExtension. If quaternaryDir cannot be listed, the tap does
                // nothing more.
                if (bar.getProgress() == 100) {
                    reportDownload(video.getVideoId());
                    String title = video.getTitle();
                    // listFiles returns null when the folder is missing or unreadable, which skips
                    // the whole lookup.
                    File[] files = Constants.quaternaryDir.listFiles();
                    if (files != null) {
                        // Existence is checked on the exact name first; the loop below then finds
                        // that file again by comparing each name's stem with the title.
                        File tempFile = new File(Constants.quaternaryDir + File.separator + video.getTitle()+"."+Constants.videoExtension);
                        if (tempFile.exists()) {
                            for (File mediaFile : files) {
                                String name = mediaFile.getName();
                                String[] splited = name.split("\\.(?=[^.]*$)");
                                String idStr = splited[0];
                                // Only the text before the last dot of each name is compared with
                                // the title, ignoring case.
                                if (title.equalsIgnoreCase(idStr)) {
                                    String path = Constants.quaternaryDir + File.separator + name;
                                    Uri uri = FileProvider.getUriForFile(getActivity(), Constants.fileProviderAuthority, new File(path));
                                    // The file is exposed through the FileProvider authority so
                                    // the receiving app gets a content URI instead of a raw path.
                                    Constants.shareVideo(getActivity(), uri);
                                    break;
                                }
                            }
                        } else if (!shareDownloading) {
                            shareDownloading = true;
                            // Sharing uses a different source than create: the prefix under
                            // videoOutUrlKey plus the video's original URL.
                            String url = getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoOutUrlKey, "") + video.getOriginalUrl();
                            downloadForShare(url, bar, video.getTitle(), video.getVideoId());
                        }
                    }
                } else if (!shareDownloading) {
                    shareDownloading = true;
                    String url = getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoOutUrlKey, "") + video.getOriginalUrl();
                    downloadForShare(url, bar, video.getTitle(), video.getVideoId());
                }
                showAdIfDue();
            }

            @Override

            public final void onVideoClick(int position) {
                // Opening a video reports a view, stores the title under videoNameKey and the full
                // playback URL under videoKey, and passes the whole Video as JSON under the
                // shareUrlKey extra to VideoPActivity.
                Video video = allItems.get(position);
                Constants.adsCounter++;
                getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
                reportView(video.getVideoId());
                Intent detailIntent = new Intent(getActivity(), VideoPActivity.class);
                getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoNameKey, video.getTitle()).apply();
                // The playback URL is built the same way as the share download URL: the
                // videoOutUrlKey prefix plus the original URL.
                getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoKey,
                        getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoOutUrlKey, "") + video.getOriginalUrl()).apply();
                // Serialising with Gson lets the detail screen rebuild the same Video object from
                // the intent extra.
                String videoJson = new Gson().toJson(video);
                detailIntent.putExtra(Constants.shareUrlKey, videoJson);
                getActivity().startActivity(detailIntent);
                showAdIfDue();
            }

        });
        mRecyclerView.setAdapter(dataAdapter);
        // The listener asks isLoading and isLastPage before calling onLoadMore, so these two flags
        // are what stop duplicate or surplus page requests.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public final void onLoadMore() {
                // loading is set before the request so further scroll events do not request the
                // same page again; the response or failure handlers clear it.
                loading = true;
                page = page + 1;
                loadVideos();

            }

            @Override
            public final boolean isLoading() {
                return loading;
            }

            @Override
            public final boolean isLastPage() {
                return endReached;
            }
        });
        // Categories and the first page of videos are requested together; their callbacks do not
        // depend on each other.
        loadCategories();
        loadVideos();
        return view;
    }

    /**
     * Starts the share download. On a successful response the body goes to a ShareDownloadTask,
     * and shareDownloading stays true until that task ends. An unsuccessful response or a network
     * failure clears the flag so the user can tap again.
     */
    public final void downloadForShare(String url, ProgressBar progressBar, String title, String videoId) {
        apiService.downloadFile(url).enqueue(new Callback<ResponseBody>() {

            @Override
            public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is only streamed inside the task, so writing to disk happens off the UI
                // thread.
                if (response.isSuccessful()) {
                    shareTask = new ShareDownloadTask(response.body(), progressBar, title, videoId);
                    shareTask.execute();
                } else {
                    shareDownloading = false;
                }
            }

            @Override
            public final void onFailure(Call<ResponseBody> call, Throwable t) {
                shareDownloading = false;
                call.cancel();
            }
        });
    }


    /**
     * Fire-and-forget view count: the response is ignored and a failure only cancels the call.
     */
    private void reportView(String videoId) {
        this.apiService.addView(videoId).enqueue(new Callback<Object>() {
            @Override

            public final void onFailure(Call<Object> call, Throwable t) {
                call.cancel();
            }

            @Override
            public final void onResponse(Call<Object> call, Response<Object> response) {
            }

        });
    }

    /**
     * Fire-and-forget download count, sent both when cached files are reused and after a fresh
     * download completes.
     */
    private void reportDownload(String videoId) {
        this.apiService.addDownload(videoId).enqueue(new Callback<Object>() {
            @Override

            public final void onFailure(Call<Object> call, Throwable t) {
                call.cancel();
            }

            @Override
            public final void onResponse(Call<Object> call, Response<Object> response) {
            }
        });
    }

    /**
     * Fetches the overlay image. No flag guards it, and an unsuccessful response or failure is
     * dropped without telling the user.
     */
    public final void downloadImage(String url, String videoId) {
        apiService.downloadFile(url).enqueue(new Callback<ResponseBody>() {

            @Override
            public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    imageTask = new ImageDownloadTask(response.body(), videoId);
                    imageTask.execute();
                }
            }

            @Override
            public final void onFailure(Call<ResponseBody> call, Throwable t) {
                call.cancel();
            }
        });
    }

    /**
     * Starts the video download for the gallery. videoDownloading is cleared here on an
     * unsuccessful response or failure; once a VideoDownloadTask is running, clearing it becomes
     * the task's job.
     */
    public final void downloadForGallery(String url, ProgressBar progressBar, String fileId, String title) {
        apiService.downloadFile(url).enqueue(new Callback<ResponseBody>() {

            @Override
            public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    videoTask = new VideoDownloadTask(response.body(), progressBar, fileId, title);
                    videoTask.execute();
                } else {
                    videoDownloading = false;
                }
            }

            @Override
            public final void onFailure(Call<ResponseBody> call, Throwable t) {
                videoDownloading = false;
                call.cancel();
            }
        });
    }

    /**
     * Decides whether to show an ad. The counter setting under interstitialCounterKey goes to
     * Constants.isAdDue, and the interstitialShowKey setting, read as an integer, picks which ad
     * call runs.
     */
    public final void showAdIfDue() {
        String interstitialCounter = getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.interstitialCounterKey, "");
        if (Constants.isAdDue(interstitialCounter)) {
            // Mode 0 alternates at random between the two ad calls.
            if (Integer.valueOf(getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 0) {
                Random random = new Random();
                // nextInt(2) returns 0 or 1, so code is 1 or 2 with equal chance; 1 calls initAds
                // and 2 calls loadInterstitialAd.
                int code = random.nextInt(2) + 1;
                if (code == 1) {
                    Constants.initAds(getActivity());
                } else if (code == 2) {
                    Constants.loadInterstitialAd(getActivity());
                }
            } else if (Integer.valueOf(getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 1) {
                Constants.initAds(getActivity());
            } else if (Integer.valueOf(getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 2) {
                Constants.loadInterstitialAd(getActivity());
            }
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Sets up the search field and the update item after inflating main_menu; both items must
        // exist in that menu resource.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_menu, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        updateMenuItem = menu.findItem(R.id.action_update);
        // The search item's action view is the AppCompat SearchView, which delivers the submitted
        // query.
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String query) {
                // The field is collapsed before leaving, so returning to this screen shows the
                // plain toolbar again.
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                searchMenuItem.collapseActionView();
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("s", query);
                startActivity(intent);
                Constants.adsCounter = Constants.adsCounter + 1;
                getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
                showAdIfDue();
                // Returning false lets SearchView also run its default submit action after this
                // listener.
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Compares the installed version name with the latest version saved under versionCodeKey
        // and offers an update when the installed one is lower.
        updateMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {
                Constants.adsCounter = Constants.adsCounter + 1;
                getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
                String versionCode = getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.versionCodeKey, "");
                PackageInfo packageInfo = null;

                try {
                    packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Both versions are parsed as floats, so names must be plain decimal numbers. For
                // example "1.2" installed against "1.3" stored gives a compare below 0 and shows
                // the dialog.
                Float currentVersion = Float.parseFloat(packageInfo.versionName);
                Float latestVersion = Float.parseFloat(versionCode);
                int compare = Float.compare(currentVersion, latestVersion);
                if (compare < 0) {
                    // The dialog cannot be dismissed by tapping outside or pressing back; only the
                    // two buttons close it.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.update_text)).setCancelable(false);
                    dialogBuilder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String appPackageName = getActivity().getPackageName();
                            try {
                                // The market: scheme opens the store app. Without an app for it,
                                // ActivityNotFoundException falls back to the web address built
                                // from playStoreUrlPrefix and the package name.
                                startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException ex) {
                                startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse(Constants.playStoreUrlPrefix + appPackageName)));
                            }
                        }
                    });
                    dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.create().show();

                } else {
                    Toast.makeText(getActivity(), getString(R.string.uptodate), Toast.LENGTH_SHORT).show();
                }
                // Returning true marks the click as handled, so no further menu handling runs for
                // it.
                return true;
            }
        });
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Tells the adapter to redraw its rows once the view hierarchy has been torn down.
        dataAdapter.notifyDataSetChanged();
    }

    private void loadCategories() {
        // The "512" argument is passed to the categories call unchanged.
        apiService.getCategories("512").enqueue(new Callback<CategoryResponse>() {

            @Override
            public final void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                CategoryResponse categoryResponse = response.body();
                // An unsuccessful response has no body, and the strip stays as it is.
                if (categoryResponse == null) {
                    return;
                }
                // A disabled status only shows the server's message; the toast is wrapped so a
                // failure to show it is printed rather than thrown.
                if (categoryResponse.getStatus().equalsIgnoreCase(Constants.disabledValue)) {
                    try {
                        Toast.makeText(getActivity(), categoryResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (categoryResponse.getStatusCode().equalsIgnoreCase(Constants.okCode) && categoryResponse.getStatus().equalsIgnoreCase(Constants.enabledValue)) {
                    // The strip is filled only when both the status code and the status say the
                    // feed is enabled; any other combination leaves it unchanged.
                    Category[] categories = categoryResponse.getData();
                    // The lambda captures this response's array, so taps resolve against the
                    // categories that were on screen when the adapter was built.
                    categoryClickListener = (category, position) -> openCategory(categories, category, position);
                    categoryAdapter = new HomeAdapter(getActivity(), categories, categoryClickListener);
                    rc_category.setAdapter(categoryAdapter);
                    categoryAdapter.notifyDataSetChanged();
                }

            }

            private void openCategory(Category[] categories, Category category, int position) {
                // The strip scrolls to the tapped chip before any activity starts.
                rc_category.getLayoutManager().scrollToPosition(position);
                // The first category is the home entry and opens nothing
                if (position != 0) {
                    Intent categoryIntent = new Intent(getActivity(), CategoryWiseActivity.class);
                    categoryIntent.putExtra(Constants.idKey, categories[position].getCatId());
                    categoryIntent.putExtra(Constants.nameKey, categories[position].getCatName());
                    startActivity(categoryIntent);
                    Constants.adsCounter++;
                    getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
                    showAdIfDue();
                }
            }

            @Override
            public final void onFailure(Call<CategoryResponse> call, Throwable t) {
                call.cancel();
            }
        });
    }

    private void loadVideos() {
        // The centre spinner appears only for the first page of a normal load; later pages rely on
        // the adapter's footer and a refresh relies on the swipe spinner.
        if (page == firstPage && !refreshing) {
            pbar.setVisibility(View.VISIBLE);
        }
        // The page number is sent as a string, and enabledValue is passed along with it.
        apiService.getVideos("" + page, Constants.enabledValue).enqueue(new Callback<VideoResponse>() {

            @Override
            public final void onResponse(Call<VideoResponse> call, Response<VideoResponse> response) {
                VideoResponse videoResponse = response.body();
                // An unsuccessful response has no body and ends in the error branch below.
                if (videoResponse != null && videoResponse.getStatus().equalsIgnoreCase(Constants.disabledValue)) {
                    if (videoResponse.getStatus().equalsIgnoreCase(Constants.disabledValue) || videoResponse.getMessage().equalsIgnoreCase(getActivity().getString(R.string.loading_for_update))) {
                        // With a disabled status the no-data image shows. Paging ends only when
                        // the response also carries a data array, and then the footer of a later
                        // page is hidden.
                        nodata.setVisibility(View.VISIBLE);

                        if (page == firstPage && !refreshing) {
                            pbar.setVisibility(View.GONE);
                        }
                        if (videoResponse.getData() != null) {
                            if (page != firstPage) dataAdapter.hideFooter();
                            endReached = true;
                            loading = false;
                        }
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                        if (page == firstPage && !refreshing) {
                            pbar.setVisibility(View.GONE);
                        }

                        Toast.makeText(getActivity(), videoResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else if (videoResponse != null && videoResponse.getStatusCode().equalsIgnoreCase(Constants.okCode) && videoResponse.getStatus().equalsIgnoreCase(Constants.enabledValue)) {
                    nodata.setVisibility(View.GONE);
                    // pageItems holds only this response and is what the adapter receives.
                    // allItems keeps growing across pages, and the click handlers index it by the
                    // row's index in the adapter's items, so both must stay in the same order.
                    pageItems = new ArrayList<>();
                    for (int i = 0; i < videoResponse.getData().length; i++) {
                        pageItems.add(videoResponse.getData()[i]);
                        allItems.add(videoResponse.getData()[i]);
                    }
                    // Delivery to the adapter is delayed by 2000 ms. The runnable reads page and
                    // pageItems when it runs, not when it was posted. onRefresh removes it from
                    // pageHandler so a stale page is not added to a cleared list.
                    pageHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            if (page == firstPage && !refreshing) {
                                pbar.setVisibility(View.GONE);
                            }
                            // On later pages the loading footer shown for this request is removed
                            // before the new rows are added below.
                            if (page != firstPage) {
                                dataAdapter.hideFooter();
                            }
                            dataAdapter.addItems(pageItems);
                            swipeRefresh.setRefreshing(false);
                            // A full page of 10 means more pages may follow
                            if ((page < maxPage) && pageItems.size() == 10) {
                                dataAdapter.showFooter();
                            } else {
                                // A short page ends paging. For example, 7 items on page 2 sets
                                // endReached, while 10 items on page 2 shows the footer and lets
                                // the next scroll request page 3.
                                endReached = true;
                            }
                            // Cleared last, after the rows are in place, so the scroll listener
                            // cannot start the next page before this one is shown.
                            loading = false;
                        }

                    }, 2000);

                } else {
                    // Any other response, including one with no body, shows the no-data image and
                    // a long toast.
                    if (page == firstPage && !refreshing) {
                        pbar.setVisibility(View.GONE);
                    }
                    nodata.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.noData), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public final void onFailure(Call<VideoResponse> call, Throwable t) {
                try {
                    if (page == firstPage && !refreshing) {
                        pbar.setVisibility(View.GONE);
                    }
                    swipeRefresh.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The next scroll asks for the failed page again.
                if (page != firstPage) {
                    page = page - 1;
                }
                // Clearing loading lets the scroll listener try again. For example, a failure on
                // page 3 sets page back to 2, and the next onLoadMore raises it to 3 again.
                loading = false;
                call.cancel();
            }
        });
    }

    /**
     * Checks whether target lies strictly below base. getCanonicalPath resolves "..", "." and
     * symbolic links first and can throw IOException, which every caller here treats as a failed
     * write.
     */
    private static boolean isInsideDir(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator makes "/a/b" reject "/a/bc" and also rejects target equal to base
        // itself. For example, base /d/x and target /d/x/../y resolve to /d/x/ and /d/y, so the
        // check fails.
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    @Override
    public final void onRefresh() {
        // Paging is reset before the request so loadVideos asks for firstPage and leaves the
        // centre spinner hidden.
        refreshing = true;
        page = firstPage;
        endReached = false;
        // Drops any page still waiting in its 2-second delay, which would otherwise be added to
        // the list about to be cleared.
        pageHandler.removeCallbacksAndMessages(null);
        // Both the adapter's rows and allItems are emptied together so click positions keep
        // matching allItems.
        dataAdapter.clearItems();
        allItems = new ArrayList<>();
        loadVideos();
        // page was just set to firstPage, so categories are reloaded on every refresh as well.
        if (page == firstPage) {
            loadCategories();
        }
    }

    /**
     * Writes a video body to primaryDir/<id>/ on a background thread. On success, the UI thread
     * records the stored paths and opens the gallery. For id 42 the file is
     * primaryDir/42/<videoFilePrefix>42.<videoExtension>.
     */
    final class VideoDownloadTask extends AsyncTask {
        ResponseBody response;
        ProgressBar progressBar;
        String fileId;
        String title;

        VideoDownloadTask(ResponseBody response, ProgressBar progressBar, String fileId, String title) {
            this.response = response;
            this.progressBar = progressBar;
            this.fileId = fileId;
            this.title = title;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            // Runs on the background thread and returns null whether or not the write succeeded;
            // onPostExecute does nothing with it.
            return download();
        }

        private String download() {
            // Only a complete write reaches the UI step; on failure writeVideoFile has already
            // cleared videoDownloading.
            if (writeVideoFile(response, progressBar, fileId)) {
                // Shared preferences, the adapter's bars and startActivity are handled on the UI
                // thread, so the post-download work is posted there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        videoDownloading = false;
                        // The download is counted only after the file is fully on disk.
                        reportDownload(fileId);
                        String videoId = fileId;
                        File file = new File(Constants.primaryDir + File.separator + videoId);
                        if (file.exists()) {
                            File[] files = file.listFiles();
                            if (files != null && files.length != 0) {
                                // Same folder scan as onCreateClick: the file with videoFilePrefix
                                // whose digits match the id gives the video path, and any other
                                // file gives the image path.
                                for (File mediaFile : files) {
                                    String name = mediaFile.getName();
                                    if (name.contains(Constants.videoFilePrefix)) {
                                        String[] splited = name.split("\\.");
                                        String idStr = splited[0];
                                        idStr = idStr.replaceAll("[^0-9]", "");
                                        int id1 = Integer.valueOf(idStr);
                                        int id2 = Integer.valueOf(videoId);
                                        if (id1 == id2) {
                                            String path = file + File.separator + name;
                                            getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit()
                                                    .putString(Constants.videoFileKey, path).apply();
                                            getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit()
                                                    .putString(Constants.videoTitleKey, title).apply();
                                            getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit()
                                                    .putString(Constants.videoIdsKey, fileId).apply();
                                        }
                                    } else {
                                        String path = file + File.separator + name;
                                        getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit()
                                                .putString(Constants.videoFileImageKey, path).apply();
                                    }
                                }
                            }
                        }
                        // The gallery opens even if the folder scan found no matching file,
                        // because the preferences are left as they were.
                        Constants.selectedPhotos = new ArrayList<>();
                        getActivity().startActivity(new Intent(getActivity(), GalleryActivity.class));
                    }

                });
            }
            return null;
        }

        private boolean writeVideoFile(ResponseBody body, ProgressBar bar, String id) {
            File file;
            try {
                // The target is primaryDir/<id>/<videoFilePrefix><id>.<videoExtension>. Both
                // containment checks must pass, so an id such as "../x" writes nothing.
                String fileName = Constants.videoFilePrefix + id + "." + Constants.videoExtension;
                file = new File(Constants.primaryDir + File.separator + id);
                File outFile = new File(file + File.separator + fileName);
                if (!isInsideDir(new File(String.valueOf(Constants.primaryDir)), file) || !isInsideDir(file, outFile)) {
                    videoDownloading = false;
                    return false;
                }
                // mkdirs creates primaryDir as well if needed, and any earlier copy of the file is
                // deleted so a fresh download never appends to old bytes.
                if (!file.exists()) {
                    file.mkdirs();
                }
                if (outFile.exists()) {
                    outFile.delete();
                }
                byte[] buffer;
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    buffer = new byte[4096];
                    // size comes from the response's content length and is the divisor for every
                    // progress value below.
                    long size = body.contentLength();
                    long fileSizeDownloaded = 0L;
                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(file + File.separator + fileName);
                    while (true) {
                        // Reads up to 4096 bytes at a time; -1 marks the end of the body.
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                        fileSizeDownloaded += read;
                        // The multiplication happens in long before the cast, so 100 times a large
                        // byte count cannot overflow int. For example, 512000 of 2048000 bytes
                        // gives 25. The value 100 on this bar is what onCreateClick reads as a
                        // finished download.
                        int progress = (int) (100L * fileSizeDownloaded / size);
                        // Each chunk posts its own progress update to the UI thread, so the row's
                        // bar moves while the background loop keeps reading.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                bar.setProgress(progress);
                            }
                        });
                    }
                    // true is returned only after the whole stream has been copied and flushed. An
                    // IOException from close in the finally block replaces that return and reaches
                    // the outer catch, which returns false.
                    outputStream.flush();
                    return true;
                } catch (IOException e) {
                    videoDownloading = false;
                    return false;
                } finally {
                    // Both streams are closed whether the copy succeeded or failed; either may
                    // still be null if opening failed.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (IOException ioException) {
                // Reached by a failed canonical path lookup or a failed close; the flag is cleared
                // so another create tap can start again.
                videoDownloading = false;
                return false;
            }
        }


        @Override
        protected final void onCancelled() {
            // A cancelled task never reaches the success step that clears the flag, so it is
            // cleared here.
            videoDownloading = false;
            super.onCancelled();
        }

        @Override
        protected final void onPostExecute(Object o) {

        }
    }

    /**
     * Saves an overlay png into the same per-video folder as the video, which lets onCreateClick
     * find it as the folder's non-video file.
     */
    final class ImageDownloadTask extends AsyncTask {
        ResponseBody response;
        String videoId;

        public ImageDownloadTask(ResponseBody response, String videoId) {
            this.response = response;
            this.videoId = videoId;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            return download();
        }

        private String download() {
            // The UI step posted after a successful image write is empty, so nothing visible
            // happens when the overlay arrives.
            if (writeImageFile(response, videoId)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                    }
                });
            }
            return null;
        }

        private boolean writeImageFile(ResponseBody body, String id) {
            try {
                // The image is named imageFilePrefix + id + ".png". It does not contain videoFilePrefix
                // unless imageFilePrefix does.
                String fileName = Constants.imageFilePrefix + id + ".png";
                File file = new File(Constants.primaryDir + File.separator + id);
                File outFile = new File(file + File.separator + fileName);
                // Same containment rules as the video write, applied to the shared per-id folder.
                if (!isInsideDir(new File(String.valueOf(Constants.primaryDir)), file) || !isInsideDir(file, outFile)) {
                    return false;
                }
                if (!file.exists()) {
                    file.mkdirs();
                }
                if (outFile.exists()) {
                    outFile.delete();
                }
                InputStream inputStream = null;
                OutputStream outputStream = null;
                byte[] buffer;
                try {
                    buffer = new byte[4096];
                    body.contentLength();
                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(file + File.separator + fileName);
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                    outputStream.flush();
                    return true;
                } catch (IOException e) {
                    // Every image failure only returns false; there is no flag to clear and no
                    // message is shown.
                    return false;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (IOException ioException) {
                return false;
            }
        }


        @Override
        protected final void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected final void onPostExecute(Object o) {

        }
    }

    /**
     * Writes the share copy of a video into quaternaryDir on a background thread with progress on
     * the row's bar, then shares the file whose name matches the title. shareDownloading stays
     * true until the write fails, is cancelled or finishes.
     */
    final class ShareDownloadTask extends AsyncTask {
        ResponseBody response;
        ProgressBar progressBar;
        String title;
        String videoId;

        public ShareDownloadTask(ResponseBody response, ProgressBar progressBar, String title, String videoId) {
            this.response = response;
            this.progressBar = progressBar;
            this.title = title;
            this.videoId = videoId;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            return download();
        }

        private String download() {
            // Only a finished write goes on to sharing; a failure has already cleared
            // shareDownloading inside writeShareFile.
            if (writeShareFile(response, progressBar)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        shareDownloading = false;
                        reportDownload(videoId);
                        // path starts empty and is set to the first file in quaternaryDir whose
                        // name before its last dot equals the title, ignoring case.
                        String path = "";
                        File[] files = Constants.quaternaryDir.listFiles();
                        if (files != null && files.length != 0) {
                            for (File mediaFile : files) {
                                String name = mediaFile.getName();
                                String[] splited = name.split("\\.(?=[^.]*$)");
                                String idStr = splited[0];
                                // The file whose name before the last dot equals the title is the
                                // one shared, ignoring case.
                                if (title.equalsIgnoreCase(idStr)) {
                                    path = Constants.quaternaryDir + File.separator + name;
                                    break;
                                }
                            }
                        }

                        // The found file is turned into a content URI through the FileProvider
                        // authority and handed to Constants.shareVideo.
                        Uri uri = FileProvider.getUriForFile(getActivity(), Constants.fileProviderAuthority, new File(path));
                        Constants.shareVideo(getActivity(), uri);
                    }

                });
            }
            return null;
        }

        private boolean writeShareFile(ResponseBody body, ProgressBar bar) {
            File file;
            try {
                // The share file sits directly in quaternaryDir, named after the video title plus
                // "." + videoExtension. A title that resolves outside that folder, for example one
                // containing "../", is refused.
                String fileName = title + "." + Constants.videoExtension;
                file = new File(Constants.quaternaryDir + File.separator + fileName);
                if (!isInsideDir(Constants.quaternaryDir, file)) {
                    shareDownloading = false;
                    return false;
                }
                // An existing file with the same title is replaced instead of being written over
                // in place.
                if (file.exists()) {
                    file.delete();
                }
                InputStream inputStream = null;
                OutputStream outputStream = null;
                byte[] buffer;
                try {
                    buffer = new byte[4096];
                    // As with the video write, size is the response's content length and divides
                    // the byte count below.
                    long size = body.contentLength();
                    long downloadedFileSize = 0L;
                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(Constants.quaternaryDir + File.separator + fileName);
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                        downloadedFileSize = downloadedFileSize + read;
                        // The product is computed in long before the cast. For example, 4096 of
                        // 40960 bytes gives 10, and the final chunk gives 100, which onShareClick
                        // later reads as a finished share copy.
                        int progress = (int) (100L * downloadedFileSize / size);
                        // The bar captured by this task belongs to the row that was tapped, and
                        // each chunk posts an update to it on the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                bar.setProgress(progress);
                            }
                        });
                    }
                    outputStream.flush();
                    return true;
                } catch (IOException e) {
                    shareDownloading = false;
                    return false;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (IOException ioException) {
                // Covers a failed canonical path lookup or a failed close, so the share button
                // works again after the error.
                shareDownloading = false;
                return false;
            }
        }

        @Override
        protected final void onCancelled() {
            // A cancelled share task would otherwise leave shareDownloading set and block every
            // later share tap.
            shareDownloading = false;
            super.onCancelled();

        }

        @Override
        protected final void onPostExecute(Object o) {

        }
    }
}
