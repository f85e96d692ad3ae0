/*
 * Attaches an InfoWindowDialog to its layout. The constructor fills the dialog's content, web,
 * back-button and progress fields by id and routes clicks on btnBack to onBack and on lblDone to
 * closeTapped through debouncing listeners. Both clicked views are kept in this object so that
 * unbind can remove their listeners before dropping them. unbind clears the target first, nulls
 * the seven bound fields and throws IllegalStateException if the bindings were already cleared.
 */
package com.quadetec.datatrakdirect.cviews;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class InfoWindowDialog_ViewBinding implements Unbinder {
  private InfoWindowDialog target;

  private View view7f090042;

  private View view7f0901a8;

  public InfoWindowDialog_ViewBinding(final InfoWindowDialog target, View source) {
    this.target = target;

    View view;
    // rlHelpWeb is looked up by the rl_helpWeb id. Every lookup here throws if the id is absent or
    // the view has another type.
    target.rlHelpWeb = Utils.findRequiredViewAsType(source, R.id.rl_helpWeb, "field 'rlHelpWeb'", RelativeLayout.class);
    target.imgView = Utils.findRequiredViewAsType(source, R.id.imgView, "field 'imgView'", ImageView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
    target.lblHelpContent = Utils.findRequiredViewAsType(source, R.id.lblHelpContent, "field 'lblHelpContent'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onBack'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    view7f090042 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // lblDone has no field in the dialog, so the view is kept only in view7f0901a8 and the message
    // names just the method.
    view = Utils.findRequiredView(source, R.id.lblDone, "method 'closeTapped'");
    view7f0901a8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeTapped();
      }
    });
  }

  @Override
  public void unbind() {
    InfoWindowDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlHelpWeb = null;
    target.imgView = null;
    target.videoView = null;
    target.lblHelpContent = null;
    target.webView = null;
    target.btnBack = null;
    target.progressBar = null;

    // Detaching the listeners stops the layout's views from keeping the dialog reachable through
    // the anonymous listeners.
    view7f090042.setOnClickListener(null);
    view7f090042 = null;
    view7f0901a8.setOnClickListener(null);
    view7f0901a8 = null;
  }
}
