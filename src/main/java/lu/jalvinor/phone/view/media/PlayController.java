/*
 * Overlays a VideoView with a title bar and a bottom control bar, both built in code, and mirrors
 * the player's state into them. setMediaPlayer links the player and makes this controller the one
 * the static getTime reads from; until then the buttons and the seek bar do nothing. updateState
 * refreshes the icon, the times and the seek bar, and reposts itself every second while playing.
 * show posts a fade-out that hides the bars after the timeout, but only while playing. During a
 * seek-bar drag, mDragging stops the refresh from moving the bar, and the seek happens on release.
 */
package lu.jalvinor.phone.view.media;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.VideoBean;

/**
 * 视频控制栏：顶部标题（横屏/全屏时显示），底部播放/暂停、已播放时间、进度条、总时长、全屏按钮。
 * 覆盖在 VideoView 上（与它同样大小），点击画面显示/隐藏，播放时 3 秒后自动隐藏。
 */
public class PlayController extends FrameLayout {

    private static final int DEFAULT_TIMEOUT = 3000;
    private static final int BAR_COLOR = Color.parseColor("#99000000");

    /** 当前播放进度（秒）："nowSeconds"、"totalSeconds"，播放前均为 0 */
    private static final Map<String, Integer> TIME = new HashMap<String, Integer>();
    /** The controller that last got a player; getTime() reads the live position from it. */
    private static WeakReference<PlayController> sCurrent = new WeakReference<PlayController>(null);

    static {
        TIME.put("nowSeconds", 0);
        TIME.put("totalSeconds", 0);
    }

    private VideoView mPlayer;
    private LinearLayout mTitleBar;
    private LinearLayout mBottomBar;
    private TextView mTitle;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private SeekBar mProgress;
    private ImageButton mPauseButton;
    private ImageButton mFullScreenButton;
    /**
     * Starts true because the bottom bar is visible after construction, so the first tap hides it.
     */
    private boolean mShowing = true;
    /**
     * True while the user drags the seek bar; updateState then leaves the bar and the current time
     * alone.
     */
    private boolean mDragging;
    private boolean mCanShowTitle;

    public PlayController(Context context) {
        super(context);
        initView(context);
    }

    public PlayController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Converts dp to whole pixels: at density 3, dp(4) gives 12 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private TextView newText(Context context, float sp) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setSingleLine(true);
        tv.setPadding(dp(4), 0, dp(4), 0);
        return tv;
    }

    private ImageButton newButton(Context context, int resId) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(resId);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(dp(8), dp(6), dp(8), dp(6));
        return button;
    }

    private void initView(Context context) {
        // 标题栏
        mTitleBar = new LinearLayout(context);
        mTitleBar.setBackgroundColor(BAR_COLOR);
        mTitleBar.setGravity(Gravity.CENTER_VERTICAL);
        mTitleBar.setPadding(dp(12), dp(10), dp(12), dp(10));
        mTitle = newText(context, 16);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        // Centred, clear of a back button that a screen may lay over the top-left corner.
        mTitle.setGravity(Gravity.CENTER);
        mTitleBar.addView(mTitle, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The title bar stays hidden until setCanShowTitle(true) or a show with the title allowed.
        mTitleBar.setVisibility(GONE);
        addView(mTitleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        // 控制栏
        mBottomBar = new LinearLayout(context);
        mBottomBar.setBackgroundColor(BAR_COLOR);
        mBottomBar.setGravity(Gravity.CENTER_VERTICAL);
        mPauseButton = newButton(context, android.R.drawable.ic_media_play);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
            }
        });
        mCurrentTime = newText(context, 12);
        mCurrentTime.setText("00:00");
        mProgress = new SeekBar(context);
        // The bar works in thousandths of the duration, whatever the video's length.
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        mEndTime = newText(context, 12);
        mEndTime.setText("00:00");
        mFullScreenButton = newButton(context, R.drawable.icon_video_full_screen);
        mBottomBar.addView(mPauseButton);
        mBottomBar.addView(mCurrentTime);
        mBottomBar.addView(mProgress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mBottomBar.addView(mEndTime);
        mBottomBar.addView(mFullScreenButton);
        addView(mBottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Called by VideoView.setMediaController. */
    void setMediaPlayer(VideoView player) {
        mPlayer = player;
        // sCurrent is replaced on every call, so when there are several controllers, getTime reads
        // from the last one linked.
        sCurrent = new WeakReference<PlayController>(this);
        updateState();
    }

    public ImageButton getFullScreenButton() {
        return mFullScreenButton;
    }

    public void setVideoBean(VideoBean videoBean) {
        // A null bean clears the title.
        mTitle.setText(videoBean == null ? "" : videoBean.getName());
    }

    /** 是否显示标题栏（横屏、全屏时显示） */
    public void setCanShowTitle(boolean canShowTitle) {
        mCanShowTitle = canShowTitle;
        // The title bar is visible only while the bars are showing and the title is allowed, so
        // allowing it while hidden takes effect at the next show.
        mTitleBar.setVisibility(mShowing && mCanShowTitle ? VISIBLE : GONE);
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * @param timeout 毫秒后自动隐藏（只在播放中），0 表示一直显示
     */
    public void show(int timeout) {
        mShowing = true;
        mBottomBar.setVisibility(VISIBLE);
        mTitleBar.setVisibility(mCanShowTitle ? VISIBLE : GONE);
        updateState();
        // Any pending fade is cancelled first, so repeated shows restart the timeout instead of
        // stacking fades.
        removeCallbacks(mFadeOut);
        // When paused or without a player, no fade is posted and the bars stay until hide is
        // called.
        if (timeout > 0 && mPlayer != null && mPlayer.isPlaying()) {
            postDelayed(mFadeOut, timeout);
        }
    }

    public void hide() {
        mShowing = false;
        // Dropping the pending fade keeps it from firing after the bars are already hidden.
        removeCallbacks(mFadeOut);
        mBottomBar.setVisibility(GONE);
        mTitleBar.setVisibility(GONE);
    }

    public boolean isShowing() {
        return mShowing;
    }

    void toggle() {
        if (mShowing) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mPauseButton.setEnabled(enabled);
        mProgress.setEnabled(enabled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps on the picture area between the bars show or hide them.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN toggles the bars; returning true for every event keeps the whole
            // gesture here, so it does not reach views below.
            toggle();
        }
        return true;
    }

    /**
     * 当前播放进度（秒），键 "nowSeconds" 与 "totalSeconds"，任何时候都有值（未播放时为 0）
     */
    public static Map<String, Integer> getTime() {
        // If the last linked controller has been collected, the values stored last are returned
        // unchanged.
        PlayController current = sCurrent.get();
        if (current != null) {
            current.readTime();
        }
        return TIME;
    }

    private void readTime() {
        if (mPlayer != null) {
            // Milliseconds are truncated to whole seconds: 61500 gives 61.
            TIME.put("nowSeconds", (int) (mPlayer.getCurrentPosition() / 1000));
            TIME.put("totalSeconds", (int) (mPlayer.getDuration() / 1000));
        }
    }

    /**
     * Refreshes the play/pause icon, the times and the bar from the player; keeps doing so every
     * second while it plays.
     */
    void updateState() {
        // Cancelling first leaves at most one tick pending, whoever calls this.
        removeCallbacks(mTicker);
        if (mPlayer == null) {
            return;
        }
        boolean playing = mPlayer.isPlaying();
        mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        readTime();
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        if (!mDragging) {
            // Position 30000 of 120000 ms gives 250; a duration of 0 or less shows 0 instead of
            // dividing.
            mProgress.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
            mCurrentTime.setText(stringForTime(position));
        }
        mEndTime.setText(stringForTime(duration));
        if (playing) {
            postDelayed(mTicker, 1000);
        } else {
            // When paused, any pending fade is cancelled, so the bars stay visible.
            removeCallbacks(mFadeOut);
        }
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        // Showing after the switch updates the icon, and restarts the fade only if playback is now
        // running.
        show();
    }

    /**
     * 3725000 ms gives "1:02:05" and 65000 ms gives "01:05"; minutes wrap at 60 only when hours
     * are shown.
     */
    private static String stringForTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            updateState();
        }
    };

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            // show(0) keeps the bars up for the whole drag.
            show(0);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser && mPlayer != null) {
                // Only the text follows the finger; the player seeks once, on release.
                mCurrentTime.setText(stringForTime(mPlayer.getDuration() * progress / 1000));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            if (mPlayer != null) {
                // Progress 250 on a 120000 ms video seeks to 30000 ms.
                mPlayer.seekTo(mPlayer.getDuration() * bar.getProgress() / 1000);
            }
            // show() brings back the normal timeout that show(0) had turned off.
            show();
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Drops the ticker, which otherwise reposts itself every second while playing, and any
        // pending fade.
        removeCallbacks(mTicker);
        removeCallbacks(mFadeOut);
        super.onDetachedFromWindow();
    }
}
