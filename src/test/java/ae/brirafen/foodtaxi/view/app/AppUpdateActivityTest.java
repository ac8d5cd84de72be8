/*
 * Tests that AppUpdateActivity downloads the app package and offers to install it. A local
 * HttpServer answers every request with 5000 bytes of 7. The JVM's http.proxyHost and
 * http.proxyPort are pointed at that server, so the download reaches it without a real network.
 * The test checks the requested URL, the saved file, the 100% mark and the install intent. It
 * restores the proxy settings and stops the server afterwards.
 */
package ae.brirafen.foodtaxi.view.app;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.view.restaurant.RestaurantTestData;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AppUpdateActivityTest extends RestaurantTestData {

    @Test
    public void downloadsTheApkThroughTheHttpProxyAndOffersInstall() throws Exception {
        // the code names its download host; the JVM's http proxy setting sends the request to this machine
        final byte[] apk = new byte[5000];
        Arrays.fill(apk, (byte) 7);
        final String[] requested = new String[1];
        // Port 0 lets the system choose a free port, which is read back for the proxy setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested[0] = exchange.getRequestURI().toString();
            // The declared length equals the body size, so the client sees the complete file.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(apk);
            }
        });
        server.start();
        // The old values, possibly null, are kept so the finally block can restore them.
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            // Storage permission is granted, since the file is written to external storage.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AppUpdateActivity activity = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
            flush();

            // Through a proxy the request line holds the whole URL, so the server sees the full
            // address the screen asks for.
            assertEquals("http://downloads.example/app/release.apk", requested[0]);
            File file = new File(Environment.getExternalStorageDirectory(), "Food Taxi/foodtaxi.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            // After all 5000 bytes have been read, the percent shows 100%.
            assertEquals("100%", text(activity, R.id.percent_tv));
            TextView install = activity.findViewById(R.id.install_btn);
            assertEquals(View.VISIBLE, install.getVisibility());

            install.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals("application/vnd.android.package-archive", next.getType());
            // The install intent uses a content URI instead of the file's own path.
            assertEquals("content://ae.brirafen.foodtaxi/food_taxi/foodtaxi.apk", next.getDataString());
        } finally {
            restore("http.proxyHost", host);
            restore("http.proxyPort", port);
            // Stop with no delay closes the server at once.
            server.stop(0);
        }
    }

    private static void restore(String key, String value) {
        // Null means the property was unset before the test. System.setProperty rejects a null
        // value, so the key is cleared instead.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
