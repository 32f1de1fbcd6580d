package unnamed;

import android.widget.ProgressBar;

/**
 * The row actions of HomeDataAdapter, under the names the adapter calls.
 */
public interface ItemActionListener {
    /** Create tapped: the String is the Base64 URL prefix of the overlay image. */
    void onCreateClick(int position, ProgressBar progressBar, String encodedUrl);

    /** Share tapped. */
    void onShareClick(int position, ProgressBar progressBar);

    /** Row tapped: preview. */
    void onVideoClick(int position);
}
