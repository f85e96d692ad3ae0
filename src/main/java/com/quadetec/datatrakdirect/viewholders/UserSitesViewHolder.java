/*
 * Holds the views of a user-site row: a title, a detail label, a role dropdown, a container and a
 * select button. It hides the dropdown and the button when the holder is created.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class UserSitesViewHolder extends RecyclerView.ViewHolder {

	@BindView(R.id.lblTitle) public TextView lblTitle;
	@BindView(R.id.lblDetail) public TextView lblDetail;
	/**
	 * CustomDD is the app's own view type from cviews, bound like the standard widgets.
	 */
	@BindView(R.id.ddRole) public CustomDD ddRole;
	@BindView(R.id.layoutRow) public RelativeLayout layoutRow;
	@BindView(R.id.btnSelect) public Button btnSelect;


	public UserSitesViewHolder(View itemLayoutView) {
		super(itemLayoutView);

		ButterKnife.bind(this, itemLayoutView);

		// Both views start hidden. Since holders are reused, code that shows them for one row must
		// hide them again for rows that should not have them.
		ddRole.setVisibility(View.GONE);
		btnSelect.setVisibility(View.GONE);
	}
}
