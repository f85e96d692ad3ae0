/*
 * Lists JSON objects in a RecyclerView as single-selection rows. Row content is left to the
 * Listener, and the adapter handles only the selection highlight. Tapping a row stores its
 * position in row_index and reports it through selectedRow. It then rebinds every row, so only the
 * row whose position equals row_index gets the highlight colour.
 */
package com.quadetec.datatrakdirect.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.viewholders.DetailViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecComAdapter extends RecyclerView.Adapter<DetailViewHolder> {

    private final Listener listener;
    private final JSONArray array;
    /**
     * Position of the selected row. A value outside 0 to length-1, such as -1, highlights nothing.
     */
    private int row_index;

    @NonNull
    @Override
    public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Create new views
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_detail, parent, false);
        return new DetailViewHolder(rowView);
    }

    public interface Listener {
        void bindViewHolder(DetailViewHolder holder, int position, final JSONObject object);
        void selectedRow(int position, final JSONObject object);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailViewHolder viewHolder, int position) {
        try {
            final JSONObject object = array.getJSONObject(position);

            if (listener != null) {
                listener.bindViewHolder(viewHolder, position, object);
            }

            // The position is kept as the row's view ID, so the click handler can find its object
            // without capturing position.
            viewHolder.row.setId(position);

            // on click listener (change the color)
            viewHolder.row.setOnClickListener(view -> {

                try {
                    int pos = view.getId();
                    final JSONObject object1 = array.getJSONObject(pos);
                    // The new selection is stored before the rebind below, so the rebind paints
                    // the tapped row highlighted and the previous one plain.
                    row_index = pos;

                    if (listener != null)  {
                        listener.selectedRow(pos, object1);
                    }
                    notifyDataSetChanged(); // to change the row color

                } catch (Exception ex) {
                    Log.e("RecCom_onBind_Click", ex.toString());
                }
            });

            // Chooses the colour on every bind rather than only on click, so a rebound row loses
            // any highlight from a previous selection.
            boolean isHighlighted = (row_index == position);
            viewHolder.row.setBackgroundColor(ContextCompat.getColor(viewHolder.row.getContext(),
                    (isHighlighted) ? R.color.hl_color : R.color.card_color));

        } catch (Exception ex) {
            Log.e("RecCom_onBind", ex.toString());
        }
    }

    @Override
    public int getItemCount() {
        return (array != null) ? array.length() : 0;
    }

    /**
     * row_index1 sets which row starts highlighted.
     */
    public RecComAdapter(
            final JSONArray array,
            int row_index1,
            final Listener listener) {
        this.array = array;
        this.listener = listener;
        row_index = row_index1;
    }
}
