/*
 * Starts and binds ZiziDownloadService, takes a typed or notified link, and picks a parser for it.
 * The parser runs on a worker thread, and its items are posted back to the UI thread, where they
 * are queued and the next download is started. As the service's listener, the screen keeps the
 * status, current-title and percent lines up to date. The service reference exists only after
 * binding completes, so button handlers and refresh check it or the adapter before use. onDestroy
 * unregisters the listener before unbinding.
 */
package com.t7.zizi;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.media.source.MediaItem;
import com.media.source.MediaParser;
import com.t7.zizi.adapter.SourceAdapter;

import java.util.List;

/**
 * Turns a pasted link into downloads: the parser runs off the main thread, and its items go to the
 * queue of ZiziDownloadService, which this screen shows.
 */
public class MainActivity extends AppCompatActivity implements ZiziDownloadService.DownloadListener {
    /**
     * Null until onServiceConnected runs and again after a disconnect.
     */
    private ZiziDownloadService service;
    /**
     * Built only once the service is connected, so refresh does nothing before that.
     */
    private SourceAdapter adapter;
    private EditText linkText;
    private TextView statusText;
    private TextView currentText;
    private TextView percentText;
    private RecyclerView queueView;

    private final ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((ZiziDownloadService.DownloadBinder) binder).getService();
            // Registered here rather than in onCreate, because the service object is known only
            // once the binder arrives.
            service.addListener(MainActivity.this);
            // The list is the service's own queue, so the service's changes show after a refresh.
            adapter = new SourceAdapter(service.getQueue(), findViewById(R.id.txt_empty));
            queueView.setAdapter(adapter);
            refresh();
        }

        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        linkText = findViewById(R.id.edit_link);
        statusText = findViewById(R.id.txt_status);
        currentText = findViewById(R.id.txt_current);
        percentText = findViewById(R.id.txt_percent);
        queueView = findViewById(R.id.list_queue);
        queueView.setLayoutManager(new LinearLayoutManager(this));

        // The push notification hands on the link it tells of.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            linkText.setText(url);
        }

        findViewById(R.id.btn_get).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getLinks();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (service != null) {
                    service.cancelAllDownloads();
                }
            }
        });
        findViewById(R.id.btn_downloads).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, DownloadListActivity.class));
            }
        });

        Intent serviceIntent = new Intent(this, ZiziDownloadService.class);
        // Started as well as bound, so unbinding in onDestroy does not by itself end the service;
        // BIND_AUTO_CREATE creates it if the start has not yet done so.
        startService(serviceIntent);
        bindService(serviceIntent, connection, BIND_AUTO_CREATE);

        // The service saves into external storage.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 124);
        }
    }

    private void getLinks() {
        // Surrounding spaces are dropped, so a field holding only spaces counts as empty and shows
        // the first toast.
        final String url = linkText.getText().toString().trim();
        if (url.length() == 0) {
            Toast.makeText(this, "Bạn hãy dán link bài hát, album hoặc video!", Toast.LENGTH_SHORT).show();
            return;
        }
        // A null parser means createParser knows no site for this link; no thread is started in
        // that case.
        final MediaParser parser = MediaParser.createParser(url);
        if (parser == null) {
            Toast.makeText(this, "Zizi chưa hỗ trợ link này!", Toast.LENGTH_SHORT).show();
            return;
        }
        statusText.setText("Đang lấy link...");
        // parse runs its requests synchronously, so it must stay off the main thread.
        new Thread(new Runnable() {
            public void run() {
                // The callback may fire on the worker thread, so each status message is handed to
                // the UI thread before it touches the view.
                final List<MediaItem> items = parser.parse(url, new MediaParser.Callback() {
                    public void onResult(final String message) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                statusText.setText(message);
                            }
                        });
                    }
                });
                // Posted after parse returns, so it runs after every status message posted during
                // parsing, and its text replaces them.
                runOnUiThread(new Runnable() {
                    public void run() {
                        onParsed(items);
                    }
                });
            }
        }).start();
    }

    /**
     * Null and empty lists both count as nothing found. Items are queued and the next download
     * kicked off only while the service is bound; for example, three items give a status naming 3.
     */
    private void onParsed(List<MediaItem> items) {
        if (items == null || items.isEmpty()) {
            statusText.setText("Không tìm thấy bài hát nào!");
        } else if (service != null) {
            service.addToQueue(items);
            service.startNextDownload();
            statusText.setText("Đã thêm " + items.size() + " bài vào danh sách tải");
        }
    }

    private void refresh() {
        // adapter is assigned only after service in onServiceConnected, so passing this check
        // means service was set at that point.
        if (adapter == null) {
            return;
        }
        // The item being downloaded shows in the current-download line, not twice.
        adapter.setSkipFirst(service.isDownloading());
        // When idle, the current-download and percent lines are reset, so a finished or cancelled
        // item does not linger there.
        if (!service.isDownloading()) {
            currentText.setText("Không có bài nào đang tải");
            percentText.setText("");
        }
    }

    public void onCancelled() {
        refresh();
    }

    public void onDownloadCompleted(MediaItem mediaItem) {
        statusText.setText("Đã tải xong: " + mediaItem.title);
    }

    public void onProgress(MediaItem mediaItem, int percent, long bytesDownloaded, long totalBytes) {
        // Only the percent is shown; the byte counts are not used.
        percentText.setText(percent + "%");
    }

    public void onQueueChanged(List<MediaItem> list) {
        refresh();
    }

    public void onDownloadStarted(MediaItem item) {
        // Called after the title line is set, so the adapter's skip-first flag follows the new
        // downloading state.
        currentText.setText("Đang tải: " + item.title);
        refresh();
    }

    protected void onDestroy() {
        // Unregistered first, so the service stops calling back into this activity; unbindService
        // runs even when never connected, since bindService was called in onCreate.
        if (service != null) {
            service.removeListener(this);
        }
        unbindService(connection);
        super.onDestroy();
    }
}
