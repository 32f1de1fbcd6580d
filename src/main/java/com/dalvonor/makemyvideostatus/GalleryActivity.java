/*
 * Lets the user browse device image folders and review the photos picked so far. onCreate binds
 * the views, loads a banner ad and schedules loadFolders, which groups MediaStore image paths by
 * folder name into the static folders list behind the grid. A grid tap opens PhotosActivity with
 * the folder's position, and onResume redraws the selected-photo strip. The done button, also
 * reached through clicklay, counts the action, may show an ad, and moves on to DeleteImageActivity
 * only when enough photos are chosen.
 */
package com.dalvonor.makemyvideostatus;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

import com.google.android.gms.ads.AdRequest;
import unnamed.BaseActivity;
import unnamed.Folder;
import unnamed.FolderAdapter;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Shows image folders from MediaStore and a strip of the images already chosen in
 * Constants.selectedPhotos.
 */
public class GalleryActivity extends BaseActivity {
    /**
     * Static, so the list outlives this instance. Each loadFolders call clears and refills it in
     * place, and grid positions match its indexes because FolderAdapter is built over it.
     */
    public static ArrayList<Folder> folders = new ArrayList<>();
    /**
     * Holds the result of the latest name search in loadFolders; it is a field, not a local
     * variable.
     */
    boolean folderFound;
    FolderAdapter folderAdapter;
    @BindView(R.id.adView)
    AdView adView;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.gv_folder)
    GridView gv_folder;
    @BindView(R.id.addlay)
    LinearLayout addlay;
    @BindView(R.id.done)
    ImageView done;
    @BindView(R.id.clicklay)
    RelativeLayout clicklay;
    @BindView(R.id.listtotal)
    TextView_Bold listtotal;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_gallery);
        ButterKnife.bind(this);
        new Constants.InternetCheckTask(this).execute();
        // Publishes this instance through a static field of Constants.
        Constants.galleryActivity = this;
        adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        gv_folder.setOnItemClickListener((parent, view, position, id) -> onFolderClick(parent, view, position, id));
        back.setOnClickListener(v -> onBackClick(v));
        // The MediaStore query still runs on the main thread, but 200 ms later, after onCreate has
        // returned.
        new Handler().postDelayed(() -> loadFoldersDeferred(), 200);
    }

    private void onFolderClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        final Intent intent = new Intent(this.getApplicationContext(), PhotosActivity.class);
        // Only the position is sent. It equals the folder's index in folders because the grid's
        // adapter is built over that list.
        intent.putExtra(Constants.valueKey, position);
        this.startActivity(intent);
    }

    private void onBackClick(final View view) {
        this.finish();
    }

    private void loadFoldersDeferred() {
        this.loadFolders();

    }


    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        // The strip is rebuilt from Constants.selectedPhotos on every resume, so it reflects
        // changes made while this activity was paused.
        listtotal.setText("(" + Constants.selectedPhotos.size() + ")");
        addlay.removeAllViews();

        for (int i = 0; i < Constants.selectedPhotos.size(); i++) {
            addSelectedImage(Constants.selectedPhotos.get(i));
        }
        done.setOnClickListener( v -> onDoneClick(v));
        clicklay.setOnClickListener(v -> onClickLayoutTap(v));
        super.onResume();
    }

    private void onDoneClick(final View view) {
        // The incremented counter is saved under adsCounterKey on every done tap, so the count
        // survives a restart.
        Constants.adsCounter++;
        this.getSharedPreferences("_", MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
        this.showAdIfDue();
        // With fewer than five photos the user stays here. For example, four selected photos only
        // shows the toast_small_img toast.
        if (Constants.selectedPhotos.size() >= 5) {
            this.startActivity(new Intent(this, DeleteImageActivity.class));
            try {
                // photosActivity is a static reference that may be null. Any exception is logged,
                // so this screen still finishes.
                Constants.photosActivity.finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.finish();
            return;
        }
        Toast.makeText(this.getApplicationContext(), this.getString(R.string.toast_small_img), Toast.LENGTH_SHORT).show();
    }

    private void onClickLayoutTap(final View view) {
        // The wider layout forwards its taps to done, so both run onDoneClick.
        this.done.performClick();
    }

    // Shows an ad every N actions, the count and the ad kind coming from the preferences
    private void showAdIfDue() {
        if (Constants.isAdDue(this.getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialCounterKey, ""))) {
            // A value of 0 picks one of the two ad calls at random, 1 and 2 each select one of
            // them, and any other value shows nothing.
            if (Integer.valueOf(this.getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 0) {
                final int n = new Random().nextInt(2) + 1;
                if (n == 1) {
                    Constants.initAds(this);
                } else if (n == 2) {
                    Constants.loadInterstitialAd(this);
                }
            } else if (Integer.valueOf(this.getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 1) {
                Constants.initAds(this);
            } else if (Integer.valueOf(this.getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 2) {
                Constants.loadInterstitialAd(this);

            }
        }
    }

    /**
     * Groups every image row by its name column: the first row with a new name creates a Folder,
     * and later rows append to it. Rows arrive ordered by the date-taken column, so paths inside a
     * folder keep that order. Two directories that share a name end up in one Folder. For rows (A,
     * x), (B, y), (A, z) the result is A with [x, z] and B with [y].
     */
    private ArrayList<Folder> loadFolders() {
        folders.clear();
        final Cursor query = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{this.getString(R.string.column_data), this.getString(R.string.column_name)}, null, null, this.getString(R.string.column_date_taken));
        final int columnIndexOrThrow = query.getColumnIndexOrThrow(this.getString(R.string.column_data));
        final int columnIndexOrThrow2 = query.getColumnIndexOrThrow(this.getString(R.string.column_name));
        while (query.moveToNext()) {
            final String string = query.getString(columnIndexOrThrow);
            int n = 0;
            // A linear search over the folders built so far, so each row costs time in proportion
            // to the folder count.
            for (int i = 0; i < this.folders.size(); ++i) {
                if (this.folders.get(i).getFolderName().equals(query.getString(columnIndexOrThrow2))) {
                    this.folderFound = true;
                    n = i;
                    break;
                }
                this.folderFound = false;
            }
            if (this.folderFound) {
                // The existing paths are copied into a new list, the new path is appended, and the
                // new list is set back on the folder.
                final ArrayList<String> list = new ArrayList<String>();
                list.addAll(this.folders.get(n).getImagePaths());
                list.add(string);
                this.folders.get(n).setImagePaths(list);
            } else {
                final ArrayList<String> list2 = new ArrayList<String>();
                list2.add(string);
                final Folder folder = new Folder();
                folder.setFolderName(query.getString(columnIndexOrThrow2));
                folder.setImagePaths(list2);
                this.folders.add(folder);
            }
        }
        query.close();
        // The adapter is created only after the whole cursor has been read, so the grid is filled
        // once.
        this.folderAdapter = new FolderAdapter(this.getApplicationContext(), this.folders);
        this.gv_folder.setAdapter(this.folderAdapter);
        return this.folders;
    }

    private void addSelectedImage(final String s) {
        // The item is inflated without a parent and then appended to addlay, so its child index
        // follows the order of selectedPhotos.
        final View inflate = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.addimg, null, false);
        final ImageView imageView = (ImageView) inflate.findViewById(R.id.close_img);
        final RoundedImageView roundedImageView = (RoundedImageView) inflate.findViewById(R.id.mysticker);
        Glide.with(this).load("file:///".concat(String.valueOf(s))).into(roundedImageView);
        // The listener keeps this item's root view, which removeSelectedImage uses to find the
        // item's current index.
        imageView.setOnClickListener(v -> removeSelectedImage(inflate, v));
        addlay.addView(inflate);
    }

    private void removeSelectedImage(final View view, final View view2) {
        // The strip's child index matches the position in selectedPhotos, because both are built
        // in the same order and always shrink together.
        Constants.selectedPhotos.remove(addlay.indexOfChild(view));
        listtotal.setText("(" + Constants.selectedPhotos.size() + ")");
        addlay.removeView(view);
    }
}
