/*
 * Shows the privacy policy page in a WebView with JavaScript on, with a progress bar visible while
 * a page loads and a back button that closes the activity.
 */
package com.dalvonor.makemyvideostatus;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import unnamed.BaseActivity;

public class PpolicyActivity extends BaseActivity {

    @BindView(R.id.wview)
    WebView wview;

    @BindView(R.id.back)
    ImageView back;

    @BindView(R.id.pbar)
    ProgressBar pbar;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ppolicy);
        ButterKnife.bind(this);
        new Constants.InternetCheckTask(this).execute();
        // Visible from the start; only onPageFinished hides it.
        pbar.setVisibility(View.VISIBLE);

        wview.getSettings().setJavaScriptEnabled(true);
        wview.setWebViewClient(new PolicyWebViewClient());
        // The page address comes from preferences under privacyUrlKey. If none is stored, an empty
        // string is loaded.
        wview.loadUrl(getSharedPreferences("_", MODE_PRIVATE).getString(Constants.privacyUrlKey, ""));


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });


    }


    /**
     * Keeps every followed link inside this WebView. shouldOverrideUrlLoading shows the bar again,
     * loads the URL itself and returns true so the platform doesn't handle it, and onPageFinished
     * hides the bar.
     */
    final class PolicyWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            pbar.setVisibility(View.VISIBLE);

            webView.loadUrl(url);
            return true;
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            pbar.setVisibility(View.GONE);
        }
    }
}
