/*
 * Holds the title text view and row layout of one list item so an adapter can fill and style the
 * row; ButterKnife.bind sets both fields in the constructor.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;

public class LabelViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.lblTitle)
    public TextView lblTitle;
    @BindView(R.id.layoutRow )
    public LinearLayout layoutRow;

    /* Constructor */

    public LabelViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
