/*
 * Keeps the ten views of one list row for a RecyclerView adapter, bound by ButterKnife in the
 * constructor. Unlike DetailViewHolder it hides nothing, so each view starts as the layout defines
 * it.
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

public class IMViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.cbCheck) public SvCheckBox cbCheck;
    @BindView(R.id.btnDisclosure) public ImageButton btnDisclosure;
    @BindView(R.id.lblLevel) public TextView lblLevel;
    @BindView(R.id.lblDate) public TextView lblDate;
    @BindView(R.id.lblStatus) public TextView lblStatus;
    @BindView(R.id.lblLocation) public TextView lblLocation;

    /**
     * The lab fields bind their own ids, separate from the lbl fields with the same suffixes
     * above.
     */
    @BindView(R.id.labDate) public TextView labDate;
    @BindView(R.id.labStatus) public TextView labStatus;
    @BindView(R.id.labLocation) public TextView labLocation;

    @BindView(R.id.layoutRow) public RelativeLayout layoutRow;

    public IMViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
