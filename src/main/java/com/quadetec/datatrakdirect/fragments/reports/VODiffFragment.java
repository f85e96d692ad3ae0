/*
 * Shows the audit of one version override. On creation it reads the connection Info and an ov_id
 * from its arguments, posts the id to the service, and turns the JSON reply into two lists: field
 * differences and per-form differences. processReport fills field_list and form_list and only then
 * attaches one VersionsAdapter to each RecyclerView, and those adapters read the shared lists by
 * position. A progress dialog covers the request, and the back control pops this fragment off the
 * parent manager's back stack.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONObject;

public class VODiffFragment extends Fragment {
	@BindView(R.id.btnBack)                	        ImageButton btnBack;
	@BindView(R.id.navTitle)					    TextView navTitle;
	@BindView(R.id.scrollContent)                   ScrollView scrollContent;
	@BindView(R.id.lblDiff)                         TextView lblDiff;
	@BindView(R.id.lblFormDiff)                     TextView lblFormDiff;
	@BindView(R.id.lblFieldDiff)                    TextView lblFieldDiff;
	@BindView(R.id.tableFieldDiff)                  RecyclerView tableFieldDiff;
	@BindView(R.id.tableFormDiff)                   RecyclerView tableFormDiff;

	/**
	 * Connection details passed in as the "Info" parcelable; loadSystem builds the request URL
	 * from its wsURL.
	 */
	private Info info;
	private static final String TAG = "VODiffFrag";
	private AlertDialog activityIndicator;
    /**
     * Rows for the field table, taken as-is from the reply's "fld_diff" array; it is null until a
     * reply without an error has been processed.
     */
    private JSONArray field_list;
    private JSONArray form_list;
	/**
	 * Override id sent in the request body; Bundle.getInt yields 0 when the argument is absent.
	 */
	private int ov_id;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vo_diff, container, false);
        ButterKnife.bind(this, view);
        
        configure();
        
        return view;
    }

    //region Configure
    private void configure() {
        try {
            btnBack.setVisibility(View.VISIBLE);

            // Without arguments, info stays null and loadSystem throws on info.wsURL; the catch
            // below only logs that exception.
            if (getArguments() != null) {
                info = getArguments().getParcelable("Info");
				ov_id = getArguments().getInt("ov_id");
             }
                
            navTitle.setText(getString(R.string.ver_override_audit));
            // The dialog has to exist before loadSystem runs, because loadSystem shows it straight
            // away.
            activityIndicator = Utilities.progressDialog(getContext());
			loadSystem();
        } catch (Exception err) {
            Log.e("configure", err.toString());
        }
    }

	private void loadSystem() throws Exception {
		// The endpoint is the base wsURL plus "/version/10", and the body is {"ov_id": ov_id}.
		String loadURL = info.wsURL.concat("/version/10");

		activityIndicator.show();

		JSONObject message = new JSONObject();
		message.put("ov_id", ov_id);

		new APIHelper(requireContext(), info).jsonObjectPostRequest(loadURL, message, (response, success) -> {
			// The dialog is dismissed before success is checked, so a failed request also clears
			// it; on failure nothing further happens here.
			activityIndicator.dismiss();

			if (success) {
                try {
                    processReport(response);
                } catch (Exception err) {
                    Log.e(TAG, err.toString());
                }
            }
		});
	}
    //endregion

    //region Process Properties
    private void processReport(JSONObject diffData) throws Exception {
        // A non-empty error string stops processing: the error is shown in a dialog and neither
        // table gets an adapter.
        String error = General.getErrorFromObject(diffData);

        if (!error.isEmpty()) {
			Utilities.showWsError(requireContext(), getString(R.string.error_running_report), error);
        } else {
            field_list = General.getJsonArrayFormObject(diffData, "fld_diff");
            JSONObject form_detail;
            String formName = getString(R.string.unknown);
            JSONObject forms = General.getJsonObjectFormObject(diffData, "form_diff");
            form_list = new JSONArray();

            //First-level child
            for (int i = 0; i < forms.length(); i++) {
                JSONObject frm_diff = forms.getJSONObject(forms.names().getString(i));
                String diff_message = "";
                // Reset for each form, so a form without a "form_name" attribute is labelled with
                // the unknown string rather than the previous form's name.
                formName = getString(R.string.unknown);

                //Second-level child
                for (int j = 0; j < frm_diff.names().length(); j++) {
                    String att_name = frm_diff.names().getString(j);
                    String att_value = General.getStringFromObject(frm_diff, att_name);

                    // The form_name attribute becomes the row title, and every other attribute is
                    // appended on a new line. For example, starting from "" with label=Name then
                    // required=true gives "\nlabel - Name\nrequired - true", so the text starts
                    // with a line break.
                    if (att_name.equals("form_name"))
                        formName = att_value;
                    else
                        diff_message = String.format("%s%n%s - %s", diff_message, att_name, att_value);
                }

				form_detail = new JSONObject();
				form_detail.put("form_name", formName);
				form_detail.put("diff", diff_message);

				form_list.put(form_detail);
            }

			// Adapters are attached only after both lists are filled, because they read field_list
			// and form_list when rows are bound.
			VersionsAdapter formAdapter = new VersionsAdapter("Form");
			CommonFunctions.decorateTable(getContext(), 1, tableFormDiff, formAdapter);

			VersionsAdapter fieldAdapter = new VersionsAdapter("Field");
			CommonFunctions.decorateTable(getContext(), 1, tableFieldDiff, fieldAdapter);
		}
    }
    //endregion

    //region Main Buttons Click
    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }
    //endregion

    //region Nested RecyclerView.Adapter
    private class VersionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final String type;

		/**
		 * type selects both the row layout and the data list: "Field" means field_list, and any
		 * other value means form_list.
		 */
		VersionsAdapter(String type) {
			this.type = type;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());

			// This branch must match the one in onBindViewHolder, which casts the holder to the
			// class created here.
			if (type.equals("Field")) {
				View view = inflater.inflate(R.layout.row_field_diff, parent, false);

				return new FieldViewHolder(view);
			} else {
				View view = inflater.inflate(R.layout.row_form_diff, parent, false);
				return new FormViewHolder(view);
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			try {
				if (type.equals("Field")) {
					FieldViewHolder viewHolder = (FieldViewHolder) holder;
					JSONObject rec = field_list.getJSONObject(position);
					// The fld_att text is flattened for one label: line breaks are dropped, then
					// brackets, parentheses and braces, then outer spaces. For example, "{size:
					// 10}\r\n" becomes "size: 10".
					String att_string = General.getStringFromObject(rec, "fld_att").replaceAll("([\\r\\n])", "").replaceAll("[\\[\\](){}]","").trim();

					viewHolder.lblForm.setText(General.getStringFromObject(rec, "form_name"));
					viewHolder.lblField.setText(General.getStringFromObject(rec, "fld_name"));
					viewHolder.lblType.setText(General.getStringFromObject(rec, "fld_type"));
					viewHolder.lblChange.setText(General.getStringFromObject(rec, "desc"));
					viewHolder.lblAttributes.setText(att_string);
					// Rows alternate colours: odd positions get card_color and even positions get
					// bg_color, so row 0 uses bg_color.
					viewHolder.row.setBackgroundColor(ContextCompat.getColor(requireContext(), position % 2 != 0 ? R.color.card_color : R.color.bg_color));
				} else {
					FormViewHolder viewHolder = (FormViewHolder) holder;
					JSONObject rec = form_list.getJSONObject(position);

					viewHolder.lblFormName.setText(General.getStringFromObject(rec, "form_name"));
					viewHolder.lblChanges.setText(General.getStringFromObject(rec, "diff"));
					viewHolder.row.setBackgroundColor(ContextCompat.getColor(requireContext(), position % 2 != 0 ? R.color.card_color : R.color.bg_color));
				}
			} catch (Exception e) {
				// A record that fails to read is only logged, and the row keeps whatever its views
				// last showed.
				Log.e(TAG, e.toString());
			}
		}

		@Override
		public int getItemCount() {
			if (type.equals("Field"))
				return field_list != null ? field_list.length() : 0;
			else
				return form_list != null ? form_list.length() : 0;
		}
	}

	static class FormViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.lblFormName)                 TextView lblFormName;
		@BindView(R.id.lblChanges)                  TextView lblChanges;
		@BindView(R.id.row)	                        LinearLayout row;

		FormViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}
	}

	static class FieldViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.lblForm)                     TextView lblForm;
		@BindView(R.id.lblField)                    TextView lblField;
		@BindView(R.id.lblType)                     TextView lblType;
		@BindView(R.id.lblChange)                   TextView lblChange;
		@BindView(R.id.lblAttributes)               TextView lblAttributes;
		@BindView(R.id.row)                         LinearLayout row;

		FieldViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}
	}
	//endregion
}
