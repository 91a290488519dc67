/*
 * Makes two blocking HTTP fetches. First the page is scanned for the player.peConfig.xmlURL
 * assignment, and its quoted value is made absolute and fetched as an XML playlist. Each <track>
 * element in the playlist then becomes a MediaItem, built from its child tags by extractTag. A
 * failed request or a missing marker returns null, and a playlist with no tracks gives an empty
 * list.
 */
package com.media.source;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;

import java.util.ArrayList;
import java.util.List;

public class NctAudioParser extends MediaParser {
	@Override
	public List<MediaItem> parse(String url, final Callback callback) {
		ANRequest.GetRequestBuilder request = AndroidNetworking.get(url);
		request.setUserAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1");
		request.setPriority(Priority.HIGH);
		ANResponse response = request.build().executeForString();
		
		if (!response.isSuccess()) {
			return null;
		}
		
		String srcCode = (String) response.getResult();
		int start = srcCode.indexOf("player.peConfig.xmlURL");
		if (start == -1) {
			return null;
		}
		
		// The value is the first double-quoted string after the marker, and start is moved past
		// its opening quote.
		start = srcCode.indexOf("\"", start) + 1;
		int end = srcCode.indexOf("\"", start);
		
		String xmlFile = srcCode.substring(start, end);
		if (xmlFile.startsWith("www.nhaccuatui.com") || xmlFile.startsWith("nhaccuatui.com")) {
			xmlFile = "http://" + xmlFile;
		} else if (!xmlFile.startsWith("http://") && !xmlFile.startsWith("https://")) {
			if (xmlFile.startsWith("/")) {
				xmlFile = "http://www.nhaccuatui.com" + xmlFile;
			} else {
				xmlFile = "http://www.nhaccuatui.com/" + xmlFile;
			}
		}
		
		request = AndroidNetworking.get(xmlFile);
		request.setUserAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1");
		request.setPriority(Priority.HIGH);
		
		response = request.build().executeForString();
		if (!response.isSuccess()) {
			return null;
		}
		
		
		List<MediaItem> result = new ArrayList<>();
		srcCode = (String) response.getResult();
		start = 0;
		while (true) {
			start = srcCode.indexOf("<track>", start + 1);
			if (start == -1) {
				break;
			}
			
			// The track text runs from "<track>" up to, but not including, "</track>", and
			// extractTag searches only within it.
			end = srcCode.indexOf("</track>", start + 1);
			String track = srcCode.substring(start, end);
			// continue searching after the closing tag
			start = end;
			
			MediaItem curItem = new MediaItem();
			curItem.title = extractTag(track, "title");
			curItem.artist = extractTag(track, "singer");
			// The artist falls back from singer to artist to creator, and stays empty when the
			// track has none of these tags.
			if (curItem.artist.length() == 0) {
				curItem.artist = extractTag(track, "artist");
			}
			if (curItem.artist.length() == 0) {
				curItem.artist = extractTag(track, "creator");
			}
			curItem.id = extractTag(track, "info");
			curItem.url = extractTag(track, "location");
			curItem.addExtension("mp3");
			curItem.source = "NCT";
			curItem.finish();
			result.add(curItem);
		}
		
		return result;
	}
	
	

	/**
	 * Returns the trimmed text between the first <tag> and the next </tag>, with any CDATA wrapper
	 * removed, or an empty string when either tag is missing. For example, "<title><![CDATA[ Song
	 * ]]></title>" gives "Song".
	 */
	private String extractTag(String source, String tagName) {
		int start = 0;
		int end = 0;
		
		start = source.indexOf("<" + tagName + ">");
		if (start == -1) {
			return "";
		}
		// "<" plus the tag name plus ">" is two characters longer than the name, so this moves
		// start past the opening tag.
		start = start + 2 + tagName.length();
		
		end = source.indexOf("</" + tagName + ">", start);
		if (end == -1) {
			return "";
		}
		return source.substring(start, end).trim().replace("<![CDATA[", "").replace("]]>", "").trim();
	}
}
