package com.quadetec.datatrakdirect.recyclerview_swap;

import android.content.ClipData;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the "text" of each choice in a JSONArray. A long press picks a choice up; dropping it on
 * another list (a RecyclerView whose drag listener is its adapter's getDragInstance()) moves it
 * there, at the row it lands on or at the end. The arrays given to the adapters are changed in
 * place, so their owners see the move.
 */
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListViewHolder> implements View.OnLongClickListener {

    /**
     * Told when a move leaves a list empty or fills an empty one, so an owner can show a hint.
     */
    public interface Listener {
        void setEmptyList(boolean visibility, RecyclerView recyclerView);
    }

    private final JSONArray list;
    private final Listener listener;

    public ListAdapter(JSONArray list, Listener listener) {
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        int pad = Utilities.dpToPx(8);
        textView.setPadding(pad, pad, pad, pad);
        textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_color));
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ListViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        JSONObject item = list.optJSONObject(position);
        holder.text.setText(General.getStringFromObject(item, "text"));
        holder.text.setTag(position);
        holder.text.setOnLongClickListener(this);
        holder.text.setOnDragListener(new DragListener(listener));
    }

    @Override
    public int getItemCount() {
        return list.length();
    }

    JSONArray getList() {
        return list;
    }

    @Override
    public boolean onLongClick(View view) {
        ClipData data = ClipData.newPlainText("", "");
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
        view.startDragAndDrop(data, shadowBuilder, view, 0);
        return true;
    }

    public DragListener getDragInstance() {
        return new DragListener(listener);
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ListViewHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }

    /**
     * Set on each list and on each of its rows. A drop moves the dragged row's choice from its list
     * to this one; a drop on its own list leaves the list as it was.
     */
    public static class DragListener implements View.OnDragListener {

        private final Listener listener;

        DragListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            if (event.getAction() != DragEvent.ACTION_DROP) return true;

            View viewSource = (View) event.getLocalState();
            if (viewSource == null || !(viewSource.getParent() instanceof RecyclerView)) return false;

            try {
                RecyclerView source = (RecyclerView) viewSource.getParent();
                RecyclerView target;
                int targetPosition;

                if (v instanceof RecyclerView) {
                    target = (RecyclerView) v;
                    targetPosition = -1;
                } else if (v.getParent() instanceof RecyclerView) {
                    target = (RecyclerView) v.getParent();
                    targetPosition = (int) v.getTag();
                } else {
                    return false;
                }

                if (source == target) return true;

                ListAdapter adapterSource = (ListAdapter) source.getAdapter();
                ListAdapter adapterTarget = (ListAdapter) target.getAdapter();
                if (adapterSource == null || adapterTarget == null) return false;

                int sourcePosition = (int) viewSource.getTag();
                JSONArray sourceList = adapterSource.getList();
                JSONArray targetList = adapterTarget.getList();
                Object item = sourceList.get(sourcePosition);

                sourceList.remove(sourcePosition);
                insert(targetList, targetPosition < 0 ? targetList.length() : targetPosition, item);

                adapterSource.notifyDataSetChanged();
                adapterTarget.notifyDataSetChanged();

                if (listener != null) {
                    if (sourceList.length() == 0) listener.setEmptyList(true, source);
                    if (targetList.length() == 1) listener.setEmptyList(false, target);
                }
            } catch (Exception e) {
                Log.e("ListAdapter", e.toString());
            }
            return true;
        }

        /**
         * JSONArray has no insert: the items from position on shift up by one.
         */
        private static void insert(JSONArray array, int position, Object item) throws Exception {
            for (int i = array.length(); i > position; i--) {
                array.put(i, array.get(i - 1));
            }
            array.put(position, item);
        }
    }
}
