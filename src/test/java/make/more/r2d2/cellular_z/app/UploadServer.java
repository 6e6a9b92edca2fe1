package make.more.r2d2.cellular_z.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import make.more.r2d2.cellular_z.Launch;

/** Upload tests: an HTTP server on 127.0.0.1 that records each request and answers 200; an address nothing answers; a member at the auto-save screen. */
public class UploadServer {
    public static class Request {
        public String path, body;
        public Headers headers;
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public UploadServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            Request r = new Request();
            r.path = x.getRequestURI().getPath();
            r.headers = x.getRequestHeaders();
            r.body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(r);
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static String down() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/down";
        }
    }

    /** Billing made paid (test code only), then the slot page's auto-save link. */
    public static Launch memberAtAutoSave() throws Exception {
        BillingClient.TEST_OWNED_PURCHASES.add(new Purchase("GPA.1", "token-1", 1700000000000L, Purchase.PurchaseState.PURCHASED, "vip"));
        return new Launch().exec("grant").exec("sim 0 460 00 CMCC")
                .exec("cell 0 lte mcc=460 mnc=00 tac=4301 ci=123456789 pci=301 earfcn=1850 rsrp=-95 rsrq=-10")
                .exec("start").exec("wait 6000").exec("dialog negative").exec("click tv_auto");
    }

    /** Network answers come on the HTTP client's threads: real time passes, the main looper runs what they post (its clock stays). */
    public static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
