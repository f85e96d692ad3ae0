/*
 * Shows a bottom sheet that explains the app's status and toolbar icons, and lists the review
 * levels fetched from the server. setupDialog inflates the layout, binds the views and swaps in a
 * custom sheet behaviour. When arguments carry an Info, it then calls setUpSystem, which builds
 * the static icon legend, hides the five review-level rows, applies colours and requests the
 * review-level config. The request callback reveals one row per returned entry. The Info
 * parcelable is the shared state: its bgColor styles the sheet and its wsURL forms the request
 * address.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CustomBottomSheetBehaviour;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyFragment extends BottomSheetDialogFragment {

    @BindView(R.id.rl_content)
    RelativeLayout rl_content;
    @BindView(R.id.rl_header)
    RelativeLayout rl_header;

    @BindView(R.id.labTitle)
    TextView labTitle;
    @BindView(R.id.ll_others)
    LinearLayout ll_others;

    @BindView(R.id.lblReviewStatus)
    TextView lblReviewStatus;

    /**
     * lab1 to lab5 pair with img1 to img5 by number, and processRL reveals pair n for the n-th
     * review level returned.
     */
    @BindView(R.id.lab1)
    TextView lab1;
    @BindView(R.id.lab2)
    TextView lab2;

    @BindView(R.id.lab3)
    TextView lab3;

    @BindView(R.id.lab4)
    TextView lab4;

    @BindView(R.id.lab5)
    TextView lab5;

    @BindView(R.id.img1)
    ImageButton img1;

    @BindView(R.id.img2)
    ImageButton img2;

    @BindView(R.id.img3)
    ImageButton img3;

    @BindView(R.id.img4)
    ImageButton img4;

    @BindView(R.id.img5)
    ImageButton img5;


    /**
     * Set from the "Info" argument in setupDialog. It stays null when no arguments were passed,
     * and then none of the setup that reads it runs.
     */
    private Info info;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; data
     * arrives through getArguments instead.
     */
    public KeyFragment() {
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.fragment_key, null);
        dialog.setContentView(contentView);
        // Binding must happen before setUpSystem, because every step after it reads the bound
        // fields.
        ButterKnife.bind(this, contentView);

        // Once the view is set as dialog content, its parent is the sheet container inside a
        // CoordinatorLayout, so its params can take a replacement behaviour.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        params.setBehavior(new CustomBottomSheetBehaviour());

        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) (contentView.getParent()));

        contentView.measure(0, 0);
        // A peek height equal to the full screen height makes the sheet open at full height rather
        // than part-collapsed.
        behavior.setPeekHeight(Utilities.getScreenHeight(requireActivity()));

        Bundle bundle = this.getArguments();
        // Without arguments, info stays null and the sheet keeps only what the inflated layout
        // shows.
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            setUpSystem();
        }
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    /**
     * The order matters: the legend is built first, and all five review rows are hidden before
     * loadSystem. The request is asynchronous, so only the rows the response fills in ever become
     * visible.
     */
    private void setUpSystem() {
        setUpView();

        labTitle.setText(getString(R.string.icon_key));

        lab1.setVisibility(View.GONE);
        lab2.setVisibility(View.GONE);
        lab3.setVisibility(View.GONE);
        lab4.setVisibility(View.GONE);
        lab5.setVisibility(View.GONE);

        img1.setVisibility(View.GONE);
        img2.setVisibility(View.GONE);
        img3.setVisibility(View.GONE);
        img4.setVisibility(View.GONE);
        img5.setVisibility(View.GONE);

        setColors();
        loadSystem();
    }

    private void setColors() {
        // This reads info, so it depends on setupDialog having found an Info argument.
        rl_content.setBackground(Common.bgDrawable(info.bgColor));

        lblReviewStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

        lab1.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lab2.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lab3.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lab4.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lab5.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
    }


    /**
     * On a failed request (success false), nothing runs, so all five review rows stay hidden and
     * no message is shown.
     */
    private void loadSystem() {
        // For example, a wsURL of "X" produces the request address "X/reviewlevel/1".
        String url = info.wsURL.concat("/reviewlevel/1");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (object, success) -> {
            if (success) {
                try {
                    processRL(object);

                } catch (JSONException e) {
                    // A parse failure is only logged, and any rows revealed before the exception
                    // stay visible.
                    Log.e("KeyFrag", e.toString());
                }
            }
        });
    }

    private void processRL(JSONObject object) throws JSONException {
        // A non-empty error text means the server rejected the request, so an error dialog is
        // shown instead of filling rows.
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_accessing_cycles), error);

        } else {
            // getJSONArray throws JSONException when the key is absent, and loadSystem catches and
            // logs it.
            JSONArray jsonArray = object.getJSONArray("review_level_config");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = General.getStringFromObject(jsonObject, "wf_name");

                // Entries map by position: index 0 goes to lab1/img1 and index 4 to lab5/img5.
                // With no default case, a sixth entry onward is ignored. With three entries, only
                // rows 1 to 3 appear.
                switch (i) {
                    case 0:
                        lab1.setVisibility(View.VISIBLE);
                        img1.setVisibility(View.VISIBLE);
                        lab1.setText(name);
                        break;
                    case 1:
                        lab2.setVisibility(View.VISIBLE);
                        img2.setVisibility(View.VISIBLE);
                        lab2.setText(name);
                        break;
                    case 2:
                        lab3.setVisibility(View.VISIBLE);
                        img3.setVisibility(View.VISIBLE);
                        lab3.setText(name);
                        break;
                    case 3:
                        lab4.setVisibility(View.VISIBLE);
                        img4.setVisibility(View.VISIBLE);
                        lab4.setText(name);
                        break;
                    case 4:
                        lab5.setVisibility(View.VISIBLE);
                        img5.setVisibility(View.VISIBLE);
                        lab5.setText(name);
                        break;
                }
            }
        }
    }

    private void setUpView() {
        // LinkedHashMap keeps insertion order, so legend rows appear as listed. Each key is a
        // drawable name and each value a caption, except that the value "lbl" marks the key itself
        // as section-header text.
        Map<String, String> hashMap = new LinkedHashMap<>();

        hashMap.put(getString(R.string.record_status_icons), "lbl");
        hashMap.put("ic_newform", getString(R.string.awaiting_data_entry));
        hashMap.put("ic_manualquery", getString(R.string.record_with_one_query));
        hashMap.put("GK_Small", getString(R.string.ready_for_review));

        hashMap.put("RedX", getString(R.string.saved_with_open_query));
        hashMap.put("RedFlag", getString(R.string.reason_to_change_access));

        hashMap.put("draft_new", getString(R.string.saved_as_draft));

        hashMap.put("schedule", getString(R.string.cohort_avail));

        hashMap.put(getString(R.string.field_status), "lbl");
        hashMap.put("QueryMain", getString(R.string.open_query_with_message));
        hashMap.put("QueryResponse", getString(R.string.query_monitor_message));
        hashMap.put("QueryClose", getString(R.string.query_resolved_closed));
        // The trailing space keeps this key distinct from "NewQuery" further down, so both rows
        // survive in the map. The trim in the loop maps both to the same drawable, and "draft_new
        // " and "ic_diary " work the same way.
        hashMap.put("NewQuery ", getString(R.string.tap_to_add_new_query));
        hashMap.put("RedLock", getString(R.string.locked_with_open_query));
        hashMap.put("GreenLock", getString(R.string.locked_with_closed_query));
        hashMap.put("YellowLock", getString(R.string.locked_with_no_query));
        hashMap.put("RedUnlock", getString(R.string.unlocked_with_open_query));
        hashMap.put("GreenUnlock", getString(R.string.unlocked_with_closed_query));
        hashMap.put("YellowUnlock", getString(R.string.unlocked_with_no_query));

        hashMap.put(getString(R.string.form_toolbar_icons), "lbl");

        hashMap.put("Save", getString(R.string.save_current_form));
        hashMap.put("ErrorList", getString(R.string.open_queries_list));
        hashMap.put("Refresh", getString(R.string.reload_current_form));
        hashMap.put("NewQuery", getString(R.string.add_form_query));
        hashMap.put("UnlockReview", getString(R.string.unlock_current_review));
        hashMap.put("Freeze", getString(R.string.freeze_form));
        hashMap.put("ic_diary", getString(R.string.view_current_form));
        hashMap.put("draft_new ", getString(R.string.save_current_form_draft_mode));
        hashMap.put("RBMConfig", getString(R.string.config_risk_monitoring));
        hashMap.put("Handoff", getString(R.string.allow_to_complete_form));
        hashMap.put("Patient", getString(R.string.access_patient_info));
        hashMap.put("revoke", getString(R.string.revoke_informed_consent));
        hashMap.put("pdfreports", getString(R.string.export_pdf));
        hashMap.put("resend", getString(R.string.resend));
        hashMap.put("ic_diary ", getString(R.string.field_audit_report));

        // A 5 dp spacing converted to pixels, used for header margins, row padding and caption
        // margins.
        int margin = Utilities.dpToPx(5);

        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            String img = entry.getKey();
            String text = entry.getValue();

            // Header rows get bold title-coloured text with vertical margins only; every other
            // entry becomes an icon-plus-caption row.
            if (text.equals("lbl")) {
                TextView label = new TextView(getContext());
                label.setText(img);
                label.setTypeface(null, Typeface.BOLD);
                label.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, margin, 0, margin);
                label.setLayoutParams(params);
                ll_others.addView(label);
            } else {
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);

                ImageView imageView = new ImageView(getContext());
                // The icon is display-only, so it takes no touch or focus.
                imageView.setEnabled(false);
                imageView.setClickable(false);
                imageView.setFocusable(false);
                imageView.setBackgroundColor(Color.TRANSPARENT);

                // Drawable names that get the seg_color tint. They are compared after lowercasing,
                // so the key "Save" matches "save".
                String[] array = new String[]{"ic_newform", "save", "errorlist", "refresh", "unlockreview", "freeze", "handoff", "patient"};
                // For example, "NewQuery " becomes "newquery", and "ErrorList" becomes
                // "errorlist", which is in the tint list.
                img = String.format("%s", img.trim().toLowerCase());

                // getIdentifier looks the name up among drawables and returns 0 when none exists.
                // That clears the background, so the row shows a caption with no icon.
                imageView.setBackgroundResource(getResources().getIdentifier(img.toLowerCase(), "drawable", getContext().getPackageName()));
                if (Arrays.asList(array).contains(img)) {
                    imageView.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.seg_color));
                }

                // The icon is fixed at a 30 dp square so rows line up whatever size the drawables
                // are.
                linearLayout.addView(imageView, new LinearLayout.LayoutParams(Utilities.dpToPx(30), Utilities.dpToPx(30)));

                TextView label = new TextView(getContext());
                label.setText(text);
                label.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, margin, margin, margin);
                label.setLayoutParams(params);
                linearLayout.addView(label);
                linearLayout.setPadding(margin, margin, margin, margin);

                ll_others.addView(linearLayout);
            }
        }
    }

    /**
     * The generated binding calls this when the llClose view is tapped.
     */
    @OnClick(R.id.llClose)
    public void show() {
        this.dismiss();
    }
}
