/*
 * Turns two dimension resources into pixel offsets for every RecyclerView row, choosing the top
 * and bottom offset by the row's adapter position.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even margins around list rows: the horizontal margin on both sides, half the vertical margin
 * between rows and the full one above the first row and below the last.
 */
public class MarginItemDecoration extends RecyclerView.ItemDecoration {
    private final int verticalMargin;
    private final int horizontalMargin;

    public MarginItemDecoration(Context context, int verticalDimenRes, int horizontalDimenRes) {
        verticalMargin = context.getResources().getDimensionPixelSize(verticalDimenRes);
        horizontalMargin = context.getResources().getDimensionPixelSize(horizontalDimenRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view already removed from the adapter yields NO_POSITION (-1) and gets the half
        // margins.
        int position = parent.getChildAdapterPosition(view);
        outRect.left = horizontalMargin;
        outRect.right = horizontalMargin;
        // Example: a verticalMargin of 16 gives 16 above row 0 and 8 + 8 = 16 between rows; an odd
        // 15 gives 7 + 7 = 14 between rows, since the division truncates.
        outRect.top = position == 0 ? verticalMargin : verticalMargin / 2;
        outRect.bottom = position == state.getItemCount() - 1 ? verticalMargin : verticalMargin / 2;
    }
}
