package com.quadetec.datatrakdirect.cviews;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.datatrakdirect.helpers.SwipeHelper;

/**
 * SwipeHelper for a CRecyclerView that can also reorder rows: with a MoveCallBack, a long press
 * drags a row up or down, and each step of the drag reports onMove(from, to) before the row moves
 * on screen. Without one, rows only swipe.
 */
public abstract class DragSwipeHelper extends SwipeHelper {

    private final MoveCallBack moveCallBack;

    public interface MoveCallBack {
        void onMove(int from, int to);
    }

    public DragSwipeHelper(Context context, CRecyclerView recyclerView, MoveCallBack moveCallBack) {
        super(context, recyclerView);
        this.moveCallBack = moveCallBack;
        setDefaultDragDirs(moveCallBack == null ? 0 : ItemTouchHelper.UP | ItemTouchHelper.DOWN);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return moveCallBack != null;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        if (moveCallBack == null) return false;

        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        moveCallBack.onMove(from, to);
        if (recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyItemMoved(from, to);
        return true;
    }
}
