/*
 * Downloads media items one at a time from a first-in, first-out queue into a folder on external
 * storage, running as a foreground service with a progress notification. Clients bind through
 * DownloadBinder, add items with addToQueue and call startNextDownload; the head of the queue is
 * always the item being fetched. The library's completion and error callbacks remove that head and
 * start the next item, so the queue drains by itself. Registered DownloadListeners hear about
 * starts, whole-percent progress, completion, queue changes and cancellation.
 */
package com.t7.zizi;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.media.source.MediaItem;
import com.t7.zizi.util.MediaScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZiziDownloadService extends Service {
    /**
     * The queue head being downloaded; set to null by cancelAllDownloads.
     */
    private MediaItem currentItem;
    /**
     * True from the start of a request until its completion or error callback. startNextDownload
     * does nothing while it is set.
     */
    private boolean downloading;
    private final IBinder binder = new DownloadBinder();
    /**
     * Every event is sent to each listener in this list, which is changed through addListener and
     * removeListener.
     */
    List<DownloadListener> listeners = new ArrayList<>();
    // Remembers the last percent so listeners get one call per whole-percent change. Reset for each
    // download in startNextDownload.
    private int lastPercent = -1;
    private DownloadProgressListener progressListener = new DownloadProgressListener() {
        public void onProgress(long bytesDownloaded, long totalBytes) {
            try {
                // The percent is computed in long before the cast, so 512 of 2048 bytes gives 25.
                // A zero total throws ArithmeticException, which the catch swallows, so that call
                // reports nothing.
                int percent = (int) ((100 * bytesDownloaded) / totalBytes);

                // Drops repeat calls within the same percent, so 25% is reported once however many
                // chunks arrive during it.
                if (lastPercent == percent) return;
                lastPercent = percent;

                showProgressNotification(currentItem, percent);

                for (DownloadListener listener : listeners) {
                    listener.onProgress(currentItem, percent, bytesDownloaded, totalBytes);
                }
            } catch (Exception e) {
            }
        }
    };
    private List<MediaItem> queue;
    private com.androidnetworking.interfaces.DownloadListener requestListener = new com.androidnetworking.interfaces.DownloadListener() {
        // The order matters here. The flag is cleared and the head removed before
        // startNextDownload runs; otherwise that call would find the service busy or fetch the
        // same item again.
        public void onDownloadComplete() {
            hideNotification();
            showCompletedToast(currentItem);
            downloading = false;
            if (queue != null && queue.size() > 0) {
                // The head is the item that just finished, since startNextDownload always takes
                // index 0.
                queue.remove(0);
            }
            for (DownloadListener listener : listeners) {
                listener.onDownloadCompleted(currentItem);
                // Listeners receive the live, shortened queue.
                listener.onQueueChanged(queue);
            }

            // The finished file is handed to MediaScanner only if it exists in the same folder
            // that startNextDownload wrote to.
            File directory = new File(Environment.getExternalStorageDirectory(), "Zizi");
            File file = new File(directory, currentItem.fileName);
            if (file.exists()) {
                new MediaScanner(getApplicationContext(), file);
            }

            startNextDownload();
        }

        public void onError(ANError error) {
            // The networking library gives server errors no message, and Log.d refuses a null one.
            Log.d("T7Debug", String.valueOf(error.getMessage()));
            // The failed item is dropped so the queue goes on, as after a completed download.
            hideNotification();
            // As on completion, the flag must be cleared first or startNextDownload would return
            // at once.
            downloading = false;
            if (queue != null && queue.size() > 0) {
                queue.remove(0);
            }
            for (DownloadListener listener : listeners) {
                listener.onQueueChanged(queue);
            }
            startNextDownload();
        }
    };
    /**
     * The last percent drawn in the notification, kept apart from lastPercent, which gates
     * listener calls.
     */
    private int lastProgress = -1;

    private void hideNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1302);
        // Ends the foreground state that startForeground began under the same id 1302.
        stopForeground(true);
    }

    /**
     * The queue must already exist, through addToQueue or getQueue, before the first call. Clients
     * and both request callbacks call this; it returns at once while busy or when the queue is
     * empty.
     */
    public void startNextDownload() {
        if (!this.downloading && !this.queue.isEmpty()) {
            this.downloading = true;
            this.currentItem = this.queue.get(0);
            // Set to 0 rather than -1 because the 0% notification and listener call are sent here,
            // so a 0% report from the library is dropped.
            this.lastPercent = 0;
            showProgressNotification(this.currentItem, 0);

            File directory = new File(Environment.getExternalStorageDirectory(), "Zizi");
            if (!directory.exists()) {
                directory.mkdir();
            }

            // The file goes into the same folder that DownloadListActivity lists, under the item's
            // own fileName.
            ANRequest.DownloadBuilder downloadBuilder = AndroidNetworking.download(currentItem.url, directory.getAbsolutePath(), currentItem.fileName);
            downloadBuilder.setPriority(Priority.IMMEDIATE);
            // This tag is what cancelAllDownloads uses to cancel the running request.
            downloadBuilder.setTag("Zizi Downloader");
            downloadBuilder.setUserAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1");

            ANRequest request = downloadBuilder.build();
            request.setDownloadProgressListener(this.progressListener);
            request.startDownload(this.requestListener);

            // Each listener gets a zeroed progress before the start event, which clears any
            // previous item's values.
            for (DownloadListener listener : this.listeners) {
                listener.onProgress(currentItem, 0, 0, 0);
                listener.onDownloadStarted(currentItem);
            }
        }
    }

    /**
     * Empties the queue through getQueue, so it also works before any item was added. Clearing the
     * flag lets a later startNextDownload run again.
     */
    public void cancelAllDownloads() {
        this.downloading = false;
        getQueue().clear();
        this.currentItem = null;
        hideNotification();

        AndroidNetworking.cancel("Zizi Downloader");

        for (DownloadListener listener : this.listeners) {
            listener.onCancelled();
            listener.onQueueChanged(this.queue);
        }
    }

    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public void onCreate() {
        super.onCreate();
    }

    public void onDestroy() {
        // Destroying the service drops every pending item and cancels the running request.
        cancelAllDownloads();
        super.onDestroy();
    }

    public void removeListener(DownloadListener listener) {
        this.listeners.remove(listener);
    }

    public boolean isDownloading() {
        return this.downloading;
    }

    /**
     * Creates the list on first use so callers never get null, and returns the live list rather
     * than a copy.
     */
    public List<MediaItem> getQueue() {
        if (this.queue == null) {
            this.queue = new ArrayList<>();
        }
        return this.queue;
    }

    public void addListener(DownloadListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Only queues the items; a client still calls startNextDownload to begin.
     */
    public void addToQueue(List<MediaItem> items) {
        if (this.queue == null) {
            this.queue = new ArrayList<>();
        }

        this.queue.addAll(items);
        for (DownloadListener listener : this.listeners) {
            listener.onQueueChanged(this.queue);
        }
    }

    public MediaItem getCurrentItem() {
        return this.currentItem;
    }

    private void showProgressNotification(MediaItem item, int progress) {
        // A progress of 0 always refreshes the notification
        if (progress != 0 && progress == lastProgress) {
            return;
        }
        lastProgress = progress;

        // Tapping the notification opens MainActivity. Request code 0 with FLAG_UPDATE_CURRENT
        // reuses one pending intent for every update.
        PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance and no sound keep progress updates quiet. Creating the channel again
            // on each update keeps the channel that already exists.
            NotificationChannel notificationChannel = new NotificationChannel("channel_alert", "Zizi Alert Channel", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(this, "channel_alert");
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        builder.setContentTitle(item.title);
        builder.setContentText("Đang tải: " + progress + "%");
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.ic_headset_mic_white_24dp);
        builder.setContentIntent(intent);
        // Later updates replace the notification without alerting again.
        builder.setOnlyAlertOnce(true);
        builder.setProgress(100, progress, false);
        // Posts the notification and keeps the service in the foreground. hideNotification cancels
        // by the same id 1302.
        startForeground(1302, builder.build());
    }

    private void showCompletedToast(MediaItem item) {
        Toast.makeText(getApplicationContext(), "Zizi đã tải: " + item.title, Toast.LENGTH_SHORT).show();
    }

    /**
     * onBind hands this to bound clients, which call the package-private getService to reach the
     * service object directly.
     */
    public class DownloadBinder extends Binder {
        ZiziDownloadService getService() {
            return ZiziDownloadService.this;
        }
    }

    public interface DownloadListener {
        void onCancelled();

        void onDownloadCompleted(MediaItem mediaItem);

        void onProgress(MediaItem mediaItem, int percent, long bytesDownloaded, long totalBytes);

        void onQueueChanged(List<MediaItem> list);

        void onDownloadStarted(MediaItem item);
    }
}
