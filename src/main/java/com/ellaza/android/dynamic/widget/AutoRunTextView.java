package com.ellaza.android.dynamic.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line TextView whose text runs as a marquee while it is started. AdView stops it while a
 * row is pressed, starts it again on release, and resets it when the row flips in.
 */
public class AutoRunTextView extends TextView {
	private boolean mRunning = true;

	public AutoRunTextView(Context context) {
		this(context, null);
	}

	public AutoRunTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		setHorizontallyScrolling(true);
	}

	/** The marquee runs only in a focused (or selected) view; this one claims it while running. */
	@Override
	public boolean isFocused() {
		return mRunning;
	}

	/** Back to the start of the text, running. */
	public void reset() {
		stopMarquee();
		scrollTo(0, 0);
		startMarquee();
	}

	public void startMarquee() {
		mRunning = true;
		setSelected(true);
	}

	public void stopMarquee() {
		mRunning = false;
		setSelected(false);
	}

	/** The height of the row holding this view; the text is centred in it. */
	public void setParentHeight(int height) {
		if (height > 0) {
			setMinHeight(height);
			setGravity(android.view.Gravity.CENTER_VERTICAL);
		}
	}
}
