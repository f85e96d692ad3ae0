/*
 * Wraps RecyclerView with a one-call setup for a vertical list and a hook that attaches
 * drag-to-move and swipe-button handling through DragSwipeHelper.
 */
package com.quadetec.datatrakdirect.cviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CRecyclerView extends RecyclerView {
    public CRecyclerView(Context context) {
        super(context);
    }

    public CRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each call installs a fresh vertical LinearLayoutManager, replacing any earlier one. Only an
     * addDivider of exactly 1 adds a divider; any other value adds none. Decorations accumulate,
     * so a second call with 1 adds another divider.
     */
    public void setAdpater(Adapter adapter, int addDivider) {
        setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        setLayoutManager(layoutManager);

        if (addDivider == 1) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                    layoutManager.getOrientation());
            addItemDecoration(dividerItemDecoration);

        }

        setAdapter(adapter);
    }

    public void setListeners(DListener listener, MListener move) {
        // The helper is built around this list and not stored here. A null move listener passes a
        // null MoveCallBack, and a null delete listener leaves the swipe-button list empty.
        new DragSwipeHelper(getContext(), this, (move == null) ? null : new DragSwipeHelper.MoveCallBack() {
            @Override
            public void onMove(int from, int to) {
                move.move(from, to);
            }
        }) {
            @Override
            public void instantiateUnderlayButton(ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                if (listener != null) {
                    // The button's action is listener::delete, so its int argument goes straight
                    // to DListener.delete.
                    underlayButtons.add(new UnderlayButton("Delete", Color.parseColor("#FF3C30"),
                            listener::delete));
                }
            }
        };
    }

    public interface DListener {
        void delete(int id);
    }

    public interface MListener {
        void move(int from, int to);
    }
}
