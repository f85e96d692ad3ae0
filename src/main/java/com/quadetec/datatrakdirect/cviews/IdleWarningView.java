/*
 * Shows a dialog whose content is the card_idle_warning layout; this class configures nothing
 * else.
 */
package com.quadetec.datatrakdirect.cviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;

public class IdleWarningView extends DialogFragment {

    /**
     * The empty public constructor lets the fragment manager recreate the dialog after a
     * configuration change.
     */
    public IdleWarningView() { }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.card_idle_warning, container, false);
        ButterKnife.bind(this, v);

        return v;
    }
}
