package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.ConditionalAction;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Form;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.models.Page;
import com.quadetec.datatrakdirect.tools.NormTableView;
import com.quadetec.datatrakdirect.tools.RenderToolBar;
import com.quadetec.datatrakdirect.tools.TextFieldView;
import com.quadetec.datatrakdirect.tools.UploadView;
import com.quadetec.datatrakdirect.tools.VideoCView;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormRenderFragment extends Fragment implements OnSuccess, IOnBackPressed {

    // Defaults
    public int formType = 0;

    private JSONObject currReviewLevel;
    private JSONObject subInfo;
    ReasonsFragment reasonsFragment;
    private int veeID;
    private int form_int_id;
    public Info info;
    private boolean is_changed = false;
    public ArrayList<Field> masterFields;

    // Class Variables
    public int userID, transID, stID, site_id, hostID, form_id;
    public int level;
    private int mm_load_counter;
    public int formStatus;
    public String seq;
    private String inv_value;
    private int inv_fld_id;

    boolean bReasonReq;
    public boolean isReviewer;
    public boolean bReadOnly;
    public boolean bFormChanged;
    boolean bLeaveAfterSave;
    public boolean bAdjudicateWindow = false;
    public boolean bHandoffMode;
    public Dialog activityIndicator;

    // Class Containers
    private JSONObject constants;
    private JSONArray dest_value_list;
    /**
     * Entries hold fld_id, row_pk, reviewed (as a number), wf_id and trans_id.
     */
    private JSONArray flsv;
    private JSONArray externals;
    private JSONArray rbmFLSV;
    public Form f;
    public Page p;
    public ArrayList<Field> fields;

    // Functions that need to have a callBack indicator
    private CallBack callBack;

    // Toolbar
    @BindView(R.id.render_toolbar) public RenderToolBar toolBar;

    @BindView(R.id.lblDone) TextView lblDone;
    @OnClick({R.id.btnBack, R.id.cancel_left_button})
    void backPressed() {
        backTapped();
    }
    @BindView(R.id.btnBack) public ImageButton btnBack;

    private JSONArray form_table_list;
    public JSONArray complete_interval_list;
    private JSONArray diary_list;
    JSONArray form_errors;

    private void loadAVField(Field f) {
        // getPkID must run before the URL is built, because for form type 3 it changes level,
        // which the URL carries.
        int pkID = getPkID();
        String url = (String.format("%s/image/%s/%s/%s/%s/%s/%s", info.wsURL, level, form_id, f.fldID, pkID, -1, seq));
        new APIHelper(requireContext(), info).downLoadFile(url, (result, canContinue) -> {
            // The counter goes down on every reply, even a failed one, so each request counts as
            // finished whatever its outcome.
            mm_load_counter--;
            if (canContinue) {
                // A null or empty download writes no file and starts no playback.
                if (result != null && result.length > 0) {
                    // The clip is stored as "<fldID>.mp4", for example "42.mp4", and is written
                    // before playback starts.
                    String fName = String.format("%s.mp4", f.fldID);
                    Common.createFile(getContext(), fName, result);
                    ((VideoCView) f.fldView).playVideoClip(true);
                }
            }
        });
    }

    private void loadUploadField(Field f, int upload_type) {
        // getPkID must run before the URL is built, because for form type 3 it changes level,
        // which the URL carries.
        int pkID = getPkID();
        String url =
                String.format("%s/form/3/%s/%s/%s/%s/%s/%s/%s", info.wsURL, formType, form_id, pkID, seq, f.fldID, level, upload_type);
        new APIHelper(getContext(), info).jsonObjectGetRequest(url, (result, canContinue) -> {
            // The counter goes down on every reply, even a failed one, so each request counts as
            // finished whatever its outcome.
            mm_load_counter--;
            if (canContinue) {
                try {
                    String st = General.getErrorFromObject(result);
                    if (!st.isEmpty()) {
                        Utilities.showAlert(getContext(), getString(R.string.error_getting_upload_field), st);
                    } else {
                        // We received a file for the Field
                        JSONArray dArr = General.getJsonArrayFormObject(result, "dirfiles");
                        // Each name in "dirfiles" is wrapped as {"fileName": name} before it is
                        // handed to the upload view, which is then switched to mode 2.
                        ArrayList<JSONObject> images = new ArrayList<>();
                        for (int i = 0; i < dArr.length(); i++) {
                            JSONObject json = new JSONObject();
                            json.put("fileName", dArr.get(i));
                            images.add(json);
                        }
                        ((UploadView) f.fldView).efileList = images;
                        ((UploadView) f.fldView).mode = 2;
                        ((UploadView) f.fldView).doMode();
                    }
                } catch (Exception e) {
                    activityIndicator.dismiss();
                    Log.e("FormRenderFrag", e.toString());
                }
            }
        });
    }

    private void backTapped() {
        // If the form is not read only and some changes are still not saved then notify the user
        if (bReadOnly || !is_changed) {
            if (bHandoffMode && info.bConsentForm) {
                displaySignIn();
            } else {
                goBack();
            }
        } else {
            Utilities.customAlert(requireContext(), getString(R.string.changes_not_saved), getString(R.string.leave_form_before_saving),
                    getString(R.string.yes), getString(R.string.no), this::goBack, null);
        }
    }

    @Override
    public boolean onBackPressed() {
        backTapped();
        // Returning true means this fragment has handled the back press, even when it shows a
        // prompt.
        return true;
    }

    public void goBack() {
        if(info.bConsentForm && info.bHandoff){
            // Consent and hand-off on the same device: sign in again first
            displaySignIn();
        } else {
            General.deleteFolder("TK-AV");
            // popBackStack runs before the consent callback, so the callback runs with this form
            // already leaving the stack.
            if (info.bConsentForm && callBack != null) {
                getParentFragmentManager().popBackStack();
                callBack.onSuccess();
            } else {
                getParentFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Returns whether the field (or field row) is marked as reviewed, false if it is not found
     *
     * @param fld_id the field's identifier
     * @param row_pk the row's primary key, -1 for any row
     */
    public boolean isFieldLocked(int fld_id, int row_pk) {
        try {
            for (int c = 0; c < flsv.length(); c++) {
                JSONObject json = flsv.getJSONObject(c);
                int int_fld_id = General.getIntFromObject(json, "fld_id");
                int int_row_pk = General.getIntFromObject(json, "row_pk");
                // A row key of -1 matches the first entry for the field, whatever its row. A read
                // error returns false.
                if (int_fld_id == fld_id && (row_pk == -1 || int_row_pk == row_pk)) {
                    return General.boolWithNumber(General.getIntFromObject(json, "reviewed"));
                }
            }
        } catch (Exception e) {
            Log.e("FormRenderFrag", e.toString());
        }
        return false;
    }

    private void getReasons() {
        Bundle b = new Bundle();
        b.putParcelable("Info", info);
        b.putInt("transID", transID);
        // Only one reasons dialog is created per fragment. Later calls do nothing while the field
        // is set.
        if (reasonsFragment == null) {
            reasonsFragment = new ReasonsFragment();
            reasonsFragment.setTargetFragment(this, 1);
            reasonsFragment.setCancelable(false);
            reasonsFragment.setArguments(b);
            reasonsFragment.show(getParentFragmentManager(), "dialog");
        }
    }

    public void displayFormErrors() {
        ErrorInfoFragment errorInfoFrag = new ErrorInfoFragment();
        errorInfoFrag.setCancelable(false);
        errorInfoFrag.setTargetFragment(this, 101);
        errorInfoFrag.show(getParentFragmentManager(), "dialog");
    }

    /**
     * Opens the review window
     */
    public void displayReviewWindow() {
        Bundle b = new Bundle();
        b.putParcelable("Info", info);
        b.putString("currReviewLevel", currReviewLevel.toString());
        b.putInt("formId", form_id);
        b.putInt("transId", transID);
        ReviewWindowFragment reviewWindowFrag = new ReviewWindowFragment();
        reviewWindowFrag.setTargetFragment(this, 1);
        reviewWindowFrag.setCallBack(this::goBack);
        reviewWindowFrag.setArguments(b);
        reviewWindowFrag.show(getParentFragmentManager(), "dialog2");
    }

    /**
     * Opens the "key information" window
     */
    public void displayKeyWindow() {
        Common.showKeyView(getParentFragmentManager(), info);
    }

    public void displayDiaryWindow() {
        // An empty diary list shows nothing.
        if (diary_list.length() > 0) {
            RecordDiaryFragment rdFrag = new RecordDiaryFragment();
            rdFrag.setCancelable(false);
            Bundle args = new Bundle();
            args.putInt("textColor", info.textColor);
            args.putInt("titleColor", info.titleColor);
            args.putString("diary_list", diary_list.toString());
            rdFrag.setArguments(args);
            rdFrag.show(getParentFragmentManager(), "dialog");
        }
    }

    // SignIn
    public void displaySignIn() {
        Bundle args = new Bundle();
        args.putParcelable("Info", info);
        SignInDialogFragment signInFrag = new SignInDialogFragment();
        signInFrag.setCancelable(false);
        signInFrag.setTargetFragment(this, 1);
        signInFrag.setArguments(args);
        signInFrag.show(getParentFragmentManager(), "dialog2");
    }

    @Override
    public void onSuccess(boolean success, String fragmentName) {
        // A failed result is ignored.
        if (success) {
            try {
                // Depending on which modal was opened/triggered also perform different type of behaviors
                // Use fragment name as the key
                switch (fragmentName) {
                    case "Review":
                        goBack();
                        break;
                    // Any name other than "Review" is taken to be the sign-in dialog, which ends
                    // hand-off mode and restores the controls.
                    default:
                        // Any other caller is the sign in modal used in hand-off mode.
                        bHandoffMode = false;
                        info.bHandoff = false;
                        info.bConsent = false;
                        checkReviewStuff();
                        toolBar.arrangeToolBar();
                        lblDone.setEnabled(true);
                        lblDone.setAlpha(1);
                        // Re-enable the buttons after successfully sign in while on handoff mode.
                        btnBack.setEnabled(true);
                        btnBack.setAlpha(0.99f);
                        // Re-enable the bottom bar navigation
                        ((HomeActivity)requireActivity()).disableBottomBar(false);
                        getParentFragmentManager().popBackStack();
                        break;
                }
            } catch (Exception e) {
                Log.e("FormRenderFrag", e.toString());
            }
        }
    }

    public void displayQueryWindow(int fldId) {
        JSONObject json = null;
        // The first error for the field is used, and malformed entries are skipped. If none
        // matches, no dialog opens.
        for (int c = 0; c < form_errors.length(); c++) {
            try {
                JSONObject error = form_errors.getJSONObject(c);
                if (General.getIntFromObject(error, "fld_id") == fldId) {
                    json = error;
                    break;
                }
            } catch (JSONException e) {
                Log.e("FormRenderFrag", e.toString());
            }
        }
        if (json == null)
            return;
        Bundle args = new Bundle();
        args.putInt("textColor", info.textColor);
        args.putInt("titleColor", info.titleColor);
        args.putString("Type", "FInfo");
        args.putString("errorObject", json.toString());
        FieldErrorInfoFragment cmd = new FieldErrorInfoFragment();
        cmd.setCancelable(false);
        cmd.setArguments(args);
        cmd.show(getParentFragmentManager(), null);
    }

    public void displaySubjectInfo() {
        try {
            String sTitle = "";
            // The enrollment form title wins. Otherwise, no interval and no vee id means a log
            // form. An interval alone shows its name, or an empty title if it is not found. Any
            // vee id shows the "variable/unscheduled" pair joined by a slash.
            if (General.getIntFromObject(subInfo, "enrl_form") == form_id) {
                sTitle = getString(R.string.enrollment_form);
            } else {
                if (form_int_id <= 0 && veeID <= 0) {
                    sTitle = getString(R.string.log_form);
                } else if (veeID <= 0) {
                    for (int c = 0; c < complete_interval_list.length(); c++) {
                        JSONObject json = complete_interval_list.getJSONObject(c);
                        int intID = General.getIntFromObject(json, "int_id");
                        if (intID == form_int_id) {
                            sTitle = General.getStringFromObject(json, "int_name");
                            break;
                        }
                    }
                } else {
                    sTitle = String.format("%s/%s", getString(R.string.variable), getString(R.string.unscheduled));
                }
            }
            Bundle args = new Bundle();
            args.putInt("textColor", info.textColor);
            args.putInt("titleColor", info.titleColor);
            args.putString("Type", "SInfo");
            args.putString("visit", sTitle);
            args.putParcelable("Info", info);
            args.putString("subInfo", subInfo.toString());
            FieldErrorInfoFragment fieldErrorFrag = new FieldErrorInfoFragment();
            fieldErrorFrag.setCancelable(false);
            fieldErrorFrag.setArguments(args);
            fieldErrorFrag.show(getParentFragmentManager(), null);
        } catch (Exception e) {
            Log.e("FormRenderFrag", e.toString());
        }
    }

    public boolean toggleLocked(int fldId, int rowPk) {
        boolean bResult = false;
        boolean bFound = false;
        try {
            for (int c = 0; c < flsv.length(); c++) {
                JSONObject json = flsv.getJSONObject(c);
                int int_fld_id = General.getIntFromObject(json, "fld_id");
                int int_row_pk = General.getIntFromObject(json, "row_pk");
                // A row key of -1 matches the first entry for the field, whatever its row.
                if (int_fld_id == fldId && (rowPk == -1 || int_row_pk == rowPk)) {
                    bResult = !General.boolWithNumber(General.getIntFromObject(json, "reviewed"));
                    bFound = true;
                    json.put("reviewed", General.numberWithBool(bResult));
                    break;
                }
            }
            // Not in the list yet: add it as reviewed
            if (!bFound) {
                JSONObject json = new JSONObject();
                json.put("fld_id", fldId);
                json.put("reviewed", General.numberWithBool(true));
                json.put("row_pk", rowPk);
                json.put("wf_id", General.getIntFromObject(currReviewLevel, "wf_id"));
                json.put("trans_id", transID);
                flsv.put(json);
                bResult = true;
            }
        } catch (Exception e) {
            Log.e("FormRenderFrag", e.toString());
        }
        return bResult;
    }

    public void postFieldLock(Field f, boolean lockIt, int rowPk, String tableName, int tableRow) {
        // Save the field in the mobile service
        JSONObject putData = new JSONObject();
        try {
            putData.put("trans_id", transID);
            putData.put("wf_id", General.getIntFromObject(currReviewLevel, "wf_id"));
            putData.put("fld_id", f.fldID);
            putData.put("fld_name", f.fldName);
            putData.put("row_pk", rowPk);
            // A null table name is sent as an empty string.
            putData.put("table_name", (tableName == null) ? "" : tableName);
            putData.put("table_row", tableRow);
            putData.put("reviewed", General.numberWithBool(lockIt));
            String wsURL = info.wsURL.concat("/reviewlevel/3");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(wsURL, putData, (result, canContinue) -> {
                if (canContinue) {
                    postLock(result);
                }
            });
        } catch (Exception e) {
            Log.e("FormRenderFrag", e.toString());
        }
    }

    private void postLock(JSONObject result) {
        String st = General.getErrorFromObject(result);
        if (!st.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.field_lock_failed), st);
        } else {
            // Review is offered only when every field is verified, the user is a reviewer, no
            // query is open and there are changes.
            boolean bReviewable = (allFieldsVerified() && isReviewer && !openQuery() && is_changed);
            setReviewOnToolbar(bReviewable);
            // reset the menubar
            toolBar.arrangeToolBar();
        }
    }

    public void processDeleteTableRow(JSONObject result, JSONObject data) throws Exception {
        // data must hold the table view object itself under "ntvc", not its JSON form.
        NormTableView ntvc = (NormTableView) data.get("ntvc");
        String st = General.getErrorFromObject(result);
        if (!st.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_deleting_table_row), st);
        } else {
            // Re-set the Values of the trn_table and the table Query Data
            form_table_list = result.getJSONArray("form_table_list");
            // Also reset the form_errors and the array data
            form_errors = result.getJSONArray("form_errors");
            formStatus = General.getIntFromObject(result, "form_status");
            // Reload the table when it has no data left
            if (ntvc.tableDataArray.isEmpty()) {
                ntvc.tableData = null;
                ntvc.getTableData();
                ntvc.rebuildTable();
            }
            // Queries are attached to fields before the form query check and the page redraw, so
            // both see the new errors.
            assignQueriesToFields();
            checkFormQuery();
            displayPage(true, false);
            toolBar.arrangeToolBar();
            redisplayForm();
            // This re-applies the current changed flag to the refreshed screen rather than
            // clearing it.
            setFormChanged(bFormChanged);
            activityIndicator.dismiss();
        }
    }

    /**
     * Updates the masterFields and screen after the form save to server.
     */
    private void finishSave() throws Exception {
        // The stored value is written into its field before displayForm, so the redrawn form shows
        // it.
        if (inv_value != null)
            fillInvField();
        displayForm();
        setFormChanged(false);
        // Saving stays enabled after a save when no reason is needed and the form is editable, or
        // always in hand-off or patient mode.
        if ((!bReasonReq && !bReadOnly) || info.bHandoff || info.bPatient) {
            toolBar.btnSave.setEnabled(true);
        }
        // An adjudication save shows a message and stays on the form. The toolbar, leave and
        // consent or patient steps below are skipped.
        if (bAdjudicateWindow) {
            activityIndicator.dismiss();
            Utilities.showAlert(requireContext(), getString(R.string.adjudication_form_successfully_saved), getString(R.string.adjudication_form_saved));
        } else {
            // Refresh the toolbar
            toolBar.arrangeToolBar();
            // Consent or patient handling still runs after goBack when the form leaves after
            // saving.
            if (bLeaveAfterSave)
                goBack();
            // Handle how to handle the form when saved for Consent forms(saved for the user)
            if (info.bConsentForm)
                handleConsentDocs();
                // Handle how to handle the form when saved for Patient forms(saved for the patient)
            else
                checkPatientSave();
        }
    }

    private void fillInvField() {
        try {
            for (Field f : masterFields) {
                // Only the first text field with inv_fld_id is filled, and its value is copied
                // into dest_value_list.
                if (f.fldID == inv_fld_id && f.fldView instanceof TextFieldView) {
                    ((TextFieldView) f.fldView).setText(inv_value);
                    getDataFromField(f, dest_value_list);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("FormRenderFrag", e.toString());
        }
    }

    private boolean isViewOverlapping(View v1, View v2) {
        Rect rc1 = new Rect(v1.getLeft(), v1.getTop(), v1.getRight(), v1.getBottom());
        // rc2's top is moved down by 5dp, so views that only touch within 5dp do not count as
        // overlapping.
        Rect rc2 = new Rect(v2.getLeft(), v2.getTop() + Utilities.dpToPx(5), v2.getRight(), v2.getBottom());
        // intersect() shrinks rc1 to the intersection
        if (rc1.contains(rc2) || rc1.intersect(rc2)) {
            Log.e("INtersec", rc1 + " * " + rc2);
            Log.e("INtersecss", rc1.bottom + " * " + rc2.top);
            if (v1.getRight() > v2.getLeft()) {
                if (rc1.bottom <= rc2.top) {
                    return true;
                } else {
                    if (v1.getBottom() > v2.getTop()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Re-spaces the visible fields of the current page vertically, closing gaps left by hidden fields.
     */
    private void reSpaceForm() {
        // An empty page is left untouched. This check uses the previous page's list, and fields is
        // replaced from the current page below.
        if (fields.isEmpty())
            return;
        if (bAdjudicateWindow) {
            p = f.pages.get(0);
        } else {
            p = toolBar.currPage;
        }
        fields = p.pFields;
        Field pf = null;
        float offsetValue = 0;
        float maxY = 0;
        float lastHeight = ((RelativeLayout.LayoutParams) fields.get(0).fldView.getLayoutParams()).topMargin;
        boolean bLastTable = false;
        for (Field f : fields) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) f.fldView.getLayoutParams();
            // Resize these field types to their measured dimension
            if (f.fType == FType.LABEL || f.fType == FType.SELECT || f.fType == FType.CHECK ||
                    f.fType == FType.RADIO || f.fType == FType.PARTDATE) {
                rlp.width = f.fldView.getMeasuredWidth();
                rlp.height = f.fldView.getMeasuredHeight();
            }
            f.fldFrame = rlp;
            /** we use topMargin in place of y... width, left**/
            f.fldFrame.topMargin = Utilities.dpToPx(f.fldOriginalY);
            // as we move up fields we need to record the offset lost
            if (!General.boolWithNumber(f.fldHidden) && !General.boolWithNumber(f.fldDynaHidden)) {
                f.fldFrame.topMargin -= offsetValue;
                if (f.fldFrame.topMargin > lastHeight) {
                    if (lastHeight < maxY)
                        lastHeight = maxY;
                    // The gap is measured from the lowest bottom seen so far (maxY), not just the
                    // previous field, so a short field beside a tall one does not pull the next
                    // field up into the tall one.
                    float gap = (f.fldFrame.topMargin - lastHeight);
                    // Gaps over 15dp shrink to 10dp and the removed space is added to offsetValue,
                    // so every later field moves up by the same amount. For example, a 40dp gap
                    // moves this field up 30dp.
                    if (gap > Utilities.dpToPx(15)) {
                        float tempSpace = (gap - Utilities.dpToPx(10));
                        offsetValue += tempSpace;
                        f.fldFrame.topMargin -= tempSpace;
                    } else {
                        // A small gap is padded out to 10dp. For example, a 4dp gap pushes the
                        // field down 6dp, and offsetValue drops by 6dp so later fields move down
                        // as well.
                        int space = Utilities.dpToPx(10) - (int) gap;
                        offsetValue -= space;
                        if (space < 0)
                            space = Math.abs(space);
                        f.fldFrame.topMargin += space;
                    }
                } else if (f.fldFrame.topMargin < lastHeight) {
                    // A field overlapping a table is always pushed below it plus 10dp. Other
                    // overlaps are pushed only when they are under 20dp; larger overlaps are left
                    // as they are.
                    if (bLastTable) {
                        float tempSpace = (lastHeight - f.fldFrame.topMargin) + Utilities.dpToPx(10);
                        offsetValue -= tempSpace;
                        f.fldFrame.topMargin += tempSpace;
                    } else if ((lastHeight - f.fldFrame.topMargin) < Utilities.dpToPx(20)) {
                        float tempSpace = (lastHeight - f.fldFrame.topMargin) + Utilities.dpToPx(10);
                        offsetValue -= tempSpace;
                        f.fldFrame.topMargin += tempSpace;
                    }
                } else {
                    Log.e("Testtt **", "  " + f.fldX + "  " + f.fldY);
                }
                lastHeight = (f.fldFrame.topMargin + f.fldFrame.height);
                if ((float) (Math.floor(lastHeight)) >= (float) (Math.floor(maxY)))
                    maxY = lastHeight;
            }
            rlp.topMargin = (int) f.fldFrame.topMargin;
            f.fldFrame = rlp;
            f.fldY = rlp.topMargin;
            Log.e("Align **", " Type * " + f.fType + " Top *" + f.fldFrame.topMargin + " Height * " + f.fldFrame.height);
            f.fldView.setLayoutParams(f.fldFrame);
            f.fldView.requestLayout();
            // The next field uses this flag to decide whether it must be pushed fully below a
            // table.
            bLastTable = f.fType.equals(FType.TABLE);
            if (bLastTable) {
                f.fldY = ((RelativeLayout.LayoutParams) f.fldView.getLayoutParams()).topMargin;
            }
            if (pf != null) {
                // The loop variable f hides the Form field f, so the form is reached through
                // this.f. The overlap check applies only when formOrigin is 1.
                if (this.f.formOrigin == 1 && isViewOverlapping(pf.fldView, f.fldView)) {
                    if (f.fldView instanceof NormTableView) {
                        Log.e("Respace", "Currently have issue");
                    } else {
                        f.fldView.setLayoutParams(rlp);
                        f.fldView.requestLayout();
                    }
                }
            }
            pf = f;
        }
    }

    public void rerunPV() {
        try {
            JSONArray dvl = dest_value_list;
            for (Field f : masterFields) {
                if (f.fldCAs.length() > 0) {
                    // Only conditional actions of type 6 are rerun, against the current
                    // dest_value_list. Other entries are skipped, and an exception stops the
                    // remaining fields.
                    for (int c = 0; c < f.fldCAs.length(); c++) {
                        Object o = f.fldCAs.get(c);
                        if (o instanceof ConditionalAction) {
                            ConditionalAction ca = (ConditionalAction) o;
                            if (ca.caType == 6) {
                                ca.doPV(dvl);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FormRenderFrag", e.toString());
        }
    }

    /**
     * Returns the primary key that identifies the record for the current form type.
     */
    private int getPkID() {
        // Form type 0, and any type not listed below, is keyed by the transaction id.
        int pkID = transID;
        switch (formType) {
            case 1:
                pkID = userID;
                break;
            case 2:
                pkID = site_id;
                break;
            case 3:
                // Form type 3 keeps the transaction id as the key but forces level to 3 as a side
                // effect. Callers call this before they read level, so the level they send matches
                // the key.
                level = 3;
                break;
            case 4:
                pkID = hostID;
                break;
            case 5:
                pkID = stID;
                break;
        }
        return pkID;
    }

    public JSONObject getConstants() {
        return constants;
    }

    /**
     * The getters return the arrays themselves, so changes made by callers show up here.
     */
    public JSONArray getDest_value_list() {
        return dest_value_list;
    }
    public JSONArray getFlsv() {
        return flsv;
    }
    public JSONArray getExternals() {
        return externals;
    }
    public JSONArray getRbmFLSV() {
        return rbmFLSV;
    }

}
