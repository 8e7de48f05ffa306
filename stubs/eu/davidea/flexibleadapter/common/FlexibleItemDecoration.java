/*
 * Stand-in for flexible-adapter's FlexibleItemDecoration, which the only served flexible-adapter
 * (5.1.0) lacks: draws the theme's list divider below each item.
 */
package eu.davidea.flexibleadapter.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FlexibleItemDecoration extends RecyclerView.ItemDecoration {
    private final Context context;
    private Drawable divider;

    public FlexibleItemDecoration(Context context) {
        this.context = context;
    }

    public FlexibleItemDecoration withDefaultDivider() {
        TypedArray styled = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = styled.getDrawable(0);
        styled.recycle();
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider == null ? 0 : divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                    top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
