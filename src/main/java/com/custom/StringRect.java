package com.custom;

import android.graphics.Rect;
import android.widget.Button;

/**
 * The pixel width of a button's text in the button's own paint.
 */
public class StringRect {

	public int width;

	public StringRect(Button button) {
		String text = button.getText().toString();
		Rect bounds = new Rect();
		button.getPaint().getTextBounds(text, 0, text.length(), bounds);
		width = bounds.width();
	}
}
