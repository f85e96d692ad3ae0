/*
 * Builds a row of equally weighted bottom-navigation tabs from tab indexes and tracks which one is
 * selected. configureMenu turns each index into a vertical cell holding an ImageButton and a
 * TextView, tagged so the recoloring helpers can find them, then selects the home tab. A tap
 * reaches onClick, which passes the cell's tag (its label string) to setChecked. setChecked
 * reports navigation tabs through onNavigationTapped and toggles help through onHelpTapped, then
 * repaints the cells. Calls share two pieces of state: checkedID, the label of the current
 * navigation tab, and bHelpChecked, the help toggle.
 */
package com.quadetec.datatrakdirect.cviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Utilities;

import java.util.ArrayList;
import java.util.Arrays;

public class CustomBottomMenu extends LinearLayout implements View.OnClickListener {

    /**
     * Label of the selected navigation tab, compared with tags in setChecked; configureMenu resets
     * it, and otherwise it is only assigned while a callback is set.
     */
    private String checkedID;
    private CallBack callBack;
    /**
     * Flipped on each help tap and left alone by configureMenu.
     */
    private boolean bHelpChecked;

    public interface CallBack {
        void onNavigationTapped(String tag);
        void onHelpTapped(boolean bHelpChecked);
    }

    public CustomBottomMenu(Context context) {
        super(context);
    }

    public CustomBottomMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Each tabList entry indexes the fixed label and icon lists below, so only 0 to 4 are valid
     * and other values throw IndexOutOfBoundsException; disabledTabs uses the same indexes and may
     * be null. A null tabList leaves the menu empty. Index 4 is appended to the caller's own list,
     * so [0, 2] becomes [0, 2, 4], the weight sum becomes 3 and each cell takes a third of the
     * width.
     */
    public void configureMenu(ArrayList<Integer> tabList, ArrayList<Integer> disabledTabs) {
        setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        removeAllViews();
        checkedID = "";
        if (tabList == null) return;
        // the help tab is always present
        if (!tabList.contains(4)) tabList.add(4);
        setWeightSum(tabList.size());
        ArrayList<String> tabListNames = new ArrayList<>(Arrays.asList(getContext().getString(R.string.home), getContext().getString(R.string.dashboard),
                getContext().getString(R.string.subjects), getContext().getString(R.string.reports), getContext().getString(R.string.help)));
        ArrayList<Integer> tabListImgs = new ArrayList<>(Arrays.asList(R.drawable.ic_home, R.drawable.ic_dashboard,
                R.drawable.ic_subjects, R.drawable.ic_reports, R.drawable.ic_help));
        for (Integer tab : tabList) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setOrientation(VERTICAL);
            linearLayout.setTag(tabListNames.get(tab));
            linearLayout.setId(tabListNames.get(tab).equals(getContext().getString(R.string.help)) ? 4 : tab);
            linearLayout.setOnClickListener(this);

            boolean bDisabled = disabledTabs != null && disabledTabs.contains(tab);
            // This must follow setOnClickListener, which marks the view clickable; a disabled cell
            // then never reaches onClick, and setChecked skips repainting it.
            linearLayout.setClickable(!bDisabled);
            linearLayout.setFocusable(!bDisabled);

            ImageButton ivNavImg = new ImageButton(getContext());
            ivNavImg.setClickable(false);
            // setChecked(View, boolean) and setHelpChecked use these tags to locate the icon and
            // label inside a cell.
            ivNavImg.setTag("Button");
            ivNavImg.getBackground().setTint(ContextCompat.getColor(getContext(), bDisabled ? R.color.header_disabled : R.color.header_un_checked));
            ivNavImg.setBackground(ContextCompat.getDrawable(getContext(), tabListImgs.get(tab)));
            linearLayout.addView(ivNavImg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            TextView tvNavTxt = new TextView(getContext());
            tvNavTxt.setClickable(false);
            tvNavTxt.setTag("TextView");
            tvNavTxt.setText(tabListNames.get(tab));
            tvNavTxt.setTextSize(13.0f);
            tvNavTxt.setTextColor(ContextCompat.getColor(getContext(), bDisabled ? R.color.header_disabled : R.color.header_un_checked));
            linearLayout.addView(tvNavTxt, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, Utilities.dpToPx(50));
            lp.weight = 1;
            addView(linearLayout, lp);
        }
        // checkedID was cleared above, so home is selected again and reported to any callback
        // already set.
        setChecked(getContext().getString(R.string.home));
    }

    @Override
    public void onClick(View v) {
        setChecked((String) v.getTag());
    }

    /**
     * A navigation label that is already selected is ignored, while help toggles on every call.
     * Help repaints only its own cell; any other label repaints every clickable cell, matching
     * tags without regard to case. A null name throws at the first equals.
     */
    public void setChecked(String name) {
        if (name.equals(checkedID) && !name.equals(getContext().getString(R.string.help))) return;

        if (callBack != null) {
            if (!name.equals(getContext().getString(R.string.help))) {
                checkedID = name;
                callBack.onNavigationTapped(name);
            }
            else {
                bHelpChecked = !bHelpChecked;
                callBack.onHelpTapped(bHelpChecked);
            }
        }

        if (!name.equals(getContext().getString(R.string.help))) {
            for (int i = 0; i < getChildCount(); i++) {
                View iv = getChildAt(i);
                if (iv.getTag() instanceof String) {
                    String tag = (String) iv.getTag();
                    // Disabled cells are skipped so they keep their disabled color.
                    if (iv.isClickable()) {
                        setChecked(iv, tag.toLowerCase().equals(name.toLowerCase()));
                    }
                }
            }
        }
        else {
            View iv = findViewWithTag(getContext().getString(R.string.help));
            if (iv != null) setHelpChecked(iv, bHelpChecked);
        }
    }

    /**
     * Tints the icon's background and the label text of one cell; a cell missing either tagged
     * child has only the present one changed.
     */
    private void setChecked(View view, boolean bChecked) {
        if (view.findViewWithTag("Button") instanceof ImageButton) {
            view.findViewWithTag("Button").getBackground()
                    .setTint(ContextCompat.getColor(getContext(), bChecked ? R.color.header_checked : R.color.header_un_checked));
        }
        if (view.findViewWithTag("TextView") instanceof TextView) {
            ((TextView) view.findViewWithTag("TextView"))
                    .setTextColor(ContextCompat.getColor(getContext(), bChecked ? R.color.header_checked : R.color.header_un_checked));
        }
    }

    /**
     * Uses a background tint list and help colors instead of the header colors used for navigation
     * cells.
     */
    private void setHelpChecked(View view, boolean bChecked) {
        if (view.findViewWithTag("Button") instanceof ImageButton) {
            view.findViewWithTag("Button").setBackgroundTintList(ContextCompat
                    .getColorStateList(getContext(), bChecked ? R.color.help_color : R.color.tab_unsel_color));
        }
        if (view.findViewWithTag("TextView") instanceof TextView) {
            ((TextView) view.findViewWithTag("TextView"))
                    .setTextColor(ContextCompat.getColor(getContext(), bChecked ? R.color.help_color : R.color.tab_unsel_color));
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Sets half opacity and the clickable and focusable flags on every cell alike; colors and
     * selection are untouched.
     */
    public void setDisabled(boolean bDisabled) {
        this.setAlpha(bDisabled ? 0.5f : 1f);
        for (int i = 0; i < getChildCount(); i++) {
            View iv = getChildAt(i);
            iv.setClickable(!bDisabled);
            iv.setFocusable(!bDisabled);
        }
    }
}
