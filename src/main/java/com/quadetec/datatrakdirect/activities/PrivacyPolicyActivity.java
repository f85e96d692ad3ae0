/*
 * Shows a web page in a WebView, using the address from the launching intent's "url" extra and a
 * title from "navTitle". The WebViewClient shows a spinner and hides the back button while each
 * page loads. It sends every clicked link through the same WebView, opening PDF links via a docs
 * viewer URL. Done (layoutInfo) closes the screen; layoutBack and the system back step back
 * through web history.
 */
package com.quadetec.datatrakdirect.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;

public class PrivacyPolicyActivity extends RootActivity {
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.lblExit)
    TextView lblExit;
    @BindView(R.id.webVuTC)
    WebView webView;
    @BindView(R.id.progressTC)
    ProgressBar progress;
    @BindView(R.id.navTitle)
    TextView navTitle;

    /**
     * Both stay empty when the intent has no extras.
     */
    private String url = "";
    private String navTit = "";
    private final String googleDocs = "https://docs.google.com/viewer?url=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        ButterKnife.bind(this);
        if (getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString("url");
            navTit = getIntent().getExtras().getString("navTitle");
        }
        btnBack.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_backward ));
        lblExit.setText(getString(R.string.done));
        lblExit.setVisibility(View.VISIBLE);
        navTitle.setText(navTit);

        setWebViewProperty();
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
                // The back button stays hidden during a load and comes back only when there is
                // history to return to.
                btnBack.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                if (webView.canGoBack()) {
                    btnBack.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The match is case-sensitive, so ".PDF" loads directly. For "x/y.pdf", the
                // WebView loads googleDocs + "x/y.pdf".
                if (url.endsWith(".pdf")) {
                    view.loadUrl(googleDocs + url);
                } else {
                    view.loadUrl(url);
                }
                // Returning true tells the WebView this client has handled the link, since it
                // already loaded it above.
                return true;
            }
        });
    }

    private void setWebViewProperty() {
        // File access is turned off here, while JavaScript is turned on below for page scripts.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // A 1 percent initial scale together with the wide viewport lets the page start zoomed out
        // to fit the screen.
        webView.setInitialScale(1);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
    }

    @OnClick({R.id.layoutInfo})
    public void back() {
        finish();
    }

    @OnClick({R.id.layoutBack})
    public void moveBack() {
        // Does nothing when there is no history; only Done or the system back closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through web history first, and closes the screen only when no earlier page
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
    @Override
    protected  void  onResume(){
        super.onResume();
    }
}
