/*
 * Feeds a RecyclerView from a list of Video objects and picks a video row, a native ad row or a
 * footer for each position. itemIndex maps positions back to list indices, so binding and the
 * click callbacks address the right Video. Video rows show counts, a relative creation time and a
 * Glide thumbnail. They mark the create and share icons by looking for matching files on disk. Ad
 * rows request a native ad when their holder is built and add it to the row once it loads.
 */
package com.dalvonor.makemyvideostatus;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.BaseHolder;
import unnamed.ItemActionListener;
import unnamed.Video;

/**
 * Adapter for the home list that mixes video rows, periodic native ad rows and an optional
 * trailing progress footer. Ad rows take positions of their own, so a row's Video in items is its
 * position less the ad rows before it (itemIndex).
 */
public class HomeDataAdapter extends RecyclerView.Adapter<BaseHolder> {

    /**
     * The caller's list object itself is kept, so the add and remove methods below change that
     * same list.
     */
    private List<Video> items;
    /**
     * Receives create, share and video clicks with the index into items, not the adapter position.
     */
    public ItemActionListener listener;
    private Activity activity;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int TYPE_FOOTER = 0;
    private final int TYPE_ITEM = 1;
    private final int TYPE_ADS = 2;
    /**
     * Set by showFooter and cleared by hideFooter. While set, the last position is the footer row,
     * and the last element of items is the blank Video that showFooter appended.
     */
    private boolean hasFooter = false;

    public HomeDataAdapter(List<Video> items, Activity activity, ItemActionListener listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    static {
        // Loads the native library behind getstringnine when the class is first initialized,
        // before any adapter exists.
        System.loadLibrary("native-lib");
    }

    /**
     * Its result is passed to listener.onCreateClick on each create click.
     */
    public native String getstringnine();

    // Every n-th position (n read from preferences) shows a native ad
    @Override
    public int getItemViewType(int position) {
        // With a counter of 5, positions 5, 10 and 15 are ads and position 0 never is; a counter
        // not stored yet, or 0, gives no ads.
        if (hasFooter) {
            // nativeAdInterval is called anew here, in getItemCount and in itemIndex. All three
            // must see the same value for ad positions and item indices to line up.
            int count = Constants.nativeAdInterval(activity);
            // The last position stays the footer even when it is also a multiple of the counter.
            if ((position % count == 0) && (position != 0) && (position != getItemCount() - 1))
                return TYPE_ADS;
            else if (position == getItemCount() - 1)
                return TYPE_FOOTER;
            else
                return TYPE_ITEM;
        } else {
            // Without a footer and an interval of 4, positions 4 and 8 are ads, while 0 to 3 and 5
            // to 7 are items.
            int counter = Constants.nativeAdInterval(activity);
            if ((position % counter == 0) && (position != 0))
                return TYPE_ADS;
            else
                return TYPE_ITEM;
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each case inflates its own layout against parent without attaching it, since
        // RecyclerView attaches the returned holder's view itself.
        switch (viewType) {
            case TYPE_FOOTER:
                return new FooterHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_item_layout, parent, false)
                );

            case TYPE_ITEM:
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_layout, parent, false));

            case TYPE_ADS:
                return new AdsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.native_banner_ad_layout, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Footer and ad holders are not bound. An ad holder fills itself when built, so a recycled
        // ad row keeps the ad it already shows.
        if (holder instanceof ViewHolder) {
            holder.bind(itemIndex(position));
        }
    }

    /**
     * The items plus one ad row after the first counter-many rows and after every counter - 1
     * rows after that, none after the last item.
     */
    @Override
    public int getItemCount() {
        // With an interval of 5 and 10 items, the count is 10 + (10 - 2) / 4 = 12 rows, with ads
        // at 5 and 10. With 5 items, 5 + 3 / 4 = 5 rows and no ad, since an ad needs an item after
        // it.
        return items == null ? 0 : items.size() + Math.max(0, items.size() - 2) / (Constants.nativeAdInterval(activity) - 1);
    }

    /** The index in items of the row at a position that is not an ad row. */
    private int itemIndex(int position) {
        // Subtracts the ad rows at or before the position. With an interval of 5, position 12
        // gives 12 - 2 = 10: positions 5 and 10 are ads, so this is the eleventh item.
        return position - position / Constants.nativeAdInterval(activity);
    }

    /**
     * Each add notifies on its own, so addItems fires one change event per element; ad rows move
     * with the count, so the whole list is rebound.
     */
    private void addItem(Video item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addItems(List<Video> items) {
        // The parameter hides the field here. Each element goes through addItem, which appends it
        // to the adapter's own list.
        for (Video item : items)
            addItem(item);
    }

    private void removeItem(Video item) {
        // indexOf compares with equals, so the first equal element is removed. An item not in the
        // list is ignored and nothing is notified.
        int position = items.indexOf(item);
        if (position >= 0) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    public void showFooter() {
        hasFooter = true;
        // A blank Video is appended so the count grows by one and the last position becomes the
        // footer. Its fields are never shown, because footer rows are not bound.
        Video item = new Video();
        addItem(item);
    }

    public void hideFooter() {
        hasFooter = false;
        // Removes the last element of items by index; it is expected to be the blank Video that
        // showFooter appended.
        int position = items.size() - 1;
        Video item = getItem(position);
        if (item != null) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        // Removes index 0 one element at a time, notifying after each removal, until getItemCount
        // reaches zero.
        while (getItemCount() > 0)
            removeItem(getItem(0));
    }

    private Video getItem(int position) {
        return items.get(position);
    }

    /**
     * Holder for a video row. Its views are filled in bind, and its three click listeners are set
     * once, for the life of the holder.
     */
    public class ViewHolder extends BaseHolder {
        @BindView(R.id.name)
        TextView_Bold name;

        @BindView(R.id.show_count)
        TextView_Regular show_count;

        @BindView(R.id.download_count)
        TextView_Regular download_count;

        @BindView(R.id.thumbnails)
        ImageView thumbnails;

        @BindView(R.id.share_cp)
        ProgressBar share_cp;

        @BindView(R.id.create_cp)
        ProgressBar create_cp;

        @BindView(R.id.tv_created_diff)
        TextView_Regular tvCreatedDiff;

        @BindView(R.id.share)
        ImageView share;

        @BindView(R.id.create)
        ImageView create;

        @BindView(R.id.video)
        RelativeLayout video;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            create_cp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is read at click time, not captured at bind, so it
                    // follows later inserts and removals. itemIndex then turns it into the index
                    // into items.
                    int position = itemIndex(getAdapterPosition());
                    listener.onCreateClick(position, create_cp, getstringnine());
                }
            });

            share_cp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = itemIndex(getAdapterPosition());
                    listener.onShareClick(position, share_cp);
                }
            });

            video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = itemIndex(getAdapterPosition());
                    listener.onVideoClick(position);
                }
            });

        }

        @Override
        public void bind(int position) {
            super.bind(position);

            // position is the index in items; only rows of TYPE_ITEM are bound.
            Video home = items.get(position);

            name.setText(home.getTitle());
            show_count.setText(home.getView());
            download_count.setText(home.getLike());
            // diff stays null if formatTimeAgo throws. The second try keeps a failing setText from
            // stopping the thumbnail and file checks below.
            String diff=null;
            try {
                diff =formatTimeAgo(home.getCreatedDate());
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                tvCreatedDiff.setText(diff);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The base URL comes from preferences and defaults to an empty string. The thumbnail
            // source is that base followed by the video's image name.
            String imageUrl = activity.getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoImageUrlKey, "");
            Glide.with(activity).load(imageUrl + home.getImage()).into(thumbnails);

            // The created status is marked done when a file named after this video id exists
            create_cp.setProgress(0);
            // Resetting first matters because holders are recycled. Otherwise a row with no
            // matching file would keep the icon from the row bound before it.
            create.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_status));
            // The directory is named by the video id under primaryDir. A missing directory takes
            // the else branch, which repeats the reset state.
            File f = new File(Constants.primaryDir + File.separator + home.getVideoId());
            if (f.exists()) {
                File[] files = f.listFiles();
                if (files != null) {
                    if (files.length != 0) {
                        for (File file : files) {
                            // Only names containing videoFilePrefix are compared. The loop does not
                            // stop at a match, so the last matching file decides the icon.
                            if (file.getName().contains(Constants.videoFilePrefix)) {

                                // Takes the part of the name before the first dot and keeps only
                                // its digits: for v42 it gives 42. Both values are then compared
                                // as integers, so leading zeros do not matter.
                                String smallStr = file.getName().split("\\.")[0].replaceAll("[^0-9]", "");
                                int fileId = Integer.valueOf(smallStr);
                                int id = Integer.valueOf(home.getVideoId());
                                if (fileId == id) {
                                    create_cp.setProgress(100);
                                    create.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_status_show));
                                } else {
                                    create_cp.setProgress(0);
                                    create.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_status));
                                }
                            }
                        }
                    }

                }

            } else {
                create_cp.setProgress(0);
                create.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_status));
            }

            // The share views are reset for the same recycling reason before the directory listing
            // is checked.
            share_cp.setProgress(0);
            share.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_share));
            File[] shareFiles = null;
            try {
                // listFiles returns null when the directory is missing or unreadable. In that case
                // the share views stay reset.
                shareFiles = Constants.quaternaryDir.listFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (shareFiles != null) {
                if (shareFiles.length != 0) {
                    // The share icon turns on only when a file named after the title, with the
                    // videoExtension extension, exists in the directory.
                    File fPath = new File(Constants.quaternaryDir + File.separator + home.getTitle() + "." + Constants.videoExtension);
                    if (fPath.exists()) {
                        for (File file : shareFiles) {
                            // The title is compared, ignoring case, with the file name cut at its
                            // last dot. The loop stops at the first match.
                            if (file.getName().split("\\.(?=[^.]*$)")[0].equalsIgnoreCase(home.getTitle())) {
                                share_cp.setProgress(100);
                                share.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_share_show));
                                break;
                            } else {
                                share_cp.setProgress(0);
                                share.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_share));
                            }
                        }
                    } else {
                        share_cp.setProgress(0);
                        share.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_share));
                    }
                }
            }
        }
    }

    /**
     * Holder for the trailing progress row. The adapter only inflates it and binds its
     * ProgressBar, and never updates it.
     */
    public class FooterHolder extends BaseHolder {
        @BindView(R.id.progressBar)
        ProgressBar mProgressBar;

        FooterHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public class AdsHolder extends BaseHolder {
        @BindView(R.id.native_ad_container)
        NativeAdLayout nativeAdContainer;
        private NativeAd nativeAd;

        /**
         * The ad request starts in the constructor, so each newly built ad holder loads exactly
         * one ad.
         */
        AdsHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            loadAd();
        }

        private void loadAd() {
            // The placement id comes from preferences and falls back to Constants.emptyPlaceholder
            // when none is stored.
            String placementId = activity.getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.fbNativeAdId, Constants.emptyPlaceholder);
            nativeAd = new NativeAd(activity, placementId);
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // Rendering waits for this callback. onError does nothing, so a failed request
                    // leaves the row an empty container.
                    showAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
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
            });
            nativeAd.loadAd();
        }

        public void showAd() {
            View adView = NativeAdView.render(activity, nativeAd);
            // The rendered ad fills the width and is 800 pixels high, because LayoutParams sizes
            // are given in pixels.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 800);
            nativeAdContainer.addView(adView, layoutParams);
        }
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss string in the device's default time zone and reports the
     * largest fitting unit. For example, 90 minutes gives 1 Hours Ago, 10 days 1 Week Ago, 45 days
     * 1 Months Ago and 400 days 1 Years Ago.
     */
    public static String formatTimeAgo(String creationDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeAgo= "";
        try {
            Date past = dateFormat.parse(creationDate);
            Date now = new Date();
            // All four units come from the same millisecond difference, truncated toward zero. A
            // date later than now gives a negative value, which falls into the seconds branch.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(now.getTime() - past.getTime());
            long minutes = TimeUnit.MILLISECONDS.toMinutes(now.getTime() - past.getTime());
            long hours = TimeUnit.MILLISECONDS.toHours(now.getTime() - past.getTime());
            long days = TimeUnit.MILLISECONDS.toDays(now.getTime() - past.getTime());

            if (seconds < 60) {
                timeAgo= seconds + " Seconds Ago";
            } else if (minutes < 60) {
                timeAgo= minutes + " Minutes Ago";
            } else if (hours < 24) {
                timeAgo= hours + " Hours Ago";
            } else if (days >= 7) {
                if (days > 360) {
                    timeAgo= (days / 360) + " Years Ago";
                } else if (days > 30) {
                    timeAgo= (days / 30) + " Months Ago";
                } else {
                    timeAgo= (days / 7) + " Week Ago";
                }
            } else if (days < 7) {
                timeAgo= days +" Days Ago";
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("TimeNotConvertException",e.getMessage());
        }
        return timeAgo;
    }
}
