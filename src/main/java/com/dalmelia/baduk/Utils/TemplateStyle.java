/*
 * Builder fills one TemplateStyle, whose background TemplateView.setStyles then applies to the
 * native-ad slot.
 */
package com.dalmelia.baduk.Utils;

import android.graphics.drawable.ColorDrawable;

/**
 * Look of the native-ad slot: its background.
 */
public class TemplateStyle {

	ColorDrawable backgroundColor;

	public static class Builder {

		private final TemplateStyle style = new TemplateStyle();

		public Builder setBackgroundColor(ColorDrawable backgroundColor) {
			style.backgroundColor = backgroundColor;
			return this;
		}

		/**
		 * Returns the same object on every call, so later setters also change styles already
		 * built.
		 */
		public TemplateStyle build() {
			return style;
		}
	}
}
