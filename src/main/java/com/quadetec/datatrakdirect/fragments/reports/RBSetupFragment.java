/*
 * Shows the report setup layout and binds it with ButterKnife; the view is inflated unattached
 * (attachToRoot false) because the fragment manager adds it to the container itself.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.models.Info;

public class RBSetupFragment extends Fragment {

    /// objects
    private Info info;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_rb_setup,
                container, false);
        ButterKnife.bind(this, view);
        return view;
    }
}
