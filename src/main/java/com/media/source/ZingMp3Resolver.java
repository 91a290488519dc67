/*
 * Resolves a ZingMp3 page URL into media items by fetching the mobile page, finding a get-source
 * endpoint in its HTML and then requesting that endpoint's JSON. Collection pages, either a
 * suggestion card list or a JSON-LD ItemList, are expanded by calling parse recursively on each
 * link and merging the results. Progress is reported through the callback. Relative URLs are first
 * made absolute. Endpoints are tried in the order media, song, playlist, video. A type=video query
 * is requested as type=audio. Failed requests and JSON errors give null.
 */
package com.media.source;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; each request blocks the calling thread through executeForString, and recursive
 * calls for a collection add one page fetch and one source fetch per link.
 */
public class ZingMp3Resolver extends MediaParser {
    @Override
    public List<MediaItem> parse(String playlistUrl, Callback callback) {
        // initializing url
        String url = playlistUrl;
        url = url.replace("https://zingmp3.vn", "https://m.zingmp3.vn");
        url = url.replace("http://zingmp3.vn", "http://m.zingmp3.vn");
        url = url.replace("https://mp3.zing.vn", "https://m.zingmp3.vn");
        url = url.replace("http://mp3.zing.vn", "http://m.zingmp3.vn");

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (!url.startsWith("/"))
                url = "/" + url;
            url = "https://m.zingmp3.vn" + url;
        }

        // creating request
        ANRequest.GetRequestBuilder getRequestBuilder = AndroidNetworking.get(url);
        // The same mobile browser user agent is sent on both requests, matching the mobile host.
        getRequestBuilder.setUserAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1");
        getRequestBuilder.setPriority(Priority.HIGH);
        ANRequest request = getRequestBuilder.build();
        // execute request
        ANResponse<String> response = request.executeForString();

        // if not success return null
        if (!response.isSuccess())
            return null;

        // getting string result
        String result = response.getResult();

        // searching for the get-source endpoint
        int start = result.indexOf("media/get-source");
        // The first endpoint found wins, so song is preferred over playlist and video when a page
        // holds several.
        if (start == -1)
            start = result.indexOf("song/get-source");
        if (start == -1)
            start = result.indexOf("playlist/get-source");
        if (start == -1)
            start = result.indexOf("video/get-source");
        // No endpoint means a collection page; the card list is tried before the ItemList block.
        if (start == -1) {
            List<MediaItem> list = new ArrayList<>();
            if (callback != null)
                callback.onResult("\u0110ang load Album...");
            // q is the 1-based progress index shown in each message, shared by whichever
            // collection layout is used.
            int q = 0;
            int list_url = result.indexOf("<ul class=\"list-song list-song-suggest\">");
            if (list_url != -1) {
                String list_url_open = "<div class=\"z-card card-40\">";
                String list_url_href = "<a href=\"";
                int list_url_close = result.indexOf("</ul", list_url);
                int count_start = result.indexOf(list_url_open, list_url);
                int count = 0;
                // count only feeds the progress total; it tallies card openings before the list's
                // closing tag, e.g. two cards before </ul gives 2.
                while (count_start < list_url_close) {
                    count++;
                    count_start = result.indexOf(list_url_open, count_start + 1);
                    if (count_start == -1)
                        break;
                }
                int _start = list_url;
                while (_start < list_url_close) {
                    int start_album, end_album;
                    start_album = result.indexOf(list_url_open, _start);
                    if (start_album == -1)
                        break;
                    // The first href after a card opening is the link; the URL runs to the next
                    // quote, so <a href="/album/abc"> gives /album/abc.
                    start_album = result.indexOf(list_url_href, start_album);
                    if (start_album == -1)
                        break;
                    start_album += list_url_href.length();
                    end_album = result.indexOf("\"", start_album);
                    if (end_album == -1)
                        break;
                    String album_url = result.substring(start_album, end_album);
                    if (callback != null)
                        callback.onResult("\u0110ang load Album... " + (++q) + "/" + count);
                    // Failing albums return null and are skipped, so the merged list keeps
                    // whatever resolved.
                    List<MediaItem> li = parse(album_url, callback);
                    if (li != null)
                        list.addAll(li);
                    // Continuing from the href position moves the next search past the current
                    // card.
                    _start = start_album;
                }
                return list;
            }
            list_url = result.indexOf("\"@type\": \"ItemList\"");
            if (list_url != -1) {
                // 35 is the length of the opening script tag, so the substring starts at the JSON
                // body. lastIndexOf picks the script block before the ItemList marker, and the block
                // ends at the first closing tag after that marker.
                String album_info = result.substring(result.lastIndexOf("<script type=\"application/ld+json\">", list_url) + 35, result.indexOf("</script>", list_url));
                try {
                    JSONObject root = new JSONObject(album_info);
                    // Expected shape is {"track":{"itemListElement":[{"url":...}]}}; a missing key
                    // throws and the collection becomes null even after some tracks resolved.
                    JSONArray root_array = root.getJSONObject("track").getJSONArray("itemListElement");
                    for (int i = 0; i < root_array.length(); ++i) {
                        String track_url = root_array.getJSONObject(i).getString("url");
                        if (callback != null)
                            callback.onResult("\u0110ang load Album... " + (++q) + "/" + root_array.length());
                        List<MediaItem> li = parse(track_url, callback);
                        if (li != null)
                            list.addAll(li);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            } else
                return null;
            // Reached only by the ItemList layout, since the card branch returns on its own.
            return list;
        }

        // extracting the source url
        int begin_url_index = result.lastIndexOf("\"", start) + 1;
        int end_url_index = result.indexOf("\"", begin_url_index);
        String source_url = result.substring(begin_url_index, end_url_index);

        if (source_url.startsWith("m.zingmp3.vn")) {
            source_url = "http://" + source_url;
        } else if (!source_url.startsWith("http://m.zingmp3.vn") && !source_url.startsWith("https://m.zingmp3.vn")) {
            if (!source_url.startsWith("/"))
                source_url = "/" + source_url;
            source_url = "https://m.zingmp3.vn/xhr" + source_url;
        }

        // replace video with audio
        source_url = source_url.replace("type=video", "type=audio");

        // executing the source request
        ANRequest.GetRequestBuilder get_source = AndroidNetworking.get(source_url);
        get_source.setUserAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1");
        get_source.setPriority(Priority.HIGH);
        ANRequest sourceRequest = get_source.build();
        ANResponse<String> sourceResponse = sourceRequest.executeForString();

        // checking if success or not
        if (!sourceResponse.isSuccess())
            return null;

        // create track list
        List<MediaItem> listTracks = new ArrayList<>();
        // getting the response body
        String source = sourceResponse.getResult();

        // instanciate jsonobject from string
        try {
            // extracting source json object
            JSONObject jtrack = new JSONObject(source).getJSONObject("data");
            // data either holds an items array or is itself a single track object with the same
            // fields.
            if (jtrack.has("items")) {
                JSONArray array = jtrack.getJSONArray("items");
                for (int q = 0; q < array.length(); ++q) {
                    JSONObject jobject = array.getJSONObject(q);
                    // creating track object from json
                    MediaItem track = new MediaItem();
                    // Added before its fields are read; a missing field throws and every track is
                    // discarded via the catch below.
                    listTracks.add(track);
                    // parsing track's id
                    track.id = jobject.getString("id");
                    // parsing track's name
                    track.name = jobject.getString("name");
                    // parsing  track's artists names
                    track.artistsNames = jobject.getString("artists_names");
                    // Every track gets the same source name, whichever resolver built it.
                    track.sourceName = "zingMp3";
                    // getting stream source object
                    JSONObject streams = jobject.getJSONObject("source");
                    // track has an mp4 source
                    if (streams.has("mp4")) {
                        JSONObject mp4 = streams.getJSONObject("mp4");
                        track.setFormat("mp4");
                        // Video entries prefer 480p, falling back to 360p when that key is missing
                        // or empty; audio entries prefer 320, then 128.
                        if (mp4.has("480p"))
                            track.url = mp4.getString("480p");
                        if (track.url == null || track.url.length() == 0)
                            if (mp4.has("360p"))
                                track.url = mp4.getString("360p");

                    } else {
                        track.setFormat("mp3");
                        if (streams.has("320"))
                            track.url = streams.getString("320");
                        if (track.url == null || track.url.length() == 0)
                            if (streams.has("128"))
                                track.url = streams.getString("128");

                    }
                    // prepare runs after format and url have been chosen.
                    track.prepare();
                }
            } else {
                // Single-track response uses the same field mapping and quality order as the loop.
                MediaItem track = new MediaItem();
                listTracks.add(track);
                track.id = jtrack.getString("id");
                track.name = jtrack.getString("name");
                track.artistsNames = jtrack.getString("artists_names");
                track.sourceName = "zingMp3";
                // getting stream source object
                JSONObject streams = jtrack.getJSONObject("source");
                // track has an mp4 source
                if (streams.has("mp4")) {
                    JSONObject mp4 = streams.getJSONObject("mp4");
                    track.setFormat("mp4");
                    if (mp4.has("480p"))
                        track.url = mp4.getString("480p");
                    if (track.url == null || track.url.length() == 0)
                        if (mp4.has("360p"))
                            track.url = mp4.getString("360p");

                } else {
                    track.setFormat("mp3");
                    if (streams.has("320"))
                        track.url = streams.getString("320");
                    if (track.url == null || track.url.length() == 0)
                        if (streams.has("128"))
                            track.url = streams.getString("128");

                }
                track.prepare();
            }
        } catch (JSONException e) {
            // A JSON error in either shape returns null rather than a partial list.
            e.printStackTrace();
            return null;
        }
        //returnin tracks
        return listTracks;
    }
}
