/*
 * Turns a screen's root layout into a help overlay. enableHelpMode frames the layout, freezes its
 * descendants and routes their touches to onTouch. onTouch matches the touched view's tag against
 * a per-page help list, fetched over the network until one load succeeds, and shows the matching
 * text. The frozen views' original clickable, enabled and focusable flags are kept in savedStates.
 * They are given back when the view with id btnHelp is touched, which also fires the CallBack. On
 * entry, a one-time explanatory dialog controlled by two SharedPreferences flags may appear.
 */
package com.quadetec.datatrakdirect.cviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CRelativeLayout extends RelativeLayout implements View.OnTouchListener {
    /**
     * Converted once when the class loads; used as the dialog padding and doubled for the OK
     * button.
     */
    private static final int P = Utilities.dpToPx(5);
    private CallBack callBack;
    /**
     * Stays null until a help request succeeds with no error message; while null, every
     * enableHelpMode call requests it again.
     */
    private JSONArray pageHelp;
    private int pageID;
    /**
     * Each array holds {clickable, enabled, focusable} as captured on entering help mode; entries
     * are removed as views are restored.
     */
    private final Map<View, boolean[]> savedStates = new HashMap<>();

    public CRelativeLayout(Context context) {
        super(context);
    }

    public CRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Pass enable true to enter help mode and false to leave it. The note dialog is considered
     * only on entry.
     */
    public void enableHelpMode(Info info, boolean enable, int pageID) {
        setBackground(enable);
        setTouch(this, enable);
        this.pageID = pageID;
        if (enable) {
            configureNoteAlert();
        }

        // The help list is fetched even when leaving help mode if no earlier load succeeded. A
        // result with success false is ignored, leaving pageHelp null.
        if (pageHelp == null) {
            // For example, pageID 7 gives helpWSURL followed by /help/1/7.
            String url = String.format("%s/help/1/%s", info.helpWSURL, pageID);
            APIHelper apiHelper = new APIHelper(getContext(), info);
            apiHelper.jsonObjectGetRequest(url, (result, success) -> {
               if (success) {
                   processLoadHelp(result);
               }
            });
        }
    }

    private void processLoadHelp(JSONObject result) {
        // A non-empty error message counts as a failed load: an alert is shown and pageHelp stays
        // null, so the next call retries.
        String errormsg = General.getErrorFromObject(result);
        if (!errormsg.isEmpty()) {
            Utilities.showAlert(getContext(), getContext().getString(R.string.error_running_report), errormsg);
            return;
        }

        pageHelp = General.getJsonArrayFormObject(result, "page_help");
    }

    private void setBackground(boolean enable) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ContextCompat.getColor(getContext(), R.color.bg_color));
        // The stroke is the help-mode frame: 3 dp while enabled and 0 dp otherwise, over the same
        // fill.
        bg.setStroke(Utilities.dpToPx(enable ? 3 : 0), ContextCompat.getColor(getContext(), R.color.deleteColor));
        setBackground(bg);
    }

    /**
     * Recursive walk. In help mode every descendant stops reacting: EditTexts are disabled, other
     * views lose focusability, and all touches are routed here. A ViewGroup tagged with a "CT"
     * prefix hands its tag to its children instead, so touches inside it show the group's help.
     * Leaving help mode gives each view back the states it had on entry.
     */
    private void setTouch(ViewGroup parentView, boolean enable) {
        setOnTouchListener(enable ? this : null);
        for (int x = 0; x < parentView.getChildCount(); x++) {
            View ctl = parentView.getChildAt(x);
            toggleControl(ctl, enable);
            ctl.setOnTouchListener(enable ? this : null);
            if (ctl instanceof ViewGroup && ctl.getTag() instanceof String
                    && ((String)ctl.getTag()).startsWith("CT")) {
                setTagToChild((ViewGroup) ctl, ctl.getTag(), enable);
            } else if (ctl instanceof ViewGroup) {
                setTouch((ViewGroup) ctl, enable);
            }
        }
    }

    private void toggleControl(View ctl, boolean enable) {
        if (enable) {
            // Only the first capture is kept, so entering help mode twice cannot overwrite the
            // real flags with already-frozen ones.
            if (!savedStates.containsKey(ctl)) {
                savedStates.put(ctl, new boolean[]{ctl.isClickable(), ctl.isEnabled(), ctl.isFocusable()});
            }
            ctl.setClickable(false);
            // Besides clickable, EditTexts change only their enabled flag and other views only
            // their focusable flag. The restore branch mirrors this split, so each view gets back
            // exactly the flags it lost.
            if (ctl instanceof EditText) {
                ctl.setEnabled(false);
            } else {
                ctl.setFocusable(false);
            }
        } else {
            boolean[] state = savedStates.remove(ctl);
            // A view with no saved entry, such as one added after help mode began, is left as it
            // is.
            if (state != null) {
                ctl.setClickable(state[0]);
                if (ctl instanceof EditText) {
                    ctl.setEnabled(state[1]);
                } else {
                    ctl.setFocusable(state[2]);
                }
            }
        }
    }

    /**
     * Runs both on entering and on leaving help mode. On entry, clickable children take the
     * group's tag, and any child that has a tag is then frozen and routed here. On leaving, those
     * children are no longer clickable but still carry the tag from entry, so the null check still
     * finds and restores them. Untagged, non-clickable children are skipped, though the walk still
     * descends into them.
     */
    private void setTagToChild(ViewGroup viewGroup, Object tag, boolean touch) {
        for (int x = 0; x < viewGroup.getChildCount(); x++) {
            View v = viewGroup.getChildAt(x);
            if (v.isClickable()) {
                v.setTag(tag);
            }
            if (v.getTag() != null) {
                Log.e("TAGG", "" + touch );
                toggleControl(v, touch);
                v.setOnTouchListener(touch ? this : null);
                // This also replaces any tag the child had of its own, so every tagged descendant
                // reports the group's help.
                v.setTag(tag);
            }
            if (v instanceof ViewGroup) {
                setTagToChild((ViewGroup) v, tag, touch);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The help button is the exit: it restores every view, drops the frame and notifies the
        // callback instead of showing help for itself.
        if (v.getId() == R.id.btnHelp) {
            v.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.black));
            if (callBack != null) {
                callBack.onDismiss();
            }
            setTouch(this, false);
            setBackground(false);
            return true;
        }

        // For a down event the event time equals the down time, so help shows on the press itself.
        // Later moves and the release are swallowed without showing help.
        if (event.getAction() == MotionEvent.ACTION_DOWN && (event.getEventTime() - event.getDownTime()) < 200) {
            displayHelpView(v);
        }
        invalidate();
        // Returning true consumes every touch, which keeps the frozen views from reacting while
        // help mode is on.
        return true;
    }

    private void displayHelpView(View v) {
        try {

            Object obj = v.getTag();
            // This default is kept when the tag is not a String, when no entry matches, or when
            // the match has no help_txt.
            String helpTxt = "No Help Text Available for this Control (yet).";

            if (obj instanceof String) {
                // A CT prefix is stripped first, so the tags CT12 and 12 both look up hpc_id 12;
                // the first matching entry wins.
                int page_cntrl_id = Utilities.convertStringNumber(((String)obj).startsWith("CT") ? ((String) obj).replace("CT", "") : ((String)obj));
                for (int x = 0; x < pageHelp.length(); x++) {
                    JSONObject helpObj = pageHelp.getJSONObject(x);
                    if (General.getIntFromObject(helpObj, "hpc_id") == page_cntrl_id) {
                        String foundTxt = General.getStringFromObject(helpObj, "help_txt");
                        if (foundTxt != null) {
                            helpTxt = foundTxt;
                        }
                        break;
                    }
                }
            }


            Common.showHelpView(v, getContext().getString(R.string.help), helpTxt);
        } catch (Exception e) {
            // If help has not loaded yet, pageHelp is null and the loop throws; the failure is
            // only logged, so no help view appears.
            Log.e("CRelativeLayout", e.toString());
        }
    }

    private void configureNoteAlert() {
        SharedPreferences pref = getContext().getSharedPreferences("Help", Context.MODE_PRIVATE);
        boolean dontShow = pref.getBoolean("dontShow", false);
        boolean showHelp = pref.getBoolean("showHelp", false);

        // The dialog appears only when showHelp is true and dontShow is false. showHelp is cleared
        // before showing, so each true value yields at most one dialog.
        if (!dontShow && showHelp) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setPadding(P, P, P, P);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.WHITE);
            linearLayout.setMinimumWidth(Utilities.dpToPx(Utilities.isTablet(getContext()) ? 400 : 300));

            TextView titleTv = new TextView(getContext());
            titleTv.setText(String.format("%s!", getContext().getString(R.string.help)));
            titleTv.setTextColor(Color.BLACK);
            titleTv.setTypeface(null, Typeface.BOLD);
            titleTv.setPadding(P, P, P, P);
            titleTv.setTextSize(16);
            linearLayout.addView(titleTv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            TextView msgTv = new TextView(getContext());
            msgTv.setText("To utilize the help, tap the \"?\" button. This will place the app in Help Mode. Once in help mode you will see a colored frame around the screen.\n\n" +
                    "Tap '?' button again to exit from help Mode.\n" +
                    "While in help mode, you can tap anywhere on the screen and a Help Window will appear. The text inside the Help Window will explain how things work.");

            msgTv.setTypeface(null, Typeface.NORMAL);
            msgTv.setPadding(P, P, P, P);
            msgTv.setTextColor(Color.BLACK);
            msgTv.setTextSize(14);
            linearLayout.addView(msgTv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setPadding(P, P, P, P);
            checkBox.setText(String.format("%s", "Don't show again"));
            linearLayout.addView(checkBox, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            // Only a checked state is written; unchecking afterwards does not clear dontShow.
            checkBox.setOnClickListener(v -> {
                if (checkBox.isChecked()) {
                    SharedPreferences preferences = getContext().getSharedPreferences("Help", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("dontShow", true);
                    editor.apply();
                }
            });

            TextView btnOk = new TextView(getContext());
            btnOk.setTextColor(Color.BLACK);
            btnOk.setGravity(Gravity.END);
            btnOk.setPadding(P + P, P + P, P + P, P + P);
            btnOk.setText(getContext().getString(R.string.ok));
            btnOk.setTypeface(null, Typeface.NORMAL);
            btnOk.setTextSize(14);

            linearLayout.addView(btnOk, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            CardView cardView = new CardView(getContext());
            cardView.setElevation(Utilities.dpToPx(5));
            cardView.setRadius(Utilities.dpToPx(3));

            cardView.addView(linearLayout);

            builder.setView(cardView);

            AlertDialog dialog = builder.create();
            // The dialog is not cancelable, so the OK text is the only way to close it.
            dialog.setCancelable(false);
            btnOk.setOnClickListener(v -> dialog.dismiss());

            if (dialog.getWindow() != null) {
                // The transparent window background lets the CardView's rounded corners and
                // elevation show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            SharedPreferences preferences = getContext().getSharedPreferences("Help", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("showHelp", false);
            editor.apply();

            dialog.show();
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void onDismiss();
    }

}
