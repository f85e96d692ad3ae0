/*
 * A bottom sheet in which the user picks one e-diary from a supplied list and returns its ed_id
 * through a callback. The caller must call seteDiaryList, and usually setCallBack, before the
 * sheet is shown. setupDialog inflates and binds the layout. onActivityCreated then builds the
 * dropdown from the list and tints the buttons with info.segColor. Save passes the current
 * dropdown value to the callback and dismisses. Cancel only dismisses.
 */
package com.quadetec.datatrakdirect.fragments.reports.supportinglayouts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.models.Info;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.quadetec.datatrakdirect.helpers.General.getIntFromObject;
import static com.quadetec.datatrakdirect.helpers.General.getStringFromObject;
import static com.quadetec.datatrakdirect.helpers.General.makeBuilderButton;
import static com.quadetec.datatrakdirect.helpers.General.makeChoice;

public class AssignEDFragment extends BottomSheetDialogFragment {

    /**
     * Receives the value selected in ddDiary when Save is tapped. That is the chosen entry's
     * ed_id, or the -1 the dropdown starts with.
     */
    public interface CallBack{
        void onSuccess(int ed_id);
    }
    private Info info;
    private CallBack callBack;
    private int currTransID;
    private JSONArray eDiaryList;
    @BindView(R.id.ddDiary)
    CSpinner ddDiary;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.lblCancel)
    TextView lblCancel;

    /**
     * Views must be bound here because onActivityCreated, which runs later, reads ddDiary, lblSave
     * and lblCancel.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(@NonNull final Dialog dialog, final int style) {
        final View contentView = View.inflate(getContext(), R.layout.fragment_assign_ed, null);
        ButterKnife.bind(this,contentView);
        dialog.setContentView(contentView);
    }
    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Color 0 is fully transparent ARGB, so the window background is cleared behind the themed
        // sheet.
        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(0));
        }
        // If seteDiaryList was not called, the null list or info throws here. The catch logs it,
        // and the sheet stays open with the dropdown not filled.
        try {
            final JSONArray ed_choices = new JSONArray();
            // A blank entry with value -1 heads the list, matching the initial value -1 passed
            // below, so no diary is preselected.
            ed_choices.put(makeChoice("", -1, false));
            for(int i = 0; i < eDiaryList.length();i++){
               final JSONObject object = eDiaryList.getJSONObject(i);
               // For example, {"ed_id":7,"ed_name":"Sleep"} becomes a choice labelled Sleep with
               // value 7.
               final int ed_id = getIntFromObject(object, "ed_id");
               ed_choices.put(makeChoice(getStringFromObject(object, "ed_name"), ed_id, true));
            }
            ddDiary.setFieldValue(ed_choices, -1);
            ddDiary.setNoErase(true);
            makeBuilderButton(lblCancel, info.segColor);
            makeBuilderButton(lblSave, info.segColor);
        }catch (Exception ex){
            Log.e("T", ex.toString());
        }
    }

    @OnClick(R.id.lblCancel)
    void cancelTapped(){
        dismiss();
    }
    /**
     * With no callback set, a tap on Save does nothing and the sheet stays open.
     */
    @OnClick(R.id.lblSave)
    void saveTapped(){
        if(callBack != null){
            callBack.onSuccess(ddDiary.getCurrentValue());
            dismiss();
        }
    }

    /**
     * Call this before the sheet is shown, because onActivityCreated reads info and eDiaryList.
     */
    public void seteDiaryList(Info info, JSONArray eDiaryList, int currTransID) {
        this.info = info;
        this.eDiaryList = eDiaryList;
        this.currTransID = currTransID;
    }

    public void setCallBack(CallBack callBack){
        this.callBack = callBack;
    }
}
