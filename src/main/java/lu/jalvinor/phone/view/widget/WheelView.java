/*
 * Draws a vertical picker by hand: item views are never added as children, but are fetched from
 * the adapter, laid out at row size and drawn onto the canvas at their distance from the middle
 * line. The position is currentItem plus scrollingOffset, a pixel shift kept within half a row.
 * Drags, flings and taps feed pixel deltas into doScroll, which moves currentItem whenever a row
 * crosses the middle. A Scroller-driven Runnable runs flings and tap scrolls, and justify then
 * animates the remaining offset back to zero. setAdapter wraps string items in a private
 * TextItemAdapter that builds TextView rows.
 */
package lu.jalvinor.phone.view.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.phone.view.widget.adapters.WheelViewAdapter;

/**
 * 滚轮选择控件：竖直滚动的列表，停在中间的一项为当前项。
 * 数据来自 WheelViewAdapter（每项一个 View），或由 setAdapter(WheelAdapter) 提供的文字项。
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int SCROLL_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private WheelAdapter textAdapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean cyclic = false;
    /**
     * 0 means not yet measured; getItemHeight measures row 0 lazily, and adapter or text-size
     * changes reset it to 0.
     */
    private int itemHeight = 0;
    private float textSize;
    /** Pixel offset of the centre item from the middle line; positive = moved down. */
    private int scrollingOffset = 0;
    private boolean isScrollingPerformed = false;
    /**
     * True while the Scroller runs the settling animation from justify(), so the end of that run
     * zeroes the offset instead of settling again.
     */
    private boolean justifying = false;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    /** Item views shown in the last frame, keyed by (unwrapped) position. */
    private SparseArray<View> shownItems = new SparseArray<View>();
    /**
     * Given to the adapter as the parent of rows; this view never adds the rows to it.
     */
    private final FrameLayout itemParent;
    private final Scroller scroller;
    /**
     * Scroller position at the previous animation frame; the difference to the new position is the
     * delta handed to doScroll, and it is reset to 0 before each run.
     */
    private int lastScrollerY;
    private VelocityTracker velocityTracker;
    private float lastTouchY, downY;
    private boolean dragging;
    /**
     * Movement within touchSlop counts as a tap; fling speeds are capped at maxFling and ignored
     * at minFling or below.
     */
    private final int touchSlop, minFling, maxFling;
    private final Paint linePaint = new Paint();
    private final GradientDrawable topShadow, bottomShadow;

    /**
     * Any change or invalidation of the view adapter's data drops the cached rows and lays the
     * wheel out again.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onInvalidated() {
            dataChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemParent = new FrameLayout(context);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        // Default row text is 18sp in pixels; it also sets the fallback row height of twice the
        // text size.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        // Three stops from nearly opaque white to transparent; the same colours serve both edges
        // with opposite orientations, so each fades towards the middle.
        int[] shades = new int[]{0xEEFFFFFF, 0x88FFFFFF, 0x00FFFFFF};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shades);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shades);
    }

    // ---------------------------------------------------------------- adapters

    public void setViewAdapter(WheelViewAdapter adapter) {
        // Unregisters from the old adapter first, so its data changes stop reaching this wheel.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Rows may have a new height, so the cached one is dropped and measured again.
        itemHeight = 0;
        dataChanged();
    }

    /**
     * Shows the string items of a WheelAdapter as centred text rows.
     */
    public void setAdapter(WheelAdapter adapter) {
        textAdapter = adapter;
        // null clears both adapters; otherwise the strings are served through a new
        // TextItemAdapter.
        setViewAdapter(adapter == null ? null : new TextItemAdapter(adapter));
    }

    public WheelAdapter getAdapter() {
        return textAdapter;
    }

    /** Text size in px of the rows made by setAdapter(WheelAdapter). */
    public void setTextSize(float px) {
        textSize = px;
        // dataChanged drops the cached rows, so rows built afterwards use the new size, and the
        // height is measured again from row 0.
        itemHeight = 0;
        dataChanged();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Drops cached rows so every row is fetched again, clamps currentItem if the list shrank
     * (index 9 of 10 items becomes 3 when 4 remain, and listeners hear of it), and recentres the
     * wheel; with no items currentItem is left alone.
     */
    private void dataChanged() {
        shownItems = new SparseArray<View>();
        int count = getItemsCount();
        if (count > 0 && currentItem >= count) {
            setCurrentItem(count - 1);
        }
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    // ---------------------------------------------------------------- state

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects an item without animation; an index out of range is wrapped (cyclic) or clamped.
     * Changing listeners hear of a real change.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no items the call is ignored and currentItem keeps its value.
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // The double modulo also wraps negative indices: with 12 items, -1 gives ((-1 % 12) +
            // 12) % 12 = 11 and 13 gives 1.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        // Every call recentres the row, even with an unchanged index; doScroll saves and restores
        // the offset around its call for that reason.
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // currentItem is already updated, so getCurrentItem inside a listener returns the new
            // index.
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean isCyclic) {
        // Only redraws; currentItem is neither wrapped nor clamped here.
        cyclic = isCyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    // ---------------------------------------------------------------- measuring and drawing

    private View getItemView(int position, View convertView) {
        int count = getItemsCount();
        // Wraps any position, negative or past the end, into 0..count-1; requires count > 0, which
        // each caller checks first.
        int index = ((position % count) + count) % count;
        return viewAdapter.getItem(index, convertView, itemParent);
    }

    private int getItemHeight() {
        if (itemHeight == 0 && getItemsCount() > 0) {
            // The natural height of item 0, measured without limits, becomes the height of every
            // row.
            View v = getItemView(0, null);
            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = v.getMeasuredHeight();
        }
        // Before any item exists the height falls back to twice the text size: 18sp at a scale of
        // 2 is 36 px text and 72 px rows.
        return itemHeight > 0 ? itemHeight : (int) (textSize * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int count = getItemsCount();
        // Only a width that is not fixed makes every item measured; the widest natural width plus
        // padding is the wanted width.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < count; i++) {
                View v = getItemView(i, null);
                v.measure(unspecified, unspecified);
                maxWidth = Math.max(maxWidth, v.getMeasuredWidth());
            }
        }
        int w = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // Asks for visibleItems rows: 5 rows of 72 px with no padding give 360 px, and resolveSize
        // then applies any AT_MOST or EXACTLY limit.
        int h = resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        int h = getItemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (count > 0 && width > 0) {
            // Draws two rows beyond half the visible count on each side, so rows scrolling in at
            // the edges already exist: 5 visible rows give range 4, positions currentItem-4 to
            // currentItem+4.
            int range = visibleItems / 2 + 2;
            SparseArray<View> old = shownItems;
            SparseArray<View> shown = new SparseArray<View>();
            List<View> spare = new ArrayList<View>();
            // Cached rows outside the new window become spare views to reuse as convertView; rows
            // inside it are kept by position.
            for (int i = 0; i < old.size(); i++) {
                int pos = old.keyAt(i);
                if (pos < currentItem - range || pos > currentItem + range) {
                    spare.add(old.valueAt(i));
                }
            }
            for (int i = -range; i <= range; i++) {
                int pos = currentItem + i;
                // A non-cyclic wheel leaves empty space before the first and after the last item;
                // a cyclic one wraps in getItemView, so the keys here stay unwrapped.
                if (!cyclic && (pos < 0 || pos >= count)) {
                    continue;
                }
                View v = old.get(pos);
                if (v == null) {
                    // Only a position without a cached row takes a spare view, which the adapter
                    // binds to the new index.
                    v = getItemView(pos, spare.isEmpty() ? null : spare.remove(spare.size() - 1));
                }
                shown.put(pos, v);
                // Each row is measured and laid out at the full inner width and row height here,
                // since no parent layout pass ever reaches it.
                v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                v.layout(0, 0, width, h);
                int save = canvas.save();
                // Row i is placed i rows from the middle plus scrollingOffset: with centre 180, h
                // 72 and offset 10, row 1 starts at 180 - 36 + 72 + 10 = 226.
                canvas.translate(getPaddingLeft(), center - h / 2f + i * h + scrollingOffset);
                v.draw(canvas);
                canvas.restoreToCount(save);
            }
            // Spare views left unused are dropped with the old map.
            shownItems = shown;
        }
        // Fading towards the edges and two lines around the selected row.
        int shadowHeight = (int) (center - h / 2f);
        if (shadowHeight > 0) {
            topShadow.setBounds(0, 0, getWidth(), shadowHeight);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
        canvas.drawLine(0, center - h / 2f, getWidth(), center - h / 2f, linePaint);
        canvas.drawLine(0, center + h / 2f, getWidth(), center + h / 2f, linePaint);
    }

    // ---------------------------------------------------------------- scrolling

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still consumes every event, so touches do not fall through to
        // views behind it.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling, tap scroll or settling run in progress, leaving the
                // offset where it was.
                scroller.forceFinished(true);
                removeCallbacks(animation);
                justifying = false;
                downY = lastTouchY = y;
                dragging = false;
                if (getParent() != null) {
                    // Keeps a surrounding scroll container from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement up to touchSlop from the press point is still a tap; once past it, the
                // gesture stays a drag until the finger lifts.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    startScrolling();
                }
                if (dragging) {
                    // Only whole pixels are applied and lastTouchY advances by just that amount,
                    // so the fraction carries over to the next move.
                    int delta = (int) (y - lastTouchY);
                    if (delta != 0) {
                        doScroll(delta);
                        lastTouchY += delta;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Velocity in px per second, capped at maxFling.
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    int velocity = (int) velocityTracker.getYVelocity();
                    // A cancel never flings; it and a slow release settle the wheel through
                    // justify().
                    if (Math.abs(velocity) > minFling && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        lastScrollerY = 0;
                        // Starts at 0 with bounds wide enough not to clamp; the animation turns
                        // its positions into deltas.
                        scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                        postOnAnimation(animation);
                    } else {
                        justify();
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A release without a drag counts as a tap at that y.
                    itemTapped(y);
                }
                // Released at the end of every gesture; the next event obtains a new tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    /** A tap turns the wheel to the tapped item. */
    private void itemTapped(float y) {
        float center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Rounds the distance from the middle, less the current offset, to whole rows: with h 72,
        // centre 180 and offset 0, a tap at y 300 gives round(120 / 72) = 2.
        int items = Math.round((y - center - scrollingOffset) / getItemHeight());
        int count = getItemsCount();
        int pos = currentItem + items;
        // Taps past either end of a non-cyclic wheel are ignored.
        if (!cyclic && (pos < 0 || pos >= count)) {
            return;
        }
        if (items != 0) {
            startScrolling();
            justifying = false;
            lastScrollerY = 0;
            // Moves items rows and cancels the current offset too, so the tapped row ends centred:
            // 2 rows of 72 px with offset 10 scroll by -154.
            scroller.startScroll(0, 0, 0, -items * getItemHeight() - scrollingOffset, SCROLL_DURATION);
            postOnAnimation(animation);
        }
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
        }
        invalidate();
    }

    /**
     * Moves the wheel by delta px; the current item follows whichever row crosses the middle.
     *
     * @return false when an end of a non-cyclic wheel stopped the move
     */
    private boolean doScroll(int delta) {
        // Example, cyclic, h 72, currentItem 3, offset 0: delta 50 gives shift round(50/72) = 1,
        // pos 2 and offset 50 - 72 = -22, so row 2 is current and sits 22 px above the middle.
        // Non-cyclic at item 0 dragged by 100: pos -1 is held at 0 with shift 0, and the offset of
        // 100 is cut to 36.
        int count = getItemsCount();
        int h = getItemHeight();
        scrollingOffset += delta;
        int shift = Math.round((float) scrollingOffset / h);
        int pos = currentItem - shift;
        boolean free = true;
        if (!cyclic) {
            if (pos < 0) {
                shift = currentItem;
                pos = 0;
            } else if (pos >= count) {
                shift = currentItem - count + 1;
                pos = count - 1;
            }
        }
        scrollingOffset -= shift * h;
        // At an end the wheel overshoots by at most half a row, and returning false stops a fling
        // or tap scroll there.
        if (!cyclic && Math.abs(scrollingOffset) > h / 2) {
            scrollingOffset = scrollingOffset > 0 ? h / 2 : -h / 2;
            free = false;
        }
        if (pos != currentItem) {
            // setCurrentItem zeroes scrollingOffset, so the remainder is saved and put back to
            // keep the rows where the finger left them.
            int offset = scrollingOffset;
            setCurrentItem(pos);
            scrollingOffset = offset;
        }
        invalidate();
        return free;
    }

    /** Settles the wheel so the current row sits exactly in the middle. */
    private void justify() {
        // Already centred: nothing to animate, so the scroll just finishes.
        if (scrollingOffset == 0) {
            justifying = false;
            finishScrolling();
            return;
        }
        justifying = true;
        lastScrollerY = 0;
        // Animates the leftover offset back to zero over half the usual duration, 150 ms.
        scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLL_DURATION / 2);
        postOnAnimation(animation);
    }

    /**
     * One frame of a Scroller run: the step since the last frame goes through doScroll, and the
     * frame is posted again while the scroller runs and no end stopped the move. When it stops, a
     * fling or tap scroll is followed by justify(), and the end of a justify run sets the offset
     * to exactly 0.
     */
    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollerY;
            lastScrollerY = y;
            boolean free = delta == 0 || doScroll(delta);
            if (more && free && !scroller.isFinished()) {
                postOnAnimation(this);
                return;
            }
            // A run cut short at an end is stopped here so the next run starts fresh.
            scroller.forceFinished(true);
            if (justifying) {
                justifying = false;
                scrollingOffset = 0;
                finishScrolling();
            } else {
                justify();
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Removes a pending frame so no run goes on for a detached view.
        removeCallbacks(animation);
        super.onDetachedFromWindow();
    }

    /**
     * Rows for a WheelAdapter: one centred TextView per string item.
     */
    private class TextItemAdapter implements WheelViewAdapter {
        private final WheelAdapter adapter;
        /**
         * A separate observer list; setViewAdapter registers dataObserver here.
         */
        private final DataSetObservable observable = new DataSetObservable();

        TextItemAdapter(WheelAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getItemsCount() {
            return adapter.getItemsCount();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // A recycled TextView only gets new text; otherwise a fresh styled row comes from
            // getEmptyItem.
            TextView tv = convertView instanceof TextView ? (TextView) convertView : (TextView) getEmptyItem(null, parent);
            tv.setText(adapter.getItem(index));
            return tv;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            if (convertView instanceof TextView) {
                ((TextView) convertView).setText("");
                return convertView;
            }
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            // Not setSingleLine: its horizontal scrolling needs a pre-draw pass that a row drawn
            // by hand never gets, and centred text would land off the row.
            tv.setMaxLines(1);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Half the text size as padding on each side, for example 18 px around 36 px text,
            // adds to the row's measured height.
            int pad = (int) (textSize / 2);
            tv.setPadding(pad, pad, pad, pad);
            return tv;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }
}
