package com.mivorio.dev137436.app223351;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always reports itself as focused, so that marquee text
 * keeps scrolling.
 */
public class ScrollingTextView extends TextView {
    public ScrollingTextView(Context context) {
        super(context);
    }
    
    public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Focus changes are only passed on when focus is gained.

	@Override
	public boolean isFocused() {
        // TextView keeps a marquee running only while it counts as focused, so answering true
        // keeps it scrolling without real focus.
        return true;
    }
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
       // Passing on a loss would let TextView stop the marquee.
       if(focused) { super.onFocusChanged(focused, direction, previouslyFocusedRect); }
    }
    @Override
    public void onWindowFocusChanged(boolean focused) {
       if (focused) {super.onWindowFocusChanged(focused); }
    }
}
