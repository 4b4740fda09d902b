/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player, native FFmpeg player, not served here):
 * a plain player that decodes nothing. prepareAsync reads the file's real duration (WAV header, MP3 frame
 * headers, MP4 mvhd box) and starts playing when prepared, as ijkplayer does by default (its "start-on-prepared"
 * option); while playing, the position follows SystemClock.uptimeMillis; prepared, seek-complete, completion and
 * error callbacks are posted on the main Looper. A file it can't read or whose format it doesn't know gives
 * onError (what 1), then onCompletion when onError returns false, as Android's MediaPlayer does.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Imitates ijkplayer's player with a timer instead of decoding: prepareAsync measures the file's
 * duration, start schedules the completion Runnable for the time left, and pause, seekTo and stop
 * move or cancel it, while the position is worked out from uptime elapsed since the last start or
 * seek.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_DEBUG = 3;
    private static final int[] BR1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BR2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SR = {44100, 48000, 32000};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnSeekCompleteListener onSeekComplete;
    private String path;
    private long duration, pos, since;
    private boolean prepared, playing;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            pos = duration;
            playing = false;
            if (onCompletion != null) onCompletion.onCompletion(IjkMediaPlayer.this);
        }
    };

    /**
     * No native libraries are loaded here, unlike ijkplayer, which loads its FFmpeg libraries.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_setLogLevel(int level) {
    }

    /**
     * Every option is ignored, so this player always starts when prepared, whatever
     * start-on-prepared is set to.
     */
    public void setOption(int category, String name, long value) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        this.path = path;
    }

    @Override
    public void prepareAsync() {
        // The file is read on the calling thread, not in the background as ijkplayer prepares.
        final long d = probe(path);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (d >= 0) {
                    duration = d;
                    prepared = true;
                    start();
                    if (onPrepared != null) onPrepared.onPrepared(IjkMediaPlayer.this);
                } else if ((onError == null || !onError.onError(IjkMediaPlayer.this, 1, 0)) && onCompletion != null) {
                    onCompletion.onCompletion(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() {
        if (!prepared || playing) return;
        if (pos >= duration) pos = 0;
        playing = true;
        since = SystemClock.uptimeMillis();
        handler.postDelayed(end, duration - pos);
    }

    @Override
    public void pause() {
        pos = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(end);
    }

    @Override
    public void seekTo(long msec) {
        if (!prepared) return;
        pos = Math.max(0, Math.min(msec, duration));
        if (playing) {
            since = SystemClock.uptimeMillis();
            handler.removeCallbacks(end);
            handler.postDelayed(end, duration - pos);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekComplete != null) onSeekComplete.onSeekComplete(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        playing = prepared = false;
        pos = 0;
    }

    @Override
    public void reset() {
        stop();
        path = null;
        duration = 0;
    }

    @Override
    public void release() {
        reset();
        onPrepared = null;
        onCompletion = null;
        onError = null;
        onSeekComplete = null;
    }

    @Override
    public long getCurrentPosition() {
        return playing ? Math.min(duration, pos + SystemClock.uptimeMillis() - since) : pos;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /**
     * The surface is ignored and no video is drawn, unlike ijkplayer.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    /**
     * Info and buffering listeners are dropped here, so neither is ever called, unlike ijkplayer.
     */
    @Override
    public void setOnInfoListener(OnInfoListener l) {
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
    }

    /** The media's duration in ms, or -1 when the file can't be read or its format is not WAV, MP4 or MP3. */
    static long probe(String path) {
        if (path == null) return -1;
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            byte[] h = new byte[12];
            f.readFully(h);
            String s = new String(h, "ISO-8859-1");
            if (s.startsWith("RIFF") && s.endsWith("WAVE")) return wav(f);
            if (s.startsWith("ftyp", 4)) return mp4(f);
            return mp3(f);
        } catch (IOException e) {
            return -1;
        }
    }

    /** WAV: the "data" chunk's size over the "fmt " chunk's byte rate. */
    private static long wav(RandomAccessFile f) throws IOException {
        long p = 12, rate = 0;
        byte[] id = new byte[4];
        while (p + 8 <= f.length()) {
            f.seek(p);
            f.readFully(id);
            long size = Integer.reverseBytes(f.readInt()) & 0xFFFFFFFFL;
            String t = new String(id, "ISO-8859-1");
            if (t.equals("fmt ")) {
                f.skipBytes(8);
                rate = Integer.reverseBytes(f.readInt()) & 0xFFFFFFFFL;
            } else if (t.equals("data")) {
                return rate == 0 ? -1 : Math.min(size, f.length() - p - 8) * 1000 / rate;
            }
            p += 8 + size + (size & 1);
        }
        return -1;
    }

    /** MP4: duration over timescale of moov/mvhd. */
    private static long mp4(RandomAccessFile f) throws IOException {
        long[] moov = box(f, 0, f.length(), "moov");
        long[] mvhd = moov == null ? null : box(f, moov[0], moov[1], "mvhd");
        if (mvhd == null) return -1;
        f.seek(mvhd[0]);
        int version = f.readInt() >>> 24;
        f.skipBytes(version == 1 ? 16 : 8);
        long scale = f.readInt() & 0xFFFFFFFFL;
        long d = version == 1 ? f.readLong() : f.readInt() & 0xFFFFFFFFL;
        return scale == 0 ? -1 : d * 1000 / scale;
    }

    /** {payload start, end} of the first box of that type in [from, to), or null. */
    private static long[] box(RandomAccessFile f, long from, long to, String type) throws IOException {
        byte[] t = new byte[4];
        while (from + 8 <= to) {
            f.seek(from);
            long size = f.readInt() & 0xFFFFFFFFL;
            f.readFully(t);
            int head = 8;
            if (size == 1) {
                size = f.readLong();
                head = 16;
            } else if (size == 0) {
                size = to - from;
            }
            if (size < head) return null;
            if (new String(t, "ISO-8859-1").equals(type)) return new long[]{from + head, Math.min(to, from + size)};
            from += size;
        }
        return null;
    }

    /** MP3 (MPEG 1/2/2.5 layer III): the sum of its frames' durations, walking the frame headers after any ID3v2 tag. */
    private static long mp3(RandomAccessFile f) throws IOException {
        byte[] b = new byte[(int) f.length()];
        f.seek(0);
        f.readFully(b);
        int p = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            p = 10 + ((b[6] & 0x7F) << 21 | (b[7] & 0x7F) << 14 | (b[8] & 0x7F) << 7 | (b[9] & 0x7F)) + ((b[5] & 0x10) != 0 ? 10 : 0);
        }
        double ms = 0;
        boolean found = false;
        while (p + 4 <= b.length) {
            int h = (b[p] & 0xFF) << 24 | (b[p + 1] & 0xFF) << 16 | (b[p + 2] & 0xFF) << 8 | (b[p + 3] & 0xFF);
            int ver = (h >> 19) & 3, bri = (h >> 12) & 15, sri = (h >> 10) & 3; // ver: 3 MPEG1, 2 MPEG2, 0 MPEG2.5
            if ((h >>> 21) != 0x7FF || ver == 1 || ((h >> 17) & 3) != 1 || bri == 0 || bri == 15 || sri == 3) {
                p++;
                continue;
            }
            int sr = SR[sri] >> (ver == 3 ? 0 : ver == 2 ? 1 : 2), spf = ver == 3 ? 1152 : 576;
            boolean mono = ((h >> 6) & 3) == 3;
            int tag = p + 4 + (ver == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17));
            String x = !found && tag + 4 <= b.length ? new String(b, tag, 4, "ISO-8859-1") : "";
            if (!x.equals("Xing") && !x.equals("Info")) ms += spf * 1000.0 / sr; // a first Xing/Info frame holds no audio
            found = true;
            p += spf / 8 * (ver == 3 ? BR1 : BR2)[bri] * 1000 / sr + ((h >> 9) & 1);
        }
        return found ? Math.round(ms) : -1;
    }
}
