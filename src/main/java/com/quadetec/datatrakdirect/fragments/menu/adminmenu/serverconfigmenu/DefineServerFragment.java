/*
 * Lets an admin list, add, edit and delete server entries, working against the service at
 * info.tocWSURL. onCreateView binds the views and calls loadForm, which fetches the list from
 * /toc/4. processServer then fills the country dropdown, builds the adapter and, outside select
 * mode, adds swipe-to-delete. Tapping a row loads that server into the form through goAheadLoad,
 * saveTapped validates and posts to /toc/8, and deleteServer posts to /toc/9. The bChanged flag is
 * set by edits and cleared after loads, resets and saves, and it decides whether row switching and
 * back navigation must first be confirmed.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailLabelViewHolder;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefineServerFragment extends Fragment implements IOnBackPressed {
	private final String TAG = "DefineServerFrag";
	/**
	 * Read from the "Info" argument. It supplies the service URL, colours and countryList, and
	 * receives the fetched serverList.
	 */
	private Info info;
	/**
	 * In select mode the add/edit panel is hidden, swipe-delete is not installed and the selected
	 * row uses info.hlColor.
	 */
	private boolean bSelectMode;
	private AlertDialog activityIndicator;
	@BindView(R.id.btnBack) ImageButton btnBack;
	@BindView(R.id.navTitle) TextView navTitle;
	@BindView(R.id.ll_table) LinearLayout ll_table;
	@BindView(R.id.tableServers) RecyclerView tableServers;
	@BindView(R.id.lblServers) TextView lblServers;
	@BindView(R.id.lblAdd) TextView lblAdd;
	@BindView(R.id.lblNew) TextView lblNew;
	@BindView(R.id.lblDesc) TextView lblDesc;
	@BindView(R.id.lblWSL) TextView lblWSL;
	@BindView(R.id.lblCountry) TextView lblCountry;
	@BindView(R.id.lblWSiteUrl) TextView lblWSiteUrl;
	@BindView(R.id.txtWSL) EditText txtWSL;
	@BindView(R.id.txtDesc) EditText txtDesc;
	@BindView(R.id.txtWSiteUrl) EditText txtWSiteUrl;
	@BindView(R.id.ddCountry) CustomDD ddCountry;
	@BindView(R.id.lblSave) TextView lblSave;
	@BindView(R.id.ll_AddServer) LinearLayout ll_AddServer;
	private ServerAdapter serverAdapter;
	/**
	 * Same JSONArray instance as info.serverList, so removals and appends here are seen through
	 * info as well.
	 */
	private JSONArray server_list;
	/**
	 * actionObject is the row awaiting a delete response; currObject is the list element open in
	 * the form, or null in add mode; saveObject is the copy posted on save and merged back into
	 * currObject on success.
	 */
	private JSONObject actionObject, currObject, saveObject;
	/**
	 * -1 means no row is selected; onBindViewHolder compares it with each position to colour rows.
	 */
	private int selIndex = -1;
	/**
	 * bNew decides whether a save sends server_id -1 and appends the result to the list; bChanged
	 * marks unsaved edits.
	 */
	private boolean bNew, bChanged;
	/**
	 * Reset to "" by each saveTapped, then grows by one newline-prefixed message per missing
	 * field.
	 */
	private String errList;

	public DefineServerFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// info and activityIndicator are only assigned when arguments exist, and loadForm uses
		// both, so the fragment must be created with arguments.
		if (getArguments() != null) {
			info = getArguments().getParcelable("Info");
			bSelectMode = getArguments().getBoolean("bSelectMode");

			activityIndicator = Utilities.progressDialog(getContext());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_define_server, container, false);

		// Binding has to come before loadForm, because setColors and the form resets touch the
		// bound views.
		ButterKnife.bind(this, v);

		loadForm();

		return v;
	}

	private void setColors() {
		btnBack.setVisibility(View.VISIBLE);

		navTitle.setText(getString(R.string.edit_server));
		lblServers.setText(String.format("%s (%s)", getString(R.string.servers), getString(R.string.tap_row_to_edit)));

		lblDesc.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
		lblWSL.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
		lblWSiteUrl.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
		lblCountry.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

		lblAdd.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
		lblServers.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

		General.makeBuilderButton(lblSave, info.segColor);
		General.makeBuilderButton(lblNew, info.segColor);

		if (bSelectMode) ll_AddServer.setVisibility(View.GONE);

		int screenHeight = Utilities.getScreenHeight(requireActivity());
		int screenWidth = Utilities.getScreenWidth(requireActivity());
		// Posted so it runs after the table view is laid out; it gets half the screen height, e.g.
		// 960 px on a 1920 px screen.
		ll_table.post(() -> {
			ll_table.getLayoutParams().height = (screenHeight / 2);

			ll_table.requestLayout();
		});

		if (Utilities.isTablet(requireContext())) {
			// since its side by side fields, we need to set the widths of all the same
			txtDesc.post(() -> {
				txtDesc.getLayoutParams().width = (screenWidth / 2);
				txtWSiteUrl.getLayoutParams().width = (screenWidth / 2);
				txtWSL.getLayoutParams().width = (screenWidth / 2);
			});
		}

		// Typing or emptying a field marks the form changed.
		addTextChangeListener(txtDesc);
		addTextChangeListener(txtWSiteUrl);
		addTextChangeListener(txtWSL);
	}

	/**
	 * Resets to add mode straight away; unlike a row tap it does not check bChanged first.
	 */
	@OnClick(R.id.lblNew)
	public void newTapped() {
		// go ahead and add new server
		goAheadNew();
	}

	private void loadForm() {
		// load the forms..
		setColors();

		// GET /toc/4 returns the server list. The indicator is dismissed on every outcome, and a
		// failed request leaves the table empty.
		String sURL = info.tocWSURL.concat("/toc/4");

		activityIndicator.show();
		APIHelper apiHelper = new APIHelper(requireContext(), info);
		apiHelper.jsonObjectGetRequest(sURL, (obj, success) -> {
			activityIndicator.dismiss();
			if (success) {
				try {
					processServer(obj);
				}
				catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		});
	}

	private void processServer(JSONObject obj) throws JSONException {
		// A non-empty error string from the response aborts before server_list is assigned.
		String err = General.getErrorFromObject(obj);
		if (!err.isEmpty()) {
			Utilities.showWsError(requireContext(), getString(R.string.got_server_list_error), err);
			return;
		}

		info.serverList = obj.getJSONArray("server_list");
		server_list = info.serverList;

		// Choices are a placeholder with value 0, then 231 pinned second, then every other entry
		// of countryList. Skipping coID "231" keeps that entry from appearing twice. Value 0 is
		// what saveTapped treats as no country chosen.
		JSONArray arCounty = new JSONArray();
		arCounty.put(General.makeChoice(getString(R.string.select_country), 0, true));
		arCounty.put(General.makeChoice("United States of America", 231, true));

		for (int i = 0; i < info.countryList.length(); i++) {
			JSONObject co = info.countryList.getJSONObject(i);
			String coName = General.getStringFromObject(co, "co_name");
			String coID = General.getStringFromObject(co, "co_id");
			if (!coID.equals("231")) arCounty.put(General.makeChoice(coName, Utilities.convertStringNumber(coID), true));
		}

		ddCountry.setNoErase(true);
		ddCountry.setFieldValue(arCounty, -1);
		// Any pick in the dropdown counts as an unsaved edit.
		ddCountry.setEventListener((fldLabel, pos, key) -> setChanged(true));

		serverAdapter = new ServerAdapter();
		CommonFunctions.decorateTable(getContext(), 1, tableServers, serverAdapter);

		if (!bSelectMode) {
			new SwipeHelper(getContext(), tableServers) {
				@Override
				public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<SwipeHelper.UnderlayButton> underlayButtons) {
					underlayButtons.add(new SwipeHelper.UnderlayButton(DefineServerFragment.this.getString(R.string.delete),
							ContextCompat.getColor(DefineServerFragment.this.requireContext(), R.color.deleteColor),
							position -> Utilities.customAlert(DefineServerFragment.this.getContext(), DefineServerFragment.this.getString(R.string.confirm_delete_server), DefineServerFragment.this.getString(R.string.delete_server_alert),
									DefineServerFragment.this.getString(R.string.yes), DefineServerFragment.this.getString(R.string.no), () -> deleteServer(position), null)));
				}
			};
		}

		// goAheadNew calls serverAdapter.notifyDataSetChanged, so it can only run after the
		// adapter is created above.
		goAheadNew();
	}

	private void deleteServer(int pos) {
		try {
			// Remembered so processDeleteServer can find this exact object once the response
			// arrives.
			actionObject = server_list.getJSONObject(pos);

			String sURL = info.tocWSURL.concat("/toc/9");
			JSONObject js = new JSONObject();
			js.put("server_id", General.getStringFromObject(actionObject, "server_id"));

			activityIndicator.show();
			APIHelper apiHelper = new APIHelper(requireContext(), info);
			apiHelper.jsonObjectPostRequest(sURL, js, (obj, success) -> {
				activityIndicator.dismiss();
				if (success) {
					try {
						processDeleteServer(obj);
					}
					catch (JSONException e) {
						Log.e(TAG, e.toString());
					}
				}
			});
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	private void processDeleteServer(JSONObject obj) throws JSONException {
		String err = General.getErrorFromObject(obj);
		if (!err.isEmpty()) {
			Utilities.showWsError(requireContext(), getString(R.string.delete_server_failed), err);
			return;
		}

		// Matches by object identity, not by server_id, so only the instance that was swiped is
		// removed.
		for (int i = 0; i < server_list.length(); i++) {
			if (server_list.getJSONObject(i) == actionObject) server_list.remove(i);
		}
		// If the deleted server was open in the form, the form drops back to add mode.
		if (actionObject == currObject) goAheadNew();

		setChanged(false);
		serverAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads server_list directly on each bind; each row shows the server name with the country
	 * name looked up from info.countryList.
	 */
	private class ServerAdapter extends RecyclerView.Adapter<DetailLabelViewHolder> {

		@NonNull
		@Override
		public DetailLabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_unsch_visits, parent, false);
			return new DetailLabelViewHolder(v);
		}

		@Override
		public void onBindViewHolder(@NonNull DetailLabelViewHolder holder, final int pos) {
			try {
				JSONObject server = server_list.getJSONObject(pos);

				String server_name = General.getStringFromObject(server, "server_name");
				int country_id = General.getIntFromObject(server, "server_country_id");
				String country = General.getCountryName(info.countryList, country_id);

				holder.lblDetail.setVisibility(View.VISIBLE);

				holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
				holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

				// The row's view id carries its bound position, which the click listener reads
				// back as pos1.
				holder.layoutRow.setId(pos);
				holder.lblTitle.setText(server_name);
				holder.lblDetail.setText(country);

				Objects.requireNonNull(holder.btnAccessory).setVisibility(View.GONE);

				holder.layoutRow.setOnClickListener(v -> {
					int pos1 = v.getId();

					// Selection and highlight change before the confirm dialog, so the tapped row
					// is highlighted even if the user then answers No.
					selIndex = pos1;
					notifyDataSetChanged();

					if (bChanged) {
						Utilities.customAlert(getContext(), getString(R.string.changes_not_saved), getString(R.string.load_new_server),
								getString(R.string.yes), getString(R.string.no), () -> goAheadLoad(pos1), null);
					}
					else {
						goAheadLoad(pos1);
					}
				});

				// The selected row is info.hlColor in select mode and light grey otherwise; every
				// other row is white.
				int selColor = Color.LTGRAY;
				if (selIndex == pos) selColor = (bSelectMode) ? info.hlColor : Color.LTGRAY;
				holder.layoutRow.setBackgroundColor((selIndex == pos) ? selColor : Color.WHITE);
			}
			catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}

		private void goAheadLoad(int pos) {
			try {
				// currObject is the list element itself, so a successful save later updates this
				// row in place.
				currObject = server_list.getJSONObject(pos);

				JSONObject server = currObject;

				bNew = false;

				lblNew.setVisibility(View.VISIBLE);
				lblAdd.setText(getString(R.string.update_server));
				lblSave.setText(getString(R.string.update_server));
				lblSave.setVisibility(View.VISIBLE);

				String server_name = General.getStringFromObject(server, "server_name");
				txtDesc.setText(server_name);

				String server_webservice_url = General.getStringFromObject(server, "server_webservice_url");
				txtWSL.setText(server_webservice_url);

				String server_website_url = General.getStringFromObject(server, "server_website_url");
				txtWSiteUrl.setText(server_website_url);

				int country_id = General.getIntFromObject(server, "server_country_id");
				ddCountry.setSelection(country_id);

				// Cleared last because the setText calls above fire the text watchers, which set
				// bChanged to true.
				setChanged(false);
			}
			catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}

		@Override
		public int getItemCount() {
			// Before the first fetch server_list is null, so the table shows zero rows.
			return server_list != null ? server_list.length() : 0;
		}
	}

	private void addToErrorList(View v, String errMsg) {
		// errList must already be non-null; saveTapped sets it to "" before any call here.
		errList = errList.concat("\n").concat(errMsg);
		v.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
	}

	private void clearError(View v) {
		v.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
	}

	@OnClick(R.id.layoutBack)
	public void back() {
		// With unsaved edits only the confirm alert appears; otherwise the fragment pops and
		// reports bChangedServer false with result code 101.
		if (bChanged) showAlert();
		else {
			getParentFragmentManager().popBackStack();

			Intent i = new Intent();
			i.putExtra("bChangedServer", false);
			if (getTargetFragment() != null) getTargetFragment().onActivityResult(getTargetRequestCode(), 101, i);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returning true tells the host the press was handled here; false lets normal back
		// handling go on.
		if (bChanged) {
			showAlert();

			return true;
		}
		else {
			return false;
		}
	}

	private void showAlert() {
		if (getContext() != null) {
			// Answering Yes pops the fragment without saving. Nothing is shown once the fragment
			// is detached.
			Utilities.customAlert(getContext(), getString(R.string.changes_not_saved), getString(R.string.load_new_server),
					getString(R.string.yes), getString(R.string.no), () -> getParentFragmentManager().popBackStack(), null);
		}
	}

	private void addTextChangeListener(final EditText txt) {
		txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged also fires for setText calls made in code, which is why form
				// loads and resets clear bChanged afterwards. Non-empty text also removes any
				// error box.
				String v = txt.getText().toString();

                // Emptying a field is an edit too, so it also marks the form changed.
                if (v.isEmpty()) setChanged(true);
                else {
                    clearError(txt);
                    setChanged(true);
                }
			}
		});
	}

	private void goAheadNew() {
		// Clearing the selection and rebinding removes the row highlight.
		selIndex = -1;
		serverAdapter.notifyDataSetChanged();

		bNew = true;
		currObject = null;

		lblNew.setVisibility(View.GONE);

		txtDesc.setText(null);
		txtWSL.setText(null);
		txtWSiteUrl.setText(null);
		// 0 selects the placeholder choice, which saveTapped rejects.
		ddCountry.setSelection(0);

		lblAdd.setText(getString(R.string.add_new_server));
		lblSave.setText(getString(R.string.add_new_server));
		// Cleared last, after the setText(null) calls above have triggered the watchers.
		setChanged(false);
	}

	@OnClick(R.id.lblSave)
	public void saveTapped() {
		// Stays disabled until validation fails or the service answers, so a second tap cannot
		// post twice.
		lblSave.setEnabled(false);

		errList = "";
		if (requireActivity().getCurrentFocus() != null) Objects.requireNonNull(requireActivity().getCurrentFocus()).clearFocus();

		// Fields are trimmed before the check, so "   " counts as empty. All four checks run, so
		// every missing field is reported in one alert.
		if (txtDesc.getText().toString().trim().isEmpty()) {
			addToErrorList(txtDesc, getString(R.string.description_is_required));
		}
		else clearError(txtDesc);

		if (txtWSL.getText().toString().trim().isEmpty()) {
			addToErrorList(txtWSL, getString(R.string.webserviceURL_is_required));
		}
		else clearError(txtWSL);

		if (txtWSiteUrl.getText().toString().trim().isEmpty()) {
			addToErrorList(txtWSiteUrl, getString(R.string.website_URL_is_required));
		}
		else clearError(txtWSiteUrl);

		if (ddCountry.getCurrentValue() == 0) {
			ddCountry.setError(true);
			errList = errList.concat("\n").concat(getString(R.string.country_is_required));
		}
		else ddCountry.setError(false);

		// Each error adds "\n" plus a message, so after trimming any non-empty text means at least
		// one error.
		if (!errList.trim().isEmpty()) {
			errList = String.format("%s %n%s", getString(R.string.fix_error_prior_saving_server), errList);

			Utilities.showAlert(getContext(), getString(R.string.save_unsuccessful), errList);
			lblSave.setEnabled(true);
		}
		else {
			activityIndicator.show();
			try {
				// When updating, currObject is the list element itself. A copy is sent, and the
				// edits land in server_list only once the service accepts them.
				currObject = (currObject == null) ? new JSONObject() : currObject;
				saveObject = new JSONObject(currObject.toString());

				saveObject.put("server_name", txtDesc.getText().toString());
				// A new server is sent with id -1; an update keeps the id already held in the
				// copy.
				saveObject.put("server_id", (bNew) ? -1 : General.getIntFromObject(saveObject, "server_id"));
				saveObject.put("server_webservice_url", txtWSL.getText().toString());
				saveObject.put("server_website_url", txtWSiteUrl.getText().toString());
				saveObject.put("server_country_id", ddCountry.getCurrentValue());

				String sURL = info.tocWSURL.concat("/toc/8");

				APIHelper apiHelper = new APIHelper(requireContext(), info);
				apiHelper.jsonObjectPostRequest(sURL, saveObject, (obj, success) -> {
					activityIndicator.dismiss();
					// The button is enabled again whether or not the request succeeded.
					lblSave.setEnabled(true);
					if (success) {
						try {
							processSaveServer(obj);
						}
						catch (JSONException e) {
							Log.e(TAG, e.toString());
						}
					}
				});
			}
			catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	private void processSaveServer(JSONObject obj) throws JSONException {
		lblSave.setEnabled(true);

		String err = General.getErrorFromObject(obj);
		if (!err.isEmpty()) {
			Utilities.showWsError(requireContext(), getString(R.string.save_server_failed), err);
			return;
		}

		// Copies every posted key back into currObject. For an update that object is the element
		// held in server_list, so the table row changes in place.
		Iterator<String> keys = saveObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			currObject.put(key, saveObject.get(key));
		}

		// Only new servers are appended, with the id the service gave them. Updated ones are
		// already in the list through currObject.
		if (bNew) {
			// The id from the response replaces the -1 that was sent.
			currObject.put("server_id", General.getIntFromObject(obj, "server_id"));
			info.serverList.put(currObject);
			server_list = info.serverList;
		}

		// reload the server table
		serverAdapter.notifyDataSetChanged();
		// After a save the form always returns to empty add mode.
		goAheadNew();

		setChanged(false);
	}

	private void setChanged(boolean b) {
		bChanged = b;
	}

}
