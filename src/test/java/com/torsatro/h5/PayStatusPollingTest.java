/*
 * Generates a certificate for the query host, makes the JVM trust it through a temporary PKCS12
 * trust store, and serves answers from a mock HTTPS server. Two purchases are then reported
 * through the bridge. The test checks the query path and form fields, checks that the report waits
 * until the order is paid, checks how the amount is converted, and checks that polling stops once
 * the activity is destroyed.
 */
package com.torsatro.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.qcfx.msj.xqy.R;
import com.torsatro.h5.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * The query host fixed in MainActivity is mapped to 127.0.0.1 by src/test/resources/hosts (surefire's
 * argLine); this test serves it over https on port 443 with a certificate that its JVM trusts.
 */
@RunWith(RobolectricTestRunner.class)
public class PayStatusPollingTest {
    private static final String HOST = "sdk-pay-android.game-host.example";

    @Test
    public void purchaseIsPolledUntilPaidThenReportedInYuanAndNoLongerThanTheActivity() throws Exception {
        // The certificate names the query host, so hostname verification succeeds for requests to
        // it.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(HOST).build();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry(HOST, certificate.certificate());
        File trustFile = File.createTempFile("trust", ".p12");
        trustFile.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, "test".toCharArray());
        }
        // The JVM's default trust store is replaced by the temporary file, so the server's
        // certificate is accepted.
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "test");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        try (MockWebServer server = new MockWebServer()) {
            server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build()
                    .sslSocketFactory(), false);
            // A1 is paid from its second query on, B1 never.
            AtomicInteger queriesA1 = new AtomicInteger();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // Cloning keeps the recorded body readable for the test. Because &&
                    // short-circuits, the counter moves only on A1 requests.
                    boolean paid = request.getBody().clone().readUtf8().contains("A1")
                            && queriesA1.incrementAndGet() >= 2;
                    return new MockResponse()
                            .setBody("{\"code\":200,\"data\":{\"pay_status\":" + (paid ? 2 : 1) + "}}");
                }
            });
            server.start(InetAddress.getByName("127.0.0.1"), 443);

            // The agreement flag is stored first, so the game page and its bridge load at start.
            SpUtil.getInstance().saveBoolean("IS_AGREED_SERVICES", true);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            StartTest.idle();
            JsInterface page = (JsInterface) shadowOf((WebView) controller.get().findViewById(R.id.webView))
                    .getJavascriptInterface("h5AndroidJS");
            page.onEventPurchase(600, "A1", "t1");
            page.onEventPurchase(100, "B1", "t2");

            // The dispatcher reads each body too, so the test reads copies.
            RecordedRequest first = server.takeRequest(7, TimeUnit.SECONDS);
            assertEquals("/v1/order/game_recharge_info/gameOrderQuery", first.getPath());
            // Both orders are queried in each round in either order, so the test only checks that
            // A1's form is among them, with its two fields in either order.
            List<String> forms = List.of(first.getBody().clone().readUtf8(),
                    server.takeRequest(4, TimeUnit.SECONDS).getBody().clone().readUtf8());
            assertEquals(true, forms.contains("order_number=A1&token=t1")
                    || forms.contains("token=t1&order_number=A1"));
            // In the first round A1 was answered with status 1, so nothing is reported yet.
            assertEquals(0, ShadowLog.getLogsForTag("GameReportHelper").size());

            // These two requests make up the second round, in which A1's query is its second and
            // is answered as paid.
            server.takeRequest(7, TimeUnit.SECONDS);
            server.takeRequest(4, TimeUnit.SECONDS);
            // Once A1 is paid only B1 is polled, until the activity is destroyed.
            assertEquals(true, server.takeRequest(7, TimeUnit.SECONDS).getBody().clone().readUtf8().contains("B1"));
            // The first GameReportHelper entry is A1's purchase: its amount of 600 appears as 6
            // with ¥, which is a division by 100.
            assertEquals("onEventPurchase: , , , 1, , ¥, true, 6",
                    ShadowLog.getLogsForTag("GameReportHelper").get(0).msg);
            // After the activity is destroyed, no request may arrive within 6 seconds.
            controller.destroy();
            assertNull(server.takeRequest(6, TimeUnit.SECONDS));
        }
    }
}
