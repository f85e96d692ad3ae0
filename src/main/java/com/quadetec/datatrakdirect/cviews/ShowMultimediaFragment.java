/*
 * Bottom-sheet dialog that shows one item chosen by the public type field: "image" shows the
 * bitmap in a zoomable view, "text" shows the string, and any other value plays videoUri with
 * media controls. Callers must set the public fields before the dialog is built, because
 * setupDialog reads them. setupDialog inflates the layout, binds the views, installs the custom
 * sheet behaviour with a peek height of the full screen, records the display size and then calls
 * loadControls. Image and video views are sized to the screen minus 50px and resized again on
 * configuration change.
 */
package com.quadetec.datatrakdirect.cviews;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.CustomBottomSheetBehaviour;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ShowMultimediaFragment extends BottomSheetDialogFragment {

    public Bitmap image;
    public String text;
    public Uri videoUri;
    public String type;
    @BindView(R.id.imgView) ZoomableImageView imageView;
    @BindView(R.id.videoView) VideoView videoView;
    @BindView(R.id.btnPlay) ImageButton btnPlay;
    @BindView(R.id.textView) TextView textView;
    /**
     * Display size in pixels, refreshed in setupDialog and onConfigurationChanged and read by
     * setParams.
     */
    private int screenWidth,screenHeight;

    @Override
    public void setupDialog(@NonNull final Dialog dialog, int style) {

        View contentView = View.inflate(getContext(), R.layout.test, null);
        dialog.setContentView(contentView);
        // Views must be bound before setParams and loadControls below use them.
        ButterKnife.bind(this, contentView);

        // The inflated view's parent is the bottom-sheet container; its CoordinatorLayout params
        // carry the behaviour, so this works only after setContentView has placed the view.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CustomBottomSheetBehaviour behavior = new com.quadetec.datatrakdirect.helpers.CustomBottomSheetBehaviour();
        params.setBehavior(behavior);

        BottomSheetBehavior bottomSheetBehavior=BottomSheetBehavior.from((View) contentView.getParent());
        contentView.measure(0, 0);
        // A peek height equal to the screen height makes the sheet open at full height rather than
        // partly.
        bottomSheetBehavior.setPeekHeight(Utilities.getScreenHeight(requireActivity()));

        DisplayMetrics displaymetrics = requireActivity().getResources().getDisplayMetrics();
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        setParams();
        loadControls();
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        DisplayMetrics displaymetrics = requireActivity().getResources().getDisplayMetrics();
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        setParams();
    }

    private void loadControls(){

        // type must be non-null; any value other than "image" or "text" takes the video path.
        if(type.equals("image")){
            imageView.setImageBitmap(image);
            videoView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else if(type.equals("text")){
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            textView.setText(text);
        } else{
            setParams();
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            MediaController controls = new MediaController(getContext());
            controls.setVisibility(View.VISIBLE);
            videoView.setMediaController(controls);
            videoView.setVideoURI(videoUri);
            // Playback starts as soon as the video is prepared and hides the play button; on
            // completion the button shows again so the user can replay.
            videoView.setOnPreparedListener(mp -> {
                btnPlay.setVisibility(View.GONE);
                videoView.start();
            });

            videoView.setOnCompletionListener(mediaPlayer -> btnPlay.setVisibility(View.VISIBLE));

            btnPlay.setOnClickListener(v -> {
                v.setVisibility(View.GONE);
                videoView.start();
            });
        }
    }

    @OnClick(R.id.llClose)
    public void close(){
        dismiss();
    }

    private void setParams(){
        // On a 1080x2340 display, for example, both views become 1080x2290 pixels.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth,screenHeight-50);
        videoView.setLayoutParams(lp);
        imageView.setLayoutParams(lp);
    }
}
