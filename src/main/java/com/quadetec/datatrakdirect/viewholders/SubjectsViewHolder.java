/*
 * Holds the views of a subjects list row and, at creation, hides five of them. A fresh row
 * therefore shows only the title, the status and disclosure buttons, and the layouts that contain
 * them.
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

public class SubjectsViewHolder extends RecyclerView.ViewHolder {

	@BindView(R.id.row) public RelativeLayout row;

	@BindView(R.id.lblTitle) public TextView lblTitle;
	@BindView(R.id.lblDetail) public TextView lblDetail;
	@BindView(R.id.lblSubDetail) public TextView lblSubDetail;
	@BindView(R.id.lblDisclosure) public TextView lblDisclosure;

	@BindView(R.id.btnStatus) public ImageButton btnStatus;
	@BindView(R.id.btnMap) public ImageButton btnMap;
	@BindView(R.id.btnDisclosure) public ImageButton btnDisclosure;
	@BindView(R.id.btnPDF) public ImageButton btnPDF;

	/**
	 * The field llStatus is bound to the id llImage.
	 */
	@BindView(R.id.llImage) public LinearLayout llStatus;


	public SubjectsViewHolder(View itemLayoutView) {
		super(itemLayoutView);

		ButterKnife.bind(this, itemLayoutView);

		// These calls need the fields bound just above, since they are null before bind. A holder
		// is built once and then reused, so any visibility that later code sets stays until
		// changed, and this hiding applies only to the holder's first use.
		lblDetail.setVisibility(View.GONE);
		lblSubDetail.setVisibility(View.GONE);
		lblDisclosure.setVisibility(View.GONE);
		btnMap.setVisibility(View.GONE);
		btnPDF.setVisibility(View.GONE);
	}
}
