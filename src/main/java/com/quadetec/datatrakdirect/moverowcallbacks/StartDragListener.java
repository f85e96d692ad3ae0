/*
 * Lets a caller ask for a drag on a view holder.
 */
package com.quadetec.datatrakdirect.moverowcallbacks;

import androidx.recyclerview.widget.RecyclerView;

public interface StartDragListener {
	void requestDrag(RecyclerView.ViewHolder viewHolder);
}
