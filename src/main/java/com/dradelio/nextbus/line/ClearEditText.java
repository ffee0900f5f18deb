/*
 * Adds a clear button to a text field by switching the right compound drawable. A watcher shows
 * the icon whenever the text is not empty, and a touch that ends over the icon empties the field;
 * the watcher then sees the empty text and hides the icon.
 */
package com.dradelio.nextbus.line;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dradelio.nextbus.R;

/**
 * An EditText with a clear icon at its right end, shown only while there is text. Touching the
 * icon empties the field.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		// Passes a null attribute set down the chain, so a field built in code uses the platform
		// defaults.
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		// Chains with the platform edit-text style, so this view keeps the look of a normal
		// EditText.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mClearDrawable = getResources().getDrawable(R.drawable.sorlistview_emotionstore_progresscancelbtn);
		// Compound drawables draw only once bounds are set, so the intrinsic size is applied here,
		// before the first show.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		// Covers text that is already present before the watcher exists, such as text set in XML.
		setClearIconVisible(getText().length() > 0);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The icon's strip lies between getWidth() - getTotalPaddingRight() and getWidth() -
		// getPaddingRight(). For example, width 400, total right padding 60 and right padding 10
		// give x between 340 and 390.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
		}
		// The event still goes to EditText, so normal cursor and focus handling carry on.
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables are passed back unchanged; only the right slot
		// changes.
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}
}
