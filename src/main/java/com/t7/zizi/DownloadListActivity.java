/*
 * Lists downloaded audio and video files from the app's folder on external storage, newest first,
 * and hands any tapped row off to a separate player app. onCreate sets up the toolbar and then
 * either loads the list at once or asks for storage permission with request code 124.
 * onRequestPermissionsResult loads the list once that code comes back granted. The activity
 * forwards pause and resume to the IronSource SDK.
 */
package com.t7.zizi;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.mediationsdk.IronSource;
import com.t7.zizi.adapter.TrackAdapter;
import com.media.source.MediaItem;
import com.t7.zizi.ui.ItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadListActivity extends AppCompatActivity {
    /**
     * Rebuilt from scratch by each loadDownloads call and handed to the TrackAdapter together with
     * the search field.
     */
    private List<MediaItem> items;

    /**
     * Builds the item list from file names and binds it to the RecyclerView. Each call adds
     * another divider and click listener, so it is reached once per activity, from onCreate or
     * from the permission result.
     */
    private void loadDownloads() {
        this.items = new ArrayList<>();
        File directory = new File(Environment.getExternalStorageDirectory(), "Zizi");
        if (!directory.exists()) {
            directory.mkdir();
        }

        File[] files = directory.listFiles();
        // listFiles returns null when the directory cannot be read. The list then stays empty, but
        // the view below is still set up.
        if (files != null) {
            List<File> fileList = new ArrayList<>();
            for (File f : files) {
                fileList.add(f);
            }

            // Newest first: a more recently modified f1 sorts before f2, and files with equal
            // times keep their order because Collections.sort is stable.
            Collections.sort(fileList, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    if (f1.lastModified() > f2.lastModified()) {
                        return -1;
                    } else {
                        return f1.lastModified() < f2.lastModified() ? 1 : 0;
                    }
                }
            });

            for (File f : fileList) {
                String fileName = f.getName();
                // The suffix check is case sensitive, so a name ending in ".MP3" is left out.
                if (fileName.endsWith(".mp3") || fileName.endsWith(".mp4")) {
                    // Names are split on underscores, so "Song_Artist_123.mp3" gives title "Song"
                    // and artist "Artist". A name with fewer than three parts, such as "Song.mp3",
                    // is skipped.
                    String[] split = fileName.split("_");
                    if (split.length < 3) continue;

                    MediaItem item = new MediaItem();
                    item.title = split[0];
                    item.artist = split[1];
                    item.path = f.getAbsolutePath();
                    this.items.add(item);
                }
            }
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
        recyclerView.setLayoutManager(layoutManager);

        TextView searchText = findViewById(R.id.searchText);
        recyclerView.setAdapter(new TrackAdapter(this.items, searchText));

        // The tapped position is not used: any row opens the player app if it is installed, and
        // otherwise a dialog offers to get it from the store.
        recyclerView.addOnItemTouchListener(new ItemClickListener(this, new ItemClickListener.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage("com.t7.zplayer");
                if (launchIntentForPackage == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DownloadListActivity.this);
                    builder.setTitle("zPlayer - Ứng dụng nghe nhạc");
                    builder.setMessage("Zizi gợi ý bạn sử dụng ứng dụng zPlayer để nghe các bài hát đã tải thuận tiện hơn, bạn có muốn tải không?");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The market URI needs a store app to handle it. Without one,
                            // ActivityNotFoundException is thrown and the web page for the same
                            // listing is opened instead.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.t7.zplayer")));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.t7.zplayer")));
                            }
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("Bỏ qua", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                } else {
                    startActivity(launchIntentForPackage);
                }
            }
        }));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Danh sách bài hát đã tải");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // When the check fails, the list is loaded only later, from onRequestPermissionsResult
        // with the same request code 124.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 124);
        } else {
            loadDownloads();
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads only for request code 124 with the first result granted. A denial, an empty result
        // from a cancelled request or any other code shows the toast instead.
        if (requestCode == 124 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadDownloads();
        } else {
            Toast.makeText(getApplicationContext(), "Bạn cần cấp quyền đọc file cho ứng dụng để hiển thị danh sách file!", Toast.LENGTH_LONG).show();
        }
    }

    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }
}
