/*
 * Builds a vertical form field from XML attributes: an optional caption TextView above a bordered
 * EditText. Every text edit is then reported to the one registered OnChange. Only the two-argument
 * constructor runs configure, so a field made in code with just a Context has no EditText; getText
 * then returns an empty string and setText does nothing. The callback is read on each change, so
 * setCallback works whether it is called before or after inflation.
 */
package com.quadetec.datatrakdirect.cviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Utilities;

public class CEdittext extends LinearLayout {
	private EditText editText;
	private OnChange callback;
	
	public CEdittext(Context context) {
		super(context);
	}

	public CEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
		configure(attrs);
	}

	private void configure(AttributeSet attrs) {
		TypedArray types = getContext().obtainStyledAttributes(attrs, R.styleable.CEdittext);
		try {
			String hint = types.getString(R.styleable.CEdittext_ceHint);
			// The -1 default means no ceInputType was given, and the field falls back to plain
			// text. Either way the no-suggestions flag is OR-ed in, so a supplied number class
			// becomes number plus no-suggestions.
			int inputType = types.getInteger(R.styleable.CEdittext_ceInputType, -1);
			// ceTextSize only sizes the caption; the EditText itself is always set to 14 below.
			int textSize = types.getInteger(R.styleable.CEdittext_ceTextSize, 14);
			// ceHeight is read as dp and converted to pixels for the EditText minimum height; the
			// default gives 25 dp.
			int viewHeight = types.getInteger(R.styleable.CEdittext_ceHeight, 25);

			setOrientation(LinearLayout.VERTICAL);

			// Without ceHint no caption view is added, so the EditText is the layout's only child.
			if (hint != null) {
				TextView textView = new TextView(getContext());
				textView.setText(hint);
				textView.setTextSize(textSize);
				textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
				textView.setPadding(0, 0, 0, Utilities.dpToPx(1));
				addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}

			int padding = Utilities.dpToPx(2);
			editText = new EditText(getContext());
			// This transparent background is replaced by the rounded, bordered drawable before the
			// view is added.
			editText.setBackgroundColor(Color.TRANSPARENT);
			editText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
			editText.setPadding(padding, padding, padding, padding);
			editText.setTextSize(14);
			editText.setInputType(inputType == -1 ?
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS :
					inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			editText.setMinimumHeight(Utilities.dpToPx(viewHeight));

			GradientDrawable bgDrawable = new GradientDrawable();
			bgDrawable.setCornerRadius(Utilities.dpToPx(2));
			bgDrawable.setColor(ContextCompat.getColor(getContext(), R.color.card_color));
			bgDrawable.setStroke(Utilities.dpToPx(1), ContextCompat.getColor(getContext(), R.color.text_color));
			editText.setBackground(bgDrawable);

			addView(editText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// The watcher looks up callback at each change, so nothing fires until setCallback
			// supplies one.
			addListener();
		}
		finally {
			// Recycled in finally so the TypedArray is released even if building the views throws.
			types.recycle();
		}
	}

	public String getText() {
		return (editText == null || editText.getText() == null) ? "" : editText.getText().toString();
	}

	public void setText(String value) {
		if (editText != null && editText.getText() != null) {
			editText.setText(value);
		}
	}

	private void addListener() {
			if (editText != null) {
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) { }

					@Override
					public void afterTextChanged(Editable s) {
						if (callback != null) {
							callback.afterTextChanged(CEdittext.this, s.toString());
						}
					}
				});
			}
		}

	public void setCallback(OnChange callback) {
		this.callback = callback;
	}

	public interface OnChange {
		void afterTextChanged(CEdittext editText, String value);
	}
}
