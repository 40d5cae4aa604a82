// Stand-in for ijkplayer's native player (tv.danmaku.ijk.media.player.IjkMediaPlayer), which no
// registry serves. It decodes and renders nothing. What it does for real:
// - prepareAsync() reads the source it was given on a worker thread: an HLS playlist (.m3u8,
//   from http(s) with HttpURLConnection, or a local "file://" URI or plain path) whose #EXTINF
//   segment lengths it adds up (a master playlist is followed to its first variant, whose
//   RESOLUTION gives the video size), or an MP4 file whose moov box gives duration and size.
//   It then reports prepared (or an error) through the listeners, posted on the main looper.
// - While "playing" the position advances with elapsed time (SystemClock.elapsedRealtime),
//   stops at the duration and reports completion there; pause/seekTo/stop/reset/release work on
//   that clock. Call it from the main thread, like the real player.
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IjkMediaPlayer implements IMediaPlayer {

    private static final String TAG = "IjkMediaPlayer";

    private static final int IDLE = 0;
    private static final int INITIALIZED = 1;
    private static final int PREPARING = 2;
    private static final int PREPARED = 3;
    private static final int STARTED = 4;
    private static final int PAUSED = 5;
    private static final int COMPLETED = 6;
    private static final int STOPPED = 7;
    private static final int ERROR = 8;
    private static final int END = 9;

    /**
     * Every listener call in this stub is posted to the main looper, whereas ijkplayer delivers
     * its events on the looper of the thread that created the player and falls back to the main
     * looper only when that thread has none.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    private int state = IDLE;
    /** Bumped by reset/release so that results of an older prepare are dropped. */
    private int generation;
    private String path;
    private SurfaceHolder holder;
    private boolean screenOnWhilePlaying;

    private long durationMs;
    private int videoWidth;
    private int videoHeight;
    /** Position at the last start/pause/seek; while STARTED the clock runs on from startedAt. */
    private long basePositionMs;
    private long startedAt;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;

    private final Runnable completionCheck = new Runnable() {
        @Override
        public void run() {
            if (state != STARTED) {
                return;
            }
            long left = durationMs - getCurrentPosition();
            if (left > 0) {
                main.postDelayed(this, left);
                return;
            }
            basePositionMs = durationMs;
            state = COMPLETED;
            updateScreenOn();
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    /**
     * The holder is kept only to set keep-screen-on; this stub never draws a frame to its surface,
     * unlike ijkplayer, which renders the decoded video there.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
        this.holder = holder;
        updateScreenOn();
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (state != IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        if (path == null || path.length() == 0) {
            throw new IllegalArgumentException("empty data source");
        }
        this.path = path;
        state = INITIALIZED;
    }

    @Override
    public String getDataSource() {
        return path;
    }

    @Override
    public void prepareAsync() {
        if (state != INITIALIZED && state != STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = PREPARING;
        final int gen = generation;
        final String source = path;
        new Thread("IjkMediaPlayer-prepare") {
            @Override
            public void run() {
                try {
                    final MediaInfo info = probe(source, 0);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onProbed(gen, info);
                        }
                    });
                } catch (final IOException e) {
                    Log.w(TAG, "cannot prepare " + source, e);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any source that is neither an HLS playlist nor an MP4 file, such as
                            // FLV or MKV, ends here in onError with extra MEDIA_ERROR_MALFORMED,
                            // while ijkplayer's native decoder would open it and play it.
                            onProbeFailed(gen, e instanceof MalformedSource
                                    ? MEDIA_ERROR_MALFORMED : MEDIA_ERROR_IO);
                        }
                    });
                }
            }
        }.start();
    }

    private void onProbed(int gen, MediaInfo info) {
        if (gen != generation || state != PREPARING) {
            return;
        }
        durationMs = info.durationMs;
        videoWidth = info.width;
        videoHeight = info.height;
        basePositionMs = 0;
        state = PREPARED;
        if (onBufferingUpdateListener != null) {
            // Buffering is reported once, at 100 percent, as soon as the probe succeeds; ijkplayer
            // instead sends rising percentages while it loads data.
            onBufferingUpdateListener.onBufferingUpdate(this, 100);
        }
        if (videoWidth > 0 && videoHeight > 0 && onVideoSizeChangedListener != null) {
            // The sample aspect ratio is always passed as 1:1, whereas ijkplayer reports the
            // stream's own aspect ratio.
            onVideoSizeChangedListener.onVideoSizeChanged(this, videoWidth, videoHeight, 1, 1);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    private void onProbeFailed(int gen, int extra) {
        if (gen != generation || state != PREPARING) {
            return;
        }
        state = ERROR;
        boolean handled = onErrorListener != null
                && onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, extra);
        if (!handled && onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    @Override
    public void start() {
        if (state != PREPARED && state != PAUSED && state != COMPLETED && state != STARTED) {
            Log.w(TAG, "start ignored in state " + state);
            return;
        }
        if (state == STARTED) {
            return;
        }
        if (basePositionMs >= durationMs) {
            basePositionMs = 0;
        }
        startedAt = SystemClock.elapsedRealtime();
        state = STARTED;
        scheduleCompletion();
        updateScreenOn();
    }

    @Override
    public void pause() {
        if (state != STARTED) {
            return;
        }
        basePositionMs = getCurrentPosition();
        state = PAUSED;
        main.removeCallbacks(completionCheck);
        updateScreenOn();
    }

    @Override
    public void stop() {
        if (state == IDLE || state == END || state == ERROR) {
            return;
        }
        main.removeCallbacks(completionCheck);
        generation++;
        basePositionMs = 0;
        state = STOPPED;
        updateScreenOn();
    }

    @Override
    public void release() {
        reset();
        state = END;
        holder = null;
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
    }

    @Override
    public void reset() {
        main.removeCallbacks(completionCheck);
        generation++;
        state = IDLE;
        updateScreenOn();
        path = null;
        durationMs = 0;
        videoWidth = 0;
        videoHeight = 0;
        basePositionMs = 0;
    }

    @Override
    public boolean isPlaying() {
        return state == STARTED;
    }

    @Override
    public long getCurrentPosition() {
        if (state != STARTED) {
            return basePositionMs;
        }
        long pos = basePositionMs + SystemClock.elapsedRealtime() - startedAt;
        return Math.min(pos, durationMs);
    }

    @Override
    public long getDuration() {
        return state == PREPARED || state == STARTED || state == PAUSED || state == COMPLETED
                ? durationMs : 0;
    }

    @Override
    public void seekTo(long msec) {
        if (state != PREPARED && state != STARTED && state != PAUSED && state != COMPLETED) {
            Log.w(TAG, "seekTo ignored in state " + state);
            return;
        }
        basePositionMs = Math.max(0, Math.min(msec, durationMs));
        startedAt = SystemClock.elapsedRealtime();
        if (state == STARTED) {
            scheduleCompletion();
        }
        // Seek completion is posted right away, since nothing is decoded; ijkplayer reports it
        // only once playback has actually reached the new position.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
        updateScreenOn();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    private void scheduleCompletion() {
        main.removeCallbacks(completionCheck);
        main.postDelayed(completionCheck, Math.max(0, durationMs - getCurrentPosition()));
    }

    private void updateScreenOn() {
        if (holder != null) {
            holder.setKeepScreenOn(screenOnWhilePlaying && state == STARTED);
        }
    }

    // ---- reading the source (worker thread) ----

    private static final int MAX_DEPTH = 3;
    private static final int MAX_PLAYLIST_BYTES = 4 << 20;
    private static final int MAX_MOOV_BYTES = 32 << 20;
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");

    private static final class MediaInfo {
        long durationMs;
        int width;
        int height;
    }

    private static final class MalformedSource extends IOException {
        private static final long serialVersionUID = 1L;

        MalformedSource(String message) {
            super(message);
        }
    }

    private static MediaInfo probe(String source, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new MalformedSource("playlists nested too deep: " + source);
        }
        InputStream in = new BufferedInputStream(open(source));
        try {
            in.mark(16);
            byte[] head = new byte[8];
            int n = 0;
            while (n < head.length) {
                int r = in.read(head, n, head.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            in.reset();
            if (n == 8 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
                return readMp4(in);
            }
            return readPlaylist(source, readText(in), depth);
        } finally {
            in.close();
        }
    }

    private static InputStream open(String source) throws IOException {
        String lower = source.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                conn.disconnect();
                throw new IOException("HTTP " + code + " for " + source);
            }
            return conn.getInputStream();
        }
        return new FileInputStream(localFile(source));
    }

    private static File localFile(String source) throws IOException {
        if (source.startsWith("file:")) {
            return new File(Uri.parse(source).getPath());
        }
        if (source.contains("://")) {
            throw new MalformedSource("unsupported source " + source);
        }
        return new File(source);
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int r;
        while ((r = in.read(buf)) > 0) {
            out.write(buf, 0, r);
            if (out.size() > MAX_PLAYLIST_BYTES) {
                throw new MalformedSource("playlist too large");
            }
        }
        return out.toString("UTF-8");
    }

    private static MediaInfo readPlaylist(String source, String text, int depth) throws IOException {
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        if (!text.trim().startsWith("#EXTM3U")) {
            throw new MalformedSource("neither an m3u8 playlist nor an mp4 file: " + source);
        }
        // Lines may end in \n, \r\n or a bare \r (the app's own offline playlists use \r).
        String[] lines = text.split("[\r\n]+");
        double seconds = 0;
        int segments = 0;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                String variant = null;
                for (int j = i + 1; j < lines.length && variant == null; j++) {
                    String next = lines[j].trim();
                    if (next.length() > 0 && !next.startsWith("#")) {
                        variant = next;
                    }
                }
                if (variant == null) {
                    throw new MalformedSource("master playlist without a variant: " + source);
                }
                MediaInfo info = probe(resolve(source, variant), depth + 1);
                Matcher m = RESOLUTION.matcher(line);
                if (info.width == 0 && m.find()) {
                    info.width = Integer.parseInt(m.group(1));
                    info.height = Integer.parseInt(m.group(2));
                }
                return info;
            }
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                if (comma >= 0) {
                    value = value.substring(0, comma);
                }
                try {
                    seconds += Double.parseDouble(value.trim());
                } catch (NumberFormatException e) {
                    throw new MalformedSource("bad #EXTINF line: " + line);
                }
                segments++;
            }
        }
        if (segments == 0) {
            throw new MalformedSource("playlist has no segments: " + source);
        }
        MediaInfo info = new MediaInfo();
        info.durationMs = Math.round(seconds * 1000);
        return info;
    }

    private static String resolve(String base, String ref) throws IOException {
        if (ref.contains("://") || ref.startsWith("file:")) {
            return ref;
        }
        String lower = base.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return new URL(new URL(base), ref).toString();
        }
        if (ref.startsWith("/")) {
            return ref;
        }
        return new File(localFile(base).getParentFile(), ref).getPath();
    }

    /** Walks the top-level boxes to "moov" and reads duration (mvhd) and size (first video tkhd). */
    private static MediaInfo readMp4(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        while (true) {
            long size;
            try {
                size = data.readInt() & 0xffffffffL;
            } catch (EOFException e) {
                throw new MalformedSource("mp4 without a moov box");
            }
            int type = data.readInt();
            long header = 8;
            if (size == 1) {
                size = data.readLong();
                header = 16;
            }
            if (size != 0 && size < header) {
                throw new MalformedSource("bad mp4 box size");
            }
            if (type == fourCc("moov")) {
                if (size == 0 || size - header > MAX_MOOV_BYTES) {
                    throw new MalformedSource("unreadable moov box");
                }
                byte[] moov = new byte[(int) (size - header)];
                data.readFully(moov);
                MediaInfo info = new MediaInfo();
                walkBoxes(ByteBuffer.wrap(moov), 0, moov.length, info);
                return info;
            }
            if (size == 0) {
                throw new MalformedSource("mp4 without a moov box");
            }
            long toSkip = size - header;
            while (toSkip > 0) {
                long skipped = data.skip(toSkip);
                if (skipped <= 0) {
                    throw new MalformedSource("mp4 ends inside a box");
                }
                toSkip -= skipped;
            }
        }
    }

    private static void walkBoxes(ByteBuffer b, int from, int to, MediaInfo info) {
        int pos = from;
        while (pos + 8 <= to) {
            long size = b.getInt(pos) & 0xffffffffL;
            int type = b.getInt(pos + 4);
            int header = 8;
            if (size == 1 && pos + 16 <= to) {
                size = b.getLong(pos + 8);
                header = 16;
            } else if (size == 0) {
                size = to - pos;
            }
            if (size < header || pos + size > to) {
                return;
            }
            int body = pos + header;
            int end = (int) (pos + size);
            if (type == fourCc("trak")) {
                walkBoxes(b, body, end, info);
            } else if (type == fourCc("mvhd") && body + 32 <= end) {
                boolean v1 = b.get(body) == 1;
                long timescale = b.getInt(body + (v1 ? 20 : 12)) & 0xffffffffL;
                long duration = v1 ? b.getLong(body + 24) : b.getInt(body + 16) & 0xffffffffL;
                if (timescale > 0) {
                    info.durationMs = duration * 1000 / timescale;
                }
            } else if (type == fourCc("tkhd")) {
                int at = body + (b.get(body) == 1 ? 88 : 76);
                if (info.width == 0 && at + 8 <= end) {
                    info.width = b.getInt(at) >>> 16;
                    info.height = b.getInt(at + 4) >>> 16;
                }
            }
            pos = end;
        }
    }

    private static int fourCc(String s) {
        return (s.charAt(0) << 24) | (s.charAt(1) << 16) | (s.charAt(2) << 8) | s.charAt(3);
    }
}
