/*
 * Shows a form's data dictionary as a full-height bottom sheet table. The arguments supply the
 * connection info, form ID, version, level and name, a POST to the web service fetches the field
 * list, and each returned object becomes one row of eleven text cells. The header built by
 * addHeader and each row built by addRow size their cells from the same screenWidth field times
 * the same fractional weights. The two column lists must therefore keep the same order and weights
 * for the columns to line up. screenWidth is computed before the header is drawn and again on
 * configuration changes, after which the header is rebuilt and the rows are rebound.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.CustomBottomSheetBehaviour;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataDictionaryFragment extends BottomSheetDialogFragment implements IOnBackPressed {
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.ll_header)
    LinearLayout ll_header;
    @BindView(R.id.ll_table)
    LinearLayout ll_table;
    @BindView(R.id.tableData)
    RecyclerView tableData;
    @BindView(R.id.rl_content)
    RelativeLayout rl_content;
    @BindView(R.id.rl_header)
    RelativeLayout rl_header;

    private Info info;
    /**
     * Request parameters read from the arguments and sent unchanged as form_id, ver_id and level.
     */
    private int formID, formVersion, level;
    /**
     * Pixel width that every column weight is multiplied by; on phones in portrait it is doubled,
     * so it can exceed the visible screen.
     */
    private int screenWidth;
    /**
     * Field entries from the web service response; null until a successful load, which
     * getItemCount treats as zero rows.
     */
    private JSONArray dd_list;
    private AlertDialog activityIndicator;
    private TableAdapter tableAdapter;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.fragment_data_dictionary, null);
        dialog.setContentView(contentView);
        ButterKnife.bind(this, contentView);

        // Replaces the sheet's behavior through the parent's CoordinatorLayout params; the
        // BottomSheetBehavior.from call below reads the behavior set here.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        layoutParams.setBehavior(new CustomBottomSheetBehaviour());

        View parent = (View) contentView.getParent();
        BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(parent);
        contentView.measure(0, 0);
        // Peek height and sheet height both equal the full screen height, so the sheet is shown at
        // full height rather than partly collapsed.
        int peekHeight = Utilities.getScreenHeight(requireActivity());
        bottomSheetBehavior.setPeekHeight(peekHeight);
        layoutParams.height = Utilities.getScreenHeight(requireActivity());
        parent.setLayoutParams(layoutParams);

        rl_content.setBackground(Common.bgDrawable(Color.WHITE));
        rl_header.setBackground(Common.bgDrawable(Color.LTGRAY));

        // configure writes to bound views, so it must run after ButterKnife.bind.
        configure();
    }

    private void configure() {
        // The width must be known before loadForm calls addHeader, which sizes the header cells
        // from it.
        getScreenDimensions();
        Bundle bundle = getArguments();
        // Without arguments nothing is loaded, the table stays empty and info stays null.
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            formID = bundle.getInt("formID");
            formVersion = bundle.getInt("formVersion");
            level = bundle.getInt("level");

            String fmt = "Data Dictionary - %s";
            String title = String.format(fmt,
                    bundle.getString("formName"));
            navTitle.setText(title);

            // The progress dialog is created before loadForm, which shows it and dismisses it in
            // the response callback.
            activityIndicator = Utilities.progressDialog(getContext());
            loadForm();
        }
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        // Rebuilding the header and rebinding every row makes all cells pick up the new width;
        // addHeader reads info.segColor, so this relies on configure having set info.
        getScreenDimensions();
        addHeader();
        // The adapter only exists once the data dictionary has been loaded
        if (tableAdapter != null) {
            tableAdapter.notifyDataSetChanged();
        }
        super.onConfigurationChanged(newConfig);
    }

    private void getScreenDimensions() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (Utilities.isTablet(requireActivity())) {
                screenWidth = Utilities.getScreenWidth(requireActivity());
            } else {
                // Phones in portrait get a double-width table that scrolls horizontally
                screenWidth = Utilities.getScreenWidth(requireActivity());
                // Example: a 720 px wide phone in portrait gets 1440 px, so the Conditional
                // Actions column at weight 0.25 is 360 px wide; in landscape or on a tablet the
                // weights share the real screen width.
                screenWidth += (screenWidth);
            }
        } else {
            screenWidth = Utilities.getScreenWidth(requireActivity());
        }
    }

    private void addHeader() {
        ll_header.removeAllViews();
        ll_header.setGravity(Gravity.CENTER_VERTICAL);

        // The header is at least 50 dp tall, converted to pixels for the current density.
        int hHeight = 50;
        int minH = Utilities.dpToPx(hHeight);
        ll_header.setMinimumHeight(minH);

        ll_header.setBackgroundColor(info.segColor);
        ll_header.setOrientation(LinearLayout.HORIZONTAL);

        // The eleven weights add up to 1.00, so the columns together span exactly screenWidth;
        // they must match addRow's weights one for one.
        makeLabel(ll_header, "Name", 0.09);
        makeLabel(ll_header, "Label", 0.09);
        makeLabel(ll_header, "ID", 0.05);
        makeLabel(ll_header, "Len", 0.05);
        makeLabel(ll_header, "Type", 0.07);
        makeLabel(ll_header, "Conditional Actions", 0.25);
        makeLabel(ll_header, "REQ", 0.05);
        makeLabel(ll_header, "LR", 0.04);
        makeLabel(ll_header, "HR", 0.04);
        makeLabel(ll_header, "Choices", 0.15);
        makeLabel(ll_header, "Table", 0.12);
    }

    private void loadForm() {
        addHeader();
        try {
            // Request body, e.g. {"form_id":12,"ver_id":3,"level":1} for form 12, version 3, level
            // 1.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("form_id", formID);
            jsonObject.put("ver_id", formVersion);
            jsonObject.put("level", level);

            String url = info.wsURL.concat("/datadictionary/1");
            activityIndicator.show();
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(
                    url, jsonObject,
                    (response, success) -> {
                        // The indicator is dismissed whether or not the request succeeded; on
                        // failure nothing else happens and the table stays empty.
                        activityIndicator.dismiss();
                        if (success) {
                            try {
                                processGetDD(response);
                            } catch (JSONException e) {
                                Log.e("DDFrag", e.toString());
                            }
                        }
                    });
        } catch (Exception e) {
            // Failures while building or sending the request are only logged.
            Log.e("DDFrag", e.toString());
        }
    }

    private void processGetDD(JSONObject response) throws JSONException {
        // An error key is shown to the user and leaves the table empty; otherwise dd_list must be
        // present, or getJSONArray throws a JSONException that the caller logs.
        if (response.has("error")) {
            String msg = response.getString("error");
            String title = "Error Getting Data Dictionary";
            Utilities.showWsError(requireContext(), title, msg);
        } else {
            dd_list = response.getJSONArray("dd_list");
            // The adapter is created only here, which is why onConfigurationChanged checks it for
            // null.
            tableAdapter = new TableAdapter();
            CommonFunctions.decorateTable(getContext(), 1, tableData, tableAdapter);
        }
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        // The back control pops the parent fragment manager's back stack instead of calling
        // dismiss.
        getParentFragmentManager().popBackStack();
    }

    /**
     * Binds dd_list entries by position into recycled row layouts, rebuilding each row's cells on
     * every bind.
     */
    private class TableAdapter extends RecyclerView.Adapter<EmptyViewHolder> {
        @NotNull
        @Override
        public EmptyViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View cellView = inflater.inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(cellView);
        }

        @Override
        public void onBindViewHolder(@NotNull EmptyViewHolder holder, int position) {
            try {
                // If the entry cannot be read, the failure is logged and the recycled row keeps
                // whatever it showed before.
                JSONObject jsonObject = dd_list.getJSONObject(position);
                addRow(holder.layoutRow, jsonObject);

                holder.layoutRow.setId(position);
                holder.layoutRow.setOnClickListener(view -> {

                });
                int color;
                // Even positions use hl_color and odd ones card_color, so rows alternate, starting
                // with hl_color at position 0.
                if ((position % 2) == 0) {
                    color = R.color.hl_color;
                } else {
                    color = R.color.card_color;
                }
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), color));
            } catch (Exception e) {
                Log.e("DDFrag", e.toString());
            }
        }

        @Override
        public int getItemCount() {
            return null != dd_list ? dd_list.length() : 0;
        }
    }

    private void addRow(LinearLayout layout, JSONObject jsonObject) {
        // Clearing first is required because the RecyclerView reuses the same row view for other
        // entries.
        layout.removeAllViews();
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        // Each cell reads one key of the entry; how a missing key is shown depends on
        // General.getStringFromObject.
        String name = General.getStringFromObject(jsonObject, "field_name");
        String label = General.getStringFromObject(jsonObject, "field_label");
        String id = General.getStringFromObject(jsonObject, "field_id");
        String len = General.getStringFromObject(jsonObject, "max_length");
        String type = General.getStringFromObject(jsonObject, "field_type");
        String ca = General.getStringFromObject(jsonObject, "cas");
        String req = General.getStringFromObject(jsonObject, "req");
        String lr = General.getStringFromObject(jsonObject, "lr");
        String hr = General.getStringFromObject(jsonObject, "hr");
        String choices = General.getStringFromObject(jsonObject, "choices");
        String table = General.getStringFromObject(jsonObject, "table");

        // Same order and weights as addHeader, so each value sits under its heading.
        makeDetailLabel(layout, name, 0.09);
        makeDetailLabel(layout, label, 0.09);
        makeDetailLabel(layout, id, 0.05);
        makeDetailLabel(layout, len, 0.05);
        makeDetailLabel(layout, type, 0.07);
        makeDetailLabel(layout, ca, 0.25);
        makeDetailLabel(layout, req, 0.05);
        makeDetailLabel(layout, lr, 0.04);
        makeDetailLabel(layout, hr, 0.04);
        makeDetailLabel(layout, choices, 0.15);
        makeDetailLabel(layout, table, 0.12);
    }

    private void makeLabel(LinearLayout layout, String caption, double weight) {
        // Example: with screenWidth 1440 and weight 0.09 the cell is 129.6 px, cast down to 129.
        double wd = (screenWidth * weight);
        TextView textView = new TextView(getContext());
        textView.setText(caption);
        textView.setGravity(Gravity.START);
        textView.setTextColor(Color.WHITE);
        float fontSize = 14;
        // This local variable shadows the field and holds the unadjusted screen width, so the font
        // choice ignores the phone-portrait doubling; below 600 px the text drops from 14 to 13
        // sp.
        int screenWidth = Utilities.getScreenWidth(requireActivity());
        if ((screenWidth < 600))
            fontSize = 13;
        textView.setTextSize(fontSize);

        int padding = Utilities.dpToPx(3);
        textView.setPadding(padding, padding, padding, padding);
        layout.addView(textView, new LinearLayout.LayoutParams(
                (int) wd, LinearLayout.LayoutParams.WRAP_CONTENT));

    }

    private void makeDetailLabel(LinearLayout layout, String caption, double weight) {
        // Sized like makeLabel, but the text uses the segment color on the row background and is
        // vertically centred in the row.
        double wd = (screenWidth * weight);
        TextView textView = new TextView(getContext());
        textView.setText(caption);

        textView.setTextColor(info.segColor);
        float fontSize = 14;
        int screenWidth = Utilities.getScreenWidth(requireActivity());
        if ((screenWidth < 600))
            fontSize = 13;
        textView.setTextSize(fontSize);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lpCount = new LinearLayout.LayoutParams(
                (int) wd, LinearLayout.LayoutParams.WRAP_CONTENT);

        int padding = Utilities.dpToPx(3);
        textView.setPadding(padding, padding, padding, padding);
        layout.addView(textView, lpCount);
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
