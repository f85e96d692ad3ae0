/*
 * Shows a bottom sheet that downloads a report document from the web service, saves it under
 * file_path and lets the user email it as an attachment. onCreateView binds the views and then
 * calls configure. configure reads the Info, docType, hold_id and expFileName arguments before it
 * starts the download and fills the form, because downloadObject and loadForm use those fields.
 * The download callback writes the bytes to file_path plus expFileName, and exportExcel later
 * reads that same path to attach the file. Both the back button and a swipe-down go through close,
 * which notifies the optional OnDismiss listener before dismissing.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.models.Info;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExportDoucmentFragment extends BottomSheetDialogFragment {

    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.lblDesc1)
    TextView lblDesc1;
    @BindView(R.id.lblDesc2)
    TextView lblDesc2;
    @BindView(R.id.lblSubject)
    TextView lblSubject;
    @BindView(R.id.lblMsg)
    TextView lblMsg;
    @BindView(R.id.lblHTML)
    TextView lblHTML;
    @BindView(R.id.lblTo)
    TextView lblTo;
    @BindView(R.id.lblExport)
    TextView lblExport;

    @BindView(R.id.txtSubject)
    EditText txtSubject;
    @BindView(R.id.txtMsg)
    EditText txtMsg;
    @BindView(R.id.txtTo)
    EditText txtTo;

    @BindView(R.id.swHTML)
    Switch swHTML;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.rl_parent)
    RelativeLayout rl_parent;
    @BindView(R.id.rl_header)
    RelativeLayout rl_header;


    /**
     * Server address, user email and colour settings taken from the arguments; downloadObject,
     * setColors and loadForm read its fields without a null check, so it must be supplied.
     */
    private Info info;
    /**
     * Report kind; it is a path segment of the download URL, and its negative values select the
     * subject and message in loadForm.
     */
    private int docType;
    /**
     * Second numeric path segment of the download URL.
     */
    private int hold_id;
    /**
     * Folder the report is written to and later read back from; writeBytesToFileClassic and
     * exportExcel both join it with expFileName in the same format.
     */
    private String file_path = Environment.getExternalStorageDirectory()
            .getAbsolutePath() +
            "/TK-Reports/";
    /**
     * Optional; set through setDimissLisetener and called from close.
     */
    private OnDismiss listener;
    /**
     * Name of the saved report inside file_path, taken from the arguments.
     */
    private String expFileName;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_export_doucment, container, false);

        // Binding has to come before configure, which writes into the bound views.
        ButterKnife.bind(this, view);
        rl_parent.setBackground(Common.bgDrawable(Color.WHITE));
        rl_header.setBackground(Common.bgDrawable(ContextCompat.getColor(requireContext(), R.color.header_color)));
        // Builds the subject label by joining the email and subject strings with a single space.
        lblSubject.setText(String.format("%s %s", getString(R.string.email), getString(R.string.subject)));
        configure();

        return view;
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The translucent status flag lets the dialog window draw behind the status bar.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

            // design_bottom_sheet is the Material container that holds the sheet content; its
            // behavior controls how far the sheet is open.
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);

            BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);
            // Opens fully expanded, and a zero peek height leaves no partly visible resting state
            // between expanded and collapsed.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(0);

            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NotNull View bottomSheet, int newState) {
                    // With a zero peek height, collapsing means the sheet was swiped away
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        close();
                    }
                }

                @Override
                public void onSlide(@NotNull View bottomSheet, float slideOffset) {
                }
            });

        });

        return dialog;
    }

    private void configure() {
        // Runs before downloadObject, so this folder handling is finished before any file is
        // written into TK-Reports.
        General.deleteFolder("TK-Reports");
        General.createFolder("TK-Reports");
        navTitle.setText(getString(R.string.export_document));
        Bundle b = getArguments();

        // The arguments may be absent, but info must still end up non-null, because downloadObject
        // and loadForm dereference it right after.
        if (b != null) {
            info = b.getParcelable("Info");
            docType = b.getInt("docType");
            hold_id = b.getInt("hold_id");
            expFileName = b.getString("expFileName");
        }
        // The download starts before the form is filled and the form does not wait for it;
        // exportExcel checks that the file exists, which covers a tap made before the write or
        // after a failed download.
        downloadObject();
        loadForm();
    }

    private void setColors() {
        lblSubject.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblTo.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblHTML.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblDesc1.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblDesc2.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblMsg.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        General.makeBuilderButton(lblExport, info.segColor);
    }

    private void downloadObject() {
        // For example, a wsURL of W, a docType of -9 and a hold_id of 12 give W/image/-9/12/-1.
        String FileUrl = String.format("%s/image/%d/%d/-1", info.wsURL, docType, hold_id);
        APIHelper helper = new APIHelper(requireContext(), info);
        helper.downLoadFile(FileUrl, (bytes, successful) -> {
            // The spinner is hidden whatever the outcome; an unsuccessful download writes no file
            // and shows no message at this point.
            progressBar.setVisibility(View.GONE);
            if (successful) {
                prepareFile(bytes);
            }
        });
    }

    private void prepareFile(byte[] bytes) {
        // A null or empty body is skipped, so no file is written and exportExcel later reports
        // that the file does not exist.
        if (bytes != null && bytes.length > 0) {
            try {
                writeBytesToFileClassic(bytes);
            } catch (Exception e) {
                Log.e("ExportDocFrag", e.toString());
                // Any exception that escapes the write, such as a failure to create the file, is
                // logged and shown in a toast together with its text.
                Toast.makeText(getContext(), "Download Failed" + e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @OnClick(R.id.lblExport)
    void exportExcel() {
        Intent emailIntent;
        try {
            // Addresses the intent to the single trimmed address in the To box and uses the
            // subject and message exactly as typed.
            emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("application/excel");
            String[] TO = {txtTo.getText().toString().trim()};
            String subject = txtSubject.getText().toString();
            String message = txtMsg.getText().toString();
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            // Read permission lets the chosen email app open the content URI attached below.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            String strFile = String.format("%s/%s", file_path, expFileName);
            File fileIn = new File(strFile);
            // The file is attached only if the download wrote it and it is readable; otherwise a
            // toast is shown and no chooser opens.
            if (fileIn.exists() && fileIn.canRead()) {
                // FileProvider turns the file into a content URI under this authority; if no
                // provider with that authority covers the path, getUriForFile throws and the catch
                // below shows the error.
                Uri uriFromFile = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".my.package.name.provider", fileIn);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uriFromFile);

                startActivity(Intent.createChooser(emailIntent, "Pick an Email provider"));

            } else {
                Toast.makeText(getContext(), "File Not Exist", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception s) {
            Toast.makeText(getContext(), String.format("Something went Wrong %n - %s", s.toString()), Toast.LENGTH_LONG).show();
        }
    }

    private void writeBytesToFileClassic(byte[] bFile) throws Exception {

        // Uses the same path format as exportExcel, so the file that gets attached is the one
        // written here.
        File destinationFile = new File(String.format("%s/%s", file_path, expFileName));
        if (!destinationFile.exists()) {
            destinationFile.createNewFile();
        }
        // try-with-resources closes the stream even when the write fails. An IOException here is
        // shown as a toast and not rethrown, while an error from createNewFile above reaches
        // prepareFile's catch instead.
        try (FileOutputStream fileOutputStream = new FileOutputStream(destinationFile)) {
            fileOutputStream.write(bFile);
            fileOutputStream.flush();
        } catch (IOException e) {
            Toast.makeText(getContext(), "Download Failed" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    private void loadForm() {
        // setColors reads info.segColor, so info must already be set when loadForm runs.
        setColors();
        String subject = null;
        String message = null;

        // Negative docType values identify the report kind
        switch (docType) {
            case -9:
                subject = getString(R.string.inventory_report);
                message = getString(R.string.find_attached_inventory_report);
                break;
            case -5:
                subject = getString(R.string.subject_record_change_audit);
                message = getString(R.string.find_attached_subject_record);
                break;
            case -4:
                subject = getString(R.string.data_dictionary);
                message = getString(R.string.find_attached_data_dictionary_report);
                break;

            case -7:
                subject = getString(R.string.monitor_report);
                message = getString(R.string.find_attached_monitor_report);
                break;

            case -10:
                subject = getString(R.string.queries_report);
                message = getString(R.string.find_attached_my_queries_report);
                break;

            case -11:
                subject = getString(R.string.study_event_report);
                message = getString(R.string.find_attached_study_form);
                break;

            case -1:
                subject = getString(R.string.site_user_audit_report);
                message = getString(R.string.find_attached_site_user_audit_report);
                break;

            case -8:
                subject = getString(R.string.role_by_rights);
                message = getString(R.string.find_attached_role_by_rights);
                break;
            case -3:
                subject = getString(R.string.randomization_allocs);
                message = getString(R.string.find_attached_randomization_alloc);
                break;

            case -6:
                subject = getString(R.string.subject_TNX_audit);
                message = getString(R.string.find_attached_subject_transaction_audit);
                break;

            case -2:
                subject = getString(R.string.external_variable_dependencies);
                message = getString(R.string.find_attached_external_variable);
                break;
        }
        // When docType matches no case, subject and message stay null, and setText shows null as
        // empty text.
        txtSubject.setText(subject);
        txtMsg.setText(message);
        // The recipient is prefilled with the user's email from info and can still be edited.
        txtTo.setText(info.userEmail);
    }

    /**
     * Notifies the listener first and then dismisses; the back button and a collapse after a swipe
     * both end up here.
     */
    final void close() {
        if (listener != null) listener.onDismiss();
        this.dismiss();
    }

    /**
     * Optional; when no listener is set, close only dismisses the sheet.
     */
    public void setDimissLisetener(OnDismiss listener) {
        this.listener = listener;
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        // Back deletes the TK-Reports folder before closing, while a swipe-down calls close
        // without this step and leaves the downloaded file in place.
        General.deleteFolder("TK-Reports");
        close();
    }

    /**
     * Implemented by the owner to be told when close runs.
     */
    public interface OnDismiss {
        void onDismiss();
    }
}
