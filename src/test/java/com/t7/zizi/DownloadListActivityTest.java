/*
 * Drives DownloadListActivity under Robolectric against files in the Zizi folder of external
 * storage. open creates empty files with rising modification times, grants or denies the storage
 * permission, and builds the activity. The tests cover which names are listed and in what order,
 * the toast and missing adapter after a refusal, and the row tap. Before zPlayer is installed, a
 * tap offers a dialog whose button opens the store link; afterwards it launches the player
 * directly. tapFirstRow sends raw down and up events, so the tap goes through the list's touch
 * listeners.
 */
package com.t7.zizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadListActivityTest {
    private DownloadListActivity open(boolean granted, String... names) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Zizi");
        dir.mkdirs();
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            // Each name gets 1,000,000 ms times its position, so later names are newer; with five
            // names the times run from 1,000,000 to 5,000,000.
            assertTrue(f.createNewFile() && f.setLastModified(1_000_000L * (i + 1)));
        }
        String perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perm);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(perm);
        return Robolectric.buildActivity(DownloadListActivity.class).setup().get();
    }

    @Test
    public void listsNamedTracksNewestFirst() throws Exception {
        // Skip_Two.mp3 has only two parts and Note_Cy_3.txt has another extension, so only three
        // rows are expected: New (5,000,000) first, then Clip (3,000,000), then Old (1,000,000).
        RecyclerView list = open(true, "Old_Ann_1.mp3", "Skip_Two.mp3", "Clip_Bob_2.mp4", "Note_Cy_3.txt", "New_Dan_3.mp3")
                .findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        // getChildCount counts only laid-out rows, which covers all three here.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txt_title)).getText() + "/" + ((TextView) row.findViewById(R.id.txt_artist)).getText());
        }
        assertEquals(Arrays.asList("New/Dan", "Clip/Bob", "Old/Ann"), rows);
    }

    @Test
    public void refusedPermissionShowsToast() throws Exception {
        DownloadListActivity activity = open(false);
        // A denied permission is expected to make the activity request it with code 124.
        assertEquals(124, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denied result for that code is expected to show the toast and leave the list without
        // an adapter.
        activity.onRequestPermissionsResult(124, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Bạn cần cấp quyền đọc file cho ứng dụng để hiển thị danh sách file!", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void rowTapOffersZPlayerWhenMissingAndLaunchesItWhenInstalled() throws Exception {
        DownloadListActivity activity = open(true, "Old_Ann_1.mp3");
        tapFirstRow(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("zPlayer"));
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The dialog button's click handler runs through the main looper, so the looper must run
        // before the started activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.t7.zplayer", shadowOf(activity).getNextStartedActivity().getDataString());

        // Once the player's component is installed, the same tap is expected to launch that
        // component instead of showing the dialog.
        ComponentName player = ZiziIntroTest.installZPlayer();
        tapFirstRow(activity);
        assertEquals(player, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    /** A down and up on the first row, through the RecyclerView's touch listeners. */
    private static void tapFirstRow(DownloadListActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View row = list.getChildAt(0);
        // getX and getY are relative to the list, which is the coordinate space that
        // dispatchTouchEvent expects.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share one down time and one event time, and 0 means no modifier keys.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, action, x, y, 0));
        }
        // Past the double-tap timeout, so the next tap is a single tap again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
