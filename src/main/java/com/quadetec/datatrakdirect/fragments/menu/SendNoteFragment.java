/*
 * Shows one study's name and description and lets the user send a free-text note about that study
 * to the web service. onCreateView binds the views through ButterKnife and calls configure, which
 * reads the "Info" parcel and the "studyInfo" JSON string from the arguments, builds the progress
 * dialog, styles the screen and fills the study labels. A tap on the send label posts the note
 * together with the study's level_id, and processSendNote turns the reply into an error dialog or
 * a receipt alert. configure must run before any tap, since sendNote uses the dialog, info and
 * studyInfo that it sets.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONObject;

public class SendNoteFragment extends Fragment implements IOnBackPressed {
    private final static String TAG = "SendNote";
    /**
     * Progress dialog shown while the note request is in flight; it is created in configure, so it
     * stays null when the fragment has no arguments.
     */
    private AlertDialog activityIndicator;
    private Info info;
    private JSONObject studyInfo;

    @BindView(R.id.lyParant)
    LinearLayout lyParant;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.lblSendMsg)
    TextView lblSendMsg;
    @BindView(R.id.lblStudy)
    TextView lblStudy;
    @BindView(R.id.lblStudyName)
    TextView lblStudyName;
    @BindView(R.id.lblStudyDesc)
    TextView lblStudyDesc;
    @BindView(R.id.lblStudyDescTxt)
    TextView lblStudyDescTxt;
    @BindView(R.id.lblNoteToSend)
    TextView lblNoteToSend;
    @BindView(R.id.lblSendNote)
    TextView lblSendNote;
    @BindView(R.id.lblNoteDesc)
    TextView lblNoteDesc;
    @BindView(R.id.txtNote)
    EditText txtNote;
    @BindView(R.id.btnBack)
    ImageButton btnBack;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_send_note, container, false);
        // Binding must happen before configure, because configure and the methods it calls write
        // to the bound views.
        ButterKnife.bind(this, rootView);
        configure();
        return rootView;
    }

    private void setColors() {
        navTitle.setText(getString(R.string.send_note_to_study));
        btnBack.setVisibility(View.VISIBLE);
        lyParant.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblStudyName.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblNoteDesc.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblStudyDesc.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblStudyDescTxt.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblNoteToSend.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblStudy.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblSendMsg.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        // The send label takes its button look from the segment colour in info, so info must
        // already be set when setColors runs.
        General.makeBuilderButton(lblSendNote, info.segColor);
    }

    private void configure() {
        try {
            // With no arguments nothing is set up: info, studyInfo and the dialog stay null and
            // the form stays empty.
            Bundle bundle = getArguments();
            if (bundle != null) {
                info = bundle.getParcelable("Info");
                // studyInfo arrives as a JSON string; a malformed value throws here, the catch
                // below logs it, and setColors and loadForm are skipped.
                studyInfo = new JSONObject(bundle.getString("studyInfo"));
                activityIndicator = Utilities.progressDialog(getContext());
                setColors();
                loadForm();
            }
        } catch (Exception exception) {
            Log.e(TAG, exception.toString());
        }
    }

    private void loadForm() {
        if (studyInfo != null) {
            lblStudyName.setText(General.getStringFromObject(studyInfo, "st_name"));
            lblStudyDescTxt.setText(General.getStringFromObject(studyInfo, "st_desc"));
        }
    }

    @OnClick(R.id.lblSendNote)
    void sendNote() {
        // The dialog is shown before the request, and the callback closes it whether or not the
        // request succeeds.
        activityIndicator.show();
        String url = info.wsURL.concat("/studysearch/2");

        JSONObject params = new JSONObject();

        try {
            params.put("note", txtNote.getText().toString());
            // The note is tied to the study by the study's level_id value, which is sent under the
            // key st_id.
            params.put("st_id", General.getIntFromObject(studyInfo, "level_id"));

            APIHelper apiHelper = new APIHelper(requireContext(), info);
            // On failure the callback only closes the dialog, and nothing else is shown from here.
            apiHelper.jsonObjectPostRequest(url, params, (jsonObject, success) -> {
                activityIndicator.dismiss();
                if(success)
                    processSendNote(jsonObject);
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void processSendNote(JSONObject response) {
        // A non-empty message from General.getErrorFromObject means the service rejected the note;
        // an empty one takes the success path.
        String errorMessage = General.getErrorFromObject(response);
        if (!errorMessage.isEmpty())
            Utilities.showWsError(requireContext(), getString(R.string.send_note_failed), errorMessage);
        else {
            // The note box is cleared only on success, so a rejected note stays in place for
            // another try.
            txtNote.setText(null);

            int noteId = General.getIntFromObject(response,"note_id");
            // For a note_id of 42 the alert reads the success text, a blank line, and then the
            // receipt label followed by ": 42".
            String successMessage = String.format("%s%n%n%s: %s",
                    getString(R.string.note_has_been_sent_successfully),
                    getString(R.string.note_receipt),
                    noteId);
            Utilities.showAlert(getContext(), getString(R.string.note_sent_successfully), successMessage);
        }
    }

    @OnClick(R.id.layoutBack)
    public void moveBack(){
        // Pops the top entry of the parent manager's back stack, returning to the previous screen.
        getParentFragmentManager().popBackStack();
    }

    /**
     * Returns false for every back press; the layout's own back control goes through moveBack.
     */
    @Override
    public boolean onBackPressed() { return false; }
}
