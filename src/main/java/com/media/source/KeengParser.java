/*
 * Fetches a media page and pulls its media links out in one of three ways, adding a MediaItem for
 * each link found. If the page holds a getLink call with an http URL, that URL is fetched and read
 * as a JSON array, and each entry with a "src" key becomes a video item. If there is no such call,
 * the first .mp4 link becomes a movie item, or failing that the first .mp3 link becomes an audio
 * item. Titles and ids come from the requested URL through extractName.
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

public class KeengParser extends MediaParser {
	@Override
	public List<MediaItem> parse(String url, final Callback callback) {
		List<MediaItem> result = new ArrayList<>();
		
		ANRequest.GetRequestBuilder request = AndroidNetworking.get(url);
		request.setUserAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1");
		request.setPriority(Priority.HIGH);
		ANResponse response = request.build().executeForString();
		
		if (!response.isSuccess()) {
			return result;
		}
		
		String srcCode = (String) response.getResult();
		// Double quotes become single quotes, so every later search needs to look for only one
		// quote character.
		srcCode = srcCode.replace("\"", "'");
		
		// The search text includes "http", so only an absolute link sends the page down the JSON
		// branch.
		int start = srcCode.indexOf("getLink('http");
		if (start != -1) {
			// skip "getLink('" to reach the link itself
			start += 9;
			
			int end = srcCode.indexOf("'", start);
			String streamUrl = srcCode.substring(start, end);
			
			ANRequest.GetRequestBuilder getLinkRequest = AndroidNetworking.get(streamUrl);
			getLinkRequest.setUserAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1");
			getLinkRequest.setPriority(Priority.HIGH);
			ANResponse linkResponse = getLinkRequest.build().executeForString();
			if (linkResponse.isSuccess()) {
				try {
					JSONArray data = new JSONArray((String) linkResponse.getResult());
					for (int i = 0; i < data.length(); ++i) {
						JSONObject entry = data.getJSONObject(i);
						if (entry.has("src")) {
							MediaItem curItem = new MediaItem();					
							curItem.url = entry.getString("src");

							// This is the default artist, which is replaced by the entry's label
							// when the entry has one.
							curItem.artist = "Keeng Music";
							if (entry.has("label")) {
								curItem.artist = entry.getString("label");
							}
							// The title is the URL segment after "/video/" and also serves as the
							// id, so every item from one page gets the same title and id.
							curItem.title = extractName(url, "/video/");
							curItem.id = curItem.title;
							curItem.addExtension(".mp4");
							curItem.source = "KEENG";
							
							curItem.finish();
							result.add(curItem);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON error drops any items already added and returns null, while a failed
					// request returns the list, which may be empty.
					return null;
				}
			}
		} else {
			// A ".mp4" followed directly by a quote is preferred, and ".mp4?" covers links that
			// carry a query string.
			int mp4Index = srcCode.indexOf(".mp4'");
			if (mp4Index == -1) {
				mp4Index = srcCode.indexOf(".mp4?");
			}
			
			if (mp4Index != -1) {
				int end = srcCode.indexOf("'", mp4Index);
				start = srcCode.lastIndexOf("'", end - 1) + 1;
				
				MediaItem curItem = new MediaItem();
				curItem.url = srcCode.substring(start, end);
				curItem.artist = "Keeng Movie";
				curItem.title = extractName(url, "phim.keeng.vn/");
				curItem.id = curItem.title;
				curItem.addExtension(".mp4");
				curItem.source = "KEENG";
				
				curItem.finish();
				result.add(curItem);
			} else {
				int end;
				// The explicit "mp3: 'http:" form is tried first, and any bare ".mp3" occurrence
				// is used only when that form is absent.
				int mp3LinkIndex = srcCode.indexOf("mp3: 'http:");
				if (mp3LinkIndex == -1) {
					// A page with no .mp3 link at all has no media.
					int mp3Index = srcCode.indexOf(".mp3");
					if (mp3Index == -1) {
						return result;
					}
					end = srcCode.indexOf("'", mp3Index);
				} else {
					// skip "mp3: '" to reach the link itself
					end = srcCode.indexOf("'", mp3LinkIndex + 6);
				}
				// This uses the same backward scan as the movie branch and recovers the opening
				// quote from the closing one.
				start = srcCode.lastIndexOf("'", end - 1) + 1;
				
				MediaItem curItem = new MediaItem();
				curItem.url = srcCode.substring(start, end);
				curItem.artist = "Keeng Audio";
				curItem.title = extractName(url, "/audio/");
				curItem.id = curItem.title;
				curItem.addExtension(".mp3");
				curItem.source = "KEENG";
				
				curItem.finish();
				result.add(curItem);
			}
		}
		
		return result;
	}

	private String extractName(String url, String pattern) {
		int start = url.indexOf(pattern);
		if (start == -1) {
			return "name";
		}
		start += pattern.length();
		int end = url.indexOf("/", start);
		int dotIndex = url.indexOf(".", start);
		// The dot wins when there is no slash, or when the slash comes after the dot; if both are
		// missing, the next check falls back to the URL's length.
		if (end == -1 || (dotIndex != -1 && end > dotIndex)) {
			end = dotIndex;
		}
		if (end == -1) {
			end = url.length();
		}
		return url.substring(start, end);
	}
}
