// Stand-in for the ResideMenu side-menu library (com.special.ResideMenu.ResideMenu), which no
// registry serves. A small working replacement built in code (no resources):
// attachToActivity() moves the activity's decor content into this layout, above a background
// image and a menu holder. openMenu() shows the menu and shrinks/slides the content to the right;
// closeMenu() (or a tap on the shrunk content, or Back via the app) puts it back. A rightward
// swipe that starts at the left edge also opens the menu unless that direction is disabled.
// State (isOpened, menu visibility) changes at once; the transform is animated only for looks.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private static final int ANIMATION_MS = 250;
    private static final int EDGE_DP = 24;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private final ImageView background;
    private final FrameLayout menuHolder;
    private View content;
    private OnMenuListener listener;
    private float scaleValue = 0.5f;
    private boolean leftSwipeDisabled;
    private boolean opened;

    private final int touchSlop;
    private final float edgePx;
    private boolean swiping;
    private boolean closingTap;
    private float downX;
    private float downY;

    public ResideMenu(Context context) {
        super(context);
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Shown only while the menu is (or is becoming) open, so a closed menu leaves the
        // activity looking exactly as without it.
        background.setVisibility(INVISIBLE);
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuHolder = new FrameLayout(context);
        menuHolder.setVisibility(INVISIBLE);
        addView(menuHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgePx = EDGE_DP * context.getResources().getDisplayMetrics().density;
    }

    /** Image drawn behind the menu and the shrunk content. */
    public void setBackground(int drawableRes) {
        background.setImageResource(drawableRes);
    }

    /** Wraps the activity's decor content; call after setContentView. */
    public void attachToActivity(Activity activity) {
        if (content != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View root = decor.getChildAt(0);
        decor.removeView(root);
        content = root;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenuListener(OnMenuListener listener) {
        this.listener = listener;
    }

    /** Stops a swipe from opening the menu on that side (there is no right menu to swipe to). */
    public void setSwipeDirectionDisable(int direction) {
        if (direction == DIRECTION_LEFT) {
            leftSwipeDisabled = true;
        }
    }

    /** Scale of the content while the menu is open (1 = full size). */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    /** The (left) menu; its own layout params' width and height are kept. */
    public void setMenuView(View menu) {
        ViewParent parent = menu.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(menu);
        }
        menuHolder.removeAllViews();
        menuHolder.addView(menu);
    }

    /**
     * The real library keeps views whose touches must not start a menu swipe. Here a swipe only
     * starts at the screen's left edge, so no view needs excluding and there is nothing to clear.
     */
    public void clearIgnoredViewList() {
    }

    public boolean isOpened() {
        return opened;
    }

    /** Opens the left menu. Only a left menu exists, so DIRECTION_RIGHT does nothing. */
    public void openMenu(int direction) {
        if (direction != DIRECTION_LEFT || content == null) {
            return;
        }
        boolean wasOpen = opened;
        opened = true;
        background.setVisibility(VISIBLE);
        menuHolder.setVisibility(VISIBLE);
        content.setPivotX(0);
        content.setPivotY(content.getHeight() / 2f);
        content.animate().cancel();
        content.animate().scaleX(scaleValue).scaleY(scaleValue).translationX(menuWidth())
                .setDuration(ANIMATION_MS).start();
        if (!wasOpen && listener != null) {
            listener.openMenu();
        }
    }

    public void closeMenu() {
        boolean wasOpen = opened;
        opened = false;
        menuHolder.setVisibility(INVISIBLE);
        if (content != null) {
            content.animate().cancel();
            content.animate().scaleX(1f).scaleY(1f).translationX(0f)
                    .setDuration(ANIMATION_MS).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (!opened) {
                                background.setVisibility(INVISIBLE);
                            }
                        }
                    }).start();
        }
        if (wasOpen && listener != null) {
            listener.closeMenu();
        }
    }

    private float menuWidth() {
        View menu = menuHolder.getChildCount() > 0 ? menuHolder.getChildAt(0) : null;
        if (menu != null && menu.getWidth() > 0) {
            return menu.getWidth();
        }
        if (menu != null && menu.getLayoutParams() != null && menu.getLayoutParams().width > 0) {
            return menu.getLayoutParams().width;
        }
        return getWidth() * 0.75f;
    }

    /** Left edge of the shrunk content on screen, while open. */
    private float contentLeft() {
        return content.getLeft() + content.getTranslationX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                closingTap = opened && downX >= contentLeft();
                swiping = !opened && !leftSwipeDisabled && downX <= edgePx;
                return closingTap;
            case MotionEvent.ACTION_MOVE:
                if (swiping) {
                    float dx = ev.getX() - downX;
                    return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
                }
                return closingTap;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return closingTap || swiping;
            case MotionEvent.ACTION_UP:
                if (closingTap) {
                    closeMenu();
                } else if (swiping && ev.getX() - downX > getWidth() / 6f) {
                    openMenu(DIRECTION_LEFT);
                }
                closingTap = false;
                swiping = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                closingTap = false;
                swiping = false;
                return true;
            default:
                return closingTap || swiping;
        }
    }
}
