/*
 * Keeps the four views of a diary list row for a RecyclerView adapter, filled by ButterKnife when
 * the holder is built.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;

public class DiaryViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.lblSubName)
    public TextView lblSubName;

    @BindView(R.id.lblDesc)
    public TextView lblDesc;

    /**
     * The field imgSiteStatus is bound to the view with id imgVisitStatus, not to one named after
     * the field.
     */
    @BindView(R.id.imgVisitStatus)
    public ImageButton imgSiteStatus;

    @BindView(R.id.layoutRow)
    public LinearLayout layoutRow;

    public DiaryViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
