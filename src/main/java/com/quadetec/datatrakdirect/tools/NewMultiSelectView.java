/*
 * Shows a form field's choices as a tap-to-open multi-select dialog with a summary label, plus an
 * optional query icon. init(Field, Fragment) records whether the host is a render or builder
 * fragment, then loadView sizes and positions the view and builds the dialog. The mSelection
 * array, with one flag per choice, is shared by the dialog, displaySelected (CSV in) and
 * getSelectedValues (CSV out). init(Field, Fragment) must run before those two, because it creates
 * mSelection. setTableDetails and bNoErase must be set before init, because the icon lookup and
 * the width are computed inside it. Taps on the icon route to queryTapped, which hands the field
 * to the render fragment's query flow.
 */
package com.quadetec.datatrakdirect.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewMultiSelectView extends LinearLayout {
  private static final String TAG = "NewMultiSelectView";
  @BindView(R.id.btnQuery)
  ImageButton btnQuery;
  @BindView(R.id.btnChoose)
  public ImageButton btnChoose;
  @BindView(R.id.rlContent)
  public RelativeLayout spinner;
  @BindView(R.id.lblSelection)
  public TextView lblSelection;

  public Field fld;
  private int fldId;
  private JSONArray sections;
  private FB_Fragment sfb;
  private FormRenderFragment sfr;

  private boolean bReasonNeeded;
  public boolean bPV;
  // constants
  private final String sText = "text";
  private final String sValue = "value";
  /**
   * Index i matches fld.fldChoices[i]; the dialog is given this same array, so checking a box
   * writes into it directly.
   */
  private boolean[] mSelection;
  private String spinnerTitle;

  //  for choices
  private JSONArray arrChoices;
  /**
   * When true, no width is reserved for the erase button in buildFieldDimensions.
   */
  public boolean bNoErase;

  // for query
  private String tableName;
  /**
   * -1 marks a field that is not inside a table; getIconStatus changes tableRowPK from -1 to 0
   * once a tableID is set.
   */
  private int tableID = -1;
  private int tableRowPK = -1;
  private int tableRow = -1;

  private CallBackMethodDD mEventListener;
  private boolean bUserClicked = false;
  private boolean bOpen = false;

  public interface CallBackMethodDD {
    void ddChanged();
  }

  public NewMultiSelectView(Context context) {
    this(context, null);
  }

  public NewMultiSelectView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NewMultiSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public void setTableDetails(int _tableID, int _tableRowPK, int _tableRow, String _tableName) {
    tableID = _tableID;
    tableRowPK = _tableRowPK;
    tableRow = _tableRow;
    tableName = _tableName;
  }

  private void init(Context context) {
    // Inflate the view from the layout resource.
    final View rootView = View.inflate(context, R.layout.new_multi_select, NewMultiSelectView.this);
    ButterKnife.bind(this, rootView);

    sections = new JSONArray();
    btnQuery.setVisibility(GONE);
  }

  public void init(Field _fld, Fragment fr) {
    // Both references are reset first, so reusing the view with another fragment does not keep a
    // stale host; at most one is then set.
    sfr = null;
    sfb = null;
    if (fr instanceof FormRenderFragment) {
      sfr = ((FormRenderFragment) fr);
    }
    if (fr instanceof FB_Fragment) {
      sfb = ((FB_Fragment) fr);
    }

    fld = _fld;
    fldId = fld.fldID;

    try {
      loadView();
    } catch (Exception e) {
      // A failure in loadView is only logged, which can leave the view without a dialog or a
      // selection array.
      Log.e("SlV_init", e.toString());
    }
  }

  private void loadView() throws Exception {
    // The field ID is used both as the view ID and as the tag, so form code can find this view by
    // either.
    this.setId(fldId);
    this.setTag(fldId);

    buildFieldDimensions();

    spinnerTitle = "None Selected";
    lblSelection.setText(spinnerTitle);

    final String[] items = new String[fld.fldChoices.length()];

    mSelection = new boolean[fld.fldChoices.length()];
    for (int i = 0; i < fld.fldChoices.length(); i++) {
      JSONObject item = fld.fldChoices.getJSONObject(i);
      items[i] = General.getStringFromObject(item, sText);
    }

    // The dialog is rebuilt on every tap from the same mSelection array, so earlier choices show
    // as checked; each toggle refreshes the label, and Ok runs checkTrigger.
    spinner.setOnClickListener(
        v -> {
          final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
          mBuilder.setMultiChoiceItems(
              items,
              mSelection,
              (dialog, which, isChecked) -> setSpinnerTitle());

          mBuilder.setPositiveButton("Ok", (dialog, which) -> checkTrigger());
          mBuilder.show();
        });
  }

  /**
   * Counts the set flags: with 5 choices, 0 gives "None Selected", 2 gives "2 Selected" and 5
   * gives "All Selected (5)"; a field with no choices shows "All Selected (0)".
   */
  private void setSpinnerTitle() {
    int itemsSelected = 0;
    for (boolean mSelect : mSelection) {
      if (mSelect) itemsSelected++;
    }

    spinnerTitle = itemsSelected == 0 ? "None Selected" :
        String.format("%s %s", itemsSelected, "Selected");

    if (fld.fldChoices.length() == itemsSelected) {
      spinnerTitle = String.format("%s (%s)", "All Selected", itemsSelected);
    }

    lblSelection.setText(spinnerTitle);
  }

  /**
   * Width example: fldWidth 100 and fldHeight 30 with erase on gives 100 + 15 + 8 + 16 = 139; with
   * bNoErase it gives 116.
   */
  public void buildFieldDimensions() {
    boolean bValidate = ((sfb != null) || (fld != null && fld.tableField));
    boolean bIconOn = getIconStatus();

    btnQuery.setVisibility(bIconOn ? VISIBLE : GONE);

    // The PV flag comes from a render or builder helper, depending on which host fragment is set,
    // and is false when there is none.
    if (this.sfr != null) {
      this.bPV = General.isFieldPVFromRender(this.fld);
    } else if (this.sfb != null) {
      this.bPV = General.isFieldPVFromFB(this.fld);
    } else this.bPV = false;

    int eraseButtonWidth;

    // add erase
    General.makeFontSize(fld.fldHeight);
    eraseButtonWidth = bNoErase ? 0 : (int) (this.fld.fldHeight * 0.5);

    int imageWidth = 8;
    float newWidth =
        ((this.fld.fldWidth + (float) eraseButtonWidth + (eraseButtonWidth > 0 ? imageWidth : 0)) +
            16.00f);

    // The view is shifted 4 units up and left of the field's stored position, e.g. fldX 50 gives a
    // left margin of 46 dp.
    int left = (int) (fld.fldX - 4.0f);
    int top = (int) (fld.fldY - 4.0f);

    RelativeLayout.LayoutParams seP = new RelativeLayout.LayoutParams(Utilities.dpToPx((int) newWidth), Utilities.dpToPx(fld.fldHeight));

    // Table fields get no margins; only standalone fields are placed at fldX/fldY.
    if (!fld.tableField) {
      seP.setMargins(Utilities.dpToPx(left), Utilities.dpToPx(top), 0, 0);
    }

    this.setLayoutParams(seP);

    // A 24 dp icon with a 2 dp right margin; storing it on fld.fldQueryIcon exposes the button
    // through the field model.
    if (bIconOn) {
      int margin = 2;
      LinearLayout.LayoutParams ivQueryIcon =
          new LinearLayout.LayoutParams(Utilities.dpToPx(24), Utilities.dpToPx(24));
      ivQueryIcon.setMargins(0, 0, Utilities.dpToPx(margin), 0);
      btnQuery.setLayoutParams(ivQueryIcon);
      fld.fldQueryIcon = btnQuery;
    }

    // only check if render
    if (sfr != null && General.boolWithNumber(sfr.in_flsv_review) &&
        General.boolWithNumber(fld.fldFLSV) &&
        (sfr.isReviewer || General.boolWithNumber(sfr.fieldUnlockRight))) {
      addLongClick(btnQuery);
    }
  }

  public void displaySelected(String sCSV) {
    try {
      if (sCSV == null || sCSV.trim().isEmpty()) {
        return;
      }
      // Splits on commas and trims the spaces around them, so "A , B" gives "A" and "B"; values
      // matching no choice are ignored.
      String[] vals = sCSV.split("\\s*,\\s*");
      // loop through vals
      for (String val : vals) {
        // find the value
        for (int i = 0; i < fld.fldChoices.length(); i++) {
          final JSONObject item = fld.fldChoices.getJSONObject(i);
          String choiceValue = General.getStringFromObject(item, sValue);
          if (choiceValue.equals(val)) {
            // Flags are only ever set here, never cleared, so the CSV adds to whatever was already
            // selected.
            mSelection[i] = true;
          }
          setSpinnerTitle();
        }
      }
    } catch (Exception e) {
      Log.e("", e.toString());
    }
  }

  public void setState(boolean state, int color) {

  }

  /**
   * Builds the CSV in choice order rather than in click order: with values A, B, C and A and C
   * checked, it returns "A,C", and with nothing checked it returns "". On an error it returns what
   * was built so far.
   */
  public String getSelectedValues() {
    String sOutput = "";
    try {
      boolean bFirst = true;
      for (int i = 0; i < fld.fldChoices.length(); i++) {
        final JSONObject item = fld.fldChoices.getJSONObject(i);
        if (mSelection[i]) {
          if (!bFirst) sOutput = String.format("%s,", sOutput);
          else bFirst = false;

          sOutput = String.format("%s%s", sOutput, General.getStringFromObject(item, sValue));
        }
      }
    } catch (Exception e) {
      Log.e(TAG, e.toString());
    }
    return sOutput;
  }

  private boolean getIconStatus() {
    // In the builder, icons depend only on the form's iconsOn flag, and no background is set.
    if (sfb != null && sfb.f.iconsOn) return true;
    if (sfr == null) return false;

    // A table field with no row key yet is looked up as row 0, and that 0 stays stored for later
    // lock and query calls.
    if (tableID != -1 && tableRowPK == -1) {
      tableRowPK = 0;
    }

    String sIconID = General.getIconImage(sfr, fld, tableRowPK);

    if (sIconID == null) {
      return false;
    } else bReasonNeeded = sIconID.equals("RedFlag");

    btnQuery.setBackground(Common.getDrawable(getContext(), sIconID.toLowerCase()));

    return true;
  }

  public void setDisabled(boolean bDisabled) {
    btnChoose.setEnabled(!bDisabled);
  }

  public void setEventListener(CallBackMethodDD sl) {
    mEventListener = sl;
  }

  /**
   * Checks run in this order: handoff or patient mode always opens the query window; RBM-define
   * mode goes to the RBM handler; otherwise a field in query state 3 stops if it is locked or if
   * the user cannot create queries.
   */
  @OnClick(R.id.btnQuery)
  public void queryTapped() {
    if (sfr != null) {
      try {
        // always allow for patient and handoff
        if (sfr.info.bHandoff || sfr.info.bPatient) {
          sfr.displayQueryWindow(fld.fldID);
          return;
        }

        if (sfr.bDefineRBMMode) {
          General.processRBMTapped(getContext(), this.fld, btnQuery, sfr.getRbmFLSV());
          return;
        }

        // check that field is unlocked
        boolean bFieldLock = sfr.isFieldLocked(fld.fldID, tableRowPK);
        int state = General.returnQueryState(this.fld);
        if (bFieldLock && state == 3)
          return;

        // check if allowed to create queries
        if (!General.boolWithNumber(sfr.createQuery) && state == 3)
          return;

        JSONObject oQueryData = new JSONObject();
        // For table fields, the current CSV is sent both as the value and as its decoded form.
        if (this.tableID > 0) {
          oQueryData.put("fld_value", this.getSelectedValues());
          oQueryData.put("fld_value_decode", this.getSelectedValues());
        }

        sfr.navigateToQuery(this.fld, this.tableID, this.tableRowPK, this.tableRow, this.tableName,
            oQueryData, bFieldLock);
      } catch (Exception e) {
        Log.e("SelectView", e.toString());
      }
    }
  }

  private void addLongClick(View view) {
    view.setOnLongClickListener(v -> {
      int state = General.returnQueryState(this.fld);
      // The press is consumed without change only when the field is unlocked and in query state 1;
      // every other case toggles the lock.
      if (!(sfr.isFieldLocked(fld.fldID, tableRowPK) || state != 1)) {
        return true;
      }

      boolean bLocked = sfr.toggleLocked(fld.fldID, tableRowPK);

      // After toggling, the lock is mirrored into fld.fldDisabled and the icon is refreshed; the
      // control itself is disabled only if the form has not already disabled this field; then the
      // change is posted.
      this.fld.fldDisabled = General.numberWithBool(bLocked);
      getIconStatus();
      if (!sfr.disabledFields.contains(fld.fldID)) setDisabled(bLocked);

      sfr.postFieldLock(this.fld, bLocked, tableRowPK, tableName, tableRow);

      return true;
    });
  }

  /**
   * Returning true sends every touch to this view, not its children, while the form builder is in
   * edit mode; in render mode children get touches normally.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // intercept touches in the form builder unless previewing
    return sfb != null && !sfb.previewOn;
  }

  /**
   * Scans the change list for entries on this field, skipping those tied to a different table row
   * (a row key of 0 or more that differs); the first matching entry with a blank reason triggers
   * the reason prompt, then the scan stops.
   */
  private void getReason() {
    try {
      for (int i = 0; i < sfr.getRec_change_list().length(); i++) {
        JSONObject reason = sfr.getRec_change_list().getJSONObject(i);
        int fldID = General.getIntFromObject(reason, "fld_id");
        int origTableRowPK = General.getIntFromObject(reason, "table_row_pk");
        String sReason = General.getStringFromObject(reason, "reason");
        // compare the fields and see if in changed list
        if (fldID == this.fld.fldID) {
          if ((origTableRowPK >= 0) && (origTableRowPK != tableRowPK))
            continue;

          if (sReason.trim().isEmpty()) {
            sfr.getFieldReason(this.fld, reason);
            break;
          }
        }
      }
    } catch (Exception e) {
      Log.e("GetReason", e.toString());
    }
  }

  /**
   * Runs when Ok is pressed; if this field is one of the form's hide triggers, the form reads back
   * its values and then redraws.
   */
  private void checkTrigger() {
    boolean bTrigger = false;
    for (int trig : sfr.hideTriggers) {
      if (trig == fldId) {
        bTrigger = true;
        break;
      }
    }
    if (bTrigger) {
      sfr.getValuesFromForm();
      sfr.redisplayForm();
    }
  }
}
