/*
 * Connects the views of DefineServerFragment's layout to its fields and sends clicks to its
 * handlers, using ButterKnife's Unbinder contract. The constructor looks up each view by id in the
 * inflated root and fails if a view is missing or has the wrong type. It then adds debounced click
 * listeners that call newTapped, saveTapped and back. unbind nulls those fields, detaches the
 * listeners and throws if called a second time.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class DefineServerFragment_ViewBinding implements Unbinder {
	/**
	 * Set to null by unbind; a null value marks the bindings as already cleared.
	 */
	private DefineServerFragment target;

	/**
	 * Kept so unbind can detach their listeners; the layoutBack view has a listener but no field
	 * of its own.
	 */
	private View view53f9, view5527, view36ed;

	public DefineServerFragment_ViewBinding(final DefineServerFragment target, View source) {
		this.target = target;

		// Throws if the id is absent or the view is not of the given type; the quoted text names
		// the field in that error.
		target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
		target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
		target.tableServers = Utils.findRequiredViewAsType(source, R.id.tableServers, "field 'tableServers'", RecyclerView.class);
		target.lblServers = Utils.findRequiredViewAsType(source, R.id.lblServers, "field 'lblServers'", TextView.class);
		target.lblAdd = Utils.findRequiredViewAsType(source, R.id.lblAdd, "field 'lblAdd'", TextView.class);
		// lblNew serves both a field and a click method, so it is looked up once, then cast and
		// given the listener.
		view53f9 = Utils.findRequiredView(source, R.id.lblNew, "field 'lblNew' and method 'newTapped'");
		target.lblNew = Utils.castView(view53f9, R.id.lblNew, "field 'lblNew'", TextView.class);
		// DebouncingOnClickListener drops taps that arrive in quick succession, so rapid taps do
		// not run newTapped repeatedly.
		view53f9.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.newTapped();
			}
		});
		target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
		target.lblWSL = Utils.findRequiredViewAsType(source, R.id.lblWSL, "field 'lblWSL'", TextView.class);
		target.lblCountry = Utils.findRequiredViewAsType(source, R.id.lblCountry, "field 'lblCountry'", TextView.class);
		target.lblWSiteUrl = Utils.findRequiredViewAsType(source, R.id.lblWSiteUrl, "field 'lblWSiteUrl'", TextView.class);
		target.txtWSL = Utils.findRequiredViewAsType(source, R.id.txtWSL, "field 'txtWSL'", EditText.class);
		target.txtDesc = Utils.findRequiredViewAsType(source, R.id.txtDesc, "field 'txtDesc'", EditText.class);
		target.txtWSiteUrl = Utils.findRequiredViewAsType(source, R.id.txtWSiteUrl, "field 'txtWSiteUrl'", EditText.class);
		target.ddCountry = Utils.findRequiredViewAsType(source, R.id.ddCountry, "field 'ddCountry'", CustomDD.class);
		view5527 = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
		target.lblSave = Utils.castView(view5527, R.id.lblSave, "field 'lblSave'", TextView.class);
		view5527.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.saveTapped();
			}
		});
		target.ll_AddServer = Utils.findRequiredViewAsType(source, R.id.ll_AddServer, "field 'll_AddServer'", LinearLayout.class);
		target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);

		// layoutBack is bound only for its click method; the view is not stored in the fragment.
		view36ed = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
		view36ed.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.back();
			}
		});
	}

	@Override
	public void unbind() {
		DefineServerFragment target = this.target;
		// A second unbind is rejected rather than ignored.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.btnBack = null;
		target.navTitle = null;
		target.tableServers = null;
		target.lblServers = null;
		target.lblAdd = null;
		target.lblNew = null;
		target.lblDesc = null;
		target.lblWSL = null;
		target.lblCountry = null;
		target.lblWSiteUrl = null;
		target.txtWSL = null;
		target.txtDesc = null;
		target.txtWSiteUrl = null;
		target.ddCountry = null;
		target.lblSave = null;
		target.ll_AddServer = null;
		target.ll_table = null;

		// Detaching the listeners stops the views from holding on to the fragment through their
		// anonymous listeners.
		view53f9.setOnClickListener(null);
		view53f9 = null;

		view5527.setOnClickListener(null);
		view5527 = null;

		view36ed.setOnClickListener(null);
		view36ed = null;
	}
}
