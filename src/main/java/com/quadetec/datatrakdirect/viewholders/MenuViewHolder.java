/*
 * Holds the views of one menu row in a RecyclerView list and starts each new holder with the
 * detail, sub-detail and image areas hidden, leaving title and disclosure parts shown by default.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;

public class MenuViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.lblTitle)
    public TextView lblTitle;
    @BindView(R.id.lblDetail)
    public TextView lblDetail;
    @BindView(R.id.lblSubDetail)
    public TextView lblSubDetail;
    @BindView(R.id.row)
    public RelativeLayout row;
    @BindView(R.id.imgBtn)
    public ImageButton imgBtn;
    @BindView(R.id.lblDisclosure)
    public TextView lblDisclosure;
    @BindView(R.id.btnDisclosure)
    public ImageButton btnDisclosure;
    @BindView(R.id.ll_image)
    public LinearLayout ll_image;

    /* Constructor */

    public MenuViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        // GONE takes no space; these run once per holder, so an adapter that shows them for one
        // row must hide them again for a recycled row that lacks them.
        lblDetail.setVisibility(View.GONE);
        lblSubDetail.setVisibility(View.GONE);
        ll_image.setVisibility(View.GONE);
    }
}
