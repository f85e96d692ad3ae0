/*
 * Lists JSON menu entries as cards, each with a title, an optional detail line, an icon and a
 * disclosure label, and reports taps through DidSelectRow. The type string picks the layout.
 * "Config" shows a Configure label. "User" maps each entry's numeric value to a label and detail.
 * Any other type shows the detail when it is present and highlights the row at row_index. On a
 * tap, the row's position and value, stored on the row view while binding, are read back. The
 * highlight then moves to that row and both are passed to the listener.
 */
package com.quadetec.datatrakdirect.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuAdapter extends RecyclerView.Adapter<SubjectsViewHolder> implements View.OnClickListener {

    private final JSONArray array;
    private final Info info;
    private final String type;
    /**
     * Position of the highlighted row. It starts from the constructor and is replaced on each tap,
     * and only types other than Config and User show it.
     */
    private int row_index;
    private final DidSelectRow listener;
    private final Context mContext;

    public MenuAdapter(Context mContext, String type, JSONArray array, Info info, int row_index, DidSelectRow listener) {
        this.array = array;
        this.mContext = mContext;
        this.listener = listener;
        this.info = info;
        this.row_index = row_index;
        this.type = type;
    }

    @NonNull
    @Override
    public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.card_subjects, parent, false);
        return new SubjectsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubjectsViewHolder holder, final int position) {
        try {
            JSONObject object = array.getJSONObject(position);
            holder.lblTitle.setText(General.getStringFromObject(object, "text"));
            holder.btnStatus.setVisibility(View.VISIBLE);

            holder.llStatus.setMinimumWidth(Utilities.dpToPx(50));
            holder.llStatus.setGravity(Gravity.CENTER);
            holder.lblDisclosure.setTextSize(12);
            holder.llStatus.setMinimumHeight(Utilities.dpToPx(50));

            int value = General.getIntFromObject(object, "value");
            String detail = General.getStringFromObject(object, "detail");
            if (type != null && type.equals("Config")) {
                // For Config rows, user types 2 and 3 get an empty label, and every other user
                // type sees "Configure".
                String text = info.userType == 2 || info.userType == 3 ? "" : "Configure";
                holder.lblDisclosure.setText(Common.valueOf(text));
                holder.lblDisclosure.setVisibility(View.VISIBLE);
            } else {
                if (type != null && type.equals("User")) {
                    // For User rows the detail line shows only when value is 1. Values 1, 2, 4 and
                    // 7 get "Change", 3 and 6 get "Edit", and 5 gets an empty label.
                    holder.lblDetail.setVisibility(value == 1 ? View.VISIBLE : View.GONE);
                    if (value == 1) {
                        holder.lblDetail.setText(detail);
                        holder.lblDetail.setTextSize(12);
                    }
                    if (value == 1 || value == 2 || value == 4 || value == 7) {
                        holder.lblDisclosure.setText(Common.valueOf("Change"));
                    } else if (value == 3 || value == 6) {
                        holder.lblDisclosure.setText(Common.valueOf("Edit"));
                    } else if (value == 5) {
                        holder.lblDisclosure.setText(Common.valueOf(""));
                    }
                    holder.lblDisclosure.setVisibility(View.VISIBLE);
                } else {
                    holder.lblDetail.setText(detail);
                    // A blank or whitespace-only detail hides the line so the title stands alone.
                    holder.lblDetail.setVisibility(detail.trim().isEmpty() ? View.GONE : View.VISIBLE);
                    holder.lblDisclosure.setVisibility(View.GONE);
                    holder.row.setBackgroundColor(ContextCompat.getColor(mContext, row_index == position ? R.color.hl_color : R.color.card_color));
                }
            }
            holder.btnDisclosure.setVisibility(View.VISIBLE);
            holder.lblTitle.setTextColor(ContextCompat.getColor(mContext, R.color.title_color));
            holder.lblDetail.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
            // An icon of 0 means none, which leaves the status button with a transparent
            // background. The segment colour filter is still applied.
            int icon = General.getIntFromObject(object, "icon");
            Drawable drawable = icon != 0 ? ContextCompat.getDrawable(mContext, icon) : null;
            holder.btnStatus.setBackgroundColor(Color.TRANSPARENT);
            if (drawable != null) {
                holder.btnStatus.setBackground(drawable);
            }
            holder.btnStatus.setColorFilter(info.segColor);
            // Storing the position and value on the row lets the one shared onClick recover them
            // without a listener per row.
            holder.row.setId(position);
            holder.row.setTag(value);
            holder.row.setOnClickListener(this);
            // Runs after all per-type setup, so the colours, icon size and card background set
            // here are what the row ends with, except that other types then re-apply the row_index
            // highlight.
            updateColor(holder);
            if (type == null || !(type.equals("Config") || type.equals("User"))) {
                holder.row.setBackgroundColor(ContextCompat.getColor(mContext, row_index == position ? R.color.hl_color : R.color.card_color));
            }
        } catch (Exception ex) {
            Log.e("MenuError", ex.toString());
        }
    }

    private void updateColor(SubjectsViewHolder holder) {
        // Gives the status icon a fixed 32dp square and resets the tints, text colours and card
        // background to their defaults.
        holder.btnStatus.setLayoutParams(new LinearLayout.LayoutParams(Utilities.dpToPx(32), Utilities.dpToPx(32)));
        holder.btnDisclosure.getBackground().setTint(ContextCompat.getColor(mContext, R.color.text_color));
        holder.btnStatus.getBackground().setTint(ContextCompat.getColor(mContext, R.color.title_color));
        holder.lblTitle.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
        holder.lblDetail.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
        holder.row.setBackgroundColor(ContextCompat.getColor(mContext, R.color.card_color));
    }

    @Override
    public void onClick(View view) {
        int index = view.getId();
        // The tag holds the Integer value, which is turned into a string and back into a number.
        // For example, a row bound with value 4 reports 4.
        int value = Utilities.convertStringNumber(String.valueOf(view.getTag()));
        row_index = index;
        // Rebinds every row so the old highlight clears and the new one appears.
        notifyDataSetChanged();
        if (listener != null) {
            listener.selectedRow(index, value);
        }
    }

    @Override
    public int getItemCount() {
        // A null array shows an empty list.
        return array != null ? array.length() : 0;
    }

    public interface DidSelectRow {
        void selectedRow(int index, int value);
    }
}
