/*
 * Keeps a list of strings, the index of the selected one and a drag offset. Touches move the
 * offset through moveBy, which steps the selection whenever the offset passes half a row. On
 * release, settle animates the offset back to zero and then tells the listener. onDraw draws the
 * rows around the selected index, shifted by the offset and shrunk and faded by their distance
 * from the centre. setData and setSelected never call the listener.
 */
package lu.jalvinor.phone.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：上下拖动选择，中间一项为选中项（高亮、字号最大）
 */
public class PickerView extends View {

    private static final int COLOR_SELECTED = Color.parseColor("#333333");
    private static final int COLOR_NORMAL = Color.parseColor("#AAAAAA");

    private List<String> mDataList = new ArrayList<String>();
    private int mCurrentSelected;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mMaxTextSize;
    private float mMinTextSize;
    private float mItemSpace;
    /** Drag distance from the rest position, in px; positive means the list moved down. */
    private float mMoveLen = 0;
    private float mLastDownY;
    private ValueAnimator mAnimator;
    private onSelectListener mSelectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // scaledDensity makes the text sizes follow the user's font scale; a row is 2.2 times the
        // largest text size.
        float density = getResources().getDisplayMetrics().scaledDensity;
        mMaxTextSize = 20 * density;
        mMinTextSize = 14 * density;
        mItemSpace = mMaxTextSize * 2.2f;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(Color.parseColor("#DDDDDD"));
        mLinePaint.setStrokeWidth(Math.max(1, density));
    }

    public interface onSelectListener {
        void onSelect(String text);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * 设置数据，默认选中中间一项（下标 size/2）
     */
    public void setData(List<String> datas) {
        mDataList = datas == null ? new ArrayList<String>() : datas;
        // Five items select index 2; an empty list selects 0, and getSelectedText then returns
        // null.
        mCurrentSelected = mDataList.size() / 2;
        mMoveLen = 0;
        invalidate();
    }

    public void setSelected(int selected) {
        // An index out of range is ignored.
        if (selected >= 0 && selected < mDataList.size()) {
            mCurrentSelected = selected;
            mMoveLen = 0;
            invalidate();
        }
    }

    public String getSelectedText() {
        return mDataList.isEmpty() ? null : mDataList.get(mCurrentSelected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is eight large characters wide and five rows high: at scaled density
        // 2 a row is 88 px, so the view asks for 440 px of height.
        int w = resolveSize((int) (mMaxTextSize * 8), widthMeasureSpec);
        int h = resolveSize((int) (mItemSpace * 5), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - mItemSpace / 2, getWidth(), centerY - mItemSpace / 2, mLinePaint);
        canvas.drawLine(0, centerY + mItemSpace / 2, getWidth(), centerY + mItemSpace / 2, mLinePaint);
        if (mDataList.isEmpty()) {
            return;
        }
        // Enough rows to fill half the height, plus one for rows sliding in: 440 / 88 / 2 = 2.5
        // gives 3, so rows -3 to 3 are drawn.
        int half = (int) (getHeight() / mItemSpace / 2) + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentSelected + i;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float y = centerY + i * mItemSpace + mMoveLen;
            // Scale is 1 at the centre and falls linearly to 0 at the top and bottom edges; one
            // row away in a 440 px view it is 1 - 88/220 = 0.6, which gives alpha 185.
            float scale = Math.max(0, 1 - Math.abs(y - centerY) / (getHeight() / 2f));
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            // The colour goes by index, so the selected item keeps it even while dragged away from
            // the centre.
            mPaint.setColor(i == 0 ? COLOR_SELECTED : COLOR_NORMAL);
            mPaint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Shifts the baseline so the glyphs are centred on y.
            canvas.drawText(mDataList.get(index), centerX, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty()) {
            // Returning false lets touches on an empty picker go to other views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mAnimator != null) {
                    // Cancelling a running settle also fires its end listener, which zeroes the
                    // offset and reports the selection.
                    mAnimator.cancel();
                }
                mLastDownY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getY() - mLastDownY);
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
        }
        return true;
    }

    /**
     * Moves the list; the selection follows whichever item crosses the centre. No move past the
     * first or last item.
     */
    private void moveBy(float dy) {
        mMoveLen += dy;
        // With 88 px rows, an offset of 50 passes 44, so the previous item becomes selected and
        // the offset becomes -38.
        while (mMoveLen > mItemSpace / 2 && mCurrentSelected > 0) {
            mCurrentSelected--;
            mMoveLen -= mItemSpace;
        }
        while (mMoveLen < -mItemSpace / 2 && mCurrentSelected < mDataList.size() - 1) {
            mCurrentSelected++;
            mMoveLen += mItemSpace;
        }
        float limit = mItemSpace / 2;
        // At the first or last item the loops stop, and this clamp lets the list go at most half a
        // row further.
        mMoveLen = Math.max(-limit, Math.min(limit, mMoveLen));
        invalidate();
    }

    /** Slides back to the rest position, then reports the selected text. */
    private void settle() {
        // Runs after every release or cancel, so the listener hears each one even when the
        // selection did not change.
        mAnimator = ValueAnimator.ofFloat(mMoveLen, 0);
        mAnimator.setDuration(150);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMoveLen = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null && !mDataList.isEmpty()) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
            }
        });
        mAnimator.start();
    }
}
