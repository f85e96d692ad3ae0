/*
 * Lists hosts returned by the "/host/7" web service endpoint along with storage totals, lets the
 * user check or uncheck them, and posts the checked ones back to the same endpoint after two
 * confirmations. A GET in loadForm fills host_list, and processHostList adds a client-side
 * "checked" flag to each row. The row adapter, the select-all toggle and deleteHosts all read and
 * change that one shared array in place. Loading starts in onCreateView only when arguments carry
 * an Info. After a successful post, loadForm runs again so the sizes and rows reflect the server.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailLabelViewHolder;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostCleanupFragment extends Fragment implements IOnBackPressed {

  private final String TAG = "HostCleanupFragment";
  @BindView(R.id.btnBack)        ImageButton btnBack;
  @BindView(R.id.navTitle)       TextView navTitle;
  @BindView(R.id.labFileSize)    TextView labFileSize;
  @BindView(R.id.labDBSize)      TextView labDBSize;
  @BindView(R.id.labTotalSize)   TextView labTotalSize;
  @BindView(R.id.labHostSize)    TextView labHostSize;
  @BindView(R.id.lblTotalSize)   TextView lblTotalSize;
  @BindView(R.id.lblFileSize)    TextView lblFileSize;
  @BindView(R.id.lblDBSize)      TextView lblDBSize;
  @BindView(R.id.lblHostSize)    TextView lblHostSize;
  @BindView(R.id.lblCleanUp)     TextView lblCleanUp;
  @BindView(R.id.lblUncheckAll)  TextView lblUncheckAll;
  @BindView(R.id.rl_content)     RelativeLayout rl_content;
  @BindView(R.id.ll_hosts)       LinearLayout ll_hosts;
  @BindView(R.id.tableHosts)     RecyclerView tableHosts;
  @BindView(R.id.cbSelectAll)    SvCheckBox cbSelectAll;

  /**
   * Raw host rows from the server, each extended with a "checked" boolean. The field is null until
   * the first successful load, and getItemCount treats null as zero rows.
   */
  private JSONArray host_list;

  /**
   * Parcelable read from the "Info" argument; it supplies the service base URL and the button
   * color used here.
   */
  private Info info;
  private AlertDialog activityIndicator;
  private HostAdapter hostAdapter;
  /**
   * True when the last bulk action checked every row. It is set true after each load because every
   * row starts checked.
   */
  private boolean bSelected = false;

  public HostCleanupFragment() {}

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_host_cleanup, container, false);
    ButterKnife.bind(this, view);

    // With no arguments, info and activityIndicator stay null and nothing is loaded or styled, so
    // the layout is shown as inflated.
    if (getArguments() != null) {
      info = getArguments().getParcelable("Info");
      activityIndicator = Utilities.progressDialog(getContext());
      loadForm();
    }

    return view;
  }

  private void setColors() {

    navTitle.setText(getString(R.string.clean_up_hosts));
    btnBack.setVisibility(View.VISIBLE);
    rl_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
    // Content stays hidden until processHostList accepts a response, so a failed or errored load
    // leaves only the nav bar visible.
    rl_content.setVisibility(View.GONE);

    labDBSize.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
    labHostSize.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
    labFileSize.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
    labTotalSize.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
    lblFileSize.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
    lblHostSize.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
    lblDBSize.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
    lblTotalSize.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

    General.makeBuilderButton(lblUncheckAll, info.segColor);
    General.makeBuilderButton(lblCleanUp, info.segColor);

    // The select-all box toggles every row through toggleAllChecked.
    cbSelectAll.setCallBack(box -> {
      toggleAllChecked();
    });
  }

  /**
   * Runs on first display and again after each successful delete. It re-applies styling, hides the
   * content and fetches the list. The progress dialog is dismissed on every callback, whether or
   * not the request succeeded.
   */
  private void loadForm() {

    setColors();

    activityIndicator.show();
    String wsUrl = info.wsURL.concat("/host/7");
    new APIHelper(requireContext(), info).jsonObjectGetRequest(wsUrl, (response, success) -> {
      activityIndicator.dismiss();
      if (success) {
        try {
          processHostList(response);
        } catch (Exception e) {
          // Parsing failures are only logged; the user sees no message.
          Log.e(TAG, e.toString());
        }
      }
    });
  }

  /**
   * A non-empty error string from the response shows an alert and stops, leaving the content
   * hidden. Otherwise it fills the size labels, marks every row checked and installs a fresh
   * adapter.
   */
  private void processHostList(JSONObject jsonObject) throws JSONException {

    String wsError = General.getErrorFromObject(jsonObject);

    if (!wsError.isEmpty()) {
      Utilities.showWsError(requireContext(), getString(R.string.error_getting_host_list), wsError);
      return;
    }

    rl_content.setVisibility(View.VISIBLE);
    // A missing "host_list" key throws here after the content has already been made visible. The
    // exception is then logged by the caller.
    host_list = jsonObject.getJSONArray("host_list");

    int host_size = General.getIntFromObject(jsonObject, "host_size");
    int host_ul_size = General.getIntFromObject(jsonObject, "host_ul_size");
    String db_size = General.getStringFromObject(jsonObject, "db_size");

    // Total is the sum of the two integer sizes. For example, host_size 1500 and host_ul_size 2500
    // show as "4,000", "1,500" and "2,500". db_size is shown as the server sent it.
    lblTotalSize.setText(getFormatedAmount(host_size + host_ul_size));
    lblDBSize.setText(db_size);
    lblHostSize.setText(getFormatedAmount(host_size));
    lblFileSize.setText(getFormatedAmount(host_ul_size));

    for (int i = 0; i < host_list.length(); i++) {
      JSONObject jso = host_list.getJSONObject(i);
      // Modifies the server's row objects in place, so the "checked" key is also present in any
      // rows later posted back.
      jso.put("checked", true);
    }

    bSelected = true;
    // A new adapter is built on every load, replacing the previous one, and handed to
    // CommonFunctions.decorateTable for the table.
    hostAdapter = new HostAdapter();
    CommonFunctions.decorateTable(getContext(), 0, tableHosts, hostAdapter);
  }

  /**
   * Always uses US grouping whatever the device locale, so 1234567 becomes "1,234,567".
   */
  private String getFormatedAmount(int amount) {
    NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
    return formatter.format(amount);
  }

  @OnClick(R.id.layoutBack)
  public void back() {
    getParentFragmentManager().popBackStack();
  }

  @OnClick(R.id.lblCleanUp)
  void cleanUpHosts() {

    // The button stays disabled while the prompts are open. Answering No at either prompt, or
    // the final Yes, enables it again.
    lblCleanUp.setEnabled(false);

    Utilities.customAlert(getContext(), getString(R.string.confirm_host_clean_up),getString(R.string.continue_if_not_known),
        getString(R.string.yes),getString(R.string.no),
        ()-> deleteHosts(),
        ()-> lblCleanUp.setEnabled(true));
  }

  /**
   * Second confirmation. On Yes, it collects the checked rows in list order, re-enables the button
   * and posts them as {"host_list": [...]}. On No, it only re-enables the button.
   */
  private void deleteHosts() {

    Utilities.customAlert(getContext(), getString(R.string.final_confirm_host_clean_up),
        getString(R.string.final_warning_to_delete_hosts),getString(R.string.yes),getString(R.string.no),
        ()-> {
          try {
            JSONArray checked_hosts = new JSONArray();

            for (int i = 0; i < host_list.length(); i++) {
              if (General.getBooleanFromObject(host_list.getJSONObject(i), "checked"))
                checked_hosts.put(host_list.getJSONObject(i));
            }

            lblCleanUp.setEnabled(true);

            // When nothing is checked, no request is made.
            if (checked_hosts.length() == 0)
              return;

            // Same endpoint as the GET in loadForm; here the request is a POST carrying the
            // selected rows.
            String wsUrl = info.wsURL.concat("/host/7");

            JSONObject params = new JSONObject();
            params.put("host_list", checked_hosts);

            activityIndicator.show();
            new APIHelper(requireContext(), info).jsonObjectPostRequest(wsUrl, params, (response, success) -> {
              activityIndicator.dismiss();
              if (success) {

                String wsError = General.getErrorFromObject(response);

                // On a service error the list is not reloaded, so the rows and their check states
                // stay as they were.
                if (!wsError.isEmpty()) {
                  Utilities.showWsError(requireContext(), getString(R.string.remove_expired_hosts_failed), wsError);
                  return;
                }
                // Reloading re-marks every remaining row as checked, so earlier unchecked choices
                // are not kept.
                loadForm();
              }
            });
          } catch (Exception e) {
            Log.e(TAG, e.toString());
          }
        },
        ()-> lblCleanUp.setEnabled(true));
  }

  /**
   * bSelected is set true whenever all rows are marked checked, so the first call unchecks all and the
   * next checks all. Needs host_list and hostAdapter to be loaded.
   */
  void toggleAllChecked() {

    // Example: after a load bSelected is true, so the first tap sets every row to false, and the
    // next tap sets them all back to true.
    bSelected = !bSelected;

    for (int i = 0; i < host_list.length(); i++) {
      try {
        host_list.getJSONObject(i).put("checked", bSelected);
      } catch (JSONException e) {
        Log.e(TAG, e.toString());
      }
    }
    // Rebinding every row makes each check box show the new flag value.
    hostAdapter.notifyDataSetChanged();
  }

  @Override public boolean onBackPressed() {
    return false;
  }

  /**
   * Reads host_list directly at bind time, so changes to the array appear only after the adapter
   * is notified.
   */
  private class HostAdapter extends RecyclerView.Adapter<DetailLabelViewHolder> {

    @NonNull @Override
    public DetailLabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.row_host_cleanup, parent, false);

      return new DetailLabelViewHolder(view);
    }

    @Override public void onBindViewHolder(@NonNull DetailLabelViewHolder holder, int pos) {

      try {

        JSONObject host = host_list.getJSONObject(pos);
        String sp_name = General.getStringFromObject(host, "sp_name");
        String sp_last_activity_txt = General.getStringFromObject(host, "sp_last_activity_txt");
        String days_since_la = General.getStringFromObject(host, "days_since_last");
        String plan_desc = General.getStringFromObject(host, "plan_desc");

        holder.lblDetail.setVisibility(View.VISIBLE);
        holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        // The row and check box ids are set to the adapter position so the callback can find its
        // row. For example, the box at position 3 gets id 3 and toggles host_list index 3.
        holder.layoutRow.setId(pos);
        holder.lblTitle.setText(String.format("%s - %s", sp_name, plan_desc));
        holder.lblDetail.setText(String.format("%s: %s - %s ", getString(R.string.days_since_last_activity),
            days_since_la,
            sp_last_activity_txt));

        // Only holders that have a check box show and wire one.
        if (holder.btnCheck != null) {
          holder.btnCheck.setVisibility(View.VISIBLE);
          holder.btnCheck.setId(pos);

          boolean checked = General.getBooleanFromObject(host, "checked");
          holder.btnCheck.setChecked(checked);
          // The callback flips the stored flag rather than reading the box's own state, so it
          // depends on the box and the flag starting out equal, which setChecked ensures on each
          // bind.
          holder.btnCheck.setCallBack(box-> {
            try {
              JSONObject host1 = host_list.getJSONObject(box.getId());
              host1.put("checked", !General.getBooleanFromObject(host1, "checked"));

            } catch (JSONException e) {
              Log.e(TAG, e.toString());
            }
          });
        }
      } catch (Exception e) {
        // Any failure while binding is logged, and the row keeps whatever text it already had.
        Log.e(TAG, e.toString());
      }
    }

    @Override public int getItemCount() {
      return host_list != null ? host_list.length() : 0;
    }
  }
}
