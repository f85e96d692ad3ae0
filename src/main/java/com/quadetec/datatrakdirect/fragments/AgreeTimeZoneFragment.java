/*
 * Shows a bottom-sheet dialog in one of two modes chosen by its arguments: a timezone form with
 * phone and notification settings, or a disclosure page that must be accepted. configure reads the
 * "Info", "bTimeZone" and "bAgree" arguments once the views are bound, then setColor styles the
 * views and shows the matching section. submitTapped checks the input and posts it through
 * APIHelper. A reply with no error goes to processSave, which reports to the Callback or reloads
 * HomeActivity. The phone field reformats itself while the user types.
 */
package com.quadetec.datatrakdirect.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.models.Info;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgreeTimeZoneFragment extends BottomSheetDialogFragment {
    /**
     * Optional receiver of the result; when it is null, processSave falls back to the
     * change-timezone path or does nothing.
     */
    private Callback callback;

    @BindView(R.id.rl_content)
    RelativeLayout rl_content;

    @BindView(R.id.ll_content)
    LinearLayout ll_content;

    @BindView(R.id.lblTitle)
    TextView lblTitle;

    @BindView(R.id.lblDesc)
    TextView lblDesc;

    @BindView(R.id.btnImgLogo)
    ImageButton btnImgLogo;

    @BindView(R.id.lblDisclosure)
    TextView lblDisclosure;

    @BindView(R.id.cbDisclosure)
    CheckBox cbDisclosure;

    @BindView(R.id.lblSubmit)
    TextView lblSubmit;

    @BindView(R.id.ll_tzContent)
    LinearLayout ll_tzContent;

    @BindView(R.id.ddTimeZone)
    CustomDD ddTimeZone;

    @BindView(R.id.lblTimezone)
    TextView lblTimeZone;

    @BindView(R.id.ll_agreeContent)
    LinearLayout ll_agreeContent;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.lblClose)
    TextView lblClose;

    @BindView(R.id.txtPhoneNumber)
    EditText txtPhoneNumber;

    @BindView(R.id.swNoNote)
    CustomSwitch swNoNote;

    @BindView(R.id.llPhoneDetails)
    LinearLayout llPhoneDetails;

    private Info info;

    /**
     * As called from processSave, bSuccess is always true and tz_id is the chosen timezone id, or
     * -1 in disclosure mode.
     */
    public interface Callback {
        void onSuccess(boolean bSuccess, int tz_id);
    }

    /**
     * bTimeZone and bAgree are read from the arguments in configure, but bChangeTimeZone is only
     * ever set through setbChangeTimeZone.
     */
    private boolean bTimeZone, bChangeTimeZone, bAgree;
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    /**
     * Call this before the dialog is set up, because configure and setColor read the flag only
     * once, during setupDialog.
     */
    public void setbChangeTimeZone(boolean bChangeTimeZone) {
        this.bChangeTimeZone = bChangeTimeZone;
    }

    private static final String TAG = "AgreeTimeZone";

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        // Binding must happen before configure, because configure and setColor read and change the
        // bound views.
        View contentView = View.inflate(getContext(), R.layout.fragment_agree_time_zone, null);
        dialog.setContentView(contentView);
        ButterKnife.bind(this, contentView);
        configure();
    }

    /**
     * Besides colours, this picks the title, the description and which of the two sections is
     * visible from the mode flags, so info and bTimeZone must already be set.
     */
    private void setColor() {
        rl_content.setBackground(Common.bgDrawable(ContextCompat.getColor(requireContext(), R.color.bg_color)));
        ll_content.setBackground(Common.bgDrawable(ContextCompat.getColor(requireContext(), R.color.bg_color)));
        lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblDesc.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblDisclosure.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblTimeZone.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        General.makeBuilderButton(lblSubmit, info.segColor);
        General.makeBuilderButton(lblClose, info.segColor);

        // Timezone mode gets a prompt to pick a zone; otherwise the dialog asks the user to accept
        // the current terms.
        lblTitle.setText(String.format("%s", bTimeZone ? "Timezone Not Set" : "Disclosure Documents"));
        lblDesc.setText(bTimeZone ? String.format("Please select your timezone so that %s can calculate your current time. Thank you.", getString(R.string.app_name)) :
                getString(R.string.latest_terms_and_policies));
        // Change-timezone mode replaces either title with a "preferences - time zone" heading.
        if (bChangeTimeZone) {
            lblTitle.setText(String.format("%s - %s", getString(R.string.user_pref), getString(R.string.time_zone)));
        }

        // Only one section is visible at a time: the timezone dropdown in timezone mode, the
        // disclosure checkbox otherwise.
        ll_agreeContent.setVisibility(bTimeZone ? View.GONE : View.VISIBLE);
        ll_tzContent.setVisibility(bTimeZone ? View.VISIBLE : View.GONE);
    }

    /**
     * If the arguments hold no "Info", the first dereference of info throws, the catch logs it,
     * and the rest of the setup is skipped.
     */
    private void configure() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                info = bundle.getParcelable("Info");
                // A missing key counts as false, so with no flags the dialog opens in disclosure
                // mode.
                bTimeZone = bundle.containsKey("bTimeZone") && bundle.getBoolean("bTimeZone");
                bAgree = bundle.containsKey("bAgree") && bundle.getBoolean("bAgree");

                lblClose.setVisibility(bChangeTimeZone ? View.VISIBLE : View.GONE);
                btnImgLogo.setVisibility(bChangeTimeZone ? View.GONE : View.VISIBLE);
                lblDesc.setVisibility(bChangeTimeZone ? View.GONE : View.VISIBLE);
                llPhoneDetails.setVisibility(bChangeTimeZone || bTimeZone ? View.VISIBLE : View.GONE);

                // The effective rule for the phone block is: shown for patient users, and always
                // hidden when bAgree is set.
                llPhoneDetails.setVisibility(info.bPatient ? View.VISIBLE : View.GONE);
                if (bAgree) llPhoneDetails.setVisibility(View.GONE);

                if (bChangeTimeZone)
                    lblTitle.setText(String.format("%s - %s", getString(R.string.user_pref), getString(R.string.time_zone)));

                // The watcher is attached before the stored number is put into the field, so that
                // number goes through the same formatting as typed input.
                phoneTextWatcher(txtPhoneNumber);
                setColor();

                // The dropdown list starts with a "select" placeholder valued -1, followed by one
                // entry per tz_desc/tz_id pair, and the user's current zone is preselected; a null
                // tzArray becomes empty, leaving only the placeholder.
                if (bTimeZone) {
                    JSONArray tz = new JSONArray();
                    tz.put(General.makeChoice(String.format("- %s -", getString(R.string.select_timezone)), -1, true));
                    info.tzArray = info.tzArray != null ? info.tzArray : new JSONArray();

                    for (int i = 0; i < info.tzArray.length(); i++) {
                        JSONObject obj = info.tzArray.getJSONObject(i);
                        tz.put(General.makeChoice(General.getStringFromObject(obj, "tz_desc"),
                                General.getIntFromObject(obj, "tz_id"), true));
                    }

                    ddTimeZone.setNoErase(true);
                    ddTimeZone.setFieldValue(tz, info.userTZ);
                }

                txtPhoneNumber.setText(info.userPhone);
                swNoNote.setChecked(info.userNoNote);

            } catch (Exception ex) {
                Log.e("AgrreTZ", ex.toString());
            }
        }
    }

    @OnClick(R.id.lblClose)
    void closeTapped() {
        dismiss();
    }

    /**
     * The anonymous subclass overrides all three callbacks without calling super, so only the
     * formatting defined here runs.
     */
    private void phoneTextWatcher(EditText editText) {
        editText.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            private boolean backspacingFlag = false;
            private boolean editedFlag = false;
            private int cursorComplement;
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records how far the cursor sits from the end of the text, so the same distance
                // can be restored after reformatting. For example, with 10 characters and the
                // cursor at 7, the complement is 3.
                cursorComplement = s.length() - editText.getSelectionStart();
                // The user is treated as backspacing when more characters are removed than
                // inserted.
                backspacingFlag = count > after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                String phone = string.replaceAll("[^\\d]", "");

                // setText below fires this callback again. The flag makes that nested call only
                // reset the flag instead of formatting a second time.
                if (!editedFlag) {
                    editedFlag = true;
                    String ans = General.formattedPhoneNumber(phone);
                    // Deleting leaves the text as the user typed it, so a separator can still be
                    // removed; the flag is cleared so the next edit formats again.
                    if (!backspacingFlag) {
                        editText.setText(ans);
                        // This keeps the cursor the same distance from the end. With a complement
                        // of 3, a 14-character result puts the cursor at 11; the floor of 0 covers
                        // results shorter than the complement.
                        editText.setSelection(Math.max(0, ans.length() - cursorComplement));
                    } else {
                        editedFlag = false;
                    }
                } else {
                    editedFlag = false;
                }
            }
        });
    }

    /**
     * Each mode is checked before anything is sent. Timezone mode needs a real zone and sends
     * zone, phone and notification choice, while disclosure mode needs the checkbox and sends an
     * empty body.
     */
    @OnClick(R.id.lblSubmit)
    void submitTapped() {
        try {
            String url;
            JSONObject body = new JSONObject();

            if (bTimeZone) {
                // -1 is the placeholder entry added in configure, so it means no zone was chosen.
                if (ddTimeZone.getCurrentValue() == -1) {
                    Toast.makeText(getContext(), "Please select a Timezone from the list. Thank you", Toast.LENGTH_LONG).show();
                    return;
                }

                url = info.wsURL.concat("/user/29");

                body.put("time_zone", ddTimeZone.getCurrentValue());
                body.put("phone", txtPhoneNumber.getText().toString());
                body.put("nonote", swNoNote.isChecked());
            } else {
                if (!cbDisclosure.isChecked()) {
                    Toast.makeText(getContext(), "You must agree to the Terms of Service and the Privacy Policy prior to Signing Up", Toast.LENGTH_LONG).show();
                    return;
                }

                url = info.wsURL.concat("/user/20");
            }

            // The submit control is hidden while the request runs, so it cannot be tapped twice.
            // Both branches of the reply restore it.
            lblSubmit.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, body, (outcome, bSuccess) -> {
                lblSubmit.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                // A failed request only restores the controls. A reply whose "error" is blank
                // after trimming counts as success.
                if (bSuccess) {
                    String error = General.getStringFromObject(outcome, "error").trim();
                    if (!error.isEmpty()) {
                        if (getContext() != null)
                            Toast.makeText(getContext(), String.format("Submission Failed %n%s", error), Toast.LENGTH_LONG).show();
                    } else processSave();
                }
            });

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * With a callback, it passes along the chosen zone (or -1 outside timezone mode) and closes
     * the dialog. Without one, it closes and reloads the home screen only in change-timezone mode;
     * otherwise the dialog stays open.
     */
    private void processSave() {
        if (callback != null) {
            callback.onSuccess(true, bTimeZone ? ddTimeZone.getCurrentValue() : -1);
            dismiss();
        } else if (bChangeTimeZone) {
            dismiss();
            ((HomeActivity) requireActivity()).loadSystem();
        }
    }

    @OnClick(R.id.lblDisclosure)
    void disclosureTapped() {
        // The App_ID integer resource picks which of two policy pages to open; 1 selects the
        // first.
        int App_ID = requireContext().getResources().getInteger(R.integer.App_ID);
        String url = App_ID == 1 ? "https://www.vendor-one.example/privacy-policy/"
                : "https://www.vendor-two.example/html/EULA.html";

        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        bundle.putBoolean("bHelp", false);
        bundle.putString("url", url);
        HelpFragment fragment = new HelpFragment();
        fragment.setArguments(bundle);
        // The page opens as a HelpFragment stacked on this dialog, with bHelp false, so this
        // dialog stays open underneath.
        fragment.show(getParentFragmentManager(), null);
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }
}
