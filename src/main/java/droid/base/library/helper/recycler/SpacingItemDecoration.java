package droid.base.library.helper.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same space around every item of a list or grid from the given position on.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int firstPosition;

    public SpacingItemDecoration(int spacing, int firstPosition) {
        this.spacing = spacing;
        this.firstPosition = firstPosition;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) < firstPosition)
            return;
        int half = spacing / 2;
        outRect.set(half, half, half, half);
    }
}
