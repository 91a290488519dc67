/*
 * Robolectric tests that drive MainActivity by typing a link into edit_link and clicking btn_get,
 * with a real ZiziDownloadService bound so the activity can reach it. In the download test, a
 * MockWebServer acts as the HTTP proxy for every plain http request: it answers the keeng.vn page
 * with a script naming an mp3 on itself, then serves that mp3. The test waits until the file lands
 * in the Zizi folder. The refusal test checks only the toast shown for an unsupported link and for
 * a blank one. After each test, the proxy properties are cleared and the server is shut down.
 */
package com.t7.zizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and stopSite
     * shuts down only that one.
     */
    private final MockWebServer site = new MockWebServer();

    /** Android hands a bound app service's binder over; Robolectric needs to be told it. */
    static ZiziDownloadService bindRealService() {
        ZiziDownloadService service = Robolectric.buildService(ZiziDownloadService.class).create().get();
        // Without this, the activity's bindService would get no binder under Robolectric. The same
        // service object is returned so tests can read its queue and state.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ZiziDownloadService.class), service.onBind(null));
        return service;
    }

    private MainActivity start(String link) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        // Runs whatever the activity posted during setup before the link is typed and the button
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.edit_link)).setText(link);
        main.findViewById(R.id.btn_get).performClick();
        return main;
    }

    @After
    public void stopSite() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        site.shutdown();
    }

    @Test
    public void linkOfAFakeSiteEndsInTheZiziFolder() throws Exception {
        site.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                // A request sent through a proxy carries the whole absolute URL in its request
                // line, so the host can be matched here even though every request reaches
                // localhost.
                if (request.getRequestLine().contains("keeng.vn/audio/bai-hat.html")) {
                    // The page points the mp3 back at this same server, so the second request also
                    // lands here.
                    return new MockResponse().setBody("<script>player({mp3: 'http://localhost:" + site.getPort() + "/bai-hat.mp3'})</script>");
                }
                // Any other request, such as the mp3 itself, gets these 14 bytes.
                return new MockResponse().setBody("ID3 song bytes");
            }
        });
        site.start();
        // OkHttp's default proxy selector reads these properties for http URLs, so the app's
        // fetches go to the mock server instead of the real host.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(site.getPort()));
        ZiziDownloadService service = bindRealService();

        MainActivity main = start("http://keeng.vn/audio/bai-hat.html");
        File saved = new File(Environment.getExternalStorageDirectory(), "Zizi/bai-hat_Keeng Audio_bai-hat.mp3");
        // Polls at most 200 times with 50 ms between tries, about 10 s in all. It stops once the
        // file has bytes and the service reports it is no longer downloading. Idling the main
        // looper runs the callbacks that the download posts there.
        for (int i = 0; i < 200 && !(saved.length() > 0 && !service.isDownloading()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 14 bytes, the whole body the dispatcher gave for the mp3.
        assertEquals("ID3 song bytes".length(), saved.length());
        assertTrue(service.getQueue().isEmpty());
        assertEquals("Đã tải xong: bai-hat", ((TextView) main.findViewById(R.id.txt_status)).getText().toString());
    }

    @Test
    public void unsupportedOrEmptyLinkIsRefused() {
        bindRealService();
        start("https://example.com/song");
        assertEquals("Zizi chưa hỗ trợ link này!", ShadowToast.getTextOfLatestToast());
        // Each start builds a fresh activity. A single space gets the empty-link message, so blank
        // input counts as empty.
        start(" ");
        assertEquals("Bạn hãy dán link bài hát, album hoặc video!", ShadowToast.getTextOfLatestToast());
    }
}
