package com.torsatro.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.qcfx.msj.xqy.R;
import com.torsatro.h5.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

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
    public void purchaseIsPolledUntilPaidThenReportedInYuan() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(HOST).build();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry(HOST, certificate.certificate());
        File trustFile = File.createTempFile("trust", ".p12");
        trustFile.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, "test".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "test");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        try (MockWebServer server = new MockWebServer()) {
            server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build()
                    .sslSocketFactory(), false);
            server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"pay_status\":1}}"));
            server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"pay_status\":2}}"));
            server.start(InetAddress.getByName("127.0.0.1"), 443);

            SpUtil.getInstance().saveBoolean("IS_AGREED_SERVICES", true);
            MainActivity activity = StartTest.start();
            JsInterface page = (JsInterface) shadowOf((WebView) activity.findViewById(R.id.webView))
                    .getJavascriptInterface("h5AndroidJS");
            page.onEventPurchase(600, "A1", "t1");

            RecordedRequest first = server.takeRequest(7, TimeUnit.SECONDS);
            assertEquals("/v1/order/game_recharge_info/gameOrderQuery", first.getPath());
            String form = first.getBody().readUtf8();
            assertEquals(2, form.split("&").length);
            assertEquals(true, form.contains("order_number=A1") && form.contains("token=t1"));
            assertEquals(0, ShadowLog.getLogsForTag("GameReportHelper").size());

            server.takeRequest(7, TimeUnit.SECONDS);
            assertNull(server.takeRequest(6, TimeUnit.SECONDS));
            assertEquals("onEventPurchase: , , , 1, , ¥, true, 6",
                    ShadowLog.getLogsForTag("GameReportHelper").get(0).msg);
        }
    }
}
