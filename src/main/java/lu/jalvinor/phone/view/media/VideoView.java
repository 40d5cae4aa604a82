/*
 * Plays a video path through an ijkplayer IjkMediaPlayer and draws it on this SurfaceView.
 * setVideoPath releases any earlier player, and openVideo builds a new one that prepares
 * asynchronously. The prepared callback applies a pending seek, informs the outside listener, and
 * starts playback if start() was already asked for. mCurrentState, mTargetPlaying and
 * mSeekWhenPrepared carry intent across the async prepare and across release and reopen, so start,
 * pause, seekTo and resume can be called at any time. The surface callback binds or unbinds the
 * display as the surface comes and goes, and onMeasure sizes the view from the video dimensions
 * according to mVideoLayout.
 */
package lu.jalvinor.phone.view.media;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import lu.jalvinor.lib.view.UIToast;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放View：用 ijkplayer 播放（m3u8 地址或本地文件），画面显示在这个 SurfaceView 上，
 * 由 PlayController 控制。
 */
public class VideoView extends SurfaceView {

    private static final String TAG = "VideoView";

    /** 原始大小 */
    public static final int VIDEO_LAYOUT_ORIGIN = 0;
    /** 按比例缩放到View内 */
    public static final int VIDEO_LAYOUT_SCALE = 1;
    /** 拉伸铺满 */
    public static final int VIDEO_LAYOUT_STRETCH = 2;
    /** 按比例铺满 */
    public static final int VIDEO_LAYOUT_ZOOM = 3;

    /**
     * State values are ordered: isInPlaybackState treats any value of STATE_PREPARED (2) or higher
     * as having a usable player, so a new state must be placed with that comparison in mind.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    /**
     * Kept after release() so resume() can reopen the same source.
     */
    private String mPath;
    /**
     * Null while no video is open or after release(); every call into it is guarded by a null
     * check or by isInPlaybackState.
     */
    private IMediaPlayer mMediaPlayer;
    /**
     * Set only while the surface exists and may still be null when openVideo runs, in which case
     * surfaceCreated hands it to the player later.
     */
    private SurfaceHolder mSurfaceHolder;
    private PlayController mMediaController;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private int mCurrentState = STATE_IDLE;
    /** start() asked for: playback begins as soon as the video is prepared. */
    private boolean mTargetPlaying;
    /** Position to return to when the player has to be opened again (resume). */
    private long mSeekWhenPrepared;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoLayout = VIDEO_LAYOUT_SCALE;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Stored so that a player created later can be given the display in openVideo; a
                // player that already exists is bound here.
                mSurfaceHolder = holder;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
                if (mMediaPlayer != null) {
                    // Unbinds the player from the surface that is going away; the playback state
                    // is left as it is, and surfaceCreated binds it again.
                    mMediaPlayer.setDisplay(null);
                }
            }
        });
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setMediaController(PlayController controller) {
        mMediaController = controller;
        if (controller != null) {
            // Hands this view to the controller; with a null controller, later updateController
            // calls do nothing.
            controller.setMediaPlayer(this);
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * 播放地址：m3u8 地址或本地文件路径。之前的视频会被停止。
     */
    public void setVideoPath(String path) {
        release();
        mPath = path;
        // release() stored the old video's position in mSeekWhenPrepared, so it is reset here;
        // otherwise the new video would start at that position.
        mSeekWhenPrepared = 0;
        openVideo();
    }

    /**
     * Creates and prepares a fresh player for mPath, replacing mMediaPlayer; both callers reach it
     * without a live player, setVideoPath right after release() and resume only when mMediaPlayer
     * is null.
     */
    private void openVideo() {
        if (mPath == null) {
            return;
        }
        // The new source's size is unknown until it is reported; zero makes onMeasure fall back to
        // plain default sizing.
        mVideoWidth = 0;
        mVideoHeight = 0;
        IjkMediaPlayer player = new IjkMediaPlayer();
        player.setOnPreparedListener(mPreparedListener);
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                setVideoSize(width, height);
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                mCurrentState = STATE_COMPLETED;
                mTargetPlaying = false;
                updateController(true);
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Log.w(TAG, "error " + what + "/" + extra + " for " + mPath);
                mCurrentState = STATE_ERROR;
                mTargetPlaying = false;
                updateController(true);
                UIToast.show(getContext(), "视频无法播放");
                return true;
            }
        });
        // Assigned before setDataSource, so a player whose opening fails is still held and is
        // freed by a later release().
        mMediaPlayer = player;
        try {
            player.setDataSource(mPath);
            // mSurfaceHolder is null here if the surface does not exist yet; surfaceCreated
            // supplies it then.
            player.setDisplay(mSurfaceHolder);
            player.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once; mPreparedListener later moves the state on to
            // STATE_PREPARED.
            player.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot open " + mPath, e);
            mCurrentState = STATE_ERROR;
            mTargetPlaying = false;
            UIToast.show(getContext(), "视频无法播放");
        }
        // false: the controller only refreshes its state here; the callbacks show it once there is
        // something to report.
        updateController(false);
    }

    /**
     * Runs when the async prepare ends. The size comes first so layout can adapt; the pending seek
     * is applied before the outside listener sees the player; start() comes last so it finds
     * STATE_PREPARED. Example: detached while playing at 42000 ms, release() stored 42000; after
     * resume() this seeks there and, with mTargetPlaying still true, plays on.
     */
    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            if (mSeekWhenPrepared > 0) {
                mp.seekTo(mSeekWhenPrepared);
                mSeekWhenPrepared = 0;
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            if (mTargetPlaying) {
                start();
            } else {
                updateController(true);
            }
        }
    };

    private void setVideoSize(int width, int height) {
        // Only a positive size that differs from the current one asks for a new layout pass, so
        // repeated equal reports cost nothing.
        if (width > 0 && height > 0 && (width != mVideoWidth || height != mVideoHeight)) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }
    }

    private boolean isInPlaybackState() {
        // True for PREPARED, PLAYING, PAUSED and COMPLETED; ERROR (-1), IDLE and PREPARING fail
        // the comparison.
        return mMediaPlayer != null && mCurrentState >= STATE_PREPARED;
    }

    private void updateController(boolean show) {
        if (mMediaController != null) {
            mMediaController.updateState();
            if (show) {
                mMediaController.show();
            }
        }
    }

    public void start() {
        // The wish is recorded first, so a call made while still preparing is carried out by
        // onPrepared.
        mTargetPlaying = true;
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            updateController(true);
        }
    }

    public void pause() {
        // Clears the wish even when nothing plays yet, so a pending prepare will not start
        // playback; the state becomes PAUSED only if the player reports it is playing.
        mTargetPlaying = false;
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            updateController(true);
        }
    }

    /**
     * 恢复：播放器已被释放时（View 曾离开窗口）重新打开视频并回到原来的位置；否则保持当前状态。
     */
    public void resume() {
        // Reopens only when release() dropped the player, for example in onDetachedFromWindow;
        // onPrepared then seeks to the saved position and plays again if mTargetPlaying is still
        // set. With a live player nothing changes.
        if (mPath != null && mMediaPlayer == null) {
            openVideo();
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /** @return 时长（毫秒），未准备好时为 0 */
    public long getDuration() {
        // Returns 0 before preparation and after release(), so a controller can poll it at any
        // time.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    /** @return 当前位置（毫秒） */
    public long getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(long msec) {
        // Before preparation the position is only kept for onPrepared; after completion a seek
        // turns the state into PAUSED.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            if (mCurrentState == STATE_COMPLETED) {
                mCurrentState = STATE_PAUSED;
            }
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * 画面布局：VIDEO_LAYOUT_ORIGIN / SCALE / STRETCH / ZOOM
     */
    public void setVideoLayout(int layout) {
        // Any int is accepted; values other than ORIGIN and SCALE keep the size onMeasure was
        // given.
        mVideoLayout = layout;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec size for AT_MOST and EXACTLY and the video size only for
        // UNSPECIFIED; the branches below then shrink one side.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0 && width > 0 && height > 0) {
            if (mVideoLayout == VIDEO_LAYOUT_ORIGIN) {
                // ORIGIN never grows beyond the video's own pixels and is cut to the space given.
                width = Math.min(width, mVideoWidth);
                height = Math.min(height, mVideoHeight);
            } else if (mVideoLayout == VIDEO_LAYOUT_SCALE) {
                // Largest box of the video's shape that fits.
                if ((long) mVideoWidth * height > (long) width * mVideoHeight) {
                    // Example: 1080x1920 space with a 1920x1080 video: 1920*1920 > 1080*1080, so
                    // height becomes 1080*1080/1920 = 607 while width stays 1080; the long casts
                    // keep the products from overflowing int.
                    height = (int) ((long) width * mVideoHeight / mVideoWidth);
                } else {
                    // Example: 1920x1080 space with a 1080x1920 video: the test fails, so width
                    // becomes 1080*1080/1920 = 607 while height stays 1080.
                    width = (int) ((long) height * mVideoWidth / mVideoHeight);
                }
            }
            // STRETCH and ZOOM fill the space they are given.
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A tap on the picture shows or hides the control bar.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mMediaController != null) {
            mMediaController.toggle();
        }
        // The toggle happens on every press; the superclass result keeps normal click handling.
        return super.onTouchEvent(ev);
    }

    /** Remembers where playback was and frees the player. */
    private void release() {
        if (mMediaPlayer != null) {
            if (isInPlaybackState()) {
                // Saving the position here is what lets resume() go on where playback was; a
                // player still preparing leaves any earlier pending seek in place.
                mSeekWhenPrepared = mMediaPlayer.getCurrentPosition();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Back to IDLE: the getters answer 0 until a new prepare ends; mTargetPlaying is kept for
        // the next open.
        mCurrentState = STATE_IDLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Frees the player but keeps mPath and the saved position, which resume() uses to reopen.
        release();
        super.onDetachedFromWindow();
    }
}
