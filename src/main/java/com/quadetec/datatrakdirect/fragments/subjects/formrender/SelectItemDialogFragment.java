package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.ProgressCloseButton;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.tools.MultiSelectView;
import com.quadetec.datatrakdirect.tools.SelectView;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog listing the inventory items for one field, as single or multi select. setField and
 * setbMultiSelect must be called before it is shown, and the target fragment must be a
 * FormRenderFragment.
 */
public class SelectItemDialogFragment extends DialogFragment {
    private static final String TAG = "";

	// Main data for the field
	private JSONArray item_list;
	private JSONArray col_list;
    private String inv_name;

	// Main view for displaying data
    @BindView(R.id.lblTitle) TextView lblTitle;
    @BindView(R.id.btnClose) ProgressCloseButton btnClose;
	@BindView(R.id.tableView) RecyclerView tableView;
	@BindView(R.id.llHeader) LinearLayout llHeader;
    @BindView(R.id.lblSelect) TextView lblSelect;

    // Storage for display settings
    private TableAdapter adapter;
	private int noCols;
	private int colWidth;

	// Pointer to field being displayed / updated
	public Field fld;
	private boolean bMultiSelect;

    // Pointer to the form fragment
    private FormRenderFragment formFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_item , container, false);
		ButterKnife.bind(this, view);

		return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		// Set the dialog animation and a transparent background
    	Window window = requireDialog().getWindow();
    	if (window != null) {
			WindowManager.LayoutParams wlp = window.getAttributes();					
			wlp.windowAnimations = R.style.DialogAnimation;
			requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	}
    }

    @Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after ButterKnife binding in onCreateView, so the bound views exist here.
		loadForm();
	}

	private void loadForm() {
		try {
            lblSelect.setVisibility(bMultiSelect ? View.VISIBLE : View.GONE);
            // A target of another class throws ClassCastException, which is caught below. A null
            // target skips setup, so the title and table stay empty.
            formFragment = (FormRenderFragment) getTargetFragment();
            if (formFragment != null) {
                setupMenu();
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setField(Field f) {
		fld = f;
	}

	public void setbMultiSelect(boolean value) {
		bMultiSelect = value;
	}

	/**
	 * Create the menu
	 * @throws Exception - an exception can occur
	 */
	private void setupMenu() throws Exception {
    	// Get the inventory ID
		int inv_id = fld.fldSpecial - 1000;

		// Starts empty so an inventory with no match shows no rows.
		item_list = new JSONArray();
		for (int i = 0; i < formFragment.invItemArray.length(); i++) {
			JSONObject jsonCol = formFragment.invItemArray.getJSONObject(i);
			if (General.getIntFromObject(jsonCol, "id") == inv_id) {
				item_list = General.getJsonArrayFormObject(jsonCol, "list");
				break;
			}
		}

        col_list = new JSONArray();
        for (int i = 0; i < formFragment.invColArray.length(); i++) {
            JSONObject jsonCol = formFragment.invColArray.getJSONObject(i);
            if (General.getIntFromObject(jsonCol, "id") == inv_id) {
                col_list = General.getJsonArrayFormObject(jsonCol, "cols");
                break;
            }
        }

        inv_name = "";
        for (int i = 0; i < formFragment.invNameArray.length(); i++) {
            JSONObject jsonName = formFragment.invNameArray.getJSONObject(i);
            if (General.getIntFromObject(jsonName, "id") == inv_id) {
                inv_name = General.getStringFromObject(jsonName, "name");
                break;
            }
        }
        lblTitle.setText(inv_name);

        // Set the column width to 90% of the parent screen width, divided by the number of columns
		noCols = col_list.length();
		colWidth = (int) (Utilities.getScreenWidth(requireActivity()) * 0.9) / noCols;

        // For a multi-select inventory field, build our local model of what is selected
        // and what is not, based on the array for the field
        if (bMultiSelect) {
            MultiSelectView view = (MultiSelectView) fld.fldView;
            for (int i = 0; i < item_list.length(); i++) {
                JSONObject jsonChoice = item_list.getJSONObject(i);
                int item_id = General.getIntFromObject(jsonChoice, "item_id");

                boolean bFound = false;
                for (int j = 0; j < view.sChoiceList.length(); j++) {
                    JSONObject jsonItem = view.sChoiceList.getJSONObject(j);
                    // An item counts as selected when its item_id equals the "value" of an entry
                    // already in the field's selected choices.
                    if (General.getIntFromObject(jsonItem, "value") == item_id) {
                        bFound = true;
                        break;
                    }
                }

                jsonChoice.put("item_subject", bFound ? formFragment.sub_id : -1);
            }
        }

		// Needs noCols, colWidth and col_list set above; getTextView sizes each cell from
		// colWidth.
		addHeader();
        // The adapter is created last so binding sees the filled item_list and col_list.
        adapter = new TableAdapter();
        CommonFunctions.decorateTable(requireContext(), 0, tableView, adapter);
	}

    @OnClick(R.id.btnClose) void closeTapped() {
        dismiss();
    }

	/**
	 * Add the header for the tabular data
	 * @throws Exception - an exception can occur
	 */
	private void addHeader() throws Exception {
		llHeader.removeAllViews();
		llHeader.setGravity(Gravity.CENTER_VERTICAL);
		llHeader.setMinimumHeight(Utilities.dpToPx(30));
		llHeader.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 0; i < noCols; i++) {
            JSONObject jsonCol = col_list.getJSONObject(i);
            String col_name = General.getStringFromObject(jsonCol, "name");
            TextView tv = getTextView(col_name, true);
			llHeader.addView(tv);
		}
	}

	/**
	 * Add a row to the tabular data
	 * @param llRow			- the layout for the row
	 * @param jsonItem 		- the JSON item object to be rendered in this row
	 * @throws Exception 	- an exception can occur
	 */
	private void addRow(LinearLayout llRow, JSONObject jsonItem) throws Exception {
        llRow.removeAllViews();
        llRow.setGravity(Gravity.CENTER_VERTICAL);
        llRow.setMinimumHeight(Utilities.dpToPx(30));
        llRow.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < noCols; i++) {
            JSONObject jsonCol = col_list.getJSONObject(i);
            String col_name = General.getStringFromObject(jsonCol, "name");
            // Each cell's text is looked up in the item under the column's name as the key.
            String col_data = General.getStringFromObject(jsonItem, col_name);
            TextView tv = getTextView(col_data, false);
            llRow.addView(tv);
        }
	}

    /**
     * The adapter for the item table
     */
    private class TableAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

        @NonNull
        @Override
        public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
            try {
                JSONObject jsonGroup = item_list.getJSONObject(position);
                // The row id is the item's position; the click handler reads the item back through
                // view.getId().
                holder.layoutRow.setId(position);
                int item_subject = General.getIntFromObject(jsonGroup, "item_subject");
                addRow(holder.layoutRow, jsonGroup);
                holder.layoutRow.setId(position);
                holder.layoutRow.setOnClickListener(view -> {
                    try {
                        // Reads the item at click time, so the toggle uses its current selection
                        // state rather than the state at bind time.
                        JSONObject jsonItem = item_list.getJSONObject(view.getId());
                        int item_subject1 = General.getIntFromObject(jsonItem, "item_subject");
                        if (!bMultiSelect) {
                            // For select fields, just set the value, update the screen and dismiss the dialog
                            SelectView view1 = (SelectView) fld.fldView;
                            int inv_value = General.getIntFromObject(jsonItem, "item_id");
                            if (view1 != null) {
                                view1.displayCurrentValue(inv_value);
                            }
                            dismiss();
                        } else {
                            // For multi select fields, toggle the selection and refresh the table
                            jsonItem.put("item_subject", item_subject1 <= 0 ? formFragment.sub_id : -1);
                            // A full refresh re-colours every row from its new item_subject.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        Log.e("", e.toString());
                    }
                });
                // Highlighting applies only in multi-select mode.
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), bMultiSelect && item_subject > 0 ? R.color.hl_color : R.color.card_color));
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows before setupMenu has filled item_list.
            return item_list != null ? item_list.length() : 0;
        }
    }


	/**
	 * Create a view (text view) to display data in the table
	 * @param text			- text to be added to the view
	 * @param bHeader  		- is this a header or a message?
	 * @return TextView 	- the created text view
	 */
	private TextView getTextView(String text, boolean bHeader) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.START);
        if (bHeader) {
            tv.setTypeface(null, Typeface.BOLD);
        }
        tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        // colWidth is in pixels; under 600 px the text is 12 sp, otherwise 13 sp.
        tv.setTextSize(colWidth < 600 ? 12 : 13);
        tv.setPadding(Utilities.dpToPx(2), 0, Utilities.dpToPx(2), 0);
        tv.setLayoutParams(new LinearLayout.LayoutParams(colWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

        return tv;
	}

    /**
     * Select what has been checked and close.
     */
    @OnClick(R.id.lblSelect) void selectTapped() {
	    try {
            MultiSelectView view = (MultiSelectView) fld.fldView;
            // Both lists are rebuilt in the order of oChoiceList. A choice with no matching item
            // goes into neither list.
            view.nChoiceList = new JSONArray();
            view.sChoiceList = new JSONArray();
            /*
             Go through the list of choices to see which ones are selected - the selection are in item_subject,
             if that is greater than 0 - if <= 0, they are not selected
              */
            for (int i = 0; i < view.oChoiceList.length(); i++) {
                JSONObject jsonChoice = view.oChoiceList.getJSONObject(i);
                int choice_id = General.getIntFromObject(jsonChoice, "value");

                for (int j = 0; j < item_list.length(); j++) {
                    JSONObject jsonItem = item_list.getJSONObject(j);
                    int item_id = General.getIntFromObject(jsonItem, "item_id");

                    if (item_id == choice_id) {
                        // We have found our current choice in the item list - check if is selected
                        if (General.getIntFromObject(jsonItem, "item_subject") > 0) {
                            view.sChoiceList.put(jsonChoice);
                        } else {
                            view.nChoiceList.put(jsonChoice);
                        }
                        // The first item with a matching id decides the choice; later duplicates
                        // are ignored.
                        break;
                    }
                }
            }

            // The field's stored choices become exactly the selected list.
            view.fld.fldChoices = view.sChoiceList;
            view.addChoices();
            dismiss();
        } catch (Exception ex) {
	    	Log.e(TAG, ex.toString());
        }
    }
}
