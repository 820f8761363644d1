/*
 * Draws the PIN progress as plain square Views. setPinLength rebuilds the row and refresh
 * recolours it, so setPinLength must come first or refresh has nothing to colour.
 */
package valnonix.apps.libcommon.pinlock.internal.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import valnonix.apps.instavd.R;

/**
 * A row of dots, one for each digit of the PIN; the first ones are filled up to the entered
 * length.
 */
public class PinCodeRoundView extends LinearLayout {

	public PinCodeRoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinLength(int length) {
		removeAllViews();
		// 16 dp in pixels: at density 2.0 each dot is 32 px, with 16 px on either side.
		int size = (int) (16 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < length; i++) {
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			addView(new View(getContext()), params);
		}
		// A rebuilt row always starts empty.
		refresh(0);
	}

	/**
	 * Fills the first filledCount dots (activated) and empties the others.
	 */
	public void refresh(int filledCount) {
		for (int i = 0; i < getChildCount(); i++) {
			View dot = getChildAt(i);
			// A count above the number of dots fills them all; zero or less fills none. The
			// activated state is set for drawables that use it, and the colour is set directly
			// either way.
			dot.setActivated(i < filledCount);
			dot.setBackgroundColor(i < filledCount ? getResources().getColor(R.color.colorAccent) : Color.LTGRAY);
		}
	}
}
