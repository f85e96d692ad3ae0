/*
 * Shows help content in a bottom sheet stretched to the screen height, either as a plain text
 * label or as a JavaScript-enabled WebView. setupDialog inflates and binds the layout, installs
 * the custom sheet behaviour and hides both content views. configure then reads the arguments
 * Bundle to choose which view to reveal and which title and URL to use. When a URL is chosen,
 * loadForm wires the WebView client, which toggles the close button's progress state and the back
 * button as pages load, then starts the load. The back button steps through WebView history and
 * the close button dismisses the sheet.
 */
package com.quadetec.datatrakdirect.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.ProgressCloseButton;
import com.quadetec.datatrakdirect.helpers.CustomBottomSheetBehaviour;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

public class HelpFragment extends BottomSheetDialogFragment {

    @BindView(R.id.wv_help)
    WebView wvHelp;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.btnClose)
    ProgressCloseButton btnClose;
    @BindView(R.id.lblHelp)
    TextView lblHelp;
    /**
     * Set by configure just before loadForm reads it.
     */
    private String url;
    /**
     * Prefix put in front of any link ending in .pdf, so that link is loaded through this viewer
     * page rather than directly.
     */
    private final String googleDocs = "https://docs.google.com/viewer?url=";

    public HelpFragment() {
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.fragment_help, null);
        dialog.setContentView(contentView);
        ButterKnife.bind(this, contentView);
        // The sheet's parent view must carry CoordinatorLayout params or this cast throws;
        // BottomSheetBehavior.from below reads back the behaviour set here, so this step must come
        // first.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CustomBottomSheetBehaviour behavior = new CustomBottomSheetBehaviour();
        layoutParams.setBehavior(behavior);
        BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // A peek height equal to the full screen height makes the sheet open at full height rather
        // than part way.
        sheetBehavior.setPeekHeight(Utilities.getScreenHeight(requireActivity()));
        // Both content views start hidden; configure reveals exactly one of them, or neither when
        // there are no arguments.
        lblHelp.setVisibility(View.GONE);
        wvHelp.setVisibility(View.GONE);
        configure();
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    // Configure
    private void configure() {
        Bundle args = getArguments();
        if (args != null) {
            Info info = args.getParcelable("Info");
            // With a ButtonHelp value of 1, the label shows help_text under the title taken from
            // text; any other value treats text as a URL to browse. Without the key, the sheet
            // shows either a support page or a privacy policy.
            if (args.containsKey("ButtonHelp")) {
                boolean bFromHelpMode = (args.getInt("ButtonHelp") == 1);
                if (!bFromHelpMode) {
                    // Browse Link
                    this.navTitle.setText(getString(R.string.help));
                    this.url = args.getString("text");
                    this.wvHelp.setVisibility(View.VISIBLE);
                    loadForm();
                } else {
                    this.navTitle.setText(args.getString("text"));
                    this.lblHelp.setTextColor(info.textColor);
                    this.lblHelp.setText(args.getString("help_text"));
                    this.lblHelp.setVisibility(View.VISIBLE);
                }
            } else {
                this.wvHelp.setVisibility(View.VISIBLE);
                // bHelp defaults to false when the key is missing, so the default path loads the
                // caller's url argument.
                boolean bHelp = args.containsKey("bHelp") && args.getBoolean("bHelp");
                // userType 2 gets the patient help address and every other type gets the ticket
                // page; an App_ID resource other than 1 then replaces either with a single vendor
                // support address.
                String helpUrl = Objects.requireNonNull(info).userType == 2 ? "http://help.patients.product.example/support/solutions" : "http://help.product.example/support/tickets/new";
                boolean bQuadetec = requireContext().getResources().getInteger(R.integer.App_ID) == 1;
                if (!bQuadetec) {
                    helpUrl = "https://support.vendor.example/support/home";
                }
                this.url = !(bHelp) ? args.getString("url") : helpUrl;
                // Only the support title has a placeholder; e.g. with app_name "X" it becomes "X
                // Support", while the privacy title ignores the argument.
                this.navTitle.setText(String.format((!(bHelp) ? "Privacy Policy" : "%s Support"), getResources().getString(R.string.app_name)));
                loadForm();
            }
        }
    }

    private void loadForm() {
        this.wvHelp.setWebChromeClient(new WebChromeClient());
        this.wvHelp.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The back button is hidden during every load and is shown again only in
                // onPageFinished, and only when history exists.
                btnClose.showProgress(true);
                btnBack.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                btnClose.showProgress(false);
                if (wvHelp.canGoBack()) {
                    btnBack.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String Url) {
                // Only URLs ending in .pdf are rewritten; e.g. a link ending in guide.pdf becomes
                // the viewer prefix followed by the full link. Returning true marks the load as
                // handled here, while false lets the WebView load any other link itself.
                if (Url.endsWith(".pdf")) {
                    Url = String.format("%s%s", googleDocs, Url);
                    view.loadUrl(Url);
                    return true;
                }
                return false;
            }
        });

        WebSettings webSettings = this.wvHelp.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Runs after both clients are set, so the first page already drives the progress and back
        // button callbacks.
        this.wvHelp.loadUrl(this.url);
    }

    // Button Actions
    @OnClick(R.id.btnBack)
    void onBack() {
        if (wvHelp.canGoBack()) {
            wvHelp.goBack();
        }
    }

    /**
     * Despite its name, this closes the whole sheet rather than going back a page.
     */
    @OnClick(R.id.btnClose)
    public void goBack() {
        dismiss();
    }
}
