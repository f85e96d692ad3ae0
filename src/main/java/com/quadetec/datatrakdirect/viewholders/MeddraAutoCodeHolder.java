/*
 * Wraps one item view for a RecyclerView list; it keeps no references to any of its child views.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public class MeddraAutoCodeHolder extends RecyclerView.ViewHolder {

    public MeddraAutoCodeHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
