/*
 * Wires MapFragment's bound views. The constructor looks up the back button, the title and the map
 * view in the inflated source and sends back-button taps to backToLong, and unbind clears those
 * fields and the listener. Each lookup throws if its id is missing, and unbind works once: a
 * second call throws.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.google.android.gms.maps.MapView;

public class MapFragment_ViewBinding implements Unbinder {
  private MapFragment target;

  private View btnBackView;

  @UiThread
  public MapFragment_ViewBinding(final MapFragment target, View source) {
    this.target = target;

    View view;
    // The back button is both a field and a click target, so it is found once, cast for the field
    // and kept in btnBackView so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'backToLong'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToLong();
      }
    });
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.mapView = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
