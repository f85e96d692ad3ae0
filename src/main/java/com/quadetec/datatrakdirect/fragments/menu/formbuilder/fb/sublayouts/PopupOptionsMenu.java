/*
 * Builds a dark rounded card that holds a horizontal strip of text items, one per action. Which
 * items appear depends on the class of the tapped view and on FB_Fragment's currField type. The
 * constructors add nothing, so init must run before the card is shown. Each item's click is a
 * lambda that calls back into the FB_Fragment passed to init. The card measures itself at the end
 * of init so its size is known before it is placed.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.tools.CheckBoxView;
import com.quadetec.datatrakdirect.tools.DateTimeView;
import com.quadetec.datatrakdirect.tools.LabelView;
import com.quadetec.datatrakdirect.tools.PartialDateView;
import com.quadetec.datatrakdirect.tools.RadioView;
import com.quadetec.datatrakdirect.tools.SelectView;

/**
 * The row of options shown above a tapped field in the form builder. Each item calls the form
 * builder for the current field: its properties, its label text (labels), its conditional
 * actions, its choices (select, radio and check fields), its blinding, its sub-options (radio
 * orientation, date types, select or radio) and delete. Items that don't apply to the field's
 * type are left out.
 */
public class PopupOptionsMenu extends CardView {

    private FB_Fragment fb;
    private LinearLayout llItems;

    public PopupOptionsMenu(Context context) {
        super(context);
    }

    public PopupOptionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(FB_Fragment fb, View field) {
        this.fb = fb;
        setRadius(Utilities.dpToPx(5));
        setCardBackgroundColor(Color.parseColor("#333333"));
        llItems = new LinearLayout(getContext());
        llItems.setOrientation(LinearLayout.HORIZONTAL);
        addView(llItems, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // currField may be null; the type checks then fall back to the view's class alone.
        Field fld = fb.currField;
        boolean bLabel = field instanceof LabelView;
        // Either test is enough; for example, a MULTISELECT field drawn by a view that is none of
        // the three choice views still gets a Choices item through its fType.
        boolean bChoices = field instanceof SelectView || field instanceof RadioView || field instanceof CheckBoxView
                || (fld != null && (fld.fType == FType.SELECT || fld.fType == FType.RADIO || fld.fType == FType.MULTISELECT));
        boolean bSubOptions = field instanceof DateTimeView || field instanceof PartialDateView
                || field instanceof SelectView || field instanceof RadioView;

        // Properties is always added first and Delete last. A LabelView whose field type is not a
        // choice type gets Properties, Text, Actions and Delete. A RadioView gets Properties,
        // Actions, Choices, Blinding, Orientation, Type and Delete.
        addItem("Properties", v -> fb.showProperties());
        if (bLabel) addItem("Text", v -> fb.lblEditTapped());
        addItem("Actions", v -> fb.caTapped());
        if (bChoices) addItem("Choices", v -> fb.choicesTapped());
        if (!bLabel) addItem("Blinding", v -> fb.blindingTapped());
        // Orientation and Type open the same sub-options method; the boolean picks which set it
        // shows.
        if (field instanceof RadioView) addItem("Orientation", v -> fb.showSubOptions(false));
        if (bSubOptions) addItem("Type", v -> fb.showSubOptions(true));
        addItem("Delete", v -> fb.deleteFields());

        // Measuring with unspecified specs lets getMeasuredWidth and getMeasuredHeight report the
        // strip's natural size before any layout pass.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    }

    private void addItem(String text, OnClickListener listener) {
        TextView item = new TextView(getContext());
        int pads = Utilities.dpToPx(8);
        item.setPadding(pads, pads, pads, pads);
        item.setText(text);
        // Each item's tag is its label text, so an item can be found later with findViewWithTag.
        item.setTag(text);
        item.setTextColor(Color.WHITE);
        // The size is in scaled pixels, the default unit of setTextSize.
        item.setTextSize(14);
        item.setOnClickListener(listener);
        llItems.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
