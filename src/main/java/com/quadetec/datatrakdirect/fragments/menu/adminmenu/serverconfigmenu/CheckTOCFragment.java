/*
 * Lets an admin choose one server or all servers and scan for studies that fail a TOC check,
 * listing each bad entry with its server, host, study and error. onCreate reads the parcelled Info
 * and creates the progress dialog. onCreateView then binds the layout and fetches the server list
 * to fill the dropdown, revealing the content only once that list arrives without an error.
 * Tapping scan posts the chosen server ID and stores the returned bad_list in badList, and a fresh
 * TableAdapter renders each element of that array as one row.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckTOCFragment extends Fragment {
	/**
	 * Log tag for every exception caught in this fragment and its adapter.
	 */
	private static final String TAG = "CheckTOC";
	private Info info;
	/**
	 * Only processBad writes this field, and the adapter reads it; it stays null until the first
	 * successful scan, which getItemCount treats as zero rows.
	 */
	private JSONArray badList;
	private AlertDialog activityIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry "Info"; without them, info and activityIndicator stay null.
		if (this.getArguments() != null) {
			this.info = this.getArguments().getParcelable("Info");
			this.activityIndicator = Utilities.progressDialog(this.getContext());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_check_toc, container, false);
		ButterKnife.bind(this, view);
		// loadForm relies on onCreate having set info and activityIndicator, and on the binding
		// done just above.
		this.loadForm();
		return view;
	}

	private void loadForm() {
		this.navTitle.setText(this.getString(R.string.check_toc));
		this.btnBack.setVisibility(View.VISIBLE);
		General.makeWhiteButton(this.lblScan);

		// Kept hidden until the server list loads, so a scan cannot start from an unfilled
		// dropdown.
		this.rlContent.setVisibility(View.GONE);
		this.activityIndicator.show();
		String url = this.info.tocWSURL.concat("/toc/4");
		APIHelper api = new APIHelper(this.requireContext(), this.info);
		api.jsonObjectGetRequest(url, (object, OK) -> {
			this.activityIndicator.dismiss();
			if (OK) {
				try { this.processServer(object); }
				catch (Exception e) { Log.e(TAG, e.toString()); }
			}
		});
	}

	private void processServer(JSONObject object) throws Exception {
		String error = General.getErrorFromObject(object);
		if (!error.isEmpty()) {
			this.activityIndicator.dismiss();
			Utilities.showWsError(
					this.requireContext(), this.getString(R.string.got_server_list_error), error
			);
		} else {
			this.rlContent.setVisibility(View.VISIBLE);
			// The server_list comes from the TOC /toc/4 endpoint; each element supplies a
			// server_name label and a server_id value.
			JSONArray servers = General.getJsonArrayFormObject(object, "server_list");
			JSONArray choices = new JSONArray();
			String title = String.format(
					"%s %s", this.getString(R.string.all),
					this.getString(R.string.servers)
			);

			// The first choice, labelled with the "all" and "servers" strings, carries -1 and is
			// preselected by setFieldValue(choices, -1). For example, servers 3 and 7 give the
			// choices -1, 3 and 7.
			choices.put(General.makeChoice(title, -1, true));
			for(int o = 0; o < servers.length(); o++){
				JSONObject server = servers.getJSONObject(o);
				String name = General.getStringFromObject(server, "server_name");
				int id = General.getIntFromObject(server, "server_id");
				choices.put(General.makeChoice(name, id, true));
			}
			this.ddServer.setFieldValue(choices, -1);
		}
	}

	@OnClick(R.id.lblScan) void scanTapped() {
		// Each tap runs a new scan, and the table is rebuilt from the new result.
		this.loadBadList();
	}

	private void loadBadList(){
		JSONObject body = new JSONObject();

		try{
			// getCurrentValue returns -1 while the all-servers choice is selected.
			body.put("server_id", this.ddServer.getCurrentValue());
			body.put("auth_key", "AUTH_KEY_PLACEHOLDER");
			String url = this.info.tocWSURL.concat("/toc/60");
			// The dialog is shown only after the body is built, so an exception from put leaves no
			// dialog open.
			this.activityIndicator.show();
			APIHelper api = new APIHelper(this.requireContext(), this.info);
			api.jsonObjectPostRequest(url, body, (object, OK) ->{
				this.activityIndicator.dismiss();
				// A failed request leaves the previous badList and table unchanged.
				if (OK) this.processBad(object);
			});
		} catch (Exception e) { Log.e(TAG, e.toString()); }
	}

	private void processBad(JSONObject object){
		String error = General.getErrorFromObject(object);
		if (!error.isEmpty()) {
			this.activityIndicator.dismiss();
			Utilities.showWsError(
					this.requireContext(), this.getString(R.string.got_server_list_error), error
			);
		} else {
			// Replaces any earlier result before a new adapter is attached; the adapter reads this
			// field on every bind instead of copying it, so it must be assigned first.
			this.badList = General.getJsonArrayFormObject(object, "bad_list");
			TableAdapter adapter = new TableAdapter();
			CommonFunctions.decorateTable(this.getContext(), 0, this.tableView, adapter);
		}
	}

	@OnClick(R.id.layoutBack) void backTapped() {
		this.getParentFragmentManager().popBackStack();
	}

	@BindView(R.id.rlContent) CRelativeLayout rlContent;
	@BindView(R.id.navTitle) TextView navTitle;
	@BindView(R.id.btnBack) ImageButton btnBack;
	@BindView(R.id.lblScan) TextView lblScan;
	@BindView(R.id.ddServer) CSpinner ddServer;
	@BindView(R.id.tableView) RecyclerView tableView;

	/**
	 * Turns each object in badList into a card_subjects row; it holds no data of its own and reads
	 * the outer fragment's field.
	 */
	private class TableAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {
		@Override
		public SubjectsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.card_subjects, parent, false);
			return new SubjectsViewHolder(view);
		}

		@Override
		public void onBindViewHolder(SubjectsViewHolder holder, int position) {
			// A JSON failure for one element is logged and skipped, and that row then keeps
			// whatever the recycled holder last showed.
			try {
				// Colours and text sizes are set on every bind because holders are recycled
				// between rows.
				holder.lblTitle.setTextColor(
						ContextCompat.getColor(
								CheckTOCFragment.this.requireContext(), R.color.title_color
						)
				);
				holder.lblTitle.setTextSize((float) 15);
				holder.lblDetail.setTextColor(ContextCompat.getColor(
						CheckTOCFragment.this.requireContext(), R.color.text_color
				));
				holder.lblDetail.setTextSize((float) 11);

				JSONObject study = CheckTOCFragment.this.badList.getJSONObject(position);
				String serverName = General.getStringFromObject(study, "server_name");
				String hostName = General.getStringFromObject(study, "host_name");
				String studyName = General.getStringFromObject(study, "st_name");
				String error = General.getStringFromObject(study, "error");
				String hostID = General.getStringFromObject(study, "host_id");
				String studyID = General.getStringFromObject(study, "st_id");
				holder.lblDetail.setVisibility(View.VISIBLE);
				// The row's id is set to its list position.
				holder.row.setId(position);

				// The host ID comes before the host name, so host_id 12 with host_name "H" ends
				// the title with ": 12: H".
				String title = String.format(
						"%s: %s - %s - %s: %s",
						CheckTOCFragment.this.getString(R.string.server), serverName,
						CheckTOCFragment.this.getString(R.string.host), hostID, hostName
				);
				// The error text comes first, followed by the study label, the study ID and the
				// study name.
				String detail = String.format(
						"%s - %s - %s: %s", error,
						CheckTOCFragment.this.getString(R.string.study), studyID, studyName
				);
				holder.lblTitle.setText(title);
				holder.lblDetail.setText(detail);
			} catch (Exception e) { Log.e(TAG, e.toString()); }
		}

		@Override
		public int getItemCount() {
			// Shows zero rows until a scan has set badList.
			return CheckTOCFragment.this.badList != null ? CheckTOCFragment.this.badList.length() : 0;
		}
	}
}
