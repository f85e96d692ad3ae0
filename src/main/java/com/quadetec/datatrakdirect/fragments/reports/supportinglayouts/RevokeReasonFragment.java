/*
 * Shows a dialog that asks for a reason before consent is revoked, for either a single revoke or a
 * bulk one. The title text depends on whether the arguments contain the "revoke" key, and the
 * button is styled with the Info's segColor. Tapping the revoke label requires a non-blank reason,
 * then closes the dialog and passes the reason to the callback. The close button only dismisses
 * the dialog. setCallBack must be called before the user taps for the reason to reach anyone.
 */
package com.quadetec.datatrakdirect.fragments.reports.supportinglayouts;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.ProgressCloseButton;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import java.util.Objects;

public class RevokeReasonFragment extends DialogFragment {

  @BindView(R.id.btnClose) ProgressCloseButton btnClose;
  @BindView(R.id.txtReason) EditText txtReason;
  @BindView(R.id.lblRevoke) TextView lblRevoke;

  private CallBack callBack;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_revoke_reason, container, false);
    ButterKnife.bind(this, view);
    Bundle bundle = this.getArguments();
    if(bundle != null) {
      Info info = bundle.getParcelable("Info");
      // Only the presence of the "revoke" key matters here; its value is never read.
      if(bundle.containsKey("revoke")) {
        lblRevoke.setText(getString(R.string.revoke_consent));
      } else {
        lblRevoke.setText(getString(R.string.bulk_revoke_consent));
      }
      // Throws if the arguments lack an Info object.
      General.makeBuilderButton(lblRevoke, Objects.requireNonNull(info).segColor);
    }
    return view;
  }

  @Override
  public void onActivityCreated(Bundle arg0) {
    super.onActivityCreated(arg0);
    // onActivityCreated runs after the dialog has been created, so requireDialog does not throw at
    // this point.
    Dialog dialog = requireDialog();
    Window window = dialog.getWindow();

    if(window != null) {
      WindowManager.LayoutParams params = window.getAttributes();
      params.windowAnimations = R.style.DialogAnimation;
      window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
  }

  @OnClick({R.id.btnClose, R.id.lblRevoke})
  void closeTapped(View v) {
    // Both bound views share this handler, so the clicked view's id decides which path runs.
    if(v.getId() == R.id.btnClose) {
      dismiss();
    } else {
      // The reason is trimmed only for this check, so a reason such as "   " counts as empty and
      // triggers the alert.
      if(txtReason.getText().toString().trim().isEmpty()) {
        Utilities.showAlert(requireContext(), getString(R.string.consent_reason_required), getString(R.string.consent_reason_required_desc));
      } else {
        dismiss();
        // With no callback set, a valid reason simply closes the dialog.
        if(callBack != null) {
          // The callback receives the untrimmed text; for example, " moved away " is passed on
          // with its spaces.
          callBack.onSuccess(txtReason.getText().toString());
        }
      }
    }
  }

  public void setCallBack(CallBack callBack) {
    this.callBack = callBack;
  }

  public interface CallBack {
    void onSuccess(String reason);
  }
}
