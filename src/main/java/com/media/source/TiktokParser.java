/*
 * Sends the TikTok page URL, percent-encoded, to an external JSON service and turns its "url"
 * field into at most one MediaItem. A failed request, an empty url or a JSON error each yields an
 * empty list. The title is "video_" followed by the path segment after "tiktok.com/".
 */
package com.media.source;

import android.net.Uri;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TiktokParser extends MediaParser {
	
	
	@Override
	public List<MediaItem> parse(String url, final Callback callback) {
		List<MediaItem> result = new ArrayList<>();
		
		// Uri.encode keeps the page URL's own "?" and "&" from splitting the service's query
		// string.
		ANRequest.GetRequestBuilder request = AndroidNetworking.get("https://media-api.example/tiktok?format=json&url=" + Uri.encode(url));
		
		request.setUserAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1");
		
		request.setPriority(Priority.HIGH);
		ANResponse response = request.build().executeForString();
		
		if (!response.isSuccess()) {
			return result;
		}
		try {
			JSONObject data = new JSONObject((String) response.getResult());
			
			MediaItem curItem = new MediaItem();					
			curItem.url = data.getString("url");
			
			// An empty url field means there is nothing to download, so the list is returned
			// without an item.
			if (curItem.url.length() == 0) return result;
			
			curItem.artist = "Tiktok";
			curItem.title = "video_" + extractName(url, "tiktok.com/");
			curItem.id = curItem.title;
			curItem.addExtension(".mp4");
			curItem.source = "Tiktok";
			
			curItem.finish();
			result.add(curItem);
		} catch (JSONException e) {
			e.printStackTrace();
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
		if (end == -1 || (dotIndex != -1 && end > dotIndex)) {
			end = dotIndex;
		}
		if (end == -1) {
			end = url.length();
		}
		return url.substring(start, end);
	}
	
	
}
