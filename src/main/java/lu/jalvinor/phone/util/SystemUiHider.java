package lu.jalvinor.phone.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Hides and shows the system bars of an activity, for the splash and the video players.
 * hide() sets the window full screen and asks the anchor view to hide the status bar (and the
 * navigation bar with FLAG_HIDE_NAVIGATION); show() undoes it. The listener hears every change,
 * including the bars coming back because the user swiped them in.
 */
public class SystemUiHider {

	/** Lay the content out under the status bar too. */
	public static final int FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES = 0x1;
	/** Hide the status bar. */
	public static final int FLAG_FULLSCREEN = 0x2;
	/** Hide the status bar and the navigation bar. */
	public static final int FLAG_HIDE_NAVIGATION = FLAG_FULLSCREEN | 0x4;

	public interface OnVisibilityChangeListener {
		void onVisibilityChange(boolean visible);
	}

	private final Activity activity;
	private final View anchorView;
	private final int flags;
	private final int showUiFlags;
	private final int hideUiFlags;
	private boolean visible = true;
	private OnVisibilityChangeListener listener;

	public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
		return new SystemUiHider(activity, anchorView, flags);
	}

	@SuppressWarnings("deprecation")
	private SystemUiHider(Activity activity, View anchorView, int flags) {
		this.activity = activity;
		this.anchorView = anchorView;
		this.flags = flags;
		int show = View.SYSTEM_UI_FLAG_VISIBLE;
		int hide = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		if ((flags & FLAG_FULLSCREEN) != 0) {
			show |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			hide |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if ((flags & FLAG_HIDE_NAVIGATION) == FLAG_HIDE_NAVIGATION) {
			show |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			hide |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		showUiFlags = show;
		hideUiFlags = hide;
	}

	/**
	 * Call once before hide/show: sets the window layout and follows the system's own changes.
	 */
	@SuppressWarnings("deprecation")
	public void setup() {
		if ((flags & FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES) != 0) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		if (anchorView != null) {
			anchorView.setSystemUiVisibility(showUiFlags);
			anchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int vis) {
					// The bars came back without show(): the user brought them in.
					if ((vis & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && !visible) {
						activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
						changed(true);
					}
				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	public void hide() {
		if (anchorView != null) {
			anchorView.setSystemUiVisibility(hideUiFlags);
		}
		if ((flags & FLAG_FULLSCREEN) != 0) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		changed(false);
	}

	@SuppressWarnings("deprecation")
	public void show() {
		if (anchorView != null) {
			anchorView.setSystemUiVisibility(showUiFlags);
		}
		if ((flags & FLAG_FULLSCREEN) != 0) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		changed(true);
	}

	public void toggle() {
		if (visible) {
			hide();
		} else {
			show();
		}
	}

	public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
		this.listener = listener;
	}

	private void changed(boolean nowVisible) {
		if (visible == nowVisible) {
			return;
		}
		visible = nowVisible;
		if (listener != null) {
			listener.onVisibilityChange(nowVisible);
		}
	}
}
