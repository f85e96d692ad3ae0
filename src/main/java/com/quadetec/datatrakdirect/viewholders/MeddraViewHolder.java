/*
 * Holds the views of one coding row in a RecyclerView list, found by ButterKnife in the
 * constructor, and watches its own code field. Each finished edit of txtMedCode writes the text
 * into the JSONObject in rowData under "medcode", sets "changed" to true and shows a red "Save
 * Required" on the review status label. buildForm sets the caption and value colours, which also
 * takes that red off again.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONException;
import org.json.JSONObject;

public class MeddraViewHolder extends RecyclerView.ViewHolder implements TextWatcher {

    @BindView(R.id.layoutRow)
    public LinearLayout layoutRow;
    @BindView(R.id.labSubject)
    public TextView labSubject;
    @BindView(R.id.lblSubject)
    public TextView lblSubject;
    /**
     * Fields without public access, like this one, must still not be private, because the binding
     * class in this package assigns them directly.
     */
    @BindView(R.id.labEventDate)
    TextView labEventDate;
    @BindView(R.id.lblEventDate)
    public TextView lblEventDate;
    @BindView(R.id.labFormStatus)
    TextView labFormStatus;
    @BindView(R.id.btnStatus)
    public ImageButton btnStatus;
    @BindView(R.id.btnComment)
    public ImageButton btnComment;
    @BindView(R.id.lblFormStatus)
    public TextView lblFormStatus;
    @BindView(R.id.labSearchTerm)
    TextView labSearchTerm;
    @BindView(R.id.lblSearchTerm)
    public TextView lblSearchTerm;
    @BindView(R.id.labMedCode)
    public TextView labMedCode;
    @BindView(R.id.txtMedCode)
    public EditText txtMedCode;
    @BindView(R.id.btnDetails)
    public ImageButton btnDetails;
    @BindView(R.id.labPreferredTerm)
    public TextView labPreferredTerm;
    @BindView(R.id.lblPreferredTerm)
    public TextView lblPreferredTerm;
    @BindView(R.id.labMatchStatus)
    TextView labMatchStatus;
    @BindView(R.id.lblMatchStatus)
    public TextView lblMatchStatus;
    @BindView(R.id.btnAutoCode)
    public ImageButton btnAutoCode;
    @BindView(R.id.btnSave)
    public ImageButton btnSave;
    @BindView(R.id.btnDict)
    public ImageButton btnDict;
    @BindView(R.id.btnReview)
    public ImageButton btnReview;
    @BindView(R.id.lblReviewLevelStatus)
    public TextView lblReviewLevelStatus;
    @BindView(R.id.labATCCodes)
    TextView labATCCodes;
    @BindView(R.id.lblATCCodes)
    TextView lblATCCodes;

    /**
     * Row record edited in place by afterTextChanged, or null to change only the label. On a
     * reused holder, assign it before putting text into txtMedCode, since the watcher writes into
     * whatever object this holds at that moment.
     */
    public JSONObject rowData;

    @BindView(R.id.btnATCView)
    public ImageButton btnATCView;

    @BindView(R.id.ll_ATC)
    public LinearLayout ll_ATC;

    public MeddraViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Must follow bind, which is what sets txtMedCode; the holder is itself the watcher, so
        // each holder adds one listener however often it is rebound.
        txtMedCode.addTextChangedListener(this);
    }

    /**
     * Sets all eight caption (lab) views to title_color and the value (lbl) views except
     * lblSearchTerm to text_color, resolving each colour through that view's own context.
     */
    public void buildForm(Info info) {


        labSubject.setTextColor(ContextCompat.getColor(labSubject.getContext(), R.color.title_color));
        labEventDate.setTextColor(ContextCompat.getColor(labEventDate.getContext(), R.color.title_color));
        labFormStatus.setTextColor(ContextCompat.getColor(labFormStatus.getContext(), R.color.title_color));
        labMatchStatus.setTextColor(ContextCompat.getColor(labMatchStatus.getContext(), R.color.title_color));
        labMedCode.setTextColor(ContextCompat.getColor(labMedCode.getContext(), R.color.title_color));
        labPreferredTerm.setTextColor(ContextCompat.getColor(labPreferredTerm.getContext(), R.color.title_color));
        labSearchTerm.setTextColor(ContextCompat.getColor(labSearchTerm.getContext(), R.color.title_color));
        labATCCodes.setTextColor(ContextCompat.getColor(labATCCodes.getContext(), R.color.title_color));


        lblEventDate.setTextColor(ContextCompat.getColor(lblEventDate.getContext(), R.color.text_color));
        lblFormStatus.setTextColor(ContextCompat.getColor(lblFormStatus.getContext(), R.color.text_color));
        lblMatchStatus.setTextColor(ContextCompat.getColor(lblMatchStatus.getContext(), R.color.text_color));
        lblPreferredTerm.setTextColor(ContextCompat.getColor(lblPreferredTerm.getContext(), R.color.text_color));
        // Replaces the red set by afterTextChanged, though the "Save Required" text stays until
        // something sets it again.
        lblReviewLevelStatus.setTextColor(ContextCompat.getColor(lblReviewLevelStatus.getContext(), R.color.text_color));
        lblSubject.setTextColor(ContextCompat.getColor(lblSubject.getContext(), R.color.text_color));
        lblATCCodes.setTextColor(ContextCompat.getColor(lblATCCodes.getContext(), R.color.text_color));

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Android calls this for text set in code too, so filling txtMedCode while binding a row also
     * marks it "Save Required" and, if rowData is set, changed.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        lblReviewLevelStatus.setText(String.format("%s", "Save Required"));
        lblReviewLevelStatus.setTextColor(Color.RED);

        if (rowData != null) {
            try {
                rowData.put("medcode", editable.toString());
                // "changed" is only ever set to true here; nothing in this class clears it.
                rowData.put("changed", true);
            } catch (JSONException ex) {
                // A failed put is only logged, so the label already says "Save Required" even if
                // rowData was not updated.
                Log.e("MeddraViewhol", ex.toString());
            }
        }

    }
}
