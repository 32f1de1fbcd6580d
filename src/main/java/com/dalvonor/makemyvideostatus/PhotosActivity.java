/*
 * Shows the images of one gallery folder in a three-column grid and lets the user toggle them in
 * and out of the shared Constants.selectedPhotos list. A strip, addlay, holds one thumbnail per
 * selected path in the same order as the list, newest first, and every add or remove touches both
 * at the same index. onResume rebuilds the strip from the list. The folder data comes from
 * GalleryActivity.folders, indexed by an intent extra.
 */
package com.dalvonor.makemyvideostatus;

import android.content.Intent;
import android.os.Bundle;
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

import java.util.Random;

import com.google.android.gms.ads.AdRequest;
import unnamed.BaseActivity;
import unnamed.FolderImageAdapter;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Lets the user pick between 5 and 10 items from one gallery folder into the shared
 * Constants.selectedPhotos list.
 */
public class PhotosActivity extends BaseActivity {

    FolderImageAdapter adapter;

    @BindView(R.id.gridView)
    GridView gridView;

    @BindView(R.id.back)
    ImageView back;

    /**
     * Index into GalleryActivity.folders, taken from the valueKey extra; it is 0 when the extra is
     * absent.
     */
    int folderIndex;

    @BindView(R.id.done)
    ImageView done;

    @BindView(R.id.adView)
    AdView adView;

    @BindView(R.id.listtotal)
    TextView_Bold listtotal;

    @BindView(R.id.titles)
    TextView_Bold titles;

    @BindView(R.id.addlay)
    LinearLayout addlay;

    @BindView(R.id.clicklay)
    RelativeLayout clicklay;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_photos);
        ButterKnife.bind(this);
        new Constants.InternetCheckTask(this).execute();

        // Kept in a shared static so code outside this activity can reach it.
        Constants.photosActivity = this;

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        folderIndex = getIntent().getIntExtra(Constants.valueKey, 0);
        adapter = new FolderImageAdapter(this, GalleryActivity.folders, folderIndex);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(3);
        titles.setText(GalleryActivity.folders.get(folderIndex).getFolderName());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Set when the tapped path was already selected, so the tap removes it instead of
                // adding it.
                boolean isRemoved = false;
                String path = GalleryActivity.folders.get(folderIndex).getImagePaths().get(position);
                // Entry z of selectedPhotos matches child z of addlay, so both are removed at the
                // same index.
                for (int z = 0; z < Constants.selectedPhotos.size(); z++) {

                    if (Constants.selectedPhotos.get(z).equals(GalleryActivity.folders.get(folderIndex).getImagePaths().get(position))) {
                        Constants.selectedPhotos.remove(z);
                        addlay.removeViewAt(z);
                        listtotal.setText("(" + Constants.selectedPhotos.size() + ")");
                        isRemoved=true;
                    }
                }


                if (isRemoved==false) {
                    // At most 10 paths; a tap on an unselected image when 10 are already chosen
                    // only shows a toast.
                    if (Constants.selectedPhotos.size() < 10) {
                        // New paths go to the front of the list, matching addThumbnail, which
                        // inserts its view at index 0.
                        Constants.selectedPhotos.add(0,path);
                        addThumbnail(path);
                    } else {
                        Toast.makeText(PhotosActivity.this, getString(R.string.select_videos), Toast.LENGTH_SHORT).show();
                    }

                }

                adapter.notifyDataSetChanged();
            }
        });

        done.setOnClickListener(view -> onDoneClicked(view));
        clicklay.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                done.performClick();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });

    }

    private void onDoneClicked(View v) {
        // Every Done tap counts toward ads and is persisted, whether or not enough items are
        // selected.
        Constants.adsCounter++;
        getSharedPreferences("_", MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();

        maybeShowAd();

        if (Constants.selectedPhotos.size() >= 5) {
            Intent intent = new Intent(PhotosActivity.this, DeleteImageActivity.class);
            startActivity(intent);
            // The gallery activity reference may be null or already gone; any failure is printed
            // and this activity still finishes.
            try {
                Constants.galleryActivity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_txt), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows an ad only when Constants.isAdDue accepts the stored interstitial counter. The stored
     * show mode then picks the call: 0 chooses at random, with nextInt(2) + 1 giving 1 or 2 at
     * equal odds; 1 calls initAds; 2 calls loadInterstitialAd; any other number does nothing. The
     * mode string must parse as an integer, or Integer.valueOf throws NumberFormatException.
     */
    private void maybeShowAd() {
        if (Constants.isAdDue(getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialCounterKey, ""))) {

            if (Integer.valueOf(getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 0) {

                Random ra = new Random();

                int j = ra.nextInt(2) + 1;
                if (j == 1) {
                    Constants.initAds(PhotosActivity.this);
                } else if (j == 2) {
                    Constants.loadInterstitialAd(PhotosActivity.this);
                }

            } else if (Integer.valueOf(getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 1) {

                Constants.initAds(PhotosActivity.this);

            } else if (Integer.valueOf(getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 2) {

                Constants.loadInterstitialAd(PhotosActivity.this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared first so that rebuilding from selectedPhotos never leaves duplicate thumbnails.
        addlay.removeAllViews();
        listtotal.setText("(" + Constants.selectedPhotos.size() + ")");

        // Walks the list from the end because addThumbnail inserts at 0: for [a, b, c] it adds c,
        // then b, then a, which leaves the strip as a, b, c.
        for(int i=Constants.selectedPhotos.size()-1;i>=0;i--){
            addThumbnail(Constants.selectedPhotos.get(i));
        }
    }

    /**
     * Inflates a thumbnail for path, loads the file into it with Glide and puts it at the front of
     * the strip. The caller must already have put path at the front of selectedPhotos.
     */
    final void addThumbnail(final String path) {

        final View thumbnail = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mini_view_thumbnail, null,
                false);

        RoundedImageView thumb = (RoundedImageView) thumbnail.findViewById(R.id.thumbnail);
        ImageView deleteThumbnail = (ImageView) thumbnail.findViewById(R.id.delete);

        Glide.with(PhotosActivity.this).load("file:///"+path).into(thumb);

        deleteThumbnail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The index is looked up at click time, so it stays right after other thumbnails
                // are removed. It must be read before removeView, because after that indexOfChild
                // would return -1.
                Constants.selectedPhotos.remove(addlay.indexOfChild(thumbnail));
                adapter.notifyDataSetChanged();
                listtotal.setText("(" + Constants.selectedPhotos.size() + ")");
                addlay.removeView(thumbnail);

            }
        });



        addlay.addView(thumbnail,0);
        listtotal.setText("(" + Constants.selectedPhotos.size() + ")");


    }
}
