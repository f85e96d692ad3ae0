/*
 * Builds the adjudication panel for the form shown in a FormRenderFragment and sends the user's
 * vote to the server. init() inflates and binds the views and finds the fragment by tag. load()
 * then reads the form settings to fill the vote choices, show a text box or an audio recorder for
 * comments, and add a signature pad if one is required. saveTapped() posts the vote. When the
 * reply carries no error, validateResult() stores the returned adj_id and uploads the signature
 * and audio. load() must run before any save or media call, since it sets info and skView.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.tools.AudioView;
import com.quadetec.datatrakdirect.tools.SketchpadView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdjudicationLayout extends LinearLayout {

    /**
     * Supplies the form settings (f), info, transID, the adjudication ids and values, and the
     * activity indicator. It is null if no fragment carries the tag, and load() then fails at its
     * first line and only logs.
     */
    private FormRenderFragment fr;
    public JSONArray adjChoices;
    private Info info;
    /**
     * Created in load() only when the form requires a signature, so it stays null otherwise;
     * loadSig checks for that.
     */
    private SketchpadView skView;

    /**
     * Set only by load() from the form settings and never reset. The save path reads them to
     * choose what to send and which media to upload.
     */
    public boolean bUseText, bUseAudio, bUseSig;

    @BindView(R.id.lblDesc)TextView lblDesc;
    @BindView(R.id.ddVote)CustomDD ddVote;
    @BindView(R.id.lblComments)TextView lblComments;
    @BindView(R.id.txtComments)EditText txtComments;
    @BindView(R.id.lblSignature)TextView lblSignature;
    @BindView(R.id.rl_signature)RelativeLayout rl_signature;
    @BindView(R.id.audioLayout)AudioView audioLayout;
    @BindView(R.id.lblSaveAdjudication)TextView lblSave;
    @BindView(R.id.ll_content)LinearLayout ll_content;

    public AdjudicationLayout(Context context) { this(context, null); }
    public AdjudicationLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public AdjudicationLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context) {

        // With this as root the inflated layout is attached as children, and the returned view is
        // this layout.
        View view = inflate(context, R.layout.fragment_adjudicate, this);
        ButterKnife.bind(this, view);
        // The context must be a HomeActivity, or the cast throws.
        fr = (FormRenderFragment) ((HomeActivity) context).getSupportFragmentManager().findFragmentByTag("FormRenderFragment");;
    }

    public void load() {

        try {
            info = fr.info;
            // Without info the panel falls back to a fixed background and to the seg_color
            // resource for the save button.
            ll_content.setBackgroundColor(info != null ? info.hlColor : Color.parseColor("#f2f2f2"));

            adjChoices = fr.f.formAdjChoices;
            lblDesc.setText(fr.f.formAdjText);

            General.makeBuilderButton(lblSave, info != null ? info.segColor : ContextCompat.getColor(getContext(), R.color.seg_color));

            JSONArray source = General.makeFieldChoices(adjChoices, "text", "value");
            // The dropdown is preselected with the fragment's stored adj_value.
            ddVote.setFieldValue(source, fr.adj_value);

            // Comment type 2 gives the audio recorder and 1 the text box. Any other value, such as
            // 0, hides both the text box and the comments label.
            if(fr.f.formCommentType == 2) {

                bUseAudio = true;

                Field field = new Field(null, null, 0);
                field.fldX = 5;
                field.fldY = 5;
                field.fldHeight = 110; field.fType = FType.AUDIO;
                field.fldText = "";
                field.fldWidth = 230;
                field.fldColor = "#000000";
                // saveAudio and loadAudio build their file names from the same -100.
                field.fldID = -100;

                audioLayout.init(field, fr);
            }
            else if(fr.f.formCommentType == 1) {

                bUseText = true;
                txtComments.setVisibility(VISIBLE);
            }

            // The recorder view is not hidden here, so only the text box and the label depend on
            // these flags.
            if(!bUseText) { txtComments.setVisibility(GONE); }
            if(!bUseText && !bUseAudio) { lblComments.setVisibility(GONE); }

            lblSignature.setVisibility(fr.f.formRequireSignature == 1 ? VISIBLE : GONE);
            rl_signature.setVisibility(fr.f.formRequireSignature == 1 ? VISIBLE : GONE);

            if(fr.f.formRequireSignature == 1) {

                bUseSig = true;
                Field field = new Field();
                field.fldX = 8;
                field.fldY = 8;
                field.fldHeight = 110; field.fType = FType.SIGNATURE;
                field.fldText = "";
                field.fldWidth = 280;
                field.fldColor = "#000000";
                field.fldBrushSize = 2;
                field.fldID = -1;

                // The pad is created in code and placed in rl_signature with 5 dp margins on every
                // side.
                skView = new SketchpadView(getContext());
                skView.init(field, null);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int iMargin = Utilities.dpToPx(5);
                params.setMargins(iMargin, iMargin, iMargin,iMargin);
                rl_signature.addView(skView, params);
            }

            if(bUseAudio) {

                // The comments label is changed only for audio; text comments keep the layout's
                // label.
                String lbl = Common.valueOf("Record Comments");
                lblComments.setText(lbl);
            }
        }
        catch (Exception ex) {
            Log.e("Adj_load", ex.toString());
        }
    }

    @OnClick(R.id.lblSaveAdjudication)public void saveTapped() {

        try {

            // The button is disabled before the request so the vote is not submitted twice, and
            // enabled again when the reply comes.
            lblSave.setEnabled(false);
            fr.activityIndicator.show();

            String url = info.wsURL.concat("/adjudicate/1");
            JSONObject json = new JSONObject();
            json.put("trans_id", fr.transID);
            json.put("adj_value", ddVote.getCurrentValue());
            // Text comments go in the vote request. An audio comment is not sent here but uploaded
            // after the vote succeeds.
            if(bUseText) {

                String comments = txtComments.getText().toString();
                json.put("adj_comment", comments);
            }
            // After a successful save, validateResult replaces fr.adj_id with the server's value,
            // so a later save sends that id.
            json.put("adj_id", fr.adj_id);

            APIHelper api = new APIHelper(getContext(), info);
            api.jsonObjectPostRequest(url, json, (res, bSuccess) -> {

                // The indicator and button are restored whatever the outcome, and a failed request
                // shows nothing to the user.
                fr.activityIndicator.dismiss();
                lblSave.setEnabled(true);
                if(bSuccess) { validateResult(res); }
            });
        }
        catch (Exception ex) {

            Log.e("Adj_saveTapped", ex.toString());
            fr.activityIndicator.dismiss();
            lblSave.setEnabled(true);
        }
    }

    private void validateResult(JSONObject json) {

        // Because of trim(), a whitespace-only error counts as none. Any other error text shows an
        // alert and skips the id update and the media uploads.
        String sError = General.getStringFromObject(json, "error").trim();
        if(!sError.isEmpty()) {
            Utilities.showAlert(getContext(), "Adjudication Save Failed", sError);
            return;
        }

        fr.adj_id = General.getIntFromObject(json, "adj_id");

        // Both uploads start with empty callbacks, so the success alert appears without waiting
        // for them, and their failures go unreported.
        if(bUseSig) { saveSig(); }
        if(bUseAudio) { saveAudio(); }

        Utilities.showAlert(getContext(), "Successful Save", "Your data has been saved and tallied successfully. Thank you!");
    }

    private void saveSig() {

        // Without an image nothing is uploaded.
        Bitmap bmp = skView.getImage();
        if(bmp == null) { return; }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Signatures go to image/1 as JPEG at quality 100. For transID 42 that is the file
        // AND_42.jpg posted to wsURL/image/1/42.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        byte[] imageBytes = bos.toByteArray();
        String filename = String.format("AND_%s.jpg", fr.transID);
        String url = String.format("%s/image/1/%s", info.wsURL, fr.transID);

        APIHelper apiHelper = new APIHelper(getContext(), info);
        apiHelper.saveMMField(url, filename, imageBytes, (s, bSuccess) -> {
        });
    }

    private void saveAudio() {

        // -100 is the field ID given to the audio comment recorder
        String filePath = String.format("%s/TK-AV/%s.m4a", Environment.getExternalStorageDirectory().getAbsolutePath(), -100);
        File file = new File(filePath);

        // The buffer is sized from the file length. A missing file makes FileInputStream throw,
        // and the error is only logged.
        byte[] data = new byte[(int)file.length()];
        try (FileInputStream fis = new FileInputStream(file)) {
            fis.read(data);

            // The file name comes out as AND_-100.m4a and the upload goes to image/2, the audio
            // slot.
            String filename = String.format("AND_%s.%s", -100, "m4a");
            String url = String.format("%s/image/2/%s", info.wsURL, fr.transID);

            APIHelper apiHelper = new APIHelper(getContext(), info);
            apiHelper.saveMMField(url, filename, data, (s, bSuccess) -> {
            });
        }
        catch (IOException ex) {
            Log.e("Adj_saveAudio", ex.toString());
        }
    }

    public void loadSig() {

        // The stored signature of the adjudicating user is fetched. For transID 42 and adj_user_id
        // 7 the URL is wsURL/image/1/42/7/0.
        String url = String.format("%s/image/1/%s/%s/0", info.wsURL, fr.transID, fr.adj_user_id);
        APIHelper helper = new APIHelper(getContext(), info);
        helper.downLoadMediaFile(url, (bmp, bSuccess) -> {

            if(bSuccess && bmp != null) {

                // When no pad was created, the downloaded image is dropped.
                if(skView != null) { skView.setImage(bmp); }
            }
        });
    }

    public void loadAudio() {

        String url = String.format("%s/image/2/%s/%s/0", info.wsURL, fr.transID, fr.adj_user_id);
        APIHelper helper = new APIHelper(getContext(), info);
        helper.downLoadFile(url, (data, bSuccess) -> {

            if(bSuccess && data != null && data.length > 0) {

                // The download is written to CDS_Audio_-100.m4a, not the file saveAudio reads, so
                // it does not replace a local recording.
                String filePath =  String.format("%s/TK-AV/CDS_Audio_%s.m4a", Environment.getExternalStorageDirectory().getAbsolutePath(), -100);
                General.createFile(filePath, data);
            }
        });
    }
}
