/*
 * Connects ImageCView to its inflated layout: it looks up eight child views by ID and assigns them
 * to the view's fields. The query button, image, capture row and choose row get click listeners
 * that call queryTapped, imgTapped, captureImage and chooseImage. Required lookups throw when an
 * ID is missing or has the wrong type, so the layout must contain every one. unbind undoes all of
 * this and can run only once.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class ImageCView_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private ImageCView target;

    /**
     * The clickable views are kept so unbind can detach their listeners later.
     */
    private View queryClickView;
    private View captureClickView;
    private View chooseClickView;
    private View imageClickView;

    public ImageCView_ViewBinding(ImageCView target) {
        // The one-argument form searches for child views inside the target itself.
        this(target, target);
    }

    public ImageCView_ViewBinding(final ImageCView target, View source) {
        this.target = target;

        View view;
        // The description string only serves to name the field and method in the exception thrown
        // when the lookup fails.
        view = Utils.findRequiredView(source, R.id.btnQuery, "field 'btnQuery' and method 'queryTapped'");
        target.btnQuery = Utils.castView(view, R.id.btnQuery, "field 'btnQuery'", ImageButton.class);
        this.queryClickView = view;
        // DebouncingOnClickListener filters out rapid repeat taps before calling doClick.
        view.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public void doClick(View view) {
                target.queryTapped();
            }
        });
        // The capture and choose buttons are only assigned. Taps reach captureImage and
        // chooseImage through their enclosing row layouts.
        target.btnCaptureImage = Utils.findRequiredViewAsType(source, R.id.btnCaptureImage, "field 'btnCaptureImage'", ImageButton.class);
        target.btnChooseImage = Utils.findRequiredViewAsType(source, R.id.btnChooseImage, "field 'btnChooseImage'", ImageButton.class);

        view = Utils.findRequiredView(source, R.id.imageView, "field 'imageView' and method 'imgTapped'");
        target.imageView = Utils.castView(view, R.id.imageView, "field 'imageView'", ImageView.class);
        this.imageClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public void doClick(View view) {
                target.imgTapped();
            }
        });

        target.rlImage = Utils.findRequiredViewAsType(source, R.id.rl_image, "field 'rlImage'", RelativeLayout.class);
        target.rlParent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rlParent'", RelativeLayout.class);

        view = Utils.findRequiredView(source, R.id.ll_captureImage, "field 'llCaptureImage' and method 'captureImage'");
        target.llCaptureImage = Utils.castView(view, R.id.ll_captureImage, "field 'llCaptureImage'", LinearLayout.class);
        this.captureClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public void doClick(View view) {
                target.captureImage();
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_chooseImage, "field 'llChooseImage' and method 'chooseImage'");
        target.llChooseImage = Utils.castView(view, R.id.ll_chooseImage, "field 'llChooseImage'", LinearLayout.class);
        this.chooseClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public void doClick(View view) {
                target.chooseImage();
            }
        });
    }

    @Override
    public void unbind() {
        ImageCView target = this.target;
        // A second call fails here because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.btnQuery = null;
        target.btnCaptureImage = null;
        target.btnChooseImage = null;
        target.imageView = null;
        target.rlImage = null;
        target.rlParent = null;
        target.llCaptureImage = null;
        target.llChooseImage = null;

        // Removing each listener drops its reference to the target, and nulling the stored views
        // prevents a second detach.
        this.queryClickView.setOnClickListener(null);
        this.queryClickView = null;
        this.imageClickView.setOnClickListener(null);
        this.imageClickView = null;
        this.captureClickView.setOnClickListener(null);
        this.captureClickView = null;
        this.chooseClickView.setOnClickListener(null);
        this.chooseClickView = null;
    }
}
