/*
 * Displays the page named by the privacy_policy_url string in a WebView, under a toolbar with an
 * up arrow. onCreate configures the WebView, shows a progress bar and hides the accept and decline
 * row, then creates MyWebClient, whose constructor starts loading the page. The client hides the
 * progress bar when a page finishes, shows load errors in a toast, and keeps link navigation
 * inside the same WebView.
 */
package dk.le34.gismo3.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dk.le34.gismo3.R;

/**
 * Privacy policy
 */
public class PrivacyPolicyActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show back button
        if (getSupportActionBar() != null) {
            //set title
            getSupportActionBar().setTitle(getString(R.string.privacy_policy));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        WebView myWebView = findViewById(R.id.webView);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        LinearLayout ll_accept_decline = findViewById(R.id.ll_accept_decline);
        WebSettings webSettings = myWebView.getSettings();
        // With the accept and decline controls hidden, this screen only displays the policy.
        ll_accept_decline.setVisibility(View.GONE);
        webSettings.setJavaScriptEnabled(true);
        myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        myWebView.getSettings().setBuiltInZoomControls(false);
        // A wide viewport combined with overview mode makes the page start zoomed out to fit the
        // screen width.
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        progressBar.setVisibility(View.VISIBLE);
        myWebView.setWebViewClient(new MyWebClient(getString(R.string.privacy_policy_url), this, progressBar, myWebView));
    }

    public class MyWebClient extends WebViewClient {

        private String url;
        private Context context;
        private ProgressBar progressBar;
        private WebView webView;

        public MyWebClient(String url, Context context, ProgressBar progressBar, WebView webView) {
            this.url = url;
            this.context = context;
            this.progressBar = progressBar;
            this.webView = webView;
            // Loading starts as soon as the client is constructed, so creating it in onCreate is
            // what begins the page load.
            webView.loadUrl(url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        /**
         * The error text is the description from WebResourceError, or empty if no error object was
         * given.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Handle the error
            Toast.makeText(context, "Error:" + (error != null ? error.getDescription() : ""), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the link in this same WebView and returns true to mark the URL as handled, so
            // links open here instead of being passed to another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow reports this id, and it closes the activity.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
