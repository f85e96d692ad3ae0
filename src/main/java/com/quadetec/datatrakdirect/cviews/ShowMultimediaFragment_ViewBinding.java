/*
 * Connects ShowMultimediaFragment's four annotated view fields to views found by id in the given
 * source. Clicks on llClose are routed to its close method through a debouncing listener. unbind
 * sets the fields to null and detaches that listener.
 */
package com.quadetec.datatrakdirect.cviews;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class ShowMultimediaFragment_ViewBinding implements Unbinder {
  private ShowMultimediaFragment target;

  /**
   * Keeps the llClose view so unbind can remove the click listener installed on it.
   */
  private View view7f0905b9;

  public ShowMultimediaFragment_ViewBinding(final ShowMultimediaFragment target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imgView, "field 'imageView'", ZoomableImageView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
    target.btnPlay = Utils.findRequiredViewAsType(source, R.id.btnPlay, "field 'btnPlay'", ImageButton.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llClose, "method 'close'");
    view7f0905b9 = view;
    // DebouncingOnClickListener drops back-to-back repeat clicks, so a quick double tap calls
    // close once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    ShowMultimediaFragment target = this.target;
    // A second call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.videoView = null;
    target.btnPlay = null;
    target.textView = null;

    view7f0905b9.setOnClickListener(null);
    view7f0905b9 = null;
  }
}
