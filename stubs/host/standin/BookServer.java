/*
 * Stand-in for the book server (pgc.bookar.example, data.bookar.example, update.vendor.example, api.example):
 * HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, same handlers on both. Every answer is computed per request
 * from a catalogue folder that the caller fills:
 *
 *   books/<isbn>/config.json      the BookData JSON (baseInfo{isbn,bookName,faceImg,version}, musicInfo, movieInfo)
 *   books/<isbn>/img|music|movie/..., face.jpg   the rest of the book
 *   u3d/<isbn>/version            a Unity resource folder (any files) and its version text
 *   apk/<name>/<versionCode>.apk  the app update for <name>; optional apk/<name>/desc.txt; updateTime = the apk's date
 *
 * Books are zipped with entries <isbn>/... (plain config.json: the app encrypts it on unpacking and decrypts it
 * on reading) and the whole zip is encrypted with the libMocnEncrypt transform; served at /files/<isbn>.mocn
 * (/files/<isbn>_H.mocn for video books, isbn 24...). Unity folders are zipped, not encrypted, with entries
 * u3d/<isbn>/..., at /files/u3d/<isbn>.zip; a Unity target's book info (22...) is books/<isbn>/config.json alone, and
 * its downloadUrl is that zip. A file books/<isbn>.mocn, when there, is served as that book's archive as it is
 * (a damaged one, say).
 * Covers: a GET of the path that a book's baseInfo.faceImg names (e.g. "covers/<isbn>.jpg") gives its face.jpg.
 * listElecBookPage lists the look books (21...) as baseInfo objects; pageNum starts at 1; count = all of them.
 *
 * The TLS certificate (SANs: the four host names, localhost, 127.0.0.1) is made once per JVM with okhttp-tls; start()
 * writes a PKCS12 trust store (a temp file) holding it and sets javax.net.ssl.trustStore/-Password/-Type. Call start() before
 * anything in the JVM uses SSL (the default SSLContext is fixed at first use), with -Djdk.net.hosts.file=stubs/hosts.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cc.eldano.utils.AESUtil;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class BookServer {
    static final String PGC = "https://pgc.bookar.example", UPDATE = "https://update.vendor.example";
    private static HeldCertificate cert;

    private final File root;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-books");
        t.setDaemon(true);
        return t;
    });

    public static BookServer start(File catalogue) throws Exception {
        return new BookServer(catalogue);
    }

    private BookServer(File catalogue) throws Exception {
        root = catalogue;
        HandshakeCertificates tls = new HandshakeCertificates.Builder().heldCertificate(certificate()).build();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls.sslContext()));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(pool);
            s.start();
        }
    }

    /** The JVM's one certificate, and the trust store that the SSL properties point at. */
    private static synchronized HeldCertificate certificate() throws Exception {
        if (cert == null) {
            HeldCertificate.Builder b = new HeldCertificate.Builder().commonName("standin");
            for (String h : new String[]{"pgc.bookar.example", "data.bookar.example", "update.vendor.example",
                    "api.example", "localhost", "127.0.0.1"}) b.addSubjectAlternativeName(h);
            cert = b.build();
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setCertificateEntry("standin", cert.certificate());
        File store = File.createTempFile("standin-truststore", ".p12"); // one a JVM: test JVMs may run side by side
        store.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(store)) {
            ks.store(out, "standin".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return cert;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = URI.create(ex.getRequestURI().toString().replaceAll("^/+", "/")).getPath().substring(1); // "//m-server" too
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> q = params(ex.getRequestURI().getRawQuery() + "&" + form);
            JsonObject reply = path.startsWith("m-server/api/") ? api(path.substring(13), q) : null;
            byte[] body = reply != null ? reply.toString().getBytes(StandardCharsets.UTF_8) : file(path);
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", reply != null ? "application/json;charset=utf-8" : "application/octet-stream");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private JsonObject api(String call, Map<String, String> q) throws Exception {
        String isbn = q.getOrDefault("isbn", "");
        JsonObject data = new JsonObject();
        switch (call) {
            case "app/getBookInfoByIbsn": {
                data = config(isbn);
                if (data == null) return fail("no book " + isbn);
                data.addProperty("downloadUrl", PGC + "/files/" + (isbn.startsWith("22") ? "u3d/" + isbn + ".zip"
                        : isbn + (isbn.startsWith("24") ? "_H" : "") + ".mocn"));
                return ok(data);
            }
            case "app/listElecBookPage": {
                List<String> look = list("books").filter(i -> i.startsWith("21") && config(i) != null).collect(Collectors.toList());
                int size = Integer.parseInt(q.getOrDefault("pageSize", "10")), from = (Integer.parseInt(q.getOrDefault("pageNum", "1")) - 1) * size;
                JsonArray page = new JsonArray();
                look.stream().skip(Math.max(from, 0)).limit(size).forEach(i -> page.add(config(i).get("baseInfo")));
                data.add("list", page);
                data.addProperty("count", look.size());
                return ok(data);
            }
            case "3d/get3DResourcesDetail": {
                File version = new File(root, "u3d/" + isbn + "/version");
                if (isbn.isEmpty() || !version.isFile()) return fail("no resource " + isbn);
                data.addProperty("bookId", isbn);
                data.addProperty("version", Files.readString(version.toPath()).trim());
                data.addProperty("fileUrl", PGC + "/files/u3d/" + isbn + ".zip");
                return ok(data);
            }
            case "user/apiauth": { // plain sign-in stand-in: any caller gets a fresh token
                Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AESUtil.KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
                data.addProperty("token", Base64.getEncoder().encodeToString(c.doFinal(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8))));
                return ok(data);
            }
            case "software/getSoftwareByName_V2":
            case "software/getSoftwareByName": {
                String name = q.getOrDefault("name", "");
                File dir = new File(root, "apk/" + name);
                String[] apks = dir.list((d, n) -> n.matches("\\d+\\.apk"));
                if (name.isEmpty() || apks == null || apks.length == 0) return fail("no software " + name);
                int version = Stream.of(apks).mapToInt(n -> Integer.parseInt(n.replace(".apk", ""))).max().getAsInt();
                File apk = new File(dir, version + ".apk"), desc = new File(dir, "desc.txt");
                data.addProperty("fileUrl", new URI("https", "update.vendor.example", "/files/apk/" + name + "/" + apk.getName(), null).toASCIIString());
                data.addProperty("version", version);
                data.addProperty("desc", desc.isFile() ? Files.readString(desc.toPath()).trim() : "");
                data.addProperty("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(apk.lastModified())));
                return ok(data);
            }
            default:
                return null;
        }
    }

    /** A served file, or null (404). */
    private byte[] file(String path) throws IOException {
        File f;
        if (path.matches("files/u3d/\\d+\\.zip") && (f = new File(root, "u3d/" + path.substring(10, path.length() - 4))).isDirectory())
            return zip(f, "u3d/" + f.getName() + "/");
        if (path.matches("files/\\d+(_H)?\\.mocn") && (f = new File(root, "books/" + path.replaceAll("files/|_H", ""))).isFile())
            return Files.readAllBytes(f.toPath());
        if (path.matches("files/\\d+(_H)?\\.mocn") && (f = new File(root, "books/" + path.replaceAll("files/|_H|\\.mocn", ""))).isDirectory())
            return crypt(zip(f, f.getName() + "/"));
        if (path.startsWith("files/apk/") && !path.contains("..") && (f = new File(root, path.substring(6))).isFile())
            return Files.readAllBytes(f.toPath());
        for (String isbn : (Iterable<String>) list("books")::iterator) { // covers, at the path faceImg names
            JsonObject c = config(isbn);
            JsonElement face = c == null ? null : c.getAsJsonObject("baseInfo").get("faceImg");
            if (face != null && face.getAsString().replaceAll("^/+", "").equals(path) && (f = new File(root, "books/" + isbn + "/face.jpg")).isFile())
                return Files.readAllBytes(f.toPath());
        }
        return null;
    }

    /** The libMocnEncrypt transform (an involution): byte i ^= (i mod 256) * 73 + 41. */
    static byte[] crypt(byte[] b) {
        for (int i = 0; i < b.length; i++) b[i] ^= (byte) ((i & 0xFF) * 73 + 41);
        return b;
    }

    /** The folder's files (no directory entries, which the app's unzipping would take for files), under prefix. */
    static byte[] zip(File dir, String prefix) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(dir.toPath())) {
            for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(prefix + dir.toPath().relativize(p).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(p));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private Stream<String> list(String kind) {
        String[] names = new File(root, kind).list();
        return names == null ? Stream.empty() : Stream.of(names).sorted();
    }

    private JsonObject config(String isbn) {
        try {
            return JsonParser.parseString(Files.readString(new File(root, "books/" + isbn + "/config.json").toPath())).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 1000);
        r.add("data", data);
        return r;
    }

    private static JsonObject fail(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 1001);
        r.addProperty("msg", msg);
        return r;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> m = new HashMap<>();
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
