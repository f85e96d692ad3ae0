/*
 * Connects VideoCView's child views and handlers by id. Each required view is found in the source
 * view, cast to its field type and stored on the target. Four buttons get debounced click
 * listeners that call the matching target method, and the video view's touch listener returns
 * selectField's result. unbind releases all of this once and throws on a second call.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class VideoCView_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the bindings as already released.
   */
  private VideoCView target;

  /**
   * These views are kept so unbind can detach their listeners after the target's fields are
   * nulled.
   */
  private View queryView;
  private View videoViewTouchView;
  private View expandView;
  private View captureView;
  private View playView;

  /**
   * Uses the target as its own view root, which fits because VideoCView inflates its layout into
   * itself.
   */
  public VideoCView_ViewBinding(VideoCView target) {
    this(target, target);
  }

  public VideoCView_ViewBinding(final VideoCView target, View source) {
    this.target = target;

    View view;
    // The lookup throws, naming the field and method, if the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.btnQuery, "field 'btnQuery' and method 'queryTapped'");
    target.btnQuery = Utils.castView(view, R.id.btnQuery, "field 'btnQuery'", ImageButton.class);
    queryView = view;
    // The debouncing listener ignores clicks arriving in quick succession, so a double tap does
    // not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.queryTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.videoView, "field 'videoView' and method 'selectField'");
    target.videoView = Utils.castView(view, R.id.videoView, "field 'videoView'", VideoView.class);
    videoViewTouchView = view;
    // This listener is not debounced. Its boolean goes back to the platform, so true consumes the
    // touch.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.selectField();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnExpand, "field 'btnExpand' and method 'expandTapped'");
    target.btnExpand = Utils.castView(view, R.id.btnExpand, "field 'btnExpand'", ImageButton.class);
    expandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.expandTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCaptureVideo, "field 'btnCaptureVideo' and method 'captureVideo'");
    target.btnCaptureVideo = Utils.castView(view, R.id.btnCaptureVideo, "field 'btnCaptureVideo'", ImageButton.class);
    captureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.captureVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPlayVideo, "field 'btnPlayVideo' and method 'playVideo'");
    target.btnPlayVideo = Utils.castView(view, R.id.btnPlayVideo, "field 'btnPlayVideo'", ImageButton.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playVideo();
      }
    });
    // These views have no handlers, so only the typed lookup is needed.
    target.rlVideo = Utils.findRequiredViewAsType(source, R.id.rl_video, "field 'rlVideo'", RelativeLayout.class);
    target.rlParent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rlParent'", RelativeLayout.class);
    target.imgThumbNail = Utils.findRequiredViewAsType(source, R.id.imgThumbNail, "field 'imgThumbNail'", ImageView.class);
  }

  @Override
  public void unbind() {
    VideoCView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnQuery = null;
    target.videoView = null;
    target.btnExpand = null;
    target.btnCaptureVideo = null;
    target.btnPlayVideo = null;
    target.rlVideo = null;
    target.rlParent = null;
    target.imgThumbNail = null;

    // The listeners are removed so the views stop calling into the released target.
    queryView.setOnClickListener(null);
    queryView = null;
    videoViewTouchView.setOnTouchListener(null);
    videoViewTouchView = null;
    expandView.setOnClickListener(null);
    expandView = null;
    captureView.setOnClickListener(null);
    captureView = null;
    playView.setOnClickListener(null);
    playView = null;
  }
}
