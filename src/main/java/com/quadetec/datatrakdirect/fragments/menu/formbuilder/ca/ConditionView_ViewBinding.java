/*
 * Binds a ConditionView's child views and click handlers, and releases them in unbind(). The
 * constructor finds twelve views by id and assigns them to fields on the target. It attaches
 * debounced listeners to eight views, and these forward to cancelTapped, conditionTapped or
 * insertTapped along with the clicked view. This object keeps those eight views so that unbind(),
 * which may run once, can null the target's fields and then detach each listener.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class ConditionView_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind() runs. The guard in unbind() uses it to reject a second call.
   */
  private ConditionView target;

  /**
   * These eight fields hold every view given a listener. btnClose is held only here and never
   * assigned to the target.
   */
  private View view7f0904f4;

  private View view7f090356;

  private View view7f090384;

  private View view7f0900a0;

  private View view7f0900a1;

  private View view7f0900a2;

  private View view7f0900a3;

  private View view7f09007c;

  /**
   * ConditionView is itself a View. This constructor passes it as both the target and the source,
   * so lookups search its own hierarchy.
   */
  public ConditionView_ViewBinding(ConditionView target) {
    this(target, target);
  }

  public ConditionView_ViewBinding(final ConditionView target, View source) {
    this.target = target;

    View view;
    // lblSave is wired to cancelTapped, the same handler as btnClose. The clicked view p0 is
    // passed so the handler can tell which one fired.
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'cancelTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    view7f0904f4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelTapped(p0);
      }
    });
    // lblCancel and lblDelete are bound as fields but receive no listener here.
    target.lblCancel = Utils.findRequiredViewAsType(source, R.id.lblCancel, "field 'lblCancel'", TextView.class);
    target.lblDelete = Utils.findRequiredViewAsType(source, R.id.lblDelete, "field 'lblDelete'", TextView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    // lblBlock and lblCondition share conditionTapped(p0). The view passed in is the only thing
    // that distinguishes them.
    view = Utils.findRequiredView(source, R.id.lblBlock, "field 'lblBlock' and method 'conditionTapped'");
    target.lblBlock = Utils.castView(view, R.id.lblBlock, "field 'lblBlock'", TextView.class);
    view7f090356 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.conditionTapped(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lblCondition, "field 'lblCondition' and method 'conditionTapped'");
    target.lblCondition = Utils.castView(view, R.id.lblCondition, "field 'lblCondition'", TextView.class);
    view7f090384 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.conditionTapped(p0);
      }
    });
    // rl_content keeps the same spelling as its id, while other fields use camel case. The quoted
    // description always follows the field name.
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    target.tableBuilder = Utils.findRequiredViewAsType(source, R.id.tableBuilder, "field 'tableBuilder'", RecyclerView.class);
    // All four insert buttons call insertTapped(p0). For example, a tap on btnInsertBelow passes
    // that button as p0, and that is the handler's only way to know the position chosen.
    view = Utils.findRequiredView(source, R.id.btnInsertAbove, "field 'btnInsertAbove' and method 'insertTapped'");
    target.btnInsertAbove = Utils.castView(view, R.id.btnInsertAbove, "field 'btnInsertAbove'", ImageButton.class);
    view7f0900a0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.insertTapped(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnInsertBelow, "field 'btnInsertBelow' and method 'insertTapped'");
    target.btnInsertBelow = Utils.castView(view, R.id.btnInsertBelow, "field 'btnInsertBelow'", ImageButton.class);
    view7f0900a1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.insertTapped(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnInsertInto, "field 'btnInsertInto' and method 'insertTapped'");
    target.btnInsertInto = Utils.castView(view, R.id.btnInsertInto, "field 'btnInsertInto'", ImageButton.class);
    view7f0900a2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.insertTapped(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnInsertLast, "field 'btnInsertLast' and method 'insertTapped'");
    target.btnInsertLast = Utils.castView(view, R.id.btnInsertLast, "field 'btnInsertLast'", ImageButton.class);
    view7f0900a3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.insertTapped(p0);
      }
    });
    // btnClose is found only to attach its listener. A missing id still throws, because the lookup
    // is required.
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'cancelTapped'");
    view7f09007c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelTapped(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ConditionView target = this.target;
    // Calling unbind() twice throws, because the first call set this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor assigned on the target, in binding order.
    target.lblSave = null;
    target.lblCancel = null;
    target.lblDelete = null;
    target.lblTitle = null;
    target.lblBlock = null;
    target.lblCondition = null;
    target.rl_content = null;
    target.tableBuilder = null;
    target.btnInsertAbove = null;
    target.btnInsertBelow = null;
    target.btnInsertInto = null;
    target.btnInsertLast = null;

    // Detaches all eight listeners, so no held view keeps the closure's reference to the target.
    view7f0904f4.setOnClickListener(null);
    view7f0904f4 = null;
    view7f090356.setOnClickListener(null);
    view7f090356 = null;
    view7f090384.setOnClickListener(null);
    view7f090384 = null;
    view7f0900a0.setOnClickListener(null);
    view7f0900a0 = null;
    view7f0900a1.setOnClickListener(null);
    view7f0900a1 = null;
    view7f0900a2.setOnClickListener(null);
    view7f0900a2 = null;
    view7f0900a3.setOnClickListener(null);
    view7f0900a3 = null;
    view7f09007c.setOnClickListener(null);
    view7f09007c = null;
  }
}
