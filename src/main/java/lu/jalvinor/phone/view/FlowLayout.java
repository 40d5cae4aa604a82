/*
 * onMeasure and onLayout walk the visible children with the same wrapping rule. onMeasure measures
 * each child and adds up the rows into this view's size; onLayout places the children where that
 * walk puts them, reusing the measured sizes. The two loops must stay in step, or children land
 * outside the space measured for them. Children must carry MarginLayoutParams, which the
 * layout-params overrides supply.
 */
package lu.jalvinor.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子 View 按添加顺序从左到右排列，放不下时换行
 */
public class FlowLayout extends ViewGroup {

    private float horizontalSpacing = 0; // 水平间距（px）
    private float verticalSpacing = 0; // 行间距（px）

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHorizontalSpacing(float pixelSize) {
        horizontalSpacing = pixelSize;
        requestLayout();
    }

    public void setVerticalSpacing(float pixelSize) {
        verticalSpacing = pixelSize;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Rows wrap at the available width; with no limit everything stays on one row.
        int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingRight();

        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        // No wrap happens while a row is empty, so a child wider than the row still gets a row of
        // its own instead of an empty row before it.
        boolean rowEmpty = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the full spec minus this view's padding and the
            // child's margins.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // With left padding 10, maxRight 300, spacing 10 and children 120, 120 and 100 wide:
            // the first sits at 10, the second sits at 140 and ends at 260, and the third would
            // end at 370, so it starts a new row at 10.
            if (!rowEmpty && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + (int) verticalSpacing;
                rowHeight = 0;
            }
            // Taken before the spacing is added, so trailing spacing never widens the measured
            // size.
            usedWidth = Math.max(usedWidth, x + w);
            x += w + (int) horizontalSpacing;
            rowHeight = Math.max(rowHeight, h);
            rowEmpty = false;
        }
        int wantedWidth = usedWidth + getPaddingRight();
        // y is the top of the last row, so that row's height is added once.
        int wantedHeight = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps at the width this view was actually laid out with.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        boolean rowEmpty = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (!rowEmpty && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + (int) verticalSpacing;
                rowHeight = 0;
            }
            // The margins shift the child inside the slot that its width plus margins took.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w + (int) horizontalSpacing;
            rowHeight = Math.max(rowHeight, h);
            rowEmpty = false;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Margins are kept when the given params already carry them; otherwise only the width and
     * height are taken.
     */
    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }
}
