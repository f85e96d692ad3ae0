/*
 * Holds one list row's views for a RecyclerView, with fields filled by ButterKnife from the row's
 * view ids. After binding, the constructor hides the optional labels, the image area and the
 * disclosure label and button. View.GONE removes them from layout, so a fresh holder takes no
 * space for them until the adapter makes them visible.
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

public class DetailViewHolder extends RecyclerView.ViewHolder {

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
    @BindView(R.id.ll_image)
    public LinearLayout ll_image;

    @BindView(R.id.lblDisclosure)
    public TextView lblDisclosure;

    @BindView(R.id.btnDisclosure)
    public ImageButton btnDisclosure;

    @BindView(R.id.ll_disclosure)
    public LinearLayout ll_disclosure;

    public DetailViewHolder(View view) {
        super(view);
        // Binding must come first: the fields are null until this call returns, so the
        // setVisibility calls below would throw a NullPointerException otherwise.
        ButterKnife.bind(this, view);

        // hide the optional views by default
        lblDetail.setVisibility(View.GONE);
        lblSubDetail.setVisibility(View.GONE);
        ll_image.setVisibility(View.GONE);
        lblDisclosure.setVisibility(View.GONE);
        btnDisclosure.setVisibility(View.GONE);

    }
    
}
