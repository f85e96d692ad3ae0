/*
 * Backs a drag-to-reorder RecyclerView of JSON records with single-row selection. Binding the row
 * content is left to the Listener, while the adapter wires the click and long-click on each card
 * and tracks the selected index and a moved flag. A long click clears the selection and asks the
 * StartDragListener to begin a drag. The item-touch callback then calls onRowSelected, onRowMoved
 * for each step and finally onRowClear, which reports the reordered list once. The list passed in
 * is reordered in place.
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
import com.quadetec.datatrakdirect.moverowcallbacks.ItemMoveCallback;
import com.quadetec.datatrakdirect.moverowcallbacks.StartDragListener;
import com.quadetec.datatrakdirect.viewholders.CardViewHolder;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class DMRecViewAdapter extends RecyclerView.Adapter<CardViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {

    private final ArrayList<JSONObject> data;
    private final StartDragListener mStartDragListener;
    private final Listener listener;
    /**
     * Position of the highlighted row, or -1 for none; each bound position is compared with it to
     * pick the row colour.
     */
    private int sel_Index = -1;
    /**
     * Set by a long click and cleared when the drag ends, so onRowClear reports a reorder only for
     * drags started here.
     */
    private boolean isMoved = false;

    public DMRecViewAdapter(ArrayList<JSONObject> data, StartDragListener dragListener, Listener listener) {
        mStartDragListener = dragListener;
        this.data = data;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_text_detail, parent, false);

        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CardViewHolder holder, final int position) {
        try {
            final JSONObject object = data.get(position);
            if (listener != null) {
                listener.bindViewHolder(holder, position, object);
            }
            // Clearing the selection and rebinding before the drag starts keeps an old highlight
            // from staying on another row during the drag.
            holder.row.setOnLongClickListener(view -> {
                isMoved = true;
                sel_Index = -1;
                notifyDataSetChanged();
                mStartDragListener.requestDrag(holder);
                return false;
            });
            holder.row.setOnClickListener(view -> {
                // The clicked view's id is used as the data index, so whatever binds the row has
                // to set its id to the position.
                int id = view.getId();
                JSONObject sel_obj = data.get(id);
                sel_Index = id;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.selectedRow(id, sel_obj);
                }
            });
            int color = position == sel_Index ? R.color.hl_color : R.color.card_color;
            holder.row.setBackgroundColor(ContextCompat.getColor(holder.row.getContext(), color));
        } catch (Exception e) {
            Log.e("DMR_onBind", e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Adjacent swaps shift the rows in between by one: moving 1 to 3 swaps (1,2) then (2,3),
        // so the item ends at 3 and the old items 2 and 3 move to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        // A move onto the same position counts as no move, so onRowClear will not report it.
        if (fromPosition == toPosition) {
            isMoved = false;
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onSwipe() {
        sel_Index = -1;
    }

    @Override
    public void onRowSelected(CardViewHolder itemView) {
        if (isMoved) {
            itemView.row.setBackgroundColor(ContextCompat.getColor(itemView.row.getContext(), R.color.hl_color));
        }
    }

    @Override
    public void onRowClear(CardViewHolder itemView) {
        itemView.row.setBackgroundColor(ContextCompat.getColor(itemView.row.getContext(), R.color.card_color));
        if (listener != null) {
            if (isMoved) {
                listener.onMoved(data);
            }
        }
        isMoved = false;
    }

    public interface Listener {
        void bindViewHolder(CardViewHolder holder, int position, JSONObject object);

        void onMoved(ArrayList<JSONObject> data);

        void selectedRow(int index, JSONObject object);

    }
}
