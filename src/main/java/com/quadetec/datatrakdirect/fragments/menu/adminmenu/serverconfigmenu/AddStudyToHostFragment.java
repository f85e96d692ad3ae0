/*
 * Lets an admin pick a source host, enter a study ID and name, and post them to the server as a
 * new study on that host. When the view is created, the layout is bound and the parcelled Info is
 * read from the arguments. A GET to the TOC service then fills the host dropdown, and the form
 * stays hidden until that list arrives without an error. Tapping the add label posts the chosen
 * host ID and the two text fields to the main web service, and only an error reply is reported
 * back to the user.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CEdittext;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddStudyToHostFragment extends Fragment {
	private AlertDialog activityIndicator;
	private Info info;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_study_to_host, container, false);
		// Binding must happen before configure, because configure and every later method use the
		// bound view fields.
		ButterKnife.bind(this, view);
		this.configure();
		return view;
	}

	private void configure() {
		this.btnBack.setVisibility(View.VISIBLE);
		this.navTitle.setText(this.getString(R.string.add_study_to_host));
		// Kept hidden until processHost receives a host list without an error, so the user cannot
		// submit before the dropdown is filled.
		this.ll_parent.setVisibility(View.GONE);
		// Without arguments, info and activityIndicator stay null and no host list is requested.
		if (this.getArguments() != null) {
			this.info = this.getArguments().getParcelable("Info");
			this.activityIndicator = Utilities.progressDialog(this.requireContext());
			// The add button is tinted with segColor from the parcelled Info.
			General.makeBuilderButton(this.lblAddStudy, this.info.segColor);
			this.loadForm();
		}
	}

	private void loadForm() {
		// The callback dismisses the dialog whether or not the request succeeded; when OK is false
		// nothing else happens and the form stays hidden.
		this.activityIndicator.show();
		String url = this.info.tocWSURL.concat("/toc/2");

		APIHelper api = new APIHelper(this.requireContext(), this.info);
		api.jsonObjectGetRequest(url, (object, OK) -> {
			this.activityIndicator.dismiss();
			if (OK) {
				try { this.processHost(object); }
				catch (JSONException e) { e.printStackTrace(); }
			}
		});
	}

	private void processHost(JSONObject object) throws JSONException {
		// An empty error string means success; a non-empty one is shown in a dialog under the
		// localized title, and the form stays hidden.
		String error = General.getErrorFromObject(object);
		if ( !error.isEmpty() ) {
			String message = this.getString(R.string.error_getting_hosts);
			Utilities.showWsError(this.requireContext(), message, error);
		} else {
			this.ll_parent.setVisibility(View.VISIBLE);
			JSONArray hosts = General.getJsonArrayFormObject(object, "host_list");
			JSONArray choices = new JSONArray();

			// The first choice is a prompt with value -1, and setFieldValue(choices, -1)
			// preselects it, so -1 means no host has been picked. For example, two hosts give
			// three choices.
			choices.put(General.makeChoice(this.getString(R.string.select_host), -1, true));
			for ( int o = 0; o < hosts.length(); o++ ) {
				JSONObject host = hosts.getJSONObject(o);
				int id = General.getIntFromObject(host, "host_id");
				String name = General.getStringFromObject(host, "host_name");
				String server = General.getStringFromObject(host, "server_name");
				// Each label joins the host name and the server name, e.g. host "Alpha" on server
				// "Main" shows "Alpha - Main"; the value is the host_id.
				choices.put(General.makeChoice(String.format("%s - %s", name, server), id, true));
			}
			this.ddSourceHost.setFieldValue(choices, -1);
		}
	}

	@OnClick(R.id.lblAddStudy) void addStudyTapped() {
		JSONObject body = new JSONObject();

		this.activityIndicator.show();
		try {
			// The dropdown's current value is -1 while the prompt is still selected.
			body.put("host_id", this.ddSourceHost.getCurrentValue());
			body.put("st_id", this.txtSorceID.getText());
			body.put("st_name", this.txtStudyName.getText());
			body.put("auth_key", "AUTH_KEY_PLACEHOLDER");

			// The host list came from tocWSURL, but the save goes to wsURL.
			String url = this.info.wsURL.concat("/study/16");
			APIHelper api = new APIHelper(this.requireContext(), this.info);
			api.jsonObjectPostRequest(url, body, (object, OK) -> {
				this.activityIndicator.dismiss();
				// On success nothing is shown and no navigation happens; only an error reply
				// produces a dialog.
				if (OK) { this.processSave(object); }
			});
		} catch (Exception e) { Log.e("AddTapped", e.toString()); }
	}
	
	private void processSave(JSONObject object) {
		String error = General.getErrorFromObject(object);
		if ( !error.isEmpty() ) {
			String message = this.getString(R.string.save_server_failed);
			Utilities.showWsError(this.requireContext(), message, error);
		}
	}

	@OnClick(R.id.layoutBack) void backTapped() {
		// Pops this fragment off the parent manager's back stack, returning to the previous
		// screen.
		this.getParentFragmentManager().popBackStack();
	}

	/**
	 * ButterKnife fills these fields from the inflated layout; clicks on lblAddStudy and
	 * layoutBack are routed to addStudyTapped and backTapped.
	 */
	@BindView(R.id.navTitle) TextView navTitle;
	@BindView(R.id.btnBack) ImageButton btnBack;
	@BindView(R.id.lblAddStudy) TextView lblAddStudy;
	@BindView(R.id.ddSourceHost) CSpinner ddSourceHost;
	@BindView(R.id.txtSorceID) CEdittext txtSorceID;
	@BindView(R.id.txtStudyName) CEdittext txtStudyName;
	@BindView(R.id.ll_parent)LinearLayout ll_parent;
}
