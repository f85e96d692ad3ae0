/*
 * Shows a screen with a title and an empty table container bound from its layout. It fills neither
 * of them and handles no taps.
 */
package com.quadetec.datatrakdirect.fragments.reports.supportinglayouts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;

public class WhoATCFragment extends Fragment implements IOnBackPressed {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_who_atc, container, false);
    ButterKnife.bind(this, v);
    return v;
  }

  @BindView(R.id.navTitle) TextView navTitle;
  @BindView(R.id.ll_table) LinearLayout ll_table;

  @Override
  public boolean onBackPressed() {
    return false;
  }
}
