/*
 * Shows the saved creation files, newest first, in a RecyclerView, with native ad rows mixed in at
 * a stored interval. getItemViewType, getItemCount and onBindViewHolder each derive positions from
 * the same interval, read through Constants.nativeAdInterval, so they must keep agreeing. Ad rows
 * sit at every nonzero multiple of the interval, and each item row binds the item index left after
 * removing the ad rows before it. Item rows show a thumbnail, date, name and size; clicks raise
 * the shared ad counter and hand the item to the fragment.
 */
package com.dalvonor.makemyvideostatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import unnamed.BaseHolder;

public final class CreationAdapter extends RecyclerView.Adapter {


    private FragmentMyCreation fragment;

    /**
     * Sorted in place by the constructor. This is the caller's list object, so the caller sees the
     * new order too.
     */
    private List<CreationItem> items;

    private final int viewTypeItem = 1;
    private final int viewTypeAds = 2;

    public static final class CreationItem implements Comparable {

        public File file;

        public String name;

        public long size;

        public long lastModified;

        /**
         * Sorts newer files first: other.lastModified 200 against this 100 returns 1, placing this
         * after other. Comparing the longs rather than subtracting them avoids overflow.
         */
        private int compareItem(CreationItem other) {
            if (other.lastModified > this.lastModified) {
                return 1;
            } else if (other.lastModified < this.lastModified) {
                return -1;
            } else {
                return 0;
            }

        }

        @Override
        public final int compareTo(Object o) {
            // Throws ClassCastException when o is not a CreationItem, since the raw Comparable
            // accepts any object.
            return this.compareItem((CreationItem) o);
        }

    }

    public CreationAdapter(FragmentMyCreation fragment, List<CreationItem> items) {
        this.fragment = fragment;
        this.items = items;
        Collections.sort(this.items);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * getItemViewType produces only viewTypeItem and viewTypeAds, so the switch covers every type
     * this adapter requests.
     */
    private BaseHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case viewTypeItem:
                return new ViewHolder(LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.item_layout_creation, parent, false));
            case viewTypeAds:
                return new AdsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ad, parent, false));
        }
        return null;
    }

    /**
     * With an interval of 3, position 4 binds item 4 - 4/3 = 3 and position 7 binds item 5. Six
     * items then fill positions 0 to 7, matching getItemCount's 6 + 5/2 = 8. An empty list adds (0
     * - 1) / (cnt - 1) = 0 rows, since Java integer division truncates toward zero.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows take positions of their own, so the item shown at a position skips the ad rows
        // before it.
        bindHolder((BaseHolder) holder, position - position / adCounter());
    }

    /**
     * Ad rows get this call too but are left untouched; their content comes from the ad requested
     * in AdsHolder's constructor.
     */
    private static void bindHolder(BaseHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            holder.bind(position);
        }

    }

    @Override
    public final int getItemViewType(int position) {
        int cnt = adCounter();
        // Position 0 is excluded because 0 is a multiple of every interval. With an interval of 3,
        // positions 3 and 6 are ads; with Integer.MAX_VALUE, no reachable position is.
        if ((position % cnt == 0) && (position != 0)) {
            return viewTypeAds;
        } else {
            return viewTypeItem;
        }
    }

    // returns the item count
    @Override
    public final int getItemCount() {
        // Ad rows sit at positions cnt, 2 * cnt, ...: one after the first cnt items, then one after
        // every cnt - 1 items.
        return items.size() + (items.size() - 1) / (adCounter() - 1);
    }

    /**
     * Reads the stored interval from preferences on every call, so a new value takes effect the
     * next time the RecyclerView queries the adapter.
     */
    private int adCounter() {
        return Constants.nativeAdInterval(this.fragment.getContext());
    }

    /**
     * Rebinds every row after items has changed; the list is not re-sorted here.
     */
    public final void reload() {
        notifyDataSetChanged();
    }

    public class ViewHolder extends BaseHolder {

        @BindView(R.id.thumbnail)
        ImageView thumbnail;

        @BindView(R.id.share_cp)
        ProgressBar share_cp;

        @BindView(R.id.delete)
        ImageView delete;

        @BindView(R.id.share)
        ImageView share;

        @BindView(R.id.name)
        TextView_Bold name;

        @BindView(R.id.timestamp)
        TextView_Regular timestamp;

        @BindView(R.id.size)
        TextView_Regular size;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public final void bind(final int position) {
            super.bind(position);
            // position is already the item index, not the adapter position.
            CreationItem item = items.get(position);

            Glide
                    .with(fragment.getContext())
                    .load(item.file)
                    .into(thumbnail);

            timestamp.setText(formatDate(item.lastModified));
            name.setText(item.name);

            // Picks a unit by size: below 1024 bytes in B, below 1048576 in KB, otherwise MB,
            // dividing as float. For example, 1536 bytes passes 1.5 to the KB format string, and
            // 5242880 passes 5.0 to the MB one.
            if (item.size < 1024) {
                size.setText(
                        String.format(fragment.getString(R.string.string_file_size_in_b), item.size));
            } else if (item.size < 1048576) {
                size.setText(
                        String.format(fragment.getString(R.string.string_file_size_in_kb),
                                (float) item.size / 1024));
            } else {
                size.setText(
                        String.format(fragment.getString(R.string.string_file_size_in_mb),
                                (float) item.size / 1048576));
            }

            // The listeners keep the item index from this bind; reload rebinds rows so they pick
            // up new indexes.
            thumbnail.setOnClickListener(view ->
                    onThumbnailClick(position, view));

            share.setOnClickListener(view ->
                    onShareClick(position, view));

            delete.setOnClickListener(view ->
                    onDeleteClick(position, view));

        }


        private void onThumbnailClick(int position, View view) {
            // Each click handler raises the shared counter and stores it under adsCounterKey with
            // apply, which writes in the background, before handing the item to the fragment.
            Constants.adsCounter = Constants.adsCounter + 1;
            fragment.getContext().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
            fragment.openVideo(items.get(position));
        }

        private void onShareClick(int position, View view){
            Constants.adsCounter = Constants.adsCounter + 1;
            fragment.getContext().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
            fragment.shareItem(items.get(position));
        }

        private void onDeleteClick(int position, View view){
            Constants.adsCounter = Constants.adsCounter + 1;
            fragment.getContext().getSharedPreferences("_", Context.MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
            fragment.showDeleteDialog(items.get(position));
        }
    }

    /**
     * Each created holder requests its own native ad in the constructor; a recycled holder keeps
     * the ad it has and makes no new request.
     */
    public class AdsHolder extends BaseHolder {
        @BindView(R.id.fb_ad_container)
        NativeAdLayout nativeAdContainer;

        private NativeAd nativeAd;

        public AdsHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            loadAd();
        }

        private void loadAd() {
            SharedPreferences pref = CreationAdapter.this.fragment.getContext().getSharedPreferences("_", Context.MODE_PRIVATE);
            String adId = pref.getString(Constants.fbNativeAdId, Constants.emptyPlaceholder);
            nativeAd = new NativeAd(CreationAdapter.this.fragment.getContext(), adId);

            class AdListener implements NativeAdListener {
                @Override
                public void onAdLoaded(Ad ad) {
                    renderAd();
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }
            }

            nativeAd.setAdListener(new AdListener());

            nativeAd.loadAd();
        }

        /**
         * Called from onAdLoaded. Adds the rendered view to the container at full width and a
         * fixed height of 800 pixels.
         */
        public final void renderAd() {
            View nativeAdView = NativeAdView.render(CreationAdapter.this.fragment.getContext(), nativeAd);
            nativeAdContainer.addView(nativeAdView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 800));
        }
    }

    private String formatDate(long timestamp) {
        // Builds a new SimpleDateFormat on each call from the pattern resource, using the default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat(fragment.getContext().getString(R.string
                .string_date_format));
        return sdf.format(new Date(timestamp));
    }

}
