/*
 * Translates typed text into a chosen language. configure reads Info, styles the Translate label,
 * sets the captions, builds a progress dialog and fills ddLanguage, whose callback stores the
 * chosen lCode. translateTapped puts the source text and lCode into a map, shows the dialog and
 * posts through AsyncTaskHttpPost. Its listener dismisses the dialog, then either writes the
 * parsed translation into txtDest or clears it and shows a toast. configure must run before
 * translateTapped, because translateTapped shows the dialog that configure creates.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.langmenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.helpers.AsyncTaskHttpPost;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslateToolFragment extends Fragment {

    @BindView(R.id.navTitle)
    TextView        navTitle;
    @BindView(R.id.lblSource)
    TextView        lblSource;
    @BindView(R.id.txtSource)
    EditText        txtSource;
    @BindView(R.id.lblDest)
    TextView        lblDest;
    @BindView(R.id.txtDest)
    EditText        txtDest;
    @BindView(R.id.lblTranslate)
    TextView        lblTranslate;
    @BindView(R.id.btnBack)
    ImageButton     btnBack;
    @BindView(R.id.ddLanguage)
    CSpinner        ddLanguage;

    private Info info;
    private AlertDialog activityIndicator;   // Progress Indicator

    /**
     * Target language code taken from the last ddLanguage selection. It is null until one is
     * picked.
     */
    private String lCode;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_translate_tool, container, false);

        ButterKnife.bind(this,root);

        configure();

        return root;
    }

    private void configure()
    {
        navTitle.setText(getString(R.string.language_tools));
        btnBack.setVisibility(View.VISIBLE);

        if (getArguments() != null)
            info = getArguments().getParcelable("Info");

        General.makeBuilderButton(lblTranslate,info.segColor);

        lblTranslate.setText(String.format("%s","Translate"));
        lblSource.setText(String.format("%s","Source String"));
        lblDest.setText(String.format("%s","Translation To"));

        // Built once here and reused by every translateTapped call.
        activityIndicator = Utilities.progressDialog(requireContext());

        JSONArray languages = CommonFunctions.getLanguages();

        ddLanguage.setFieldValue(languages,-1);
        ddLanguage.setCallBackDic((key,object)-> lCode = General.getStringFromObject(object,"lCode"));
    }

    @OnClick(R.id.layoutBack)
    void backTapped()
    {
        getParentFragmentManager().popBackStack();
    }

    @OnClick(R.id.lblTranslate)
    void translateTapped()
    {
        // The request keys are q for the text and target for the language code. With no language
        // picked, target maps to null, and an empty field sends an empty q.
        HashMap<String,String> header = new HashMap<>();
        header.put("q",txtSource.getText().toString());
        header.put("target",lCode);

        activityIndicator.show();

        AsyncTaskHttpPost post = new AsyncTaskHttpPost();
        post.setHeader(header);
        post.setListener((result,bStatus)->{

            // Dismissed first so the dialog closes on both the failure path and the success path.
            activityIndicator.dismiss();

            // A false status skips parsing. The destination is cleared so no earlier translation
            // stays on screen.
            if (!bStatus) {
                txtDest.setText("");
                Toast.makeText(txtDest.getContext(),"Translation failed",Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // Walks data, then translations, then element 0, then translatedText. For example,
                // a result of {"data":{"translations":[{"translatedText":"Hola"}]}} puts Hola into
                // txtDest.
                JSONObject data = General.getJsonObjectFormObject(result,"data");
                JSONArray translations = General.getJsonArrayFormObject(data,"translations");
                // An empty translations array throws JSONException here. It is logged, txtDest
                // is cleared and a message is shown.
                JSONObject translation = translations.getJSONObject(0);

                String translatedText = General.getStringFromObject(translation,"translatedText");

                txtDest.setText(translatedText);
            }
            catch (JSONException e)
            {
                Log.e("TransParse",e.toString());
                txtDest.setText("");
                Toast.makeText(txtDest.getContext(),"Translation failed",Toast.LENGTH_SHORT).show();
            }
        });
        // execute starts the request with the map set above. Results come back only through the
        // listener, so no code after this line sees them.
        post.execute("https://translation.googleapis.com/language/translate/v2?key=YOUR_API_KEY");
    }
}
