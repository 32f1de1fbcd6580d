/*
 * Lists saved videos from Constants.quinaryDir in a vertical RecyclerView and handles the open,
 * share and delete requests made on its items. loadCreations rebuilds the creations list from disk
 * when the view is created, on every resume and on each swipe refresh. It then hands a new
 * CreationAdapter to the list or shows the no-data image. openVideo, shareItem and deleteItem
 * record the chosen item in selectedItem, act on its file, then call showAdIfDue. Only onRefresh
 * sets refreshing, and while it is true loadCreations leaves the progress bar alone.
 */
package com.dalvonor.makemyvideostatus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.BaseFragment;

public class FragmentMyCreation extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    public boolean refreshing = false;
    @BindView(R.id.rc_my_creation)
    RecyclerView rc_my_creation;
    @BindView(R.id.pbar)
    ProgressBar pbar;
    @BindView(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.nodata)
    ImageView nodata;
    private List<CreationAdapter.CreationItem> creations = new ArrayList<>();
    private CreationAdapter.CreationItem selectedItem;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.fragment_my_creation, viewGroup, false);
        ButterKnife.bind(this, inflate);
        new Constants.InternetCheckTask(getActivity()).execute();
        swipeRefresh.setOnRefreshListener(this);
        // The layout manager has to be in place before loadCreations attaches an adapter, because
        // a RecyclerView without one lays out no items.
        rc_my_creation.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        loadCreations();
        return inflate;
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.creations = new ArrayList<>();
        loadCreations();
    }

    /**
     * Rebuilds creations from the top level of quinaryDir. A file whose name starts with digits
     * and "_" is taken as it is, and a non-empty subdirectory contributes its first listed entry.
     * Every other entry adds nothing.
     */
    private void loadCreations() {
        if (!refreshing) {
            pbar.setVisibility(View.VISIBLE);
        }
        creations = new ArrayList<>();
        File[] fileListing = null;
        try {
            // listFiles returns null when the path is not a readable directory, and a null
            // quinaryDir throws here instead. In both cases fileListing stays null, the loop is
            // skipped and the no-data image is shown.
            fileListing = Constants.quinaryDir.listFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (fileListing != null && fileListing.length != 0) {
                for (File file : fileListing) {
                    CreationAdapter.CreationItem creationItem = new CreationAdapter.CreationItem();
                    // A name containing "_" is read as "<millis>_<name>". For example,
                    // "1700000000000_party.mp4" gives lastModified 1700000000000 and name
                    // "party.mp4". Text after a second "_" is dropped. A name without a numeric
                    // prefix is not a creation and is skipped.
                    if (file.getName().matches("[0-9]+_.*")) {
                        creationItem.file = file;
                        creationItem.size = file.length();
                        String[] split = file.getName().split("_");
                        creationItem.lastModified = Long.parseLong(split[0]);
                        creationItem.name = split[1];
                        creations.add(creationItem);
                    } else if (file.isDirectory() && file.listFiles().length != 0) {
                        File[] listFiles = file.listFiles();
                        creationItem.file = listFiles[0];
                        creationItem.size = listFiles[0].length();
                        creationItem.lastModified = listFiles[0].lastModified();
                        creationItem.name = listFiles[0].getName();
                        creations.add(creationItem);
                    }
                }
            }
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        }
        if (!refreshing) {
            try {
                pbar.setVisibility(View.GONE);
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        try {
            // This runs on every load, so the spinner started by a pull is stopped once the list
            // has been rebuilt.
            swipeRefresh.setRefreshing(false);
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        // An empty result detaches any earlier adapter and shows the no-data image.
        if (creations.size() == 0 || rc_my_creation == null) {
            nodata.setVisibility(View.VISIBLE);
            if (rc_my_creation != null) {
                rc_my_creation.setAdapter(null);
            }
            return;
        }
        nodata.setVisibility(View.GONE);
        // Each load builds a fresh adapter over the new list and passes it this fragment, instead
        // of updating the previous adapter.
        CreationAdapter creationAdapter = new CreationAdapter(this, creations);
        rc_my_creation.setAdapter(creationAdapter);
        creationAdapter.reload();
    }

    // Shows an ad every N actions, the count and the ad kind coming from the preferences
    private void showAdIfDue() {
        // The interval and the ad kind are stored as strings and parsed on each call. An interval
        // not stored yet, or "0", shows no ad.
        if (Constants.isAdDue(getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.interstitialCounterKey, ""))) {
            // A show setting of 0 picks one of the two ad calls at random, 1 calls initAds and 2
            // calls loadInterstitialAd. Any other number does nothing. The setting is read from
            // the preferences again for each comparison.
            if (Integer.valueOf(getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 0) {
                // nextInt(2) yields 0 or 1, so rand is 1 or 2 with equal odds.
                int rand = new Random().nextInt(2) + 1;
                if (rand == 1) {
                    Constants.initAds(getActivity());
                } else if (rand == 2) {
                    Constants.loadInterstitialAd(getActivity());
                }
            } else if (Integer.valueOf(getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 1) {
                Constants.initAds(getActivity());
            } else if (Integer.valueOf(getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 2) {
                Constants.loadInterstitialAd(getActivity());
            }
        }
    }

    /**
     * The chosen video reaches VideoP2Activity through the "_" preferences rather than intent
     * extras. apply updates the in-memory preferences at once, so both values are readable when
     * the new activity starts, even if the disk write is still pending.
     */
    public final void openVideo(CreationAdapter.CreationItem videoItem) {
        selectedItem = videoItem;
        Intent intent = new Intent(getActivity(), VideoP2Activity.class);
        getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoNameKey, selectedItem.name).apply();
        getActivity().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoKey, selectedItem.file.getAbsolutePath()).apply();
        getActivity().startActivity(intent);
        showAdIfDue();
    }

    public final void shareItem(CreationAdapter.CreationItem shareItem) {
        selectedItem = shareItem;
        // getUriForFile turns the file into a content URI under Constants.fileProviderAuthority.
        // It throws IllegalArgumentException if the file lies outside the paths configured for
        // that provider.
        Constants.shareVideo(getActivity(), FileProvider.getUriForFile(getActivity(), Constants.fileProviderAuthority, selectedItem.file));
        showAdIfDue();
    }

    public final void showDeleteDialog(CreationAdapter.CreationItem deleteItem) {
        new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.delete_video_message)).setPositiveButton(getString(R.string.ok), (dialog, which) -> deleteItem(deleteItem, dialog, which)).setNegativeButton(getString(R.string.no), (dialog, which) -> dismissDialog(dialog, which)).create().show();
    }

    /**
     * The item is removed from creations whatever delete returns. The list is then rebound from
     * memory with a new adapter, not reread from disk.
     */
    private void deleteItem(CreationAdapter.CreationItem deleteItem, DialogInterface dialogInterface, int i) {
        selectedItem = deleteItem;
        selectedItem.file.delete();
        creations.remove(selectedItem);
        selectedItem = null;
        CreationAdapter creationAdapter = new CreationAdapter(this, creations);
        rc_my_creation.setAdapter(creationAdapter);
        creationAdapter.reload();
        dialogInterface.dismiss();
        showAdIfDue();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    @Override
    public final void onRefresh() {
        // The flag is set before loading so that loadCreations keeps the progress bar hidden while
        // the swipe spinner is visible.
        refreshing = true;
        creations = new ArrayList<>();
        loadCreations();
    }
}
