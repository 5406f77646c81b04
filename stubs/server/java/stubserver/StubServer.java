// Backend stand-in for tests and tries: HTTPS on <ip>:443 (API, WebSocket, files) and <ip>:450 (web pages) for every app host name.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Usage: StubServer [ip [dir]] (or -Dstub.ip, -Dstub.dir; -Dstub.data for the seed, default stubs/server/data.json).
 * Writes dir/truststore.p12 (password "changeit") and dir/ca.pem before listening, then prints "stub server ready".
 */
public class StubServer {
    static final String[] HOSTS = {"www.freight-service.example", "api.freight-app.example", "api.logistics-demo.example",
            "app-server.example", "app.example", "www.app-host.example", "www.app-server.example", "www.app.example",
            "www.courier-app.example", "www.courier.example", "www.delivery-app.example", "www.freight-app.example",
            "www.freight-portal.example", "www.trace-host.example"};
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Held here so the level sticks: MockWebServer logs every request at INFO, this server logs its own line. */
    static final Logger MWS_LOG = Logger.getLogger(MockWebServer.class.getName());
    static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>服务协议</title></head><body>"
            + "<h3>用户服务协议</h3><p>本协议由货主用户与平台共同缔结。货主通过平台发布运输需求、查看订单与轨迹、结算运费，"
            + "应保证所填货物与联系人信息真实有效，并按账单约定的还款日按时付款。</p>"
            + "<h3>货物运输保险协议</h3><p>投保货物在运输途中因意外事故造成的损失，由承保公司按保险条款在保险金额内赔付。</p>"
            + "</body></html>";

    final Backend backend;
    final File dir;
    final MockWebServer api = new MockWebServer();
    final MockWebServer pages = new MockWebServer();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "trace-frames");
        t.setDaemon(true);
        return t;
    });
    byte[] apk;

    StubServer(Backend backend, File dir) {
        this.backend = backend;
        this.dir = dir;
    }

    public static void main(String[] args) throws Exception {
        String ip = System.getProperty("stub.ip", args.length > 0 ? args[0] : "127.0.0.1");
        File dir = new File(System.getProperty("stub.dir", args.length > 1 ? args[1] : "target/stub-server"));
        start(ip, dir, new File(System.getProperty("stub.data", "stubs/server/data.json")));
    }

    /** Starts both listeners; close() stops them. */
    public static StubServer start(String ip, File dir, File data) throws Exception {
        System.setProperty("java.awt.headless", "true");
        MWS_LOG.setLevel(Level.WARNING);
        JsonObject seed;
        try (Reader r = new InputStreamReader(Files.newInputStream(data.toPath()), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        dir.mkdirs();
        StubServer s = new StubServer(new Backend(seed, dir), dir);
        s.apk = apk(seed.getAsJsonObject("version"));

        HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0)
                .commonName("Freight Stub CA").duration(30, TimeUnit.DAYS).build();
        HeldCertificate.Builder b = new HeldCertificate.Builder().commonName(HOSTS[0]).signedBy(ca).duration(30, TimeUnit.DAYS);
        for (String h : HOSTS) {
            b.addSubjectAlternativeName(h);
        }
        b.addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1");
        if (!"127.0.0.1".equals(ip)) {
            b.addSubjectAlternativeName(ip);
        }
        HandshakeCertificates certs = new HandshakeCertificates.Builder().heldCertificate(b.build(), ca.certificate()).build();
        writeTrust(ca, dir);

        InetAddress at = InetAddress.getByName(ip);
        s.serve(s.api, certs, false).start(at, 443);
        s.serve(s.pages, certs, true).start(at, 450);
        System.out.println("stub server ready");
        System.out.flush();
        return s;
    }

    public void close() throws IOException {
        timer.shutdownNow();
        api.shutdown();
        pages.shutdown();
    }

    /** The CA goes into a PKCS12 trust store (renamed into place, so a reader never sees half a file) and a PEM. */
    static void writeTrust(HeldCertificate ca, File dir) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setCertificateEntry("stub-ca", ca.certificate());
        File tmp = new File(dir, "truststore.p12.tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            ks.store(out, "changeit".toCharArray());
        }
        Files.write(new File(dir, "ca.pem").toPath(), ca.certificatePem().getBytes(StandardCharsets.US_ASCII));
        Files.move(tmp.toPath(), new File(dir, "truststore.p12").toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    MockWebServer serve(final MockWebServer server, HandshakeCertificates certs, final boolean pagesOnly) {
        server.useHttps(certs.sslSocketFactory(), false);
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // MockWebServer keeps every request for takeRequest(); drop them, nothing reads them.
                while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
                    // drained
                }
                try {
                    return answer(request, pagesOnly);
                } catch (Exception e) {
                    e.printStackTrace();
                    return json(500, Backend.fail(1, "服务器内部错误"));
                }
            }
        });
        return server;
    }

    MockResponse answer(RecordedRequest r, boolean pagesOnly) throws Exception {
        String path = URLDecoder.decode(r.getPath().replaceAll("\\?.*", ""), "UTF-8").trim();
        if (path.startsWith("/uploadfile/")) {
            return image(path);
        }
        if (pagesOnly) {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(PAGE);
        }
        if (path.equals("/roadtrace/trace")) {
            if (!"websocket".equalsIgnoreCase(r.getHeader("Upgrade"))) {
                return json(400, Backend.fail(1, "需要WebSocket连接"));
            }
            return new MockResponse().withWebSocketUpgrade(new TraceSocket(backend, timer));
        }
        if (path.equals("/download/" + Backend.s(backend.data.getAsJsonObject("version"), "apk"))) {
            return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody(new Buffer().write(apk));
        }
        JsonObject in = new JsonObject();
        List<Object[]> files = new ArrayList<>();
        byte[] body = r.getBody().readByteArray();
        String type = r.getHeader("Content-Type") == null ? "" : r.getHeader("Content-Type");
        if (type.startsWith("multipart/")) {
            multipart(body, type.replaceAll("^.*boundary=\"?([^\";]+)\"?.*$", "$1"), in, files);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.contains("=")) {
                    in.addProperty(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
                            URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
                }
            }
        } else if (body.length > 0) {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                in = e.getAsJsonObject();
            }
        }
        // The feedback upload carries its text fields as one JSON string in "str".
        if (in.has("str") && in.get("str").isJsonPrimitive()) {
            JsonElement str = JsonParser.parseString(in.get("str").getAsString());
            if (str.isJsonObject()) {
                for (String k : str.getAsJsonObject().keySet()) {
                    in.add(k, str.getAsJsonObject().get(k));
                }
            }
        }
        JsonObject out = backend.handle(path, in, files);
        System.out.println(r.getMethod() + " " + path + " -> " + (out == null ? "404" : out.get("errcode") + " " + Backend.s(out, "message")));
        return out == null ? json(404, Backend.fail(404, "接口不存在")) : json(200, out);
    }

    static MockResponse json(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(GSON.toJson(body));
    }

    /** Splits a multipart/form-data body: text parts go into in, file parts into files as {field, file name, bytes}. */
    static void multipart(byte[] b, String boundary, JsonObject in, List<Object[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= b.length && b[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int next = indexOf(b, delim, start);
            int headEnd = indexOf(b, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName == null) {
                in.addProperty(name, new String(content, StandardCharsets.UTF_8));
            } else {
                files.add(new Object[]{name, fileName, content});
            }
            pos = next;
        }
    }

    static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Uploaded files from dir; any other picture path gets a plain generated PNG (driver photos, delivery photos). */
    MockResponse image(String path) throws IOException {
        File f = new File(dir, path.substring(1));
        byte[] bytes;
        String type = "image/png";
        if (!path.contains("..") && f.isFile()) {
            bytes = Files.readAllBytes(f.toPath());
            type = path.matches("(?i).*\\.jpe?g$") ? "image/jpeg" : type;
        } else {
            BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x808080 | (path.hashCode() & 0x7f7f7f)));
            g.fillRect(0, 0, 160, 160);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
        }
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(bytes));
    }

    /** A small zip in APK form, big enough for the download progress to move. */
    static byte[] apk(JsonObject version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // The manifest goes in as plain XML text, whereas a real APK stores
            // AndroidManifest.xml as compiled binary XML, so an Android package parser cannot read
            // these versionCode and versionName values; only something that reads the raw zip
            // entry as text sees them.
            zip.write(("<manifest package=\"com.daltedor.huosuda_user\" android:versionCode=\"" + version.get("versionCode")
                    + "\" android:versionName=\"" + Backend.s(version, "versionName") + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            // classes.dex is 96 KiB of random bytes from a fixed seed, and the zip carries no
            // signature, so unlike a real APK the download cannot be installed. Seed 1 gives the
            // same bytes on every start.
            byte[] filler = new byte[96 * 1024];
            new Random(1).nextBytes(filler);
            zip.write(filler);
        }
        return out.toByteArray();
    }
}
