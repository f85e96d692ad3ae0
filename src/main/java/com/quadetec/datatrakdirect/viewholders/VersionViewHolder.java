/*
 * Holds the views of one version row: a container, title, detail and publish labels, and a delete
 * button, filled by id on creation.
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

public class VersionViewHolder extends RecyclerView.ViewHolder {

	@BindView(R.id.row) public RelativeLayout row;

	@BindView(R.id.lblTitle) public TextView lblTitle;
	@BindView(R.id.lblDetail) public TextView lblDetail;
	@BindView(R.id.lblPublish) public TextView lblPublish;

	@BindView(R.id.btnDelete) public ImageButton btnDelete;


	public VersionViewHolder(View itemLayoutView) {
		super(itemLayoutView);

		// Fields stay null until this call returns; the layout must contain all five ids.
		ButterKnife.bind(this, itemLayoutView);
	}
}
