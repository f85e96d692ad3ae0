/*
 * Holds a host list row's two labels, row container, info button and progress bar for a
 * RecyclerView, all set by ButterKnife in the constructor.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;

public class HostViewHolder extends RecyclerView.ViewHolder
{
    /**
     * lblTitle and lblDesc take the views with ids lblHostName and lblHostDesc.
     */
    @BindView(R.id.lblHostName) public TextView lblTitle;
    @BindView(R.id.lblHostDesc) public TextView lblDesc;
    @BindView(R.id.layoutRow) public LinearLayout layoutRow;
    @BindView(R.id.btnInfo) public ImageButton btnInfo;
    @BindView(R.id.progressBar) public ProgressBar progressBar;

    public HostViewHolder(View view)
    {
        super(view);
        ButterKnife.bind(this, view);
    }

}
