/*
 * Reveals a CharSequence one character per delay on the Handler's thread: animateText resets the
 * index, cancels any pending step and posts characterAdder, which reposts itself until the whole
 * text shows.
 */
package com.dalmelia.baduk.Utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows animateText's text one character more every character delay.
 */
public class TypeWriter extends TextView {

	private CharSequence text;
	private int index;
	private long delay = 100;
	private final Handler handler = new Handler();

	private final Runnable characterAdder = new Runnable() {
		@Override
		public void run() {
			// Pre-increment adds one character per step; with a delay of 100, "abc" shows "a" at
			// 100 ms and "abc" at 300 ms.
			setText(text.subSequence(0, ++index));
			if (index < text.length()) {
				handler.postDelayed(characterAdder, delay);
			}
		}
	};

	public TypeWriter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void animateText(CharSequence text) {
		this.text = text;
		index = 0;
		// Cancelling first keeps an earlier run from stepping through the new text alongside this
		// one.
		handler.removeCallbacks(characterAdder);
		handler.postDelayed(characterAdder, delay);
	}

	public void setCharacterDelay(long millis) {
		delay = millis;
	}
}
