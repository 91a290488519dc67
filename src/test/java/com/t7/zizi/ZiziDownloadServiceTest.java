/*
 * Drives ZiziDownloadService directly with MediaItems whose urls point at a MockWebServer. The
 * Recorder logs every listener event together with the title and percent of notification 1302 as
 * shown at that moment. The tests check three things: queued items download one at a time in
 * order, a failed one is dropped and the next one starts, and cancelAllDownloads empties the queue
 * mid-body. Finished files land under Zizi on external storage and are handed to the media
 * scanner. Downloads run on OkHttp threads and post their callbacks to the main looper, so each
 * test idles that looper until an expected log entry appears or time runs out.
 */
package com.t7.zizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Environment;
import android.os.Looper;

import com.media.source.MediaItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class ZiziDownloadServiceTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Built fresh for each test, since JUnit makes a new instance per test.
     */
    private final ZiziDownloadService service = Robolectric.buildService(ZiziDownloadService.class).create().get();
    private final List<String> log = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void downloadsQueuedItemsOneAfterTheOther() throws Exception {
        // A is 20000 bytes, more than one 8192-byte read, so it arrives in several progress calls.
        // B is 3000 bytes.
        String a = "a".repeat(20000), b = "b".repeat(3000);
        server.enqueue(new MockResponse().setBody(a));
        server.enqueue(new MockResponse().setBody(b));
        service.addListener(new Recorder());
        service.addToQueue(Arrays.asList(item("A"), item("B")));
        service.startNextDownload();
        // Waits at most 10 s for B's completion, the last item's last event.
        idleUntil(10000, () -> log.contains("done B -"));

        // Per item, the log runs as follows. A progress call with bytes equal to total at 0% comes
        // before onDownloadStarted, and the notification already shows the item's title. The 100%
        // call follows. By onDownloadCompleted the notification is gone ("-"). Then the queue
        // shrinks by one.
        assertEquals(Arrays.asList("queue 2", "progress A 0 A 0%", "start A A 0%",
                "progress A 100 A 100%", "done A -", "queue 1",
                "progress B 0 B 0%", "start B B 0%",
                "progress B 100 B 100%", "done B -", "queue 0"), log);
        // Names follow title_artist_id.mp3: item("A") has artist "Artist" and id "1", giving
        // A_Artist_1.mp3.
        File fa = zizi("A_Artist_1.mp3"), fb = zizi("B_Artist_1.mp3");
        assertEquals(a, Files.readString(fa.toPath()));
        assertEquals(b, Files.readString(fb.toPath()));
        // getSavedPaths holds the paths given to MediaScannerConnection.scanFile, so both files
        // were sent to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(Arrays.asList(fa.getPath(), fb.getPath())));
        assertFalse(service.isDownloading());
    }

    @Test
    public void failedDownloadIsDroppedAndTheNextOneStarts() throws Exception {
        // The 500 reply fails A. The log then shows no completion for A, only the queue dropping
        // to 1 and B starting.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("b"));
        service.addListener(new Recorder());
        service.addToQueue(Arrays.asList(item("A"), item("B")));
        service.startNextDownload();
        // Waits for the empty queue instead of a done event, since A never completes.
        idleUntil(10000, () -> log.contains("queue 0"));

        assertEquals(Arrays.asList("queue 2", "progress A 0 A 0%", "start A A 0%", "queue 1",
                "progress B 0 B 0%", "start B B 0%", "progress B 100 B 100%", "done B -", "queue 0"), log);
        assertFalse(service.isDownloading());
    }

    @Test
    public void cancelEmptiesTheQueueAndStopsTheDownload() throws Exception {
        // Destroyed before any queue was made, a service has nothing to cancel.
        Robolectric.buildService(ZiziDownloadService.class).create().destroy();
        // 2000 bytes per 100 ms means the 20000-byte body takes about 1 s (10 chunks), which
        // leaves time to cancel mid-body.
        server.enqueue(new MockResponse().setBody("a".repeat(20000)).throttleBody(2000, 100, TimeUnit.MILLISECONDS));
        service.addListener(new Recorder());
        service.addToQueue(Arrays.asList(item("A"), item("B")));
        service.startNextDownload();
        File file = zizi("A_Artist_1.mp3");
        // Cancels only after the first bytes are on disk, so the download is surely running.
        idleUntil(10000, () -> file.length() > 0);
        service.cancelAllDownloads();
        // "done A -" should never come. This waits its full 2 s so that any late callback would
        // show up in the log.
        idleUntil(2000, () -> log.contains("done A -"));

        // After the cancel there is no 100% progress and no done event, and the notification is
        // already gone when onCancelled fires.
        assertEquals(Arrays.asList("queue 2", "progress A 0 A 0%", "start A A 0%", "cancelled -", "queue 0"), log);
        assertTrue(file.length() < 20000);
        assertFalse(service.isDownloading());
        // B was never requested, so cancelling also dropped the queued item.
        assertEquals(1, server.getRequestCount());
    }

    private static File zizi(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Zizi/" + name);
    }

    private MediaItem item(String title) {
        MediaItem item = new MediaItem();
        item.id = "1";
        item.title = title;
        item.artist = "Artist";
        // Each title gets its own path on the mock server.
        item.url = server.url("/" + title + ".mp3").toString();
        item.addExtension(".mp3");
        item.finish();
        return item;
    }

    /** Idles the main looper until done or until the time is up. */
    private static void idleUntil(long millis, BooleanSupplier done) throws InterruptedException {
        // Checks every 20 ms and gives up silently at the deadline, so a timeout shows up as a
        // failed assertion afterwards.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Logs the events, with the shown notification's title and progress ("-" when none). */
    private class Recorder implements ZiziDownloadService.DownloadListener {
        private void add(String event) {
            // The notification is read at event time, so the log records what was shown at that
            // moment; "notification" is the NOTIFICATION_SERVICE name.
            Notification n = shadowOf((NotificationManager) service.getSystemService("notification")).getNotification(1302);
            log.add(event + " " + (n == null ? "-" : n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getInt(Notification.EXTRA_PROGRESS) + "%"));
        }

        public void onCancelled() { add("cancelled"); }
        public void onDownloadCompleted(MediaItem item) { add("done " + item.title); }
        public void onDownloadStarted(MediaItem item) { add("start " + item.title); }
        /**
         * Queue changes log only the size, with no notification state.
         */
        public void onQueueChanged(List<MediaItem> list) { log.add("queue " + list.size()); }
        public void onProgress(MediaItem item, int percent, long bytes, long total) {
            // Only calls where bytes reach total are kept, so the number of read chunks never
            // changes the log.
            if (bytes == total) add("progress " + item.title + " " + percent);
        }
    }
}
