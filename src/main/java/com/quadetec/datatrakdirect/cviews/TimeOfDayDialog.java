/*
 * Shows a dialog where the user picks any set of hours of the day, laid out as an AM grid and a PM
 * grid of SvCheckBox tiles with three tiles per row, followed by Save and Cancel buttons. The
 * caller first passes the current hours through setHourArray, which copies them into a working
 * array. The tiles are pre-checked from that copy when setupDialog builds the view. Each tile
 * click adds or removes its hour in the copy. Save makes the copy the result and hands it to the
 * CallBack with the caller's index, while Cancel only dismisses and leaves the caller's array
 * unchanged.
 */
package com.quadetec.datatrakdirect.cviews;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class TimeOfDayDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "TimeOfDay";
    /**
     * Set when the fragment is constructed and reused as the corner radius, the elevation, the
     * inner padding and the button spacing.
     */
    private final int padding = Utilities.dpToPx(5);
    /**
     * hourArray is the array exchanged with the caller; hrArray is the working copy that tile
     * clicks edit, holding 24-hour values from 0 to 23.
     */
    private JSONArray hrArray, hourArray;
    private CallBack callBack;
    /**
     * Stored by setHourArray and passed back unchanged in onSuccess, so the caller can tell which
     * item the result belongs to.
     */
    private int index;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The whole view tree is built in code, and hrArray must already be set because
        // getTimeSlot queries it for every tile.
        dialog.setContentView(configure());
    }

    public void setHourArray(JSONArray array, int index) {
        this.hourArray = array;
        this.index = index;
        // Copying into a fresh array keeps the caller's array untouched until Save, so Cancel
        // needs no undo.
        this.hrArray = new JSONArray();

        try {
            for (int i = 0; i < hourArray.length(); i++) {
                int hour = hourArray.getInt(i);
                hrArray.put(hour);
            }
        } catch (JSONException e) {
            // A non-integer entry makes getInt throw, which ends the loop, so the copy holds only
            // the hours read before that entry.
            Log.e(TAG, e.toString());
        }
    }

    private View configure() {
        CardView rootLayout = new CardView(getContext());
        rootLayout.setRadius(padding);
        rootLayout.setElevation(padding);
        LinearLayout linearLayout = new LinearLayout(getContext());
        // The left padding is twice the other sides.
        linearLayout.setPadding(padding + padding, padding, padding, padding);
        linearLayout.setMinimumWidth(Utilities.dpToPx(250));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(getTitleLabel("AM"), params);
        linearLayout.addView(getTimeSlot("AM"), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        linearLayout.addView(getTitleLabel("PM"), params);
        linearLayout.addView(getTimeSlot("PM"), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        linearLayout.addView(getButtons(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rootLayout.addView(linearLayout);
        return rootLayout;
    }

    @Override
    public void onClick(View view) {
        if (view instanceof SvCheckBox) {
            SvCheckBox checkBox = (SvCheckBox) view;
            // The state is read from hrArray rather than from the tile, because getTimeSlot
            // replaces the tile's own toggling listener and that listener never runs.
            boolean isSelected = hasChecked(checkBox.getId());
            processItem(isSelected, checkBox.getId());
            // The tile is updated last, so it shows the new membership: if hour 13 was absent, it
            // is added and the tile becomes checked.
            checkBox.setChecked(!isSelected);

        } else {
            // Each button carries its label string as its tag, so comparing the tag with the
            // cancel string tells the buttons apart.
            if (view.getTag().equals(getString(R.string.cancel))) {
                dismiss();
            } else {
                // From here, hourArray and the array passed to onSuccess are the same object as
                // the edited working copy.
                hourArray = hrArray;
                dismiss();
                if (callBack != null) {
                    callBack.onSuccess(hourArray, this.index);
                    dismiss();
                }
            }
        }
    }

    private LinearLayout getTimeSlot(String subTitle) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setTag(subTitle);
        // One LayoutParams object, with width 0 and weight 1, is shared by every tile; with the
        // row's weightSum of 3, each tile takes a third of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;

        // Starting from 12 makes each grid read in clock order: 12, 1, 2 up to 11.
        ArrayList<Integer> hours = new ArrayList<>(Arrays.asList(12, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11));
        LinearLayout layout = getLayout();
        for (int i = 0; i < hours.size(); i++) {
            int hr = hours.get(i);
            SvCheckBox svCheckBox = new SvCheckBox(getContext());
            // Single-digit hours get a leading zero: 5 becomes "05.00", while 12 stays "12.00".
            String title = String.format((hr < 10 ? "0%s.00" : "%s.00"), hr);
            svCheckBox.setText(title);
            svCheckBox.setTextSize(13);
            // The view id holds the hour of day in 24-hour form
            int id;
            // For example, 12 AM gives 0 and 7 AM gives 7, while 12 PM gives 12 and 7 PM gives 19,
            // so ids are unique across both grids.
            if (subTitle.equals("AM")) {
                id = (hr == 12 ? 0 : hr);
            } else {
                id = (hr == 12 ? hr : hr + 12);
            }
            svCheckBox.setChecked(hasChecked(id));
            // This replaces SvCheckBox's own toggling listener, so this dialog's onClick must set
            // the checked state itself.
            svCheckBox.setOnClickListener(this);
            svCheckBox.setId(id);
            layout.addView(svCheckBox, params);
            // After every third tile the filled row is attached and a new row started; 12 hours
            // give four rows, and the row created at i = 11 is never attached.
            if ((i + 1) % 3 == 0) {
                linearLayout.addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                layout = getLayout();
            }
        }
        return linearLayout;
    }

    /**
     * Linear scan; on a JSON error the error is logged and the hour is reported as unchecked.
     */
    private boolean hasChecked(int hour) {
        boolean hasChecked = false;
        try {
            for (int i = 0; i < hrArray.length(); i++) {
                if (hour == hrArray.getInt(i)) {
                    hasChecked = true;
                    break;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return hasChecked;
    }

    private void processItem(boolean isSelected, int id) {
        try {
            if (!isSelected) {
                hrArray.put(id);
            } else {
                // Walking backwards means removing index i does not shift entries not yet visited,
                // and every copy of a duplicated hour is removed.
                for (int i = hrArray.length() - 1; i >= 0; i--) {
                    int hr = hrArray.getInt(i);
                    if (id == hr) {
                        hrArray.remove(i);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    private TextView getTitleLabel(String title) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(15);
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setText(title);
        // Only the PM label gets top padding, which separates it from the AM grid above.
        textView.setPadding(0, title.equals("PM") ? padding : 0, 0, padding);
        return textView;
    }

    private RelativeLayout getButtons() {
        ArrayList<String> actions = new ArrayList<>(Arrays.asList(getString(R.string.save), getString(R.string.cancel)));
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        for (String action : actions) {
            boolean isSave = action.equals(getString(R.string.save));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Save sits at the start edge with a small margin on its right, and Cancel sits at the
            // end edge with a margin on its left.
            int left = (isSave ? 0 : Utilities.dpToPx(2));
            int right = (isSave ? Utilities.dpToPx(2) : 0);
            layoutParams.setMargins(left, padding+ padding, right, Utilities.dpToPx(2));
            layoutParams.addRule((isSave ? RelativeLayout.ALIGN_PARENT_START : RelativeLayout.ALIGN_PARENT_END));

            TextView textView = new TextView(getContext());
            textView.setText(action);
            // onClick compares this tag to tell Cancel from Save.
            textView.setTag(action);
            textView.setOnClickListener(this);
            textView.setMinimumWidth(Utilities.dpToPx(60));
            textView.setGravity(Gravity.CENTER);
            General.makeBuilderButton(textView, ContextCompat.getColor(getContext(), R.color.seg_color));
            relativeLayout.addView(textView, layoutParams);

        }
        return relativeLayout;
    }

    private LinearLayout getLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setWeightSum(3);
        return linearLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog().getWindow() != null) {
            // A transparent window background leaves only the rounded CardView visible, not the
            // default dialog frame.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void onSuccess(JSONArray hourArray, int index);
    }
}
