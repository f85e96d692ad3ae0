/*
 * Wraps an item view for a RecyclerView and has no annotated view fields, so binding fills
 * nothing.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public class WhoAutoCodeHolder extends RecyclerView.ViewHolder {

	public WhoAutoCodeHolder(View itemView) {
		super(itemView);
		ButterKnife.bind(this, itemView);
	}
}
