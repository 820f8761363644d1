/*
 * Builds the PIN pad in code from ROWS, one Button per cell, and reports each click to the
 * KeyboardListener. Each button's tag carries its key code, so onClick needs no lookup and only
 * wraps the tag in a KeyButton.
 */
package valnonix.apps.libcommon.pinlock.internal.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.common.pin.button.KeyButton;
import app.common.pin.listener.KeyboardListener;

import valnonix.apps.instavd.R;

/**
 * The PIN pad: rows 1-3, 4-6, 7-9 and a last row with 0 and delete. Each press goes to the
 * listener as a KeyButton.
 */
public class KeyboardView extends LinearLayout implements View.OnClickListener {

	/** Key codes row by row; -2 leaves an empty cell, -1 is delete. */
	public static final int[][] ROWS = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}, {-2, 0, -1}};

	public KeyboardListener listener;

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (int[] codes : ROWS) {
			LinearLayout row = new LinearLayout(context);
			for (int code : codes) {
				Button key = new Button(context);
				// The code is boxed to an Integer here and cast back in onClick.
				key.setTag(code);
				key.setText(code == -1 ? context.getString(R.string.pinLockKeyboardDelete) : String.valueOf(code));
				// INVISIBLE keeps the cell's space, so 0 stays under 8 instead of sliding left.
				key.setVisibility(code == -2 ? INVISIBLE : VISIBLE);
				key.setOnClickListener(this);
				// Width 0 with weight 1 splits each row into three equal keys.
				row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setKeyboardButtonClickedListener(KeyboardListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View key) {
		// Presses before a listener is set are dropped.
		if (listener != null) {
			listener.onKeyPressed(new KeyButton((Integer) key.getTag()));
		}
	}
}
