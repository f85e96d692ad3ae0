/*
 * Loads, shows and saves the inventory report filter: a date range, a site, a workflow level and a
 * disposition. When arguments are present, onCreateView reads the Info and starts a chain of three
 * GET requests for the saved filter values, the site list and the workflow list. Each request
 * starts only from the previous one's success callback. One progress dialog is shown at the start
 * and hidden when the chain fails or the last response arrives. Leaving by the back button or the
 * back layout posts the current selections, and the fragment pops only if the server reports no
 * error.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryFilterFragment extends Fragment implements IOnBackPressed {
  private static final String TAG = "InventoryFilterFrag";

  public InventoryFilterFragment() {
  }

  @BindView(R.id.navTitle) TextView navTitle;
  @BindView(R.id.lblDone) TextView lblDone;
  @BindView(R.id.dtLowDate) CustomDate dtLowDate;
  @BindView(R.id.dtHighDate) CustomDate dtHighDate;
  @BindView(R.id.lblRange) TextView lblRange;
  @BindView(R.id.lblLowDate) TextView lblLowDate;
  @BindView(R.id.lblHighDate) TextView lblHighDate;
  @BindView(R.id.lblSite) TextView lblSite;
  @BindView(R.id.lblLevel) TextView lblLevel;
  @BindView(R.id.lblDisposition) TextView lblDisposition;
  @BindView(R.id.ddSite) CustomDD ddSite;
  @BindView(R.id.ddLevel) CustomDD ddLevel;
  @BindView(R.id.ddDisposition) CustomDD ddDisposition;
  @BindView(R.id.scrollContent) ScrollView scrollContent;

  /**
   * Shared by the load chain and the save; shown before the first request and hidden by whichever
   * callback ends the chain.
   */
  private AlertDialog activityIndicator;
  /**
   * Saved filter values from the first response, held until processWFs preselects them once both
   * lists have arrived.
   */
  private String filt_lo_date;
  private String filt_hi_date;
  private int filt_site;
  private int filt_wf;
  private int filt_disp;
  /**
   * Sites from the second response, kept until processWFs turns them into dropdown choices.
   */
  private JSONArray site_list;
  private Info info;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_inventory_filter, container, false);
    ButterKnife.bind(this , rootView);
    // Without arguments there is no Info to build URLs from, so no dialog is made and nothing
    // loads.
    Bundle args = getArguments();
    if (args != null) {
      info = args.getParcelable("Info");
      activityIndicator = Utilities.progressDialog(getContext());
      loadForm();
    }
    return rootView;
  }

  private void setColors() {
    lblDone.setVisibility(View.VISIBLE);
    lblDone.setText(getString(R.string.done));
    navTitle.setText(getString(R.string.filter_report));
    scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
    lblRange.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
    lblLowDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
    lblHighDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
    lblDisposition.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
    lblLevel.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
    lblSite.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
    // Labels get a trailing colon, so a string X is shown as X:.
    lblLowDate.setText(String.format("%s:", getString(R.string.low_date)));
    lblHighDate.setText(String.format("%s:", getString(R.string.high_date)));
  }

  private void loadForm() {
    setColors();
    setColors();
    // Step one of the chain; a failed request only hides the dialog and shows no message.
    String sd_url = this.info.wsURL.concat("/inventory/3");
    activityIndicator.show();
    APIHelper apiHelper = new APIHelper(requireContext(), this.info);
    apiHelper.jsonObjectGetRequest(sd_url, (response, success) -> {
      if (success) {
        processFilters(response);
      } else {
        activityIndicator.dismiss();
      }
    });
  }

  private void processFilters(JSONObject response) {
    // An empty error string marks success; any other text is shown to the user and stops the
    // chain.
    String error = General.getErrorFromObject(response);
    if (error.isEmpty()) {
      filt_wf = General.getIntFromObject(response,"filt_wf");
      filt_site = General.getIntFromObject(response,"filt_site");
      filt_disp = General.getIntFromObject(response,"filt_disp");
      // The _txt keys are read as plain strings and later passed straight to the date controls'
      // setText.
      filt_lo_date = General.getStringFromObject(response,"filt_lo_date_txt");
      filt_hi_date = General.getStringFromObject(response,"filt_hi_date_txt");
      // Step two starts only after the filter values are stored, so processWFs can rely on them.
      String url = this.info.wsURL.concat("/site/2");
      APIHelper apiHelper = new APIHelper(requireContext(), this.info);
      apiHelper.jsonObjectGetRequest(url, (siteResponse, success) -> {
        if (success) {
          try {
            processSites(siteResponse);
          } catch (JSONException jsonException) {
            Log.e(TAG, jsonException.toString());
            activityIndicator.dismiss();
          }
        } else {
          activityIndicator.dismiss();
        }
      });
    } else {
      activityIndicator.dismiss();
      Utilities.showWsError(requireContext(),getString(R.string.error_getting_filters), error);
    }
  }

  private void processSites(JSONObject response) throws JSONException {
    String error = General.getErrorFromObject(response);
    if (error.isEmpty()) {
      site_list = response.getJSONArray("site_list");
      String url = this.info.wsURL.concat("/inventory/4");
      APIHelper apiHelper = new APIHelper(requireContext(), this.info);
      apiHelper.jsonObjectGetRequest(url, (wfResponse, success) -> {
        // The dialog is hidden as soon as the last response arrives, success or not, so processWFs
        // runs after it is gone.
        activityIndicator.dismiss();
        if (success) {
          try {
            processWFs(wfResponse);
          } catch (JSONException jsonException) {
            // JSON errors while building the choices are only logged, and the dropdowns after the
            // failing point stay unfilled.
            Log.e(TAG, jsonException.toString());
          }
        }
      });
    } else {
      activityIndicator.dismiss();
      Utilities.showWsError(requireContext(), getString(R.string.error_getting_sites), error);
    }
  }

  private void processWFs(JSONObject response) throws JSONException {
    String error = General.getErrorFromObject(response);
    if (!error.isEmpty()) {
      Utilities.showWsError(requireContext(), getString(R.string.error_getting_filters), error);
      return;
    }
    JSONArray wf_list = response.getJSONArray("wf_list");
    // Each list begins with a blank entry flagged false and an "all" entry flagged true, both
    // valued -1, so a saved -1 matches both by value.
    JSONArray sites = new JSONArray();
    sites.put(General.makeChoice("", -1, false));
    sites.put(General.makeChoice(getString(R.string.all_sites), -1, true));
    for (int i = 0; i < site_list.length(); i++) {
      JSONObject site = site_list.getJSONObject(i);
      sites.put(General.makeChoice(General.getStringFromObject(site, "site_name"),
       Utilities.convertStringNumber(General.getStringFromObject(site, "site_id")), true));
    }
    // filt_site is passed as the value to preselect among the choices just built.
    ddSite.setFieldValue(sites,filt_site);
    JSONArray levels = new JSONArray();
    levels.put(General.makeChoice("", -1, false));
    levels.put(General.makeChoice(getString(R.string.all_workflows), -1, true));
    for (int i = 0; i < wf_list.length(); i++) {
      JSONObject wf = wf_list.getJSONObject(i);
      levels.put(General.makeChoice(General.getStringFromObject(wf,"wf_desc"),
       General.getIntFromObject(wf,"wf_role_id"), true));
    }
    ddLevel.setFieldValue(levels,filt_wf);
    JSONArray dispositions = new JSONArray();
    dispositions.put(General.makeChoice("", -1, false));
    dispositions.put(General.makeChoice(getString(R.string.all_dispositions), -1, true));
    // Dispositions are a fixed list with codes 1 to 3, not data from the server.
    dispositions.put(General.makeChoice(getString(R.string.awaiting_acceptance), 1, true));
    dispositions.put(General.makeChoice(getString(R.string.in_inventory), 2, true));
    dispositions.put(General.makeChoice(getString(R.string.assigned_to_subject), 3, true));
    ddDisposition.setFieldValue(dispositions, filt_disp);
    // Each date control gets the formats from Info before its saved text is set.
    dtLowDate.init(getContext(), info.dateFmtX, info.timeFmtX, 0);
    dtLowDate.setText(filt_lo_date);
    dtHighDate.init(getContext(), info.dateFmtX, info.timeFmtX, 0);
    dtHighDate.setText(filt_hi_date);
  }

  @Override
  public boolean onBackPressed() {
    goBack();
    return true;
  }

  @OnClick(R.id.layoutBack)
  public void back() {
    goBack();
  }

  private void goBack() {
    // The POST body uses the keys read on load, except that the date keys have no _txt suffix.
    JSONObject data = new JSONObject();
    try {
      data.put("filt_lo_date", dtLowDate.getText());
      data.put("filt_hi_date", dtHighDate.getText());
      data.put("filt_wf", ddLevel.getCurrentValue());
      data.put("filt_site", ddSite.getCurrentValue());
      data.put("filt_disp", ddDisposition.getCurrentValue());
      String url = this.info.wsURL.concat("/inventory/13");
      activityIndicator.show();
      APIHelper apiHelper = new APIHelper(requireContext(), this.info);
      // A failed request only hides the dialog, leaving the user on this screen.
      apiHelper.jsonObjectPostRequest(url, data, (response, success) -> {
        activityIndicator.dismiss();
        if (success) {
          processSave(response);
        }
      });
    } catch (Exception ex) {
      Log.e(TAG, ex.toString());
    }
  }

  private void processSave(JSONObject response) {
    String error = General.getErrorFromObject(response);
    if (error.isEmpty()) {
      // Returns to the previous screen only after the server confirms the save.
      getParentFragmentManager().popBackStack();
    } else {
      activityIndicator.dismiss();
      Utilities.showWsError(requireContext(), getString(R.string.save_filter_failed), error);
    }
  }
}
