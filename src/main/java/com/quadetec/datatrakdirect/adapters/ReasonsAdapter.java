/*
 * Shows one RecyclerView row per JSON change record and asks for a reason for each change. The
 * reason comes from a dropdown of codes or from free text, depending on useCodes. onBindViewHolder
 * fills the labels and passes the shared array to the holder. The holder's listeners then write
 * the chosen reason straight back into the same JSONObjects, so the caller reads the edited array
 * itself. Only the first row offers a "use for all" control, which copies its reason to every
 * record and then calls MyInterface.onUseForAll.
 */
package com.quadetec.datatrakdirect.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CEdittext;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.DLabel;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReasonsAdapter extends RecyclerView.Adapter<ReasonsAdapter.ReasonViewHolder> {

    /**
     * The records shown, edited in place by the holder listeners. If this is null, the list is
     * empty.
     */
    private final JSONArray array;
    /**
     * The choices given to each row's dropdown.
     */
    private final JSONArray arrChs;
    private final Info info;
    private final Context ctx;
    /**
     * When true, only the dropdown is shown; when false, only the text field.
     */
    private final boolean useCodes;
    private final MyInterface mInterface;

    @NonNull
    @Override
    public ReasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reasons, parent, false);
        return new ReasonViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull ReasonViewHolder viewHolder, int position) {

        try {
            JSONObject object = array.getJSONObject(position);

            viewHolder.lblDate1.setText(General.getStringFromObject(object, "date_changed"));
            viewHolder.lblUser1.setText(General.getStringFromObject(object, "user_name"));
            viewHolder.lblOldValue1.setText(General.getStringFromObject(object, "old_value"));
            viewHolder.lblNewValue1.setText(General.getStringFromObject(object, "new_value"));
            viewHolder.lblField1.setText(General.getStringFromObject(object, "fld_label"));
            viewHolder.txtReason.setText(General.getStringFromObject(object, "reatext"));
            // Only position 0 shows the "use for all" control, so a single tap applies the first
            // row's reason to every record.
            viewHolder.lblUseForAll1.setVisibility((position == 0) ? View.VISIBLE : View.GONE);

            viewHolder.lblUseForAll1.setTextColor(Color.WHITE);
            General.makeBuilderButton(viewHolder.lblUseForAll1, ContextCompat.getColor(ctx, R.color.seg_color));

            // The reason code already stored on the record, used to preselect the dropdown.
            int reacode = General.getIntFromObject(object, "rea_id");

            viewHolder.bindView(array, arrChs, useCodes, position, reacode, mInterface);

            String table_name = General.getStringFromObject(object, "table_name");
            String table_row = General.getStringFromObject(object, "table_row");

            // The table label is hidden when table_name is blank, but its text is still set. For
            // example, row "3" of table "Visits" reads "3: Visits".
            boolean isVisible = !table_name.trim().isEmpty();
            viewHolder.lblTable1.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            viewHolder.lblTable1.setText(String.format("%s: %s", table_row, table_name));

            // While a holder is marked this way, RecyclerView will not reuse it for another
            // position. This keeps its tag, ID and listeners tied to one record.
            viewHolder.setIsRecyclable(false);
        } catch (JSONException ex) {
            Log.e("ReasonsAdapter", ex.toString());
        }
    }

    @Override
    public int getItemCount() {
        return (array != null) ? array.length() : 0;
    }

    /**
     * Called after "use for all" has rewritten the records, so the host can react to the bulk
     * change.
     */
    public interface MyInterface {
        void onUseForAll();
    }

    public static class ReasonViewHolder  extends RecyclerView.ViewHolder {

        @BindView(R.id.ll_row)
        public LinearLayout ll_row;

        @BindView(R.id.lblDate1)
        public DLabel lblDate1;

        @BindView(R.id.lblUser1)
        public DLabel lblUser1;

        @BindView(R.id.lblField1)
        public DLabel lblField1;

        @BindView(R.id.lblOldValue1)
        public DLabel lblOldValue1;

        @BindView(R.id.lblNewValue1)
        public DLabel lblNewValue1;

        @BindView(R.id.lblTable1)
        public DLabel lblTable1;

        @BindView(R.id.lblUseForAll1)
        public TextView lblUseForAll1;

        @BindView(R.id.ddReason)
        public CSpinner ddReason;

        @BindView(R.id.txtReason)
        public CEdittext txtReason;

        public ReasonViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }


        /**
         * Wires both reason inputs of one row to its record. The row index travels as the
         * dropdown's tag and as the text field's view ID, and the listeners read it back to find
         * the object to update.
         */
        public void bindView(
            final JSONArray array, final JSONArray arrChs,
            boolean useCodes, int position, int reacode,
            final MyInterface myInterface) {

            // Preselects the dropdown with the record's current code, chosen from arrChs.
            ddReason.setFieldValue(arrChs, reacode);
            ddReason.setTag(position);
            ddReason.setVisibility(useCodes ? View.VISIBLE : View.GONE);
            txtReason.setVisibility(useCodes ? View.GONE : View.VISIBLE);

            ddReason.setEventListener((v, id, text) -> {

                try {
                    // Reads the row index back from the tag. A missing tag falls back to "0",
                    // which means the first record.
                    int index = Utilities.convertStringNumber(String.valueOf((v.getTag() != null) ? v.getTag() : "0"));
                    JSONObject object = array.getJSONObject(index);

                    // The same id goes into both rea_id and reacode, and the shown text is stored
                    // as reatext.
                    object.put("rea_id", id);
                    object.put("reacode", id);
                    object.put("reatext", text);

                } catch (Exception ex) {
                    Log.e("ReasonsAdapter", ex.toString());
                }
            });

            lblUseForAll1.setOnClickListener(v -> {

                try {
                    // In code mode, every record gets the dropdown's current id and text. In text
                    // mode, only reatext is overwritten and stored codes stay as they were.
                    if (useCodes) {
                        int id = ddReason.getCurrentValue();
                        String text = ddReason.getCurrentText();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            object.put("rea_id", id);
                            object.put("reacode", id);
                            object.put("reatext", text);
                        }
                    } else {
                        String text = txtReason.getText();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            object.put("reatext", text);
                        }
                    }
                } catch (Exception ex) {
                    Log.e("ReasonsAdapter", ex.toString());
                }

                // This runs after the try block, so the host is notified whether or not every
                // record was updated.
                myInterface.onUseForAll();
            });

            // The view ID doubles as the row index, which the callback reads back through
            // ctrl.getId().
            txtReason.setId(position);
            txtReason.setCallback((ctrl, text) -> {

                try {
                    JSONObject object = array.getJSONObject(ctrl.getId());
                    object.put("reatext", text);
                } catch (Exception ex) {
                    Log.e("ReasonsAdapter", ex.toString());
                }

            });
        }
    }

    /**
     * Stores references only, so later edits to array are visible to whoever passed it in.
     */
    public ReasonsAdapter(
        final JSONArray array,
        final Info info,
        final JSONArray arrChs,
        boolean useCodes,
        final Context ctx,
        final MyInterface myInterface) {

        this.mInterface = myInterface;
        this.array = array;
        this.ctx = ctx;
        this.arrChs = arrChs;
        this.info = info;
        this.useCodes = useCodes;
    }
}
