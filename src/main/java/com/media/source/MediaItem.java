/*
 * Holds one stream's metadata and builds its saved file name from it. fileName is computed only in
 * finish, so either prepare or finish must run after the fields are set. prepare first copies the
 * resolver fields into title, artist and source.
 */
package com.media.source;

/**
 * One downloadable stream. A parser fills the link and the names, then finish() gives the file name
 * "Title_Artist_Id.ext" that DownloadListActivity splits back into title and artist.
 */
public class MediaItem {
    public String id;
    public String title;
    public String artist;
    // The stream link the service downloads.
    public String url;
    public String source;
    // The saved file, for items read back from the Zizi folder.
    public String path;
    public String fileName;
    // Zing's resolvers fill these three, and prepare() copies them into title, artist and source.
    public String name;
    public String artistsNames;
    public String sourceName;
    /**
     * Empty until addExtension or setFormat runs, so a name built before then has no extension at
     * all.
     */
    private String extension = "";

    /** Takes "mp3" and ".mp3" alike. */
    public void addExtension(String extension) {
        this.extension = extension.startsWith(".") ? extension : "." + extension;
    }

    public void setFormat(String format) {
        addExtension(format);
    }

    public void prepare() {
        title = name;
        artist = artistsNames;
        source = sourceName;
        finish();
    }

    public void finish() {
        // Example: title Em, artist Vu, id ZW1 and extension .mp3 give Em_Vu_ZW1.mp3. A null part
        // becomes the text null.
        fileName = title + "_" + artist + "_" + id + extension;
    }
}
