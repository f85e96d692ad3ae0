/*
 * Keeps the title, description and count labels plus the llDetail container of a list row, all
 * bound by ButterKnife in the constructor before any adapter code can touch them.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;

public class FitViewHolder extends RecyclerView.ViewHolder
{
    @BindView(R.id.lblTitle) public TextView lblTitle;
    @BindView(R.id.lblDesc) public TextView lblDesc;
    @BindView(R.id.lblCount) public TextView lblCount;
    @BindView(R.id.llDetail) public LinearLayout llDetail;

    public FitViewHolder(View view)
    {
        super(view);
        ButterKnife.bind(this, view);
    }

}
