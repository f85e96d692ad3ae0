/*
 * Holds a folder list row's views for a RecyclerView. After ButterKnife binding, it hides the
 * export label, folder button and check box so they take no space until the adapter shows them.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;

public class FolderViewHolder extends RecyclerView.ViewHolder
{
    @BindView(R.id.lblTitle) public TextView lblTitle;
    @BindView(R.id.lblDetail) public TextView lblDetail;
    @BindView(R.id.btnFolder) public ImageButton btnFolder;
    /**
     * The field row is bound to the id rl_row.
     */
    @BindView(R.id.rl_row) public RelativeLayout row;
    @BindView(R.id.lblExport) public TextView lblExport;
    @BindView(R.id.svCheck) public SvCheckBox svCheck;

    public FolderViewHolder(View view)
    {
        super(view);
        // This must run before the setVisibility calls, which read the fields it fills.
        ButterKnife.bind(this, view);
        lblExport.setVisibility(View.GONE);
        btnFolder.setVisibility(View.GONE);
        svCheck.setVisibility(View.GONE);
    }

}
