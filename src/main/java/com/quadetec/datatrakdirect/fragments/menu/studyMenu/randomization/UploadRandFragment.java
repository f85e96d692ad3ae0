/*
 * Picks an allocation file through the system content picker, reads it whole into memory, and
 * posts it to the server on Upload. Browse and Upload share state through fileBytes and fileName.
 * onActivityResult fills both after a successful read, and uploadTapped refuses to send until
 * fileBytes holds at least one byte. A reply carrying error text is shown as a web-service error;
 * otherwise the loaded count goes into lblResult.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.randomization;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Uploads the allocation list of one randomization ("rand_id"): the user picks a file (one
 * allocation a line: sequence, treatment and optionally the stratum), and Upload sends it as a
 * multipart file to /rand/4/<rand_id>. The reply gives alloc_count, the number of allocations
 * now held.
 */
public class UploadRandFragment extends Fragment {

    private static final String TAG = "UploadRandFrag";
    /**
     * Request code for the picker; onActivityResult ignores any result that carries another code.
     */
    static final int PICK_FILE = 17;

    private Info info;
    private int randId;
    private AlertDialog activityIndicator;
    private TextView lblFile, lblResult, lblUpload;
    private String fileName;
    /**
     * Whole file contents, null until the first successful read. A later failed read leaves the
     * previous selection in place, because this is assigned only after the copy loop ends.
     */
    private byte[] fileBytes;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_rand, container, false);
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            // Defaults to -1 when the argument is absent, and that value then goes into the upload
            // URL as is.
            randId = getArguments().getInt("rand_id", -1);
        }
        activityIndicator = Utilities.progressDialog(getContext());
        ImageButton btnBack = view.findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        TextView navTitle = view.findViewById(R.id.navTitle);
        navTitle.setText(getString(R.string.randomization));
        view.findViewById(R.id.layoutBack).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        lblFile = view.findViewById(R.id.lblFile);
        lblResult = view.findViewById(R.id.lblResult);
        lblUpload = view.findViewById(R.id.lblUpload);
        TextView lblBrowse = view.findViewById(R.id.lblBrowse);
        // info must arrive in the arguments: its segColor colours both buttons and its wsURL is
        // used for the upload.
        General.makeBuilderButton(lblBrowse, info.segColor);
        General.makeBuilderButton(lblUpload, info.segColor);
        lblBrowse.setOnClickListener(v -> browseTapped());
        lblUpload.setOnClickListener(v -> uploadTapped());
        return view;
    }

    private void browseTapped() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // OPENABLE limits the picker to items that can be opened as a stream, which the read in
        // onActivityResult needs.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, PICK_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker, or a result with no URI, returns here without touching the
        // current selection.
        if (requestCode != PICK_FILE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1, so a 10000-byte file takes reads
            // of 4096, 4096 and 1808. If the resolver gives a null stream the loop never runs and
            // fileBytes becomes empty, which uploadTapped rejects.
            byte[] buffer = new byte[4096];
            int read;
            while (in != null && (read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            fileBytes = out.toByteArray();
            // Fallback name taken from the URI path. The DISPLAY_NAME column replaces it when the
            // provider reports one, and any failure in that lookup is swallowed so the read still
            // counts.
            fileName = uri.getLastPathSegment();
            try (Cursor cursor = requireContext().getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int col = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (col >= 0) fileName = cursor.getString(col);
                }
            } catch (Exception ignored) { }
            lblFile.setText(fileName);
        } catch (Exception e) {
            // Any read failure keeps the earlier file and its label unchanged.
            Log.e(TAG, e.toString());
            Utilities.showAlert(getContext(), "Upload", "The file could not be read.");
        }
    }

    private void uploadTapped() {
        if (fileBytes == null || fileBytes.length == 0) {
            Utilities.showAlert(getContext(), "Upload", "Choose an allocation file first.");
            return;
        }
        activityIndicator.show();
        String url = String.format("%s/rand/4/%s", info.wsURL, randId);
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        // No message is shown here when success is false.
        apiHelper.saveMMField(url, fileName, fileBytes, (msg, success) -> {
            activityIndicator.dismiss();
            if (!success) return;
            try {
                // msg arrives as text, so it is parsed here. A parse failure is only logged and
                // leaves lblResult as it was.
                JSONObject reply = new JSONObject(msg);
                String error = General.getErrorFromObject(reply);
                if (!error.isEmpty()) {
                    Utilities.showWsError(requireContext(), "Upload Failed", error);
                    return;
                }
                lblResult.setText(String.format("%s allocations loaded", General.getIntFromObject(reply, "alloc_count")));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        });
    }
}
