/*
 * Renders a two-dimensional JSON table into a supplied LinearLayout as a RecyclerView and turns
 * taps on its rows into report navigation. The constructor builds everything at once: loadTable
 * merges header and chart rows, picks a layout mode and sizes the rows, then TableAdapter binds
 * each row through addLabels. The shared bFixed and rowHeight fields are set in loadTable before
 * any binding reads them. Each row's position is stored as its view id, and move uses that id
 * together with tableType to choose which report fragment the HomeActivity context opens.
 */
package com.quadetec.datatrakdirect.fragments.dashBoard;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.fragments.reports.AAReportFragment;
import com.quadetec.datatrakdirect.fragments.reports.aamenu.MVVFragment;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONException;

public class TableChartViewController {

    private final Context mContext;
    private final JSONArray arrHeader, arrChart;
    private final int tableType, height;
    private int rowHeight;
    private boolean bFixed;
    private final LinearLayout view;
    private final Info info;
    private final int padding = Utilities.dpToPx(2);

    /**
     * maxWidth is accepted but ignored; a malformed JSON row stops the build, and the error is
     * only logged, so the layout may be left empty.
     */
    public TableChartViewController(Context context, LinearLayout vw, Info info, JSONArray arrHeader, JSONArray arrChart, int tableType, int height, @SuppressWarnings("unused") int maxWidth) {

        this.mContext = context;
        this.info = info;
        this.view = vw;
        this.arrHeader = arrHeader;
        this.arrChart = arrChart;
        this.tableType = tableType;
        this.height = height;

        try {
            this.loadTable();
        } catch (JSONException e) {
            Log.e("TableChart", e.toString());
        }

    }

    /**
     * Header rows come first and chart rows after them, so position 0 is the header row whenever
     * headers are included.
     */
    private void loadTable() throws JSONException {

        RecyclerView rview = new RecyclerView(mContext);
        JSONArray merged = new JSONArray();

        // Fixed mode means the first chart row has exactly two cells, a label and a value. In that
        // mode the header rows are dropped and each row is drawn as its own card.
        bFixed = arrChart.length() > 0 && arrChart.getJSONArray(0).length() == 2;
        if (!bFixed) {

            for (int i = 0; i < arrHeader.length(); i++) {

                merged.put(arrHeader.getJSONArray(i));

            }

        }

        for (int i = 0; i < arrChart.length(); i++) {

            merged.put(arrChart.getJSONArray(i));

        }

        if (merged.length() > 0) {

            // The height is split evenly across the rows using integer division, and addLabels
            // later treats the result as dp. For example, a height of 300 with 7 rows gives 42 per
            // row.
            rowHeight = height / merged.length();
            TableAdapter adapter = new TableAdapter(merged);

            CommonFunctions.decorateTable(mContext, 0, rview, adapter);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // In non-fixed mode the whole table sits inside one rounded card (radius 2 × padding).
            // The margins go on the card in the outer layout.
            if (!bFixed) {

                CardView cardView = new CardView(mContext);

                cardView.setRadius(padding + padding);
                cardView.setElevation(Utilities.dpToPx(1));
                cardView.addView(rview, lp);
                lp.setMargins(padding, padding, padding, padding);
                this.view.addView(cardView, lp);

            } else {

                this.view.addView(rview, lp);

            }

        }

    }

    /**
     * Row 0 never navigates. tableType 1 maps rows 1, 2 and 3 to report types 3, 5 and the MVV
     * screen. tableType 2 maps only row 1, to type 4. tableType 4 maps row n to 10 + n − 1, so row
     * 3 opens type 12. Every other combination does nothing.
     */
    private void move(int row) {

        if (row == 0) return;

        if (this.tableType == 1 && row == 1) {

            moveToAAReportFragment(3);

        } else if (this.tableType == 1 && row == 3) {

            moveToMVVReportFragment();

        } else if (this.tableType == 1 && row == 2) {

            moveToAAReportFragment(5);

        } else if (this.tableType == 2 && row == 1) {

            moveToAAReportFragment(4);

        } else if (this.tableType == 4) {

            moveToAAReportFragment(10 + (row - 1));

        }

    }

    /**
     * The context must be a HomeActivity, because it is cast to one to push the fragment.
     */
    private void moveToAAReportFragment(int type) {

        AAReportFragment aaFrag = new AAReportFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", this.info);
        bundle.putInt("aaType", type);
        aaFrag.setArguments(bundle);

        if (mContext != null) {

            ((HomeActivity) mContext).goToFragment(aaFrag);

        }

    }

    private void moveToMVVReportFragment() {

        MVVFragment mvvFrag = new MVVFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", this.info);
        mvvFrag.setArguments(bundle);

        if (mContext != null) {

            ((HomeActivity) mContext).goToFragment(mvvFrag);

        }

    }

    /**
     * Builds one row from arrLabels and attaches it to parent. In fixed mode the weight sum of 4
     * splits a two-cell row 3:1 between label and value; otherwise every cell gets an equal share.
     */
    private void addLabels(JSONArray arrLabels, int rowIndex, LinearLayout parent) throws JSONException {

        LinearLayout rowView = new LinearLayout(mContext);
        rowView.setGravity(Gravity.CENTER_VERTICAL);
        rowView.setWeightSum(bFixed ? 4 : arrLabels.length());
        rowView.setPadding(padding, padding, padding, padding);

        for (int i = 0; i < arrLabels.length(); i++) {

            TextView label = new TextView(mContext);
            label.setText(arrLabels.getString(i));
            // Only the header row in non-fixed mode is white, so that it stands out on the
            // seg_color background set below.
            label.setTextColor(bFixed || rowIndex != 0 ? ContextCompat.getColor(mContext, R.color.text_color) : Color.WHITE);
            label.setTextSize(14);
            label.setMaxLines(3);
            label.setMovementMethod(new ScrollingMovementMethod());
            label.setGravity((i == 0 ? Gravity.CENTER_VERTICAL : (bFixed ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER)));
            // These 5 values are raw pixels, not dp. They inset the first cell on the left and the
            // other cells on the right.
            label.setPadding((i == 0 ? 5 : 0), 0, (i == 0 ? 0 : 5), 0);
            // The row index is stored as the view id so the click listener can pass it back to
            // move.
            label.setId(rowIndex);
            label.setOnClickListener(v -> this.move(v.getId()));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = (bFixed && i == 0) ? 3 : 1;
            rowView.addView(label, lp);

        }

        if (!bFixed) {

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The minimum height is set on the holder's row layout itself, while in fixed mode it
            // is set on the card wrapper.
            parent.setMinimumHeight(Utilities.dpToPx(this.rowHeight));
            rowView.setBackgroundColor(ContextCompat.getColor(mContext, (rowIndex == 0 ? R.color.seg_color : R.color.card_color)));
            parent.addView(rowView, lp);

        } else {

            CardView cardRow = new CardView(mContext);
            cardRow.setMinimumHeight(Utilities.dpToPx(this.rowHeight));
            LinearLayout.LayoutParams lpCardRow = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            cardRow.addView(rowView, lpCardRow);

            cardRow.setElevation(Utilities.dpToPx(1));
            cardRow.setRadius(Utilities.dpToPx(2));
            cardRow.setBackgroundColor(Utilities.lighten(ContextCompat.getColor(mContext, R.color.card_color), 1.15f));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(padding, padding, padding, padding);
            parent.addView(cardRow, lp);

        }

    }

    private class TableAdapter extends RecyclerView.Adapter<TableAdapter.ViewHolderTable> {

        private final JSONArray array;

        TableAdapter(JSONArray rows) {

            this.array = rows;

        }

        @NonNull
        @Override
        public ViewHolderTable onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_table_chart, parent, false);

            return new ViewHolderTable(view);

        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolderTable holder, int position) {

            try {

                JSONArray row = this.array.getJSONArray(position);
                // Recycled holders still hold the previous row's labels, so they are cleared
                // before new ones are added.
                holder.row.removeAllViews();
                addLabels(row, position, holder.row);

                holder.row.setId(position);
                holder.row.setOnClickListener(v -> move(v.getId()));

            } catch (Exception e) {

                // Any failure leaves this row empty but does not stop the others from binding.
                Log.e("TableChart", e.toString());

            }

        }

        @Override
        public int getItemCount() {

            return (this.array != null ? this.array.length() : 0);

        }

        class ViewHolderTable extends RecyclerView.ViewHolder {

            LinearLayout row;

            ViewHolderTable(View v) {

                super(v);
                // The row_table_chart layout must contain a LinearLayout with the id layoutRow.
                row = v.findViewById(R.id.layoutRow);

            }

        }

    }

}
