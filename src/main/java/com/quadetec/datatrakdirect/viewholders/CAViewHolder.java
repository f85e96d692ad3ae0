package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomDate;

/**
 * One row of the condition builder: a block start "(" with its And/Or, a condition line (And/Or,
 * criteria 1, operator, criteria 2 or a direct value, formula edit buttons) or a block end ")".
 */
public class CAViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.row) public LinearLayout row;
    @BindView(R.id.lblOpenParam) public TextView lblOpenParam;
    @BindView(R.id.ddBlockLogop) public CustomDD ddBlockLogop;
    @BindView(R.id.ll_block) public LinearLayout ll_block;
    @BindView(R.id.ddLogOperator) public CustomDD ddLogOperator;
    @BindView(R.id.ddCriteria1) public CustomDD ddCriteria1;
    @BindView(R.id.btnEditCri1) public ImageButton btnEditCri1;
    @BindView(R.id.ddOperator) public CustomDD ddOperator;
    @BindView(R.id.ddCriteria2) public CustomDD ddCriteria2;
    @BindView(R.id.btnEditCri2) public ImageButton btnEditCri2;
    @BindView(R.id.tfDirect) public EditText tfDirect;
    @BindView(R.id.dtDirect) public CustomDate dtDirect;
    @BindView(R.id.lblCloseParam) public TextView lblCloseParam;

    public CAViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    /**
     * Tags every control of the row with its row index, which their listeners read back.
     */
    public void setTag(int position) {
        ddBlockLogop.setTag(position);
        ddLogOperator.setTag(position);
        ddCriteria1.setTag(position);
        btnEditCri1.setTag(position);
        ddOperator.setTag(position);
        ddCriteria2.setTag(position);
        btnEditCri2.setTag(position);
        tfDirect.setTag(position);
        dtDirect.setTag(position);
    }
}
