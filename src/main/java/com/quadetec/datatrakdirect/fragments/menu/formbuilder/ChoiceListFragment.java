/*
 * A bottom sheet for editing the list of text/value choices that belongs to the form builder's
 * current field. The field's choices are loaded into arrChoices and shown in a RecyclerView built
 * in code. Typed text is copied back into that array. Rows can be added with the next free value,
 * deleted by swiping and reordered by dragging, or the whole list can be replaced by another
 * SELECT or RADIO field's list. On Close, done validates every row and stores the list on the
 * field, and on a "share with field" target if one was chosen. Changed fields are rebuilt and the
 * form builder is marked for saving and undo. The target fragment must be the FB_Fragment whose
 * currField is being edited.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CustomBottomSheetBehaviour;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.moverowcallbacks.ItemMoveCallback;
import com.quadetec.datatrakdirect.moverowcallbacks.StartDragListener;
import com.quadetec.datatrakdirect.tools.RadioView;
import com.quadetec.datatrakdirect.viewholders.CardViewHolder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoiceListFragment extends BottomSheetDialogFragment implements TextWatcher, StartDragListener {
  /**
   * Holds the two edit boxes of one row; saveDataSource finds it by adapter position to read the
   * row back.
   */
  private class CHViewHolder extends RecyclerView.ViewHolder {

    private final EditText txtChText;
    private final EditText txtChValue;

    CHViewHolder(View itemView) {
      super(itemView);
      txtChText = itemView.findViewById(R.id.txtChText);
      txtChValue = itemView.findViewById(R.id.txtChValue);
    }
  }

  //region Variables
  @BindView(R.id.navTitle) TextView navTitle;
  @BindView(R.id.rl_parent) RelativeLayout rlParent;
  @BindView(R.id.rl_header) RelativeLayout rlHeader;
  @BindView(R.id.lblAdd) TextView lblAdd;
  @BindView(R.id.txtCount) EditText txtCount;
  @BindView(R.id.lblChText) TextView lblChText;
  @BindView(R.id.lblChValue) TextView lblChValue;
  @BindView(R.id.rlTable) RelativeLayout rlTable;
  /**
   * The RecyclerView that is shown; configureTable creates a new one on each call and places it in
   * rlTable.
   */
  private RecyclerView tableChs;
  @BindView(R.id.ll_bottom) LinearLayout llBottom;
  @BindView(R.id.lblCopyFld) TextView lblCopyFld;
  @BindView(R.id.lblShareFld) TextView lblShareFld;
  @BindView(R.id.ddCopyFld) CSpinner ddCopyFld;
  @BindView(R.id.ddShareFld) CustomDD ddShareFld;

  /**
   * Gates afterTextChanged; onBindViewHolder turns it off while it fills a row so that filling is
   * not saved back.
   */
  private boolean isEnabled = true;
  private ChoicesAdapter mAdapter;
  public FB_Fragment fb;
  public Field fld;
  /**
   * arrChoices is the working list shown and edited on screen; choices is the field's stored list
   * it was made from.
   */
  private JSONArray arrChoices,choices;
  private boolean bAdjChoices;
  /**
   * The field chosen under "share with field": it gets a copy of the saved list.
   */
  private Field shareFld;
  private Info info;
  private ItemTouchHelper touchHelper;
  @BindView(R.id.tableChoices) RecyclerView tableChoices;
  //endregion

  //region All Overrides

  @Override
  public void setupDialog(@NonNull Dialog dialog, int style) {
    // The layout is inflated and bound here rather than in onCreateView, because the dialog needs
    // its content view set directly.
    View contentView = View.inflate(getContext(), R.layout.fragment_choices, null);
    dialog.setContentView(contentView);
    ButterKnife.bind(this, contentView);//link butterknife
    // The content view's parent is the sheet container inside a CoordinatorLayout, so its layout
    // params accept the custom behaviour.
    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
    CustomBottomSheetBehaviour customBottomSheetBehavior = new CustomBottomSheetBehaviour();
    params.setBehavior(customBottomSheetBehavior);
    BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) contentView.getParent());
    contentView.measure(0, 0);
    int height = Utilities.getScreenHeight(requireActivity());
    // The peek height is the full screen height, so the sheet opens at full height.
    mBehavior.setPeekHeight(height);
    txtCount.setText(String.valueOf(1));
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The target must be an FB_Fragment or the cast throws; with no target, fb.getInfo() fails.
    fb = (FB_Fragment) getTargetFragment();
    info = fb.getInfo();
    fld = fb.currField;
    loadView();
    General.makeWhiteButton(lblCopyFld);
  }

  private void loadView() {
    if (fb != null) {
      choices = fb.currField.fldChoices;
      // General.makeFieldChs turns the field's choices into rows keyed "text" and "value", the
      // shape the table, saveDataSource and done read.
      arrChoices = General.makeFieldChs(choices, "text", "value");
      configureTable();
    }
    populateChoiceFields();
  }

  @OnClick(R.id.btnAddNew)
  void addChoiceTapped() {
    try {
      // Every text change is copied back into arrChoices (see afterTextChanged).
      isEnabled = true;
      // Edits in visible rows are copied into arrChoices first, so they are not lost when the
      // table is rebuilt below.
      saveDataSource();
      int maxVal = 0;
      for (int iRow = 0; iRow < arrChoices.length(); iRow++) {
        int currentValue = General.getIntFromObject(arrChoices.getJSONObject(iRow), "value");
        if (currentValue > maxVal) {
          maxVal = currentValue;
        }
      }
      // The new value is one above the largest existing one: values 1, 5, 3 give 6, and an empty
      // list gives 1 because maxVal starts at 0.
      int newValue = maxVal + 1;
      arrChoices.put(General.makeChoice("", newValue, true));
      mAdapter.notifyDataSetChanged();
      // configureTable replaces the adapter, so the new row is shown by the new table.
      configureTable();
    } catch (Exception e) {
      Log.e("Addchoices", e.toString());
    }
  }

  @OnClick(R.id.btnClose)
  public void back() {
    // Errors from done are only logged, and the sheet then stays open.
    try {
      done();
    } catch (Exception e) {
      Log.e("CF_back", e.toString());
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  //endregion

  //region OtherMethods

  private void populateChoiceFields() {
    navTitle.setText(getString(R.string.edit_field_choices));
    llBottom.setVisibility(View.VISIBLE);
    // populate dropdowns
    JSONArray ddItems = new JSONArray();
    // The first entry, with value -1, is a blank "none" choice; only SELECT and RADIO fields are
    // offered. With no master fields both dropdowns get an empty list.
    if (fb.masterFields != null) {
      ddItems.put(General.makeChoice("", -1, false));
      for (Field f : fb.masterFields) {
        if (f.fType == FType.SELECT || f.fType == FType.RADIO) {
          ddItems.put(General.makeChoice(f.fldName, f.fldID, false));
        }
      }
    }
    ddCopyFld.setFieldValue(ddItems, -1);
    ddShareFld.setFieldValue(ddItems, -1);
    // Copying replaces the list at once, while sharing only records the chosen field, which done
    // applies; an id that no master field has leaves shareFld null.
    ddCopyFld.setEventListener((view, value, text) -> copyFromField(value));
    ddShareFld.setEventListener((view, value, text) -> shareFld = findField(value));
  }

  /**
   * Linear search returning the first field with this id, or null if masterFields is null or no
   * field matches.
   */
  private Field findField(int fldID) {
    if (fb.masterFields != null)
      for (Field f : fb.masterFields)
        if (f.fldID == fldID) return f;
    return null;
  }

  /**
   * Replaces the list on screen with the chosen field's choices; Close saves it as usual.
   */
  private void copyFromField(int fldID) {
    Field src = findField(fldID);
    // An unknown id, such as the blank entry, leaves the list as it is.
    if (src == null) return;
    arrChoices = General.makeFieldChs(src.fldChoices, "text", "value");
    configureTable();
  }

  private void done() throws Exception {
    Common.hideKeyboard(requireActivity());
    // Edits in visible rows are copied in before validation.
    saveDataSource();
    JSONArray updChs = new JSONArray();
    boolean hasError = false;
    // Step 1. Validate Choice List
    ArrayList<String> newTexts = new ArrayList<>();
    ArrayList<String> newValues = new ArrayList<>();
    // Rows are checked in order, and checking stops at the first bad one, so only one alert is
    // shown and nothing is saved.
    for (int iRow = 0; iRow < arrChoices.length(); iRow++) {
      JSONObject jRow = arrChoices.getJSONObject(iRow);
      String currentText = jRow.getString("text");
      String currentValue = jRow.getString("value");

      // A row fails if its text or value is blank after trimming, or if it repeats an earlier
      // row's text or value. Texts are compared untrimmed, so "A" and "A " count as different;
      // values are compared by the number they convert to.
      boolean bHasError = (currentText.trim().isEmpty() || currentValue.trim().isEmpty());
      // A blank value is kept as typed, since it is already rejected and is not converted.
      String numValue = bHasError ? currentValue : String.valueOf(Utilities.convertStringNumber(currentValue));
      if (!newTexts.contains(currentText) && !newValues.contains(numValue) && !bHasError) {
        newTexts.add(currentText);
        newValues.add(numValue);
        updChs.put(General.makeChoice(currentText, Utilities.convertStringNumber(currentValue), true));
      } else {
        // When a row's text repeats an earlier text, the message names the choice, even if its
        // value also repeats; otherwise it names the value.
        boolean isDuplicateChoice = newTexts.contains(currentText);

        String msg = isDuplicateChoice ? (
                String.format("%s %s (%s) %s", getString(R.string.unique_field_choice), getString(R.string.the_choice), currentText, getString(R.string.choice_list))
        ) : (
                String.format("%s %s (%s) %s", getString(R.string.unique_field_choice), getString(R.string.the_value), currentValue, getString(R.string.choice_list))
        );

        // an empty text or value overrides the duplicate message
        msg = bHasError ? getString(R.string.swipe_to_delete_feature) : msg;
        String title = getString(isDuplicateChoice ? R.string.duplicate_choice : R.string.duplicate_choice_value);
        title = bHasError ? getString(R.string.illegal_choices) : title;

        Utilities.showAlert(getContext(), title, msg);
        hasError = true;
        break;

      }
    }
    if (hasError) return;
    // cmpChoices returns true when the lists differ.
    boolean bChsChanged = cmpChoices(fb.currField.fldChoices, updChs);
    fld.fldChoices = updChs; // Save the new fld.fldChoices
    if (shareFld != null && shareFld != fld) {
      // Converting to a string and back gives the shared field its own copy, so later edits to one
      // list do not affect the other.
      shareFld.fldChoices = new JSONArray(updChs.toString());
      rebuildField(shareFld);
      // Sharing counts as a change, so fld is rebuilt and an undo step is added even if its own
      // list is unchanged.
      bChsChanged = true;
    }
    goBack(bChsChanged);
  }

  private void goBack(boolean bChsChanged) {
    try {
      // Without a change the sheet just closes; with one, the field is rebuilt and highlighted,
      // and the form builder is marked for saving and records an undo step. If any of these steps
      // throws, dismiss is skipped.
      if (bChsChanged) {
        rebuildField(fld);
        fb.highlightField(fld);
        fb.saveNeeded = true;
        fb.addUndo();
      }
      dismiss();
    } catch (Exception e) {
      Log.e("CF_goback", e.toString());
    }
  }

  /**
   * Rebuilds a field's view from its choices. A field shown on the current page is put back on it.
   */
  private void rebuildField(Field f) throws Exception {
    if (f.tableField) { //it's a table field, just tell the table to rebuild itself
      General.getTableFromField(f, fb.p.pFields).rebuildTable();
      return;
    }
    // This must be read before the view is detached below, since removeView clears its parent; the
    // edited field itself always counts as on the page.
    boolean onPage = f == fld || (f.fldView != null && f.fldView.getParent() != null);
    if (f.fldView != null && f.fldView.getParent() != null) {
      ((ViewGroup) f.fldView.getParent()).removeView(f.fldView);
    }
    // A RADIO field rebuilds its existing RadioView, or nothing if it has none, while a SELECT
    // field gets a new control from the form builder.
    if (f.fType == FType.RADIO) {
      RadioView radio = (RadioView)f.fldView;
      if (radio != null) radio.buildRadio();
    } else if (f.fType == FType.SELECT) {
      fb.createSelectFieldControl(f, false);
    }
    if (onPage) fb.addFieldGesture(f);
  }

  private void saveDataSource() {
    try {
      // Nothing is copied when there are no rows.
      if (arrChoices == null || arrChoices.length() <= 0) return;

      for (int i = 0; i < arrChoices.length(); i++) {
        // Table row i is read back into arrChoices row i. A row scrolled off screen keeps what
        // was last read from it.
        CHViewHolder chRow = (CHViewHolder) tableChs.findViewHolderForAdapterPosition(i);
        // A row that is not laid out has no view holder.
        if (chRow == null) continue;
        EditText txtText = chRow.txtChText;
        EditText txtValue = chRow.txtChValue;
        JSONObject job = arrChoices.getJSONObject(i);
        // Both keys are stored as typed strings; done converts the value to a number when it
        // builds the saved list.
        job.put("text", txtText.getText().toString());
        job.put("value", txtValue.getText().toString());
      }

    } catch (Exception e) {
      Log.e("CL_saveData", e.toString());
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    //Leave it blank
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Text changes made while binding rows are not written back.
    if (isEnabled) saveDataSource();
  }

  /**
   * The old list is put into the same text/value form and then compared row by row as strings, so
   * order counts: [A/1, B/2] against [B/2, A/1] is a change, and so is any length difference.
   */
  private boolean cmpChoices(JSONArray oldObj, JSONArray newObj) throws Exception {
    JSONArray oldArr = General.makeFieldChs(oldObj, "text", "value");
    if (oldArr.length() != newObj.length()) {
      return true;
    }
    for (int i = 0; i < oldArr.length(); i++) {
      JSONObject oldRow = oldArr.getJSONObject(i);
      JSONObject newRow = newObj.getJSONObject(i);
      String oldTxt = oldRow.getString("text");
      String newTxt = newRow.getString("text");
      String oldVal = oldRow.getString("value");
      String newVal = newRow.getString("value");
      if (!oldTxt.equals(newTxt) || !oldVal.equals(newVal)) {
        return true;
      }
    }
    return false;
  }
  //endregion

  //region New improved Choice list
  private void configureTable() {
    // The old table and adapter are thrown away, and text typed into them that was not saved is
    // lost, so callers save first.
    mAdapter = null;
    rlTable.removeAllViews();
    tableChs = new RecyclerView(getContext());
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

    rlTable.addView(tableChs, params);//Add recyclerView to layout

    mAdapter = new ChoicesAdapter(this); //Initialize Adapter
    ItemMoveCallback callback = new ItemMoveCallback(mAdapter, true, true, tableChs, getContext()) {
      @Override
      public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
        // The swipe underlay has one button, which deletes row pos and then rebuilds the table.
        underlayButtons.add(new UnderlayButton(
                pos -> {
                  try {
                    // Saving before the removal keeps edits in the other rows, which the rebuild
                    // would otherwise drop.
                    ChoiceListFragment.this.saveDataSource();
                    ChoiceListFragment.this.arrChoices.remove(pos);
                    ChoiceListFragment.this.configureTable();
                  } catch (Exception e) {
                    Log.e("delChoice", e.toString());
                  }
                }
        ));
      }
    };

    // touchHelper is kept so requestDrag can start a drag on this table.
    touchHelper = new ItemTouchHelper(callback);
    touchHelper.attachToRecyclerView(tableChs);

    tableChs.setLayoutManager(new LinearLayoutManager(getContext()));
    tableChs.setAdapter(mAdapter);
  }

  /**
   * Reads rows straight from arrChoices at bind time, so any change to that array needs a notify
   * call or a new table.
   */
  public class ChoicesAdapter extends RecyclerView.Adapter<CHViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {

    private final StartDragListener mStartDragListener;
    /**
     * Position of the tapped row, shown with a grey background; -1 means no row is selected.
     */
    private int sel_Index = -1;
    private boolean isMoved;

    ChoicesAdapter(StartDragListener dragListener) {
      mStartDragListener = dragListener;
    }

    @NonNull
    @Override
    public CHViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      Context context = parent.getContext();
      LayoutInflater inflater = LayoutInflater.from(context);

      View view = inflater.inflate(R.layout.row_choices, parent, false);

      return new CHViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CHViewHolder holder, int position) {
      try {
        holder.txtChText.setBackground(Common.boxBg());
        holder.txtChValue.setBackground(Common.boxBg());

        JSONObject jsonObject = arrChoices.getJSONObject(position);
        String text = jsonObject.getString("text");
        String value = jsonObject.getString("value");
        // The previous flag is restored rather than set to true, so a bind that runs while saving
        // is off does not turn saving back on.
        boolean wasEnabled = isEnabled;
        isEnabled = false;
        holder.txtChText.setText(text);
        holder.txtChValue.setText(value);
        isEnabled = wasEnabled;
        holder.txtChText.addTextChangedListener(ChoiceListFragment.this); //Get jsonObject from position, set text, & textFields
        holder.txtChValue.addTextChangedListener(ChoiceListFragment.this);

        holder.itemView.setOnLongClickListener(view -> {
          // A long press starts a drag through the fragment's requestDrag; returning false lets
          // the press go on to other handlers.
          mStartDragListener.requestDrag(holder);
          return false;
        });

        holder.itemView.setOnClickListener(view -> {
          sel_Index = holder.getAdapterPosition();
          // A full rebind repaints every row, so the old selection loses its grey.
          notifyDataSetChanged();
        });

        if (position == sel_Index)
          holder.itemView.setBackgroundColor(Color.LTGRAY);
        else
          holder.itemView.setBackgroundColor(Color.TRANSPARENT);

      } catch (Exception e) {
        Log.e("Cls_Bind", e.toString());
      }

    }

    @Override
    public int getItemCount() {
      return arrChoices != null ? arrChoices.length() : 0;
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
      if (fromPosition == toPosition) {
        isMoved = false;
      }

      try {
        // Rows between the two positions shift one step toward fromPosition and the moved row goes
        // into the gap. Moving 1 to 3 in [A,B,C,D] gives [A,C,D,B]; moving 3 to 1 gives [A,D,B,C].
        Object moved = arrChoices.get(fromPosition);
        int step = fromPosition < toPosition ? 1 : -1;
        for (int i = fromPosition; i != toPosition; i += step) {
          arrChoices.put(i, arrChoices.get(i + step));
        }
        arrChoices.put(toPosition, moved);
      } catch (Exception e) {
        Log.e("Cls_Move", e.toString());
      }
      notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onSwipe() {
      // A swipe clears the selection.
      sel_Index = -1;
    }

    @Override
    public void onRowSelected(CardViewHolder myViewHolder) {
      if (isMoved)
        myViewHolder.row.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public void onRowClear(CardViewHolder myViewHolder) {
      myViewHolder.row.setBackgroundColor(Color.TRANSPARENT);
      isMoved = false;
    }
  }

  @Override
  public void requestDrag(RecyclerView.ViewHolder viewHolder) {
    // Uses the touchHelper made by configureTable, so it needs a table to have been built.
    touchHelper.startDrag(viewHolder);
  }

  @Override
  public int getTheme() {
    // The sheet uses this style instead of the default theme.
    return R.style.BottomSheetDialogTheme;
  }
  //endregion
}
