package com.dalmelia.baduk.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * The setup screen's native-ad slot. It stays hidden until an ad is handed to it.
 */
public class TemplateView extends FrameLayout {

	public TemplateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStyles(TemplateStyle styles) {
		setBackground(styles.backgroundColor);
	}

	public void setNativeAd(UnifiedNativeAd nativeAd) {
		setVisibility(VISIBLE);
	}
}
