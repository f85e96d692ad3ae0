/*
 * Builds a card that lists the study roles from an Info as switch rows, lets the user choose which
 * roles to override, and hands the chosen ids back through CallBack. init must run before any
 * click. It seeds arrSelRoles from the given JSON array and rebuilds the whole view tree: a header
 * with a title and a tick button, a divider, then one row per role. Tapping a row toggles that
 * role id in arrSelRoles and sets the row's switch to the new state. Tapping the tick converts the
 * list to a JSONArray and passes it to the callback, if one is set.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OverrideRoleView extends CardView implements View.OnClickListener {
    /**
     * Every row's Switch gets this same id. The click handler reaches the switch as the row's first
     * child.
     */
    private final int switchId = 10;
    /**
     * Set by init; its studyRoles supply the rows and its bgColor the card background.
     */
    private Info info;
    /**
     * Ids of currently selected roles; toggleRole adds and removes them, and the tick button
     * reports them in this order.
     */
    private ArrayList<Integer> arrSelRoles;
    private CallBack callBack;

    /**
     * 5dp converted to pixels, reused for elevation, corner radius, margins and padding.
     */
    private final int padding = Utilities.dpToPx(5);

    public OverrideRoleView(Context context) {
        super(context);

        setCardElevation(padding);
        setRadius(padding);
    }

    public void init(Info info, JSONArray arrRoles) {
        this.info = info;
        // A null array is treated as no roles preselected.
        if (arrRoles == null) {
            arrRoles = new JSONArray();
        }

        // Replaced on each init, so earlier toggles are discarded.
        arrSelRoles = new ArrayList<>();
        try {
            // A non-integer entry makes getInt throw before removeAllViews, so the previous layout
            // stays and the list holds only the ids read so far.
            for (int iCount = 0; iCount < arrRoles.length(); iCount++) {
                arrSelRoles.add(arrRoles.getInt(iCount));
            }

            // Clears content from an earlier init so rows are not stacked twice.
            removeAllViews();
            LinearLayout.LayoutParams Params;
            RelativeLayout.LayoutParams Params1;
            LinearLayout llContent = new LinearLayout(getContext());
            // A clickable layout consumes taps on its empty space, so they do not fall through to
            // views behind the card.
            llContent.setClickable(true);
            llContent.setMinimumHeight(Utilities.dpToPx(130));
            llContent.setOrientation(LinearLayout.VERTICAL);
            {
                RelativeLayout rlFooter = new RelativeLayout(getContext());
                rlFooter.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.gradient_shape));
                RelativeLayout.LayoutParams Params4 = new RelativeLayout.LayoutParams(Utilities.dpToPx(24), Utilities.dpToPx(24));
                Params4.addRule(RelativeLayout.ALIGN_PARENT_END);
                Params4.addRule(RelativeLayout.CENTER_VERTICAL);
                Params4.setMargins(padding, padding, padding, padding);
                ImageButton button = new ImageButton(getContext());
                // The id lets the title be laid out START_OF this button; onClick recognises the
                // button by its ImageButton type, not by this id.
                button.setId(101);
                button.setOnClickListener(this);
                button.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.white));
                button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tick));
                rlFooter.addView(button, Params4);
                {
                    Params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    Params1.addRule(RelativeLayout.ALIGN_PARENT_START);
                    Params1.addRule(RelativeLayout.CENTER_VERTICAL);
                    // The title fills the width to the left of the 24dp button, so long text
                    // cannot run under it.
                    Params1.addRule(RelativeLayout.START_OF, button.getId());
                    Params1.setMargins(padding, 0, 0, 0);
                    TextView edtText = new TextView(getContext());
                    edtText.setText(String.format("%s", "Override Roles"));
                    edtText.setPadding(padding, padding, padding, padding);
                    edtText.setTypeface(null, Typeface.BOLD);
                    edtText.setTextColor(Color.WHITE);
                    rlFooter.addView(edtText, Params1);
                } Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utilities.dpToPx(40));
                llContent.addView(rlFooter, Params);
            }

            {
                View view = new View(getContext());
                view.setBackgroundColor(Color.DKGRAY);
                llContent.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utilities.dpToPx(1)));
            }

            // With no roles only the header and divider appear, and the 130dp minimum height keeps
            // the card from collapsing.
            if (this.info.studyRoles != null && this.info.studyRoles.length() > 0) {
                for (int iCount = 0; iCount < this.info.studyRoles.length(); iCount++) {
                    JSONObject objRole = this.info.studyRoles.getJSONObject(iCount);
                    int id = General.getIntFromObject(objRole, "role_id");
                    String text = General.getStringFromObject(objRole, "role_desc");

                    LinearLayout linLayout = new LinearLayout(getContext());
                    // The role id doubles as the view id so onClick can read it back through
                    // v.getId(). Rows with the same role_id would toggle the same list entry.
                    linLayout.setId(id);
                    linLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linLayout.setOnClickListener(this);
                    {
                        boolean bExist = arrSelRoles.contains(id);
                        Switch switch_ = new Switch(getContext());
                        // The switch ignores taps so they reach the row; the row's listener then
                        // sets the switch from toggleRole's result.
                        switch_.setClickable(false);
                        switch_.setId(switchId);
                        switch_.setChecked(bExist);
                        linLayout.addView(switch_, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                        TextView txtText = new TextView(getContext());
                        txtText.setText(text);
                        txtText.setClickable(false);
                        linLayout.addView(txtText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    }

                    Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // The first row gets a doubled top margin: with 5dp padding that is 10dp for
                    // row 0 and 5dp for the rest.
                    Params.setMargins(padding, iCount == 0 ? padding + padding : padding, 0, padding);
                    llContent.addView(linLayout, Params);
                }
            }

            llContent.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_color));
            // Gives the content a background with 7dp rounded corners in info.bgColor.
            applyBg(llContent);
            addView(llContent);

            requestLayout();
        } catch (Exception e) {
            // Any JSON failure is only logged, leaving the card partly built.
            Log.e("OverrideRoles", e.toString());
        }
    }

    private void applyBg(View view) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Utilities.dpToPx(7));
        gradientDrawable.setColor(info.bgColor);
        view.setBackground(gradientDrawable);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof ImageButton) {
            JSONArray arrOverrideRoles = General.arrayListToJSONArray(arrSelRoles);
            if (callBack != null) {
                callBack.onFinish(arrOverrideRoles);
            }
        } else {
            // Depends on the switch being added as each row's first child.
            View switchView = v instanceof LinearLayout ? ((LinearLayout) v).getChildAt(0) : null;
            if (switchView instanceof Switch) {
                ((Switch) switchView).setChecked(toggleRole(v.getId()));
            }
        }
    }

    /**
     * Returns the role's new state. With [3, 7], id 7 is removed and false is returned; id 5 is
     * appended and true is returned.
     */
    private boolean toggleRole(int id) {
        if (arrSelRoles.contains(id)) {
            // Boxing selects remove(Object); a bare int would call remove(index) and remove the
            // wrong element or throw.
            arrSelRoles.remove(Integer.valueOf(id));
            return false;
        }

        arrSelRoles.add(id);
        return true;
    }

    /**
     * May be null, in which case the tick button does nothing.
     */
    public void setCallback(CallBack fun) {
        this.callBack = fun;
    }

    public interface CallBack {
        void onFinish(JSONArray arrOverrideRoles);
    }

}
