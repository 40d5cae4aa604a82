/*
 * Draws a toggle switch itself rather than using a button drawable: a rounded track, green when
 * checked and grey when not, with a white round knob at the right or left end. Clicks go through
 * CompoundButton's toggle into setChecked, and the override there forces a redraw so the new state
 * shows at once.
 */
package lu.jalvinor.phone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态，选中时轨道为绿色、圆钮在右侧
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_ON = Color.parseColor("#4CD964");
    private static final int COLOR_OFF = Color.parseColor("#D5D5D5");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Removing the default check-mark drawable and background leaves only what onDraw paints.
        setButtonDrawable(null);
        setBackground(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size 50 x 30 dp when the layout leaves it to wrap_content.
        float density = getResources().getDisplayMetrics().density;
        // resolveSize uses the 50 x 30 dp plus padding only as a wish: an EXACTLY spec wins and
        // AT_MOST caps it. At density 2 the wrap size is 100 x 60 px before padding.
        int w = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float h = bottom - top;
        // Drawing is skipped when padding leaves no room, which also keeps the knob radius from
        // going negative.
        if (h <= 0 || right <= left) {
            return;
        }
        // A corner radius of half the height makes both ends of the track semicircles.
        float radius = h / 2;
        boolean on = isChecked();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(on ? COLOR_ON : COLOR_OFF);
        if (!isEnabled()) {
            paint.setAlpha(128);
        }
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // An 8% inset leaves a rim of track around the knob: with h = 60 px, the knob radius is 30
        // - 4.8 = 25.2 px.
        float inset = h * 0.08f;
        float cx = on ? right - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius - inset, paint);
    }
}
