/*
 * Shows a bottom sheet that displays one kind of content chosen by the integer "source" argument:
 * 1 shows help text, 2 loads a page in a WebView, 3 an image and 4 a video. setupDialog inflates
 * and binds the layout and reads the arguments. For any source other than 1 it installs
 * CustomBottomSheetBehaviour and sets the peek height to the screen height. It then calls
 * configure, which shows only the view matching source and fills it. In web mode the WebViewClient
 * handles each link inside the view, routes PDF links through the Google Docs viewer and reveals
 * the back button once there is history.
 */
package com.quadetec.datatrakdirect.cviews;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.CustomBottomSheetBehaviour;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class InfoWindowDialog extends BottomSheetDialogFragment {

    @BindView(R.id.imgView) ImageView imgView;
    @BindView(R.id.lblHelpContent) TextView lblHelpContent;
    @BindView(R.id.videoView) VideoView videoView;
    @BindView(R.id.webView) WebView webView;
    @BindView(R.id.rl_helpWeb) RelativeLayout rlHelpWeb;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.progressBar) ProgressBar progressBar;

    /**
     * Stays 0 when there are no arguments; in that case none of the four content views is made
     * visible.
     */
    private int source;
    /**
     * helpTxt is set only for source 1 and url only for source 2, and both come from the "text"
     * argument.
     */
    private String helpTxt, url;
    private Bitmap image;
    private Uri videoUri;
    /**
     * Prefix placed in front of a PDF address so the viewer renders it inside the WebView.
     */
    private String googleDocs = "https://docs.google.com/viewer?url="; //Google Docs to open pdf

    public InfoWindowDialog() {
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        final View view = View.inflate(getContext(), R.layout.fragment_info_window_dialog, null);
        dialog.setContentView(view);
        ButterKnife.bind(this, view);
        // Back starts hidden; onPageFinished shows it once the WebView has history.
        btnBack.setVisibility(View.GONE);

        Bundle arg = getArguments();
        if (arg != null) {
            source = arg.getInt("source");

            switch (source) {
                case 1:
                    helpTxt = arg.getString("text");
                    break;
                case 2:
                    url = arg.getString("text");
                    break;
                case 3:

                    break;
                case 4:

                    break;
                default:
                    break;
            }
        }

        // For non-text content the sheet's parent gets CustomBottomSheetBehaviour and a peek
        // height equal to the screen height in pixels, so the sheet opens at full height.
        if(source != 1) {
            // The cast requires the content view's parent to sit in a CoordinatorLayout.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
            params.setBehavior(new CustomBottomSheetBehaviour());

            BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());

            view.measure(0, 0);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenHeight = displayMetrics.heightPixels;
            behavior.setPeekHeight(screenHeight);
        }

        configure();
    }

    private void configure() {
        //We show different view for displaying help content, websites, images and videos
        lblHelpContent.setVisibility((source == 1) ? View.VISIBLE : View.GONE);
        rlHelpWeb.setVisibility((source == 2) ? View.VISIBLE : View.GONE);
        imgView.setVisibility((source == 3) ? View.VISIBLE : View.GONE);
        videoView.setVisibility((source == 4) ? View.VISIBLE : View.GONE);

        // ScrollingMovementMethod lets long help text scroll within the TextView itself.
        lblHelpContent.setMovementMethod(new ScrollingMovementMethod());

        if (source == 1) {
            lblHelpContent.setText(helpTxt);

        } else if (source == 2) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                    // Back appears only after a navigation has left history, and nothing in this
                    // class hides it again.
                    if (webView.canGoBack())
                        btnBack.setVisibility(View.VISIBLE);
                }

                //Check for pdf files in url
                //If contains *.pdf then open using google docs
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // Example: a link ending in .pdf, such as a/b.pdf, is loaded as the viewer
                    // prefix followed by that address. Any other link loads unchanged, including
                    // one with .PDF in capitals or a query after .pdf, since endsWith is
                    // case-sensitive.
                    if (url.endsWith(".pdf")) {
                        webView.loadUrl(googleDocs + url);

                    } else {
                        webView.loadUrl(url);
                    }
                    // Returning true tells the WebView the load was handled here, so followed
                    // links stay inside this view.
                    return true;
                }
            });

            // The first load calls loadUrl directly rather than going through
            // shouldOverrideUrlLoading, so a PDF address passed as the argument is not routed
            // through the viewer.
            webView.loadUrl(url);

        } else if (source == 3) {
            imgView.setImageBitmap(image);

        } else if (source == 4) {

            MediaController mediaController = new MediaController(getContext());
            mediaController.setVisibility(View.VISIBLE);
            videoView.setMediaController(mediaController);

            videoView.setVideoURI(videoUri);
            // Playback starts automatically once the video is prepared; the completion listener
            // does nothing.
            videoView.setOnPreparedListener(mediaPlayer -> videoView.start());
            videoView.setOnCompletionListener(mediaPlayer -> {
            });
        }
    }

    @OnClick(R.id.btnBack)
    void onBack() {
        // Does nothing when the WebView has no page to go back to.
        if (webView.canGoBack())
            webView.goBack();
    }

    @OnClick(R.id.lblDone)
    void closeTapped() {
        dismiss();
    }

    @Override
    public int getTheme() {
        // Supplies the bottom-sheet theme applied when the dialog is created.
        return R.style.BottomSheetDialogTheme;
    }
}
