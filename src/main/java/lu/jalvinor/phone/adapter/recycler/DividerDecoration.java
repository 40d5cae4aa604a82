/*
 * Draws the theme's android:listDivider below every visible child of a vertical RecyclerView and
 * reserves that much space under each item; if the theme defines no divider, nothing is drawn and
 * no space is reserved.
 */
package lu.jalvinor.phone.adapter.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 竖向列表的分割线（使用系统的listDivider）
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;
	private int height;

	public DividerDecoration(Context context) {
		TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
		divider = a.getDrawable(0);
		a.recycle();
		// 颜色类的分割线没有固有高度，这时画1像素
		height = divider != null && divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : 1;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (divider == null) {
			return;
		}
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The line starts below the child's bottom margin and spans the padded width, e.g.
			// bottom 100, margin 4 and height 2 give bounds from 104 to 106.
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + height;
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// The offset equals the drawn height, so the divider gets its own space instead of
		// overlapping the next item; the last item gets one too.
		outRect.set(0, 0, 0, divider == null ? 0 : height);
	}
}
