package cc.eldano.rtv;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.BookServer;
import standin.DeviceStandIn;
import standin.Host;

/**
 * What the tests share: a catalogue folder that each test fills, the book server and device stand-ins on it
 * (started in @BeforeClass, before the app makes its first https client), and the host's steps to a screen.
 */
public class Stage {
    public static File catalogue;
    public static BookServer server;
    public static DeviceStandIn device;

    /** The server on a new catalogue with the two Unity resources that start-up checks, and one device. */
    public static void up() throws Exception {
        catalogue = Files.createTempDirectory("catalogue").toFile();
        u3d("2200000000000", "1");
        u3d("2200000000001", "1");
        server = BookServer.start(catalogue);
        device = DeviceStandIn.start("RTV-1", "127.0.0.1", "AA:BB:CC:DD:EE:01");
    }

    public static void u3d(String isbn, String version) throws IOException {
        write("u3d/" + isbn + "/version", version.getBytes(StandardCharsets.UTF_8));
        write("u3d/" + isbn + "/res.json", "{}".getBytes(StandardCharsets.UTF_8));
    }

    public static File write(String path, byte[] data) throws IOException {
        File f = new File(catalogue, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * A book of `pages` pages, each with a one-second audio segment of one MP3 that goes on half a second past the
     * last segment, as a reading does (video books: one movie a page).
     */
    public static void book(String isbn, String name, int pages) throws IOException {
        StringBuilder music = new StringBuilder(), movie = new StringBuilder();
        for (int p = 1; p <= pages; p++) {
            String img = "\"img/" + isbn + "_" + p + ".jpg\"";
            music.append(p > 1 ? "," : "").append("{\"startTime\":").append((p - 1) * 1000).append(",\"endTime\":")
                    .append(p * 1000).append(",\"readImgPath\":[").append(img).append("]}");
            movie.append(p > 1 ? "," : "").append("{\"dataPath\":\"x/").append(isbn).append("/movie/").append(p)
                    .append(".mp4\",\"readImgPath\":[").append(img).append("]}");
            write("books/" + isbn + "/img/" + isbn + "_" + p + ".jpg", jpg());
            if (isbn.startsWith("24")) write("books/" + isbn + "/movie/" + p + ".mp4", mp4(1000));
        }
        if (!isbn.startsWith("24")) write("books/" + isbn + "/music/book.mp3", mp3(pages * 1000 + 500));
        write("books/" + isbn + "/face.jpg", jpg());
        write("books/" + isbn + "/config.json", ("{\"baseInfo\":{\"isbn\":\"" + isbn + "\",\"bookName\":\"" + name
                + "\",\"faceImg\":\"covers/" + isbn + ".jpg\",\"version\":\"1\"},\"musicInfo\":[" + music
                + "],\"movieInfo\":[" + movie + "]}").getBytes(StandardCharsets.UTF_8));
    }

    /** Silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 1152 samples each) lasting about ms. */
    public static byte[] mp3(int ms) {
        int frames = (int) Math.ceil(ms * 44.1 / 1152);
        byte[] b = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            b[i * 417] = (byte) 0xFF;
            b[i * 417 + 1] = (byte) 0xFB;
            b[i * 417 + 2] = (byte) 0x90;
        }
        return b;
    }

    /** The smallest MP4 that tells its duration: ftyp, then moov/mvhd with timescale 1000. */
    public static byte[] mp4(int ms) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(16 + 8 + 108);
        b.putInt(16).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0);
        b.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
        b.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(ms);
        return b.array();
    }

    /** A 4x4 JPEG. */
    public static byte[] jpg() throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /**
     * After each test: the app keeps its managers in static fields, which outlive Robolectric's application; the
     * device connection is closed and the managers dropped, so that the next test's application makes them anew.
     */
    public static void reset() throws Exception {
        cc.eldano.easyar.WebArManager.getInstance().dispose();
        for (Class<?> c : new Class<?>[]{cc.eldano.rtv.device.BookManager.class, cc.eldano.easyar.WebArManager.class,
                cc.eldano.easyar.remotecamera.RemoteCamera.class, cc.eldano.rtv.device.db.DbHelper.class,
                cc.eldano.rtv.device.manager.FileManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Waits (moving the clock) until the top screen is of the class, at most ms. */
    public static <T extends Activity> T await(Host host, Class<T> cls, long ms) {
        until(host, () -> cls.isInstance(host.top()), ms);
        return cls.cast(host.top());
    }

    /** Waits (moving the clock) until the condition holds, at most ms; the app's threads run in real time. */
    public static boolean until(Host host, java.util.function.BooleanSupplier done, long ms) {
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) host.waitMs(100);
        return done.getAsBoolean();
    }
}
