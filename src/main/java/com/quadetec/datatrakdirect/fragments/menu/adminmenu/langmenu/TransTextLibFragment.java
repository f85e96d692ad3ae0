/*
 * Shows the translate text library screen. onCreateView binds the views, and configure reads Info,
 * styles the Translate label with its segColor, sets fixed English captions and loads the language
 * list into ddLanguage. Picking a language stores its lCode in a field. The back tap is the only
 * click wired to an action here.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.langmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;

public class TransTextLibFragment extends Fragment {

    @BindView(R.id.btnBack)     ImageButton btnBack;
    @BindView(R.id.navTitle)    TextView    navTitle;
    @BindView(R.id.ddLanguage)  CSpinner    ddLanguage;
    @BindView(R.id.lblTranslate)TextView    lblTranslate;
    @BindView(R.id.lblSource)   TextView    lblSource;
    @BindView(R.id.lblDest)     TextView    lblDest;

    private Info info;

    /**
     * The lCode of the last language picked in ddLanguage, read from the selected object. It is
     * null until the first selection.
     */
    private String lCode;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_trans_text_lib, container, false);

        ButterKnife.bind(this,root);

        configure();

        return root;
    }

    private void configure()
    {
        navTitle.setText(getString(R.string.translate_text_lib));
        btnBack.setVisibility(View.VISIBLE);

        // The title is set before Info is read, but makeBuilderButton below reads info.segColor,
        // so the "Info" argument must be present.
        if (getArguments() != null)
            info = getArguments().getParcelable("Info");

        General.makeBuilderButton(lblTranslate,info.segColor);

        lblTranslate.setText(String.format("%s","Translate"));
        lblSource.setText(String.format("%s","English Text"));
        lblDest.setText(String.format("%s","Translation To"));

        JSONArray languages = CommonFunctions.getLanguages();

        ddLanguage.setFieldValue(languages,-1);
        // The callback overwrites lCode on each selection, so only the latest pick is kept.
        ddLanguage.setCallBackDic((key,object)->
                lCode = General.getStringFromObject(object,"lCode"));
    }

    @OnClick(R.id.layoutBack)
    void backTapped()
    {
        getParentFragmentManager().popBackStack();
    }
}
