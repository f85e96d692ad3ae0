/*
 * Edits one comment in a dialog. onCreateView binds the box and fills it from the arguments,
 * onActivityCreated styles the window, and the close label dismisses the dialog and reports a
 * changed text through the callback set beforehand. The text first shown, kept in comment, is the
 * baseline that close compares against.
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

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;

/**
 * Dialog that shows and edits the comment of one coding record. The "comment" argument fills the
 * box; closing hands the text to CallBack when it differs from what was shown.
 */
public class MeddraCommentFragment extends DialogFragment {

  @BindView(R.id.txtComments) EditText txtComments;

  private CallBack callBack;
  /**
   * Starts empty, so with no "comment" argument any non-empty text on close counts as a change.
   */
  private String comment = "";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_meddra_comment, container, false);
    ButterKnife.bind(this, view);
    Bundle bundle = this.getArguments();
    if (bundle != null && bundle.getString("comment") != null) {
      comment = bundle.getString("comment");
    }
    txtComments.setText(comment);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle arg0) {
    super.onActivityCreated(arg0);
    Dialog dialog = requireDialog();
    Window window = dialog.getWindow();
    if (window != null) {
      WindowManager.LayoutParams params = window.getAttributes();
      params.windowAnimations = R.style.DialogAnimation;
      // A transparent window background leaves only the inflated layout visible instead of the
      // dialog's default frame.
      window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
  }

  @OnClick(R.id.lblClose)
  void close() {
    String text = txtComments.getText().toString();
    dismiss();
    // Example: the box shows "ok" and is closed unchanged, so nothing is reported; edited to "ok
    // 2", onSuccess receives "ok 2". With no callback set, edits are dropped.
    if (callBack != null && !text.equals(comment)) {
      callBack.onSuccess(text);
    }
  }

  /**
   * Set this before the dialog is shown.
   */
  public void setCallBack(CallBack callBack) {
    this.callBack = callBack;
  }

  public interface CallBack {
    void onSuccess(String comment);
  }
}
