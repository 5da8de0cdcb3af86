/*
 * Tests TXCos, the cloud-storage calls a Unity script makes, under Robolectric. The direct calls
 * return their result as text: a status such as "200 OK" with any details joined by "$", or an
 * exception name followed by " =" on failure. The ...Sync calls return at once and report instead
 * through a log line tagged Unity, addressed to COSClientProxy.SyncOperaResult, which
 * awaitUnityMessage polls for. setUp sets fixed credentials before every test, and one test
 * fetches temporary ones from a local HTTP server instead.
 */
package com.obmelor.xianxia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TXCosTest {

    private static final String BUCKET = "saves-1250000000";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TXCos cos = TXCos.getInstance();

    @Before
    public void setUp() {
        // This runs again before each test, since errorsReachTheCaller ends with an unusable
        // credential address configured.
        cos.InitConfig(activity, "1250000000", "ap-guangzhou", "secret-id", "secret-key");
    }

    private String file(String name, String text) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** Waits for the one message a task sends to Unity's COSClientProxy. */
    static String awaitUnityMessage() throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds; if no message has come by then,
        // get(0) throws and the test fails.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("Unity").isEmpty(); i++) {
            Thread.sleep(10);
        }
        // Only the first Unity line is returned, so a caller clears ShadowLog before waiting for a
        // second message.
        return ShadowLog.getLogsForTag("Unity").get(0).msg;
    }

    @Test
    public void uploadsAndListsByPrefix() throws Exception {
        assertTrue(cos.UploadFile(BUCKET, "slot/1.sav", file("a", "hello")).startsWith("200 OK"));
        cos.UploadFile(BUCKET, "slot/2.sav", file("b", "hi"));
        cos.UploadFile(BUCKET, "other.sav", file("c", "x"));
        // Keys under slot/ come sorted, each with its size in bytes (hello is 5, hi is 2), and the
        // prefix leaves other.sav out.
        assertEquals("200 OK$slot/1.sav 5$slot/2.sav 2", cos.GetFileList(BUCKET, "slot/"));
        assertEquals("200 OK", cos.GetFileList(BUCKET, "none/"));
    }

    @Test
    public void downloadWritesTheSameBytes() throws Exception {
        cos.UploadFile(BUCKET, "slot/1.sav", file("a", "hello"));
        File dir = new File(activity.getFilesDir(), "down");
        // The target folder down does not exist yet, and the download is still expected to
        // succeed.
        assertTrue(cos.DownloadFile(BUCKET, "slot/1.sav", dir.getPath(), "1.sav").startsWith("200 OK"));
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(dir, "1.sav").toPath()));
    }

    @Test
    public void deleteRemovesTheKey() throws Exception {
        cos.UploadFile(BUCKET, "slot/1.sav", file("a", "hello"));
        assertTrue(cos.DeleteFile(BUCKET, "slot/1.sav").startsWith("204 No Content"));
        assertEquals("200 OK", cos.GetFileList(BUCKET, "slot/"));
    }

    @Test
    public void asyncUploadAndDownloadReportToUnity() throws Exception {
        String src = file("a", "hello");
        // The result comes later in the form upload$<success>$<local path>$<status>.
        cos.UploadFileSync(BUCKET, "slot/1.sav", src);
        assertTrue(awaitUnityMessage().startsWith("COSClientProxy.SyncOperaResult: upload$true$" + src + "$200 OK"));
        ShadowLog.clear();
        cos.DownloadFileSync(BUCKET, "slot/1.sav", activity.getFilesDir().getPath(), "1.sav");
        // The download message carries the saved file name, not the local path.
        assertTrue(awaitUnityMessage().startsWith("COSClientProxy.SyncOperaResult: download$true$1.sav$200 OK"));
        assertTrue(new File(activity.getFilesDir(), "1.sav").isFile());
    }

    @Test
    public void initConfigUrlFetchesTemporaryCredentials() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger asked = new AtomicInteger();
        server.createContext("/sts", exchange -> {
            asked.incrementAndGet();
            byte[] body = "{\"credentials\":{\"tmpSecretId\":\"tmp-id\",\"tmpSecretKey\":\"tmp-key\",\"sessionToken\":\"token\"}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            cos.InitConfigUrl(activity, "1250000000", "ap-guangzhou",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/sts");
            assertTrue(cos.UploadFile(BUCKET, "slot/1.sav", file("a", "hello")).startsWith("200 OK"));
            // The credential server is asked exactly once across the init and one upload.
            assertEquals(1, asked.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void errorsReachTheCaller() throws Exception {
        String missing = new File(activity.getCacheDir(), "missing").getPath();
        // A missing source file fails on the client side and a missing key fails on the service
        // side, and each gives its own exception name.
        assertTrue(cos.UploadFile(BUCKET, "slot/1.sav", missing).startsWith("QCloudException ="));
        assertTrue(cos.DownloadFile(BUCKET, "slot/none.sav", activity.getCacheDir().getPath(), "x")
                .startsWith("QCloudServiceException ="));
        cos.UploadFileSync(BUCKET, "slot/1.sav", missing);
        assertTrue(awaitUnityMessage().startsWith("COSClientProxy.SyncOperaResult: upload$false$" + missing + "$"));

        // An address that is not a URL makes later calls fail on the client side.
        cos.InitConfigUrl(activity, "1250000000", "ap-guangzhou", "not a url");
        assertTrue(cos.GetFileList(BUCKET, "").startsWith("QCloudException ="));
    }
}
