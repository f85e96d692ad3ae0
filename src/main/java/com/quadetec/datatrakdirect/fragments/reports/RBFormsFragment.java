/*
 * Screen for defining a new report or editing an existing one. It starts with a chain of requests:
 * it loads the saved reports from report/23, then the roles from role/1, then builds a grid of
 * role checkboxes and the report-type dropdown. Picking a type fetches the forms from form/1 and
 * builds a matching grid of form checkboxes. Tapping a report in the table loads it into the
 * editor. Saving checks the inputs and posts them to report/25. The form and role JSON arrays hold
 * each item's "checked" flag and its checkbox view. currObject marks edit mode and supplies the
 * selections to restore.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class RBFormsFragment extends Fragment {

  /**
   * Read from the "Info" argument and used at once for colours and URLs, so the fragment must be
   * created with that argument.
   */
  private Info info;
  /**
   * Holds the validation messages built during one save attempt. Each message is added with a
   * leading newline.
   */
  private String errList;
  private AlertDialog activityIndicator;
  private TableAdapter adapter;
  /**
   * Each form entry also carries a "checked" boolean and a "button" holding its SvCheckBox, both
   * added by doForms. saveTapped reads the flag and cbTapped matches entries by the view.
   */
  private JSONArray form_list;
  private JSONArray rpt_list;
  private JSONArray role_list;
  /**
   * Number of checkboxes per grid row, computed from the screen width in configure.
   */
  private int noCols;
  private int screenWidth;
  private boolean bChanged;
  private boolean bNew;
  private int rptID;
  /**
   * The report being edited, taken from rpt_list. It is null for a new report, and while null no
   * saved selections are restored and the setup button stays hidden.
   */
  private JSONObject currObject;

  @BindView(R.id.cbUseLabel) CustomSwitch cbUseLabel;
  @BindView(R.id.cbUseDraft) CustomSwitch cbUseDraft;
  @BindView(R.id.cbUseDeleted) CustomSwitch cbUseDeleted;
  @BindView(R.id.lblDefineNew) TextView lblDefineNew;
  @BindView(R.id.lblAddNew) TextView lblAddNew;
  @BindView(R.id.navTitle) TextView navTitle;

  @BindView(R.id.btnBack) ImageButton btnBack;

  @BindView(R.id.lblSaveReport) TextView lblSaveReport;
  @BindView(R.id.lblSetupReport) TextView lblSetupReport;
  @BindView(R.id.ddReportType) CustomDD ddReportType;
  @BindView(R.id.txtReportName) EditText txtReportName;
  @BindView(R.id.llIncludedForms) LinearLayout llIncludedForms;
  @BindView(R.id.tableReports) RecyclerView tableReports;
  @BindView(R.id.llRoles) LinearLayout llRoles;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_rb_forms, container, false);
    ButterKnife.bind(this, rootView);
    // configure must run after ButterKnife.bind, because it writes to the bound views.
    configure();
    return rootView;
  }

  private void configure() {
    if (getArguments() != null) {
      info = getArguments().getParcelable("Info");
    }
    activityIndicator = Utilities.progressDialog(getContext());
    btnBack.setVisibility(View.VISIBLE);
    navTitle.setText(getString(R.string.define_edit_report));
    General.makeBuilderButton(lblAddNew, info.segColor);
    General.makeBuilderButton(lblSaveReport, info.segColor);
    General.makeBuilderButton(lblSetupReport, info.segColor);
    screenWidth = Utilities.getScreenWidth(requireActivity());
    // Allows about 275 pixels per checkbox column. For a width of 1080, nc is 3.927 and the cast
    // truncates it to 3 columns.
    float nc = ((float) screenWidth / (float) 275);
    noCols = (int) nc;
    loadReport();
  }

  /**
   * Starts the loading chain. The progress dialog shown here is dismissed on failure, on an error
   * in the report response, or when the roles request returns.
   */
  private void loadReport() {
    String url = String.format("%s/report/23", info.wsURL);

    activityIndicator.show();
    APIHelper api = new APIHelper(requireContext(), info);
    // The role request is made only after this callback succeeds, so roles are fetched only once
    // reports have loaded.
    api.jsonObjectGetRequest(url, (rptObject, success) -> {
      if (success) {
        processRpts(rptObject);
      } else {
        activityIndicator.dismiss();
      }
    });
  }

  private void processRpts(JSONObject jsonObject) {
    String errStr = General.getErrorFromObject(jsonObject);
    if (!errStr.isEmpty()){
      activityIndicator.dismiss();
      Utilities.showAlert(getContext(), getString(R.string.error_getting_reports), errStr);
      return;
    }

    // rpt_list is saved here, but the table adapter is created only in processRoles, after the
    // roles arrive.
    rpt_list = General.getJsonArrayFormObject(jsonObject, "rpt_list");

    String url = String.format("%s/role/1", info.wsURL);

    APIHelper api = new APIHelper(requireContext(), info);
    api.jsonObjectGetRequest(url, (rObject, success) -> {
      // Dismissed before the result is checked, so a failed role request also clears the dialog.
      activityIndicator.dismiss();
      if (success) {
        processRoles(rObject);
      }
    });
  }

  private void processRoles(JSONObject jsonObject) {
    String errStr = General.getErrorFromObject(jsonObject);
    if (!errStr.isEmpty()){
      Utilities.showAlert(getContext(), getString(R.string.error_getting_roles), errStr);
      return;
    }

    // role_list must be set before doRoles and newForm run, because both walk it.
    role_list = General.getJsonArrayFormObject(jsonObject, "role_list");
    doRoles();

    JSONArray ja = new JSONArray();
    // The dropdown values line up with the rpt_type codes decoded in onBindViewHolder: 5 is
    // subject and 2 is site. The -1 entry means no type is chosen, which doForms and saveTapped
    // test for.
    ja.put(General.makeChoice("", -1, false));
    ja.put(General.makeChoice(getString(R.string.subject), 5, true));
    ja.put(General.makeChoice(getString(R.string.site), 2, true));

    ddReportType.setFieldValue(ja, -1);
    ddReportType.setEventListener((view, id, text) -> ddReportTypeChanged());

    // newForm resets the editor and calls doRoles again, which rebuilds the role grid just built
    // above.
    newForm();

    adapter = new TableAdapter();
    CommonFunctions.decorateTable(getContext(), 0, tableReports, adapter);
    // With currObject null after newForm, this hides the setup button.
    adjustFields();
  }

  private void ddReportTypeChanged() {
    // Each type change refetches the form list. processForms then rebuilds the form grid.
    bChanged = true;
    loadForms();
  }

  /**
   * Builds a grid of role checkboxes, noCols per row, and sets each checkbox from currObject's
   * saved "role_list" when a report is being edited. Exceptions are logged and leave the grid
   * partly built.
   */
  private void doRoles() {
    SvCheckBox cb;
    View thisView;
    JSONObject r_object;
    String roleDesc;
    LinearLayout rowLayout;
    JSONArray jaChecked;
    int roleID;
    JSONObject jsonObject;

    try {
      llRoles.removeAllViews();
      llRoles.setOrientation(LinearLayout.VERTICAL);

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      params.weight = 1.0f;

      int columns = 0;
      rowLayout = getLayout();
      // number of rows needed, rounded up
      int rows = role_list.length() / noCols;
      int rowCount;
      if (noCols * rows < role_list.length()) {
        rowCount = rows + 1;
      } else {
        rowCount = rows;
      }

      for (int i = 0; i < role_list.length(); i++) {
        columns++;
        r_object = role_list.getJSONObject(i);
        roleDesc = General.getStringFromObject(r_object, "role_desc");
        cb = new SvCheckBox(getContext());
        cb.setText(roleDesc);
        cb.setChecked(false);
        // true tells cbTapped to search role_list for the tapped view.
        cb.setCallBack(view -> cbTapped(view, true));
        rowLayout.addView(cb, params);
        // Every rebuild resets the flag to false. The loop at the end sets it again from the saved
        // report.
        r_object.put("checked", false);
        // The view itself is stored in the JSON object so cbTapped can find the entry by comparing
        // references.
        r_object.put("button", cb);

        // add the row when it is full, or when it is the last partial row
        if (columns % noCols == 0 || (rowCount == 1 && i + 1 == role_list.length())) {
          llRoles.addView(rowLayout, new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          rowLayout = getLayout();
          rowCount -= 1;
        }

        if(columns == noCols) {
          columns = 0;
        }
      }

      if (currObject == null) {
        return;
      }

      jaChecked = General.getJsonArrayFormObject(currObject, "role_list");
      if (jaChecked.length() == 0) {
        return;
      }

      for (int i = 0; i < role_list.length(); i++) {
        jsonObject = role_list.getJSONObject(i);
        thisView = (View) jsonObject.get("button");
        roleID = General.getIntFromObject(jsonObject, "role_id");
        // findDictKeyNumber returns the match from jaChecked, not from role_list. That is why the
        // role_list entry is fetched again before its flag is set.
        jsonObject = General.findDictKeyNumber(jaChecked, "role_id", roleID);
        if (jsonObject != null){
          jsonObject = role_list.getJSONObject(i);
          jsonObject.put("checked", true);
          ((SvCheckBox) thisView).setChecked(true);
        } else {
          ((SvCheckBox) thisView).setChecked(false);
        }
      }
    }
    catch (Exception ex) {
      Log.e("", ex.toString());
    }
  }

  /**
   * Toggles the stored "checked" flag of the entry whose view is cb and sets the checkbox to
   * match. The stored flag, not the checkbox's own state, decides the new value. bRoleList picks
   * role_list or form_list.
   */
  private void cbTapped(SvCheckBox cb, boolean bRoleList) {
    JSONObject jsonObject;
    View thisView;
    boolean bChecked;

    try{
      JSONArray ja = bRoleList ? role_list : form_list;
      for (int i = 0; i < ja.length(); i++) {
        jsonObject = ja.getJSONObject(i);
        thisView = (View) jsonObject.get("button");
        if (thisView == cb) {
          bChecked = !General.getBooleanFromObject(jsonObject, "checked");
          cb.setChecked(bChecked);
          jsonObject.put("checked", bChecked);
        }
      }
    } catch (Exception ex) {
      Log.e("TAG", ex.toString());
    }
  }
  
  @OnClick(R.id.lblAddNew) void newTapped() {
    newForm();
  }

  /**
   * Resets the editor for a new report. Clearing form_list and setting the dropdown to -1 makes
   * doForms show the prompt text instead of a grid. Clearing currObject stops doRoles from
   * restoring any selections.
   */
  private void newForm() {
    form_list = new JSONArray();
    rptID = -1;
    currObject = null;
    txtReportName.setText("");
    cbUseLabel.setChecked(false);
    cbUseDraft.setChecked(false);
    cbUseDeleted.setChecked(false);
    // Hidden because the editor is already in new-report mode. rowTapped shows it again.
    bNew = true;
    lblAddNew.setVisibility(View.GONE);
    lblDefineNew.setText(getString(R.string.define_new_report));
    lblSaveReport.setText(getString(R.string.add_new_report));

    ddReportType.setSelection(-1);
    doForms();
    doRoles();

    adjustFields();
  }

  /**
   * Each checkbox is added with width 0 and weight 1 against a weight sum of noCols, so each takes
   * 1/noCols of the row. A partial last row leaves its unused share empty.
   */
  private LinearLayout getLayout() {
    LinearLayout ll = new LinearLayout(getContext());
    ll.setOrientation(LinearLayout.HORIZONTAL);
    ll.setWeightSum(noCols);
    return ll;
  }

  /**
   * Same grid logic as doRoles, but over form_list, using form_name and form_id and the saved
   * "form_list" of currObject.
   */
  private void doForms() {
    SvCheckBox cb;
    View thisView;
    JSONObject f_object;
    String formName;
    LinearLayout rowLayout;
    JSONArray jaChecked;
    int formID;
    JSONObject jsonObject;

    try {
      llIncludedForms.removeAllViews();

      // With no report type chosen, only the prompt text is shown. form_list is not walked, so its
      // entries keep whatever "checked" flags they had.
      if (ddReportType.getCurrentValue() == -1) {
        TextView noForms = new TextView(getContext());
        noForms.setTextSize(13f);
        noForms.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        noForms.setText(String.format("%s", "Please Select a Report Type From the List Above This Field"));
        llIncludedForms.addView(noForms, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return;
      }

      llIncludedForms.setOrientation(LinearLayout.VERTICAL);

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      params.weight = 1.0f;

      int columns = 0;
      rowLayout = getLayout();
      // number of rows needed, rounded up
      int rows = form_list.length() / noCols;
      int rowCount;
      if (noCols * rows < form_list.length()) {
        rowCount = rows + 1;
      } else {
        rowCount = rows;
      }

      for (int i = 0; i < form_list.length(); i++) {
        columns++;
        f_object = form_list.getJSONObject(i);
        formName = General.getStringFromObject(f_object, "form_name");
        cb = new SvCheckBox(getContext());
        cb.setText(formName);
        cb.setChecked(false);
        cb.setCallBack(view -> cbTapped(view, false));
        rowLayout.addView(cb, params);
        f_object.put("checked", false);
        f_object.put("button", cb);

        // add the row when it is full, or when it is the last partial row
        if (columns % noCols == 0 || (rowCount == 1 && i + 1 == form_list.length())) {
          llIncludedForms.addView(rowLayout, new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          rowLayout = getLayout();
          rowCount -= 1;
        }

        if(columns == noCols) {
          columns = 0;
        }
      }

      if (currObject == null) {
        return;
      }

      jaChecked = General.getJsonArrayFormObject(currObject, "form_list");
      if (jaChecked.length() == 0) {
        return;
      }

      for (int i = 0; i < form_list.length(); i++) {
        jsonObject = form_list.getJSONObject(i);
        thisView = (View) jsonObject.get("button");
        formID = General.getIntFromObject(jsonObject, "form_id");
        jsonObject = General.findDictKeyNumber(jaChecked, "form_id", formID);
        if (jsonObject != null){
          jsonObject = form_list.getJSONObject(i);
          jsonObject.put("checked", true);
          ((SvCheckBox) thisView).setChecked(true);
        } else {
          ((SvCheckBox) thisView).setChecked(false);
        }
      }
    }
    catch (Exception ex) {
      Log.e("", ex.toString());
    }
  }

  private void loadForms() {
    String url = String.format("%s/form/1", info.wsURL);

    activityIndicator.show();
    APIHelper api = new APIHelper(requireContext(), info);
    // Dismissed before checking success, so the dialog closes even when the request fails.
    api.jsonObjectGetRequest(url, (fObject, success) -> {
      activityIndicator.dismiss();
      if (success) {
        processForms(fObject);
      }
    });

  }

  private void processForms(JSONObject jsonObject) {
    String errStr = General.getErrorFromObject(jsonObject);
    if (!errStr.isEmpty()) {
      activityIndicator.dismiss();
      Utilities.showAlert(getContext(), getString(R.string.error_getting_forms), errStr);
      return;
    }
    // Replaces the list, so the rebuild below gives fresh checkboxes. It also restores the saved
    // form selections when currObject is set.
    form_list = General.getJsonArrayFormObject(jsonObject, "form_list");
    doForms();
    adjustFields();
  }

  private void adjustFields() {
    // The setup screen can be opened only while an existing report is loaded.
    if (currObject != null) {
      lblSetupReport.setVisibility(View.VISIBLE);
    } else {
      lblSetupReport.setVisibility(View.GONE);
    }
  }

  @OnClick(R.id.btnBack)
  public void back() {
    getParentFragmentManager().popBackStack();
  }

  private void addToErrorList(View thisView, String errorStr) {
    // Each message starts with a newline, so errList begins with one. saveTapped trims it before
    // testing for emptiness.
    errList = errList.concat("\n").concat(errorStr);
    // Marks the field with the error background. clearError swaps it back when the field passes on
    // a later save.
    thisView.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
  }

  private void clearError(View thisView) {
    thisView.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
  }

  @OnClick(R.id.lblSaveReport) void saveTapped() {
    JSONObject jsonObject = null;

    try {
      // Disabled for the length of the attempt. Every exit path re-enables it: the validation
      // failure, the request callback and the outer catch.
      lblSaveReport.setEnabled(false);
      errList = "";

      // The dropdown shows its own error state, so this check appends its message directly instead
      // of going through addToErrorList.
      if (ddReportType.getCurrentValue() == -1) {
        ddReportType.setError(true);
        errList = errList.concat("\n").concat(getString(R.string.report_type_req));
      } else {
        ddReportType.setError(false);
      }

      if (txtReportName.getText().toString().trim().isEmpty()) {
        addToErrorList(txtReportName, getString(R.string.report_name_req));
      } else {
        clearError(txtReportName);
      }

      JSONArray jaFormList = new JSONArray();
      // Only the ids of ticked forms are sent. For three forms with only the second ticked,
      // jaFormList becomes a one-element array holding that form's id.
      for (int i = 0; i< form_list.length(); i++) {
        jsonObject = form_list.getJSONObject(i);
        if (General.getBooleanFromObject(jsonObject, "checked")) {
          jaFormList.put(General.getIntFromObject(jsonObject, "form_id"));
        }
      }

      if (jaFormList.length() <= 0) {
        addToErrorList(llIncludedForms, getString(R.string.select_one_form));
      } else {
        clearError(llIncludedForms);
      }

      JSONArray jaRoles = new JSONArray();
      for (int i = 0; i< role_list.length(); i++) {
        jsonObject = role_list.getJSONObject(i);
        if (General.getBooleanFromObject(jsonObject, "checked")) {
          jaRoles.put(General.getIntFromObject(jsonObject, "role_id"));
        }
      }

      if (jaRoles.length() <= 0) {
        addToErrorList(llRoles, getString(R.string.select_one_role));
      } else {
        clearError(llRoles);
      }

      // Every check runs before this test, so all failing fields are marked and listed in one
      // alert, not just the first.
      if (!errList.trim().isEmpty()) {
        errList = String.format("%s:%n%s", getString(R.string.fix_errors_prior_saving_workflow_level), errList);
        Utilities.showAlert(getContext(), getString(R.string.save_unsuccessful), errList);
        lblSaveReport.setEnabled(true);
        return;
      }

      activityIndicator.show();
      JSONObject parameters = new JSONObject();
      // -1 asks for a new report. Otherwise the id of the report being edited is sent.
      parameters.put("rpt_id", currObject!= null ? General.getIntFromObject(currObject, "rpt_id") : -1);
      parameters.put("rpt_name", txtReportName.getText().toString());
      parameters.put("rpt_draft", General.numberWithBool(cbUseDraft.isChecked()));
      parameters.put("rpt_uselabel", General.numberWithBool(cbUseLabel.isChecked()));
      parameters.put("rpt_delete", General.numberWithBool(cbUseDeleted.isChecked()));
      parameters.put("rpt_type", ddReportType.getCurrentValue());
      parameters.put("forms", jaFormList);
      parameters.put("roles", jaRoles);

      // Posts the whole report and expects the updated report list in the response, which
      // processSave applies.
      String url = info.wsURL.concat("/report/25");
      APIHelper api = new APIHelper(getContext(), info);
      api.jsonObjectPostRequest(url, parameters, (wsResponse, success) -> {
        activityIndicator.dismiss();
        lblSaveReport.setEnabled(true);
        if (success) {
          try {
            processSave(wsResponse);
          } catch (Exception ex) {
            Log.e("", ex.toString());
          }
        }
      });
    }
    catch(Exception ex) {
      Log.e("", ex.toString());
      lblSaveReport.setEnabled(true);
    }
  }

  /**
   * Applies the save response: it replaces rpt_list and refreshes the table. When editing, it
   * points currObject at the new entry whose rpt_id matches the response's "rpt_id". If no entry
   * matches, currObject keeps the old object. For a new report currObject stays null.
   */
  private void processSave(JSONObject jsonObject) throws Exception {
    String errStr = General.getErrorFromObject(jsonObject);
    if (!errStr.isEmpty()) {
      activityIndicator.dismiss();
      Utilities.showAlert(getContext(), getString(R.string.save_report_failed), errStr);
      return;
    }

    rpt_list = General.getJsonArrayFormObject(jsonObject, "rpt_list");
    // Replacing rpt_list needs this call so the table shows the new rows.
    adapter.notifyDataSetChanged();

    if (currObject != null) {
      int rptID =  General.getIntFromObject(jsonObject, "rpt_id");
      for (int i = 0; i < rpt_list.length(); i++) {
        jsonObject = rpt_list.getJSONObject(i);
        int rpt_id = General.getIntFromObject(jsonObject, "rpt_id");
        if (rpt_id == rptID) {
          currObject = jsonObject;
          break;
        }
      }
    }

    setChanged(false);
  }

  private void setChanged(boolean val) { bChanged = val; }

  @OnClick(R.id.lblSetupReport)
  void setUpTapped() {
    Bundle bundle = new Bundle();
    bundle.putParcelable("Info", info);
    RBSetupFragment fragment = new RBSetupFragment();
    fragment.setArguments(bundle);
    HomeActivity activity = (HomeActivity) requireActivity();
    activity.goToFragment(fragment);
  }

  /**
   * Lists the saved reports from rpt_list. It reuses the subject card layout, with the report name
   * as the title and its type as the detail line.
   */
  private class TableAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

    @Override
    public SubjectsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects,
          parent, false);
      return new SubjectsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubjectsViewHolder holder, int position) {
      JSONObject rpt_object;
      String rpt_name;
      int rpt_type;
      String rptTypeName;

      try {
        rpt_object = rpt_list.getJSONObject(position);
        rpt_name = General.getStringFromObject(rpt_object, "rpt_name");
        rpt_type = General.getIntFromObject(rpt_object, "rpt_type");

        // Default label, kept for any rpt_type outside 1 to 5.
        rptTypeName = getString(R.string.subject);
        switch (rpt_type) {
          case 1:
            rptTypeName = getString(R.string.user);
            break;

          case 2:
            rptTypeName = getString(R.string.site);
            break;

          case 3:
            rptTypeName = getString(R.string.study);
            break;

          case 4:
            rptTypeName = getString(R.string.host);
            break;

          case 5:
            rptTypeName = getString(R.string.subject);
            break;
        }
        holder.lblTitle.setText(rpt_name);
        holder.lblDetail.setText(rptTypeName);
        holder.btnStatus.setVisibility(View.GONE);
        holder.lblDetail.setVisibility(View.VISIBLE);
        // Rows alternate background colours by even and odd position.
        holder.row.setBackgroundColor(ContextCompat.getColor(requireContext(),
            (position % 2 == 0 ? R.color.bg_color : R.color.card_color)));
        // The position is stored as the view id so the click handler knows which rpt_list entry
        // was tapped.
        holder.row.setId(position);
        holder.row.setOnClickListener(view -> rowTapped(view.getId()));
      } catch (Exception ex) {
        Log.e("RoleRightsAudit", ex.toString());
      }
    }

    /**
     * Loads the tapped report into the editor. currObject is set first so doForms and doRoles
     * restore its saved selections.
     */
    private void rowTapped(int rowID) {
      JSONObject jsonObject;
      int rptType;
      String rptName;

      try {
        jsonObject = rpt_list.getJSONObject(rowID);
        currObject = jsonObject;
        rptName = General.getStringFromObject(jsonObject, "rpt_name");
        rptType = General.getIntFromObject(jsonObject, "rpt_type");
        // When the type differs, the form list for it is fetched in the background. The doForms
        // call below works on the form_list held now, and processForms rebuilds the grid again
        // once the fetch returns.
        if (rptType != ddReportType.getCurrentValue()) {
          loadForms();
          ddReportType.setSelection(rptType);
        }
        txtReportName.setText(rptName);
        cbUseDraft.setChecked(General.getBooleanFromObject(jsonObject, "rpt_draft"));
        cbUseLabel.setChecked(General.getBooleanFromObject(jsonObject, "rpt_uselabel"));
        cbUseDeleted.setChecked(General.getBooleanFromObject(jsonObject, "rpt_delete"));
        // Switches the editor into edit mode: the new-report button appears and the labels change
        // to edit wording.
        bNew = false;
        lblAddNew.setVisibility(View.VISIBLE);
        lblDefineNew.setText(getString(R.string.edit_existing_report));
        lblSaveReport.setText(getString(R.string.save_existing_report));
        doForms();
        doRoles();
        adjustFields();
      } catch (Exception ex) {
        Log.e("", ex.toString());
      }
    }

    @Override
    public int getItemCount() {
      // Returns zero until the reports have loaded.
      return rpt_list != null ? rpt_list.length() : 0;
    }
  }

}
