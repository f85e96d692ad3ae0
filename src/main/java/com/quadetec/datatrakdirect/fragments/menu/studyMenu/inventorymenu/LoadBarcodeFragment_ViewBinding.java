/*
 * Fills a LoadBarcodeFragment's view fields from an inflated layout and wires three click handlers
 * to its methods. The constructor does all the lookups and listener setup in one pass, using the
 * required-view helpers, so each id must be present in `source`. Of the three clicked views,
 * `lblAddNew` and `lblSave` also become fields, while `layoutBack` only gets a listener. `unbind`
 * reverses this once: it clears the fields, detaches the listeners and forgets the fragment, and a
 * second call throws.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class LoadBarcodeFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; `unbind` sets it to null, and that null is how a repeated `unbind`
     * is detected.
     */
    private LoadBarcodeFragment target;

    /**
     * Each of these three holds one view that got a click listener (`lblAddNew`, `lblSave` and
     * `layoutBack`, in constructor order), kept so `unbind` can remove the listener later.
     */
    private View view7f090328;
    private View view7f0904f4;
    private View view7f09030f;

    public LoadBarcodeFragment_ViewBinding(final LoadBarcodeFragment target, View source) {
        this.target = target;

        View view;
        target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.lblProduct = Utils.findRequiredViewAsType(source, R.id.lblProduct, "field 'lblProduct'", TextView.class);
        target.lblInventoryItems = Utils.findRequiredViewAsType(source, R.id.lblInventoryItems, "field 'lblInventoryItems'", TextView.class);
        target.lblDefineNew = Utils.findRequiredViewAsType(source, R.id.lblDefineNew, "field 'lblDefineNew'", TextView.class);
        // `lblAddNew` is looked up as a plain View first because the same view serves both the
        // field and the click handler; `castView` then checks its type only for the field
        // assignment.
        view = Utils.findRequiredView(source, R.id.lblAddNew, "field 'lblAddNew' and method 'newScanTapped'");
        target.lblAddNew = Utils.castView(view, R.id.lblAddNew, "field 'lblAddNew'", TextView.class);
        view7f090328 = view;
        // Taps go through ButterKnife's debouncing listener, so a rapid repeat tap is not
        // forwarded to `newScanTapped` a second time.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.newScanTapped();
            }
        });
        target.lblBarcode = Utils.findRequiredViewAsType(source, R.id.lblBarcode, "field 'lblBarcode'", TextView.class);
        // `lblSave` follows the same pattern as `lblAddNew`: one lookup, a typed field, a saved
        // reference and a debounced listener that calls `saveTapped`.
        view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
        target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
        view7f0904f4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveTapped();
            }
        });
        target.ll_products = Utils.findRequiredViewAsType(source, R.id.ll_products, "field 'll_products'", LinearLayout.class);
        target.txtBarCode = Utils.findRequiredViewAsType(source, R.id.txtBarCode, "field 'txtBarCode'", EditText.class);
        target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
        target.ddProduct = Utils.findRequiredViewAsType(source, R.id.ddProduct, "field 'ddProduct'", CustomDD.class);
        target.tableProducts = Utils.findRequiredViewAsType(source, R.id.tableProducts, "field 'tableProducts'", RecyclerView.class);
        target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
        target.ll_scanner = Utils.findRequiredViewAsType(source, R.id.ll_scanner, "field 'll_scanner'", LinearLayout.class);
        target.ll_colList = Utils.findRequiredViewAsType(source, R.id.ll_colList, "field 'll_colList'", LinearLayout.class);
        // The fragment has no field for `layoutBack`, so only the saved reference and the listener
        // calling `back` are kept.
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        view7f09030f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        // `this.target` is copied and then cleared before any field is touched, so a second
        // `unbind` reaches the exception instead of clearing the fields again.
        final LoadBarcodeFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Every bound field is nulled so the fragment stops holding references to the views after
        // `unbind`.
        target.lblDone = null;
        target.navTitle = null;
        target.lblProduct = null;
        target.lblInventoryItems = null;
        target.lblDefineNew = null;
        target.lblAddNew = null;
        target.lblBarcode = null;
        target.lblSave = null;
        target.ll_products = null;
        target.txtBarCode = null;
        target.ll_table = null;
        target.ddProduct = null;
        target.tableProducts = null;
        target.scrollContent = null;
        target.ll_scanner = null;
        target.ll_colList = null;

        // Removing the listeners drops the anonymous listeners, which hold the fragment, from the
        // views before the saved references are cleared.
        view7f090328.setOnClickListener(null);
        view7f090328 = null;
        view7f0904f4.setOnClickListener(null);
        view7f0904f4 = null;
        view7f09030f.setOnClickListener(null);
        view7f09030f = null;
    }
}
