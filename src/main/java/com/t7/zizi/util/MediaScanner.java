/*
 * The constructor alone does the work and keeps no state; null MIME types leave each type to the
 * file extension, and the null callback means nothing reports back.
 */
package com.t7.zizi.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands a saved file to Android's media scanner, so that music players list it.
 */
public class MediaScanner {
    public MediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
