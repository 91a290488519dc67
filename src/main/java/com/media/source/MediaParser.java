/*
 * Chooses a parser subclass by matching substrings of the URL and returns null for unsupported
 * hosts. Each subclass overrides parse to fetch the page and extract MediaItems.
 */
package com.media.source;

import android.util.Log;

import java.util.List;

public class MediaParser {
	public static MediaParser createParser(String url) {
		Log.d("T7Debug", url);
		// For the Zing and NCT hosts, a path marker chooses between the video resolver and the
		// audio resolver.
		if (url.contains("mp3.zing.vn/") || url.contains("zingmp3.vn/")) {
			if (url.contains("/video-clip/")) {
				return new ZingMp3FallbackResolver();
			} else {
				return new ZingMp3Resolver();
			}
		} else if (url.contains("nhaccuatui.com/")) {
			if (url.contains("/video/")) {
				return new NctVideoParser();
			} else {
				return new NctAudioParser();
			}
		} else if (url.contains("keeng.vn")) {
			return new KeengParser();
		} else if (url.contains("tiktok.com")) {
			return new TiktokParser();
		} else {
			return null;
		}
	}
	
	public static interface Callback {
		void onResult(String mediaUrl);
	}
	public List<MediaItem> parse(String url, Callback callback) {
		throw null;
	}
}
