/*
 * fakeSites builds a certificate for the two https host names and writes it into a temporary
 * PKCS12 trust store. It then fills SITE, starts a plain proxy and a TLS-tunnelling proxy, points
 * the JVM proxy and trust-store properties at them, and drops the cached HTTP client. Each test
 * then calls parse and compares the items flattened to four strings each. closeSites clears the
 * properties, stops the servers, deletes the store and drops the client again.
 */
package com.media.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.androidnetworking.common.ANRequest;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Each parser through createParser and parse, against local fakes of the sites: the proxy properties send every request
 * to a MockWebServer, so none leaves the machine. Robolectric supplies android.util.Log; its Conscrypt provider stays
 * off, as with it first the JDK's TLS fails to start ("unhandled field ECFieldF2m") and the https fakes cannot answer.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MediaParserTest {
    /**
     * Paired index by index with the values array in fakeSites, and every one is cleared in
     * closeSites.
     */
    private static final String[] PROPS = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
            "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};
    /** Full request URL to page body; any other URL answers 404. */
    private static final Map<String, String> SITE = new HashMap<>();
    /** What the Zing collection pages resolve to: a track, then a two-item playlist (a card whose page fails is skipped). */
    private static final String[] ALBUM = {"Mo", "Ha", "http://cdn/mo.mp3", "Mo_Ha_ZW2.mp3", "An", "Ba", "http://cdn/a128.mp3",
            "An_Ba_A1.mp3", "Bo", "Ca", "http://cdn/b320.mp3", "Bo_Ca_B2.mp3"};
    private static MockWebServer http, https;
    private static File trustStore;

    @BeforeClass
    public static void fakeSites() throws Exception {
        // Both host names go into the certificate, so the client's host-name check passes when the
        // tunnelling proxy answers as either https site.
        HeldCertificate cert = new HeldCertificate.Builder()
                .addSubjectAlternativeName("media-api.example").addSubjectAlternativeName("m.zingmp3.vn").build();
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty in-memory store, which then holds only the fake
        // certificate as a trusted entry.
        store.load(null, null);
        store.setCertificateEntry("fake", cert.certificate());
        // Written to a file because javax.net.ssl.trustStore takes a path, not a KeyStore object.
        trustStore = File.createTempFile("fake-sites", ".p12");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            // The store's password must match the trustStorePassword value set below, or the JVM
            // cannot open the store.
            store.store(out, "secret".toCharArray());
        }
        sitePages();
        http = server(null);
        https = server(new HandshakeCertificates.Builder().heldCertificate(cert).build());
        // Same order as PROPS: plain proxy host and port, then https proxy host and port, then the
        // trust store path, password and type.
        String[] values = {"localhost", "" + http.getPort(), "localhost", "" + https.getPort(),
                trustStore.getPath(), "secret", "PKCS12"};
        for (int i = 0; i < PROPS.length; i++) System.setProperty(PROPS[i], values[i]);
        // Dropped after the properties are set, so the next client built picks up the proxies and
        // the fake trust store.
        dropClient();
    }

    @AfterClass
    public static void closeSites() throws Exception {
        // Cleared before the servers stop, so nothing built later is pointed at closed ports.
        for (String p : PROPS) System.clearProperty(p);
        http.shutdown();
        https.shutdown();
        trustStore.delete();
        dropClient();
    }

    /** The stand-in keeps one OkHttpClient per sandbox, built by the first MyApplication.onCreate and trusting the trust
     * store of that moment (maybe another class's): dropped here, it is built anew, with the fakes and then without. */
    private static void dropClient() throws Exception {
        Field client = ANRequest.class.getDeclaredField("client");
        client.setAccessible(true);
        // The field is static, so null is passed as the receiver.
        client.set(null, null);
    }

    /** A proxy answering from SITE: plain http, or with tls a CONNECT tunnel then TLS as the https host. */
    private static MockWebServer server(final HandshakeCertificates tls) throws Exception {
        MockWebServer server = new MockWebServer();
        if (tls != null) {
            // Offering only HTTP/1.1 keeps the tunnelled requests in the plain request-line form
            // that the dispatcher parses.
            server.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
            // The second argument makes the server expect a CONNECT request first and switch to
            // TLS only after answering it.
            server.useHttps(tls.sslSocketFactory(), true);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // An empty 200 answer to CONNECT lets the client go on to the TLS handshake.
                if (request.getMethod().equals("CONNECT")) return new MockResponse();
                String target = request.getRequestLine().split(" ")[1];
                if (target.startsWith("/")) target = "https://" + request.getHeader("Host") + target;
                String body = SITE.get(target);
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }

            @Override
            public MockResponse peek() {
                // MockWebServer reads the tunnel's socket policy from peek; UPGRADE_TO_SSL_AT_END
                // makes it start TLS after the CONNECT answer, while the plain server keeps the
                // default.
                return tls != null ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END) : super.peek();
            }
        });
        server.start();
        return server;
    }

    private static List<MediaItem> parse(String url, List<String> progress) {
        // createParser's result is used directly, so this helper serves only links it knows; a
        // null progress list passes no callback.
        return MediaParser.createParser(url).parse(url, progress == null ? null : progress::add);
    }

    /** Asserts title, artist, stream link and file name of each item, four strings per item. */
    private static void assertItems(List<MediaItem> items, String... expected) {
        List<String> actual = new ArrayList<>();
        // The flattened order is title, artist, stream link, then file name.
        for (MediaItem item : items) actual.addAll(Arrays.asList(item.title, item.artist, item.url, item.fileName));
        assertEquals(Arrays.asList(expected), actual);
    }

    /** Puts a page on the fake site, its single quotes turned into double quotes. */
    private static void page(String url, String body) {
        // This lets JSON and HTML be written in Java strings without escaping, so no page body can
        // contain a single quote.
        SITE.put(url, body.replace('\'', '"'));
    }

    private static void sitePages() {
        // The tests request mp3.zing.vn and zingmp3.vn links, yet only these m.zingmp3.vn keys
        // answer, so those links must reach the fake under this host.
        String zing = "http://m.zingmp3.vn/", xhr = zing + "xhr/";
        page(zing + "bai-hat/Em/ZW1.html", "<div data-xml='/media/get-source?type=video&key=K1'></div>");
        page("https://m.zingmp3.vn/xhr/media/get-source?type=audio&key=K1", "{'data':{'id':'ZW1','name':'Em','artists_names':'Vu',"
                + "'source':{'320':'http://cdn/em320.mp3','128':'http://cdn/em128.mp3'}}}");
        page(zing + "bai-hat/Mo/ZW2.html", "<div data-xml='" + xhr + "song/get-source?type=audio&key=M2'></div>");
        page(xhr + "song/get-source?type=audio&key=M2", "{'data':{'id':'ZW2','name':'Mo','artists_names':'Ha','source':{'128':'http://cdn/mo.mp3'}}}");
        page(zing + "playlist/Pl/ZP1.html", "<div data-xml='" + xhr + "playlist/get-source?type=audio&key=P1'></div>");
        // A1 has an empty 320 entry, so its 128 link is expected; B2 has both entries, so its 320
        // link is expected.
        page(xhr + "playlist/get-source?type=audio&key=P1", "{'data':{'items':["
                + "{'id':'A1','name':'An','artists_names':'Ba','source':{'320':'','128':'http://cdn/a128.mp3'}},"
                + "{'id':'B2','name':'Bo','artists_names':'Ca','source':{'320':'http://cdn/b320.mp3','128':'http://cdn/b128.mp3'}}]}}");
        // A video clip page naming a song endpoint first: the fallback resolver takes the video one, type unchanged.
        page(zing + "video-clip/Clip/ZV1.html", "<i data-a='" + xhr + "song/get-source?type=audio&key=M2'></i>"
                + "<i data-b='m.zingmp3.vn/xhr/video/get-source?type=video&key=V1'></i>");
        // The 480p entry is empty, so the 360p link is expected, and the file name ends in .mp4.
        page(xhr + "video/get-source?type=video&key=V1", "{'data':{'id':'ZV1','name':'Clip','artists_names':'Vu',"
                + "'source':{'mp4':{'480p':'','360p':'http://cdn/v360.mp4'}}}}");
        // Three cards; the ZW0 page has no entry and answers 404, which is the failure the card
        // test expects to be skipped while still counting 2/3.
        String cards = "<ul class='list-song list-song-suggest'>";
        for (String track : new String[] {"bai-hat/Mo/ZW2.html", "bai-hat/Gone/ZW0.html", "playlist/Pl/ZP1.html"}) {
            cards += "<li><div class='z-card card-40'><a href='" + zing + track + "'>" + track + "</a></div></li>";
        }
        // The JSON-LD block sits between two other scripts and lists two entries, so progress
        // counts to 2/2.
        String itemList = "<script>var ads = {};</script><script type='application/ld+json'>{'@type': 'MusicAlbum','track':{"
                + "'@type': 'ItemList','itemListElement':[{'url':'" + zing + "bai-hat/Mo/ZW2.html'},{'url':'" + zing
                + "playlist/Pl/ZP1.html'}]}}</script><script>var end = 1;</script>";
        // The same pages go under both paths, because the album and the video-clip resolvers are
        // each run against them.
        for (String resolver : new String[] {"album/", "video-clip/"}) {
            page(zing + resolver + "Cards/ZA1.html", cards + "</ul>");
            page(zing + resolver + "List/ZA2.html", itemList);
        }

        // Relative xmlURL here and a scheme-less one on the video page, both expected to reach the
        // same XML key.
        page("http://www.nhaccuatui.com/bai-hat/mot.a1.html", "<script>player.peConfig.xmlURL = '/flash/xml?key1=n';</script>");
        page("http://www.nhaccuatui.com/video/mot.v1.html", "<script>player.peConfig.xmlURL = 'www.nhaccuatui.com/flash/xml?key1=n';</script>");
        // Three tracks: CDATA around " Mot " is trimmed, an empty singer falls to artist, and
        // missing singer and artist fall to creator; each info value becomes the id in the file
        // name.
        page("http://www.nhaccuatui.com/flash/xml?key1=n", "<?xml version='1.0'?><tracklist>"
                + "<track><title><![CDATA[ Mot ]]></title><singer><![CDATA[Ca Si]]></singer><artist>X</artist>"
                + "<info>n1</info><location><![CDATA[http://nct/1.mp3]]></location></track>"
                + "<track><title>Hai</title><singer><![CDATA[]]></singer><artist><![CDATA[Nhom]]></artist><creator>Y</creator>"
                + "<info>n2</info><location>http://nct/2.mp3</location></track>"
                + "<track><title>Ba</title><creator>Tac Gia</creator><info>n3</info><location>http://nct/3.mp3</location></track></tracklist>");
        // Its XML key has no page, so the request answers 404; the last test expects null from
        // parse for it.
        page("http://www.nhaccuatui.com/bai-hat/lost.l1.html", "<script>player.peConfig.xmlURL = '/flash/xml?key1=lost';</script>");

        page("http://keeng.vn/video/Clip-Hay/V123.html", "<script>player.getLink('http://keeng.vn/ajax/getlink?id=V123');</script>");
        // The entry without src is expected to be skipped; the missing label on the third entry
        // turns into the artist Keeng Music.
        page("http://keeng.vn/ajax/getlink?id=V123", "[{'src':'http://kv/720.mp4','label':'HD'},{'file':'x'},{'src':'http://kv/360.mp4'}]");
        // Only the video element's src is expected; the anchor's mp4 link is not.
        page("http://phim.keeng.vn/Phim-Hay.html", "<a href='http://kp/trailer.mp4?t=1'></a><video src='http://kp/phim.mp4'></video>");
        page("http://keeng.vn/audio/Bai-Ca/A456.html", "<script>setup({mp3: 'http://ka/baica.mp3', image: 'http://ka/c.jpg'});</script>");
        // A page with no stream link, expected to give an empty list.
        page("http://keeng.vn/audio/Removed/A1.html", "<p class='msg'>Removed</p>");

        // The TikTok link goes URL-encoded into the query of this lookup endpoint, so @ appears as
        // %40 and / as %2F.
        String tiktok = "https://media-api.example/tiktok?format=json&url=https%3A%2F%2Fwww.tiktok.com%2F";
        page(tiktok + "%40user%2Fvideo%2F123", "{'url':'http://tt/123.mp4'}");
        page(tiktok + "%40nobody%2Fvideo%2F9", "{'url':''}");
    }

    @Test
    public void zingSingleTrackGoesToTheDefaultHttpsEndpointAsAudio() {
        List<MediaItem> items = parse("http://mp3.zing.vn/bai-hat/Em/ZW1.html", null);
        assertItems(items, "Em", "Vu", "http://cdn/em320.mp3", "Em_Vu_ZW1.mp3");
        // Zing items carry zingMp3 as their source.
        assertEquals("zingMp3", items.get(0).source);
    }

    @Test
    public void zingItemsTakeThe320StreamOrElse128() {
        assertItems(parse("http://zingmp3.vn/playlist/Pl/ZP1.html", null),
                "An", "Ba", "http://cdn/a128.mp3", "An_Ba_A1.mp3", "Bo", "Ca", "http://cdn/b320.mp3", "Bo_Ca_B2.mp3");
    }

    @Test
    public void zingVideoClipTakesTheVideoEndpointAnd360pWhen480pIsEmpty() {
        String url = "http://mp3.zing.vn/video-clip/Clip/ZV1.html";
        // A video-clip link is expected to get the fallback resolver rather than the plain one.
        assertTrue(MediaParser.createParser(url) instanceof ZingMp3FallbackResolver);
        assertItems(parse(url, null), "Clip", "Vu", "http://cdn/v360.mp4", "Clip_Vu_ZV1.mp4");
    }

    @Test
    public void zingAlbumCardsAreResolvedOneByOneSkippingFailures() {
        // Run once per resolver, each with a fresh progress list, so the messages of one run
        // cannot leak into the other.
        for (String resolver : new String[] {"album/", "video-clip/"}) {
            List<String> progress = new ArrayList<>();
            assertItems(parse("http://m.zingmp3.vn/" + resolver + "Cards/ZA1.html", progress), ALBUM);
            // The first message has no counter, then one message per card, including the card
            // whose page failed.
            assertEquals(Arrays.asList("\u0110ang load Album...", "\u0110ang load Album... 1/3", "\u0110ang load Album... 2/3",
                    "\u0110ang load Album... 3/3"), progress);
        }
    }

    /** The JSON-LD block ends at the first closing tag after the ItemList marker, not at an earlier script's. */
    @Test
    public void zingItemListAfterAnotherScriptIsResolvedEntryByEntry() {
        for (String resolver : new String[] {"album/", "video-clip/"}) {
            List<String> progress = new ArrayList<>();
            assertItems(parse("http://m.zingmp3.vn/" + resolver + "List/ZA2.html", progress), ALBUM);
            assertEquals(Arrays.asList("\u0110ang load Album...", "\u0110ang load Album... 1/2", "\u0110ang load Album... 2/2"), progress);
        }
    }

    @Test
    public void nhacCuaTuiReadsCdataAndFallsBackFromSingerToArtistToCreator() {
        // Video links are expected to prefix titles with [Video] and to end file names in .mp4,
        // with audio links having neither.
        String[][] kinds = {{"http://www.nhaccuatui.com/bai-hat/mot.a1.html", "", ".mp3"},
                {"http://www.nhaccuatui.com/video/mot.v1.html", "[Video] ", ".mp4"}};
        for (String[] kind : kinds) {
            String v = kind[1], ext = kind[2];
            assertItems(parse(kind[0], null), v + "Mot", "Ca Si", "http://nct/1.mp3", v + "Mot_Ca Si_n1" + ext,
                    v + "Hai", "Nhom", "http://nct/2.mp3", v + "Hai_Nhom_n2" + ext,
                    v + "Ba", "Tac Gia", "http://nct/3.mp3", v + "Ba_Tac Gia_n3" + ext);
        }
    }

    @Test
    public void keengReadsGetLinkJsonThenMp4ThenMp3Pages() {
        // The title comes from the URL's path segment and doubles as the id, so Clip-Hay with
        // label HD gives Clip-Hay_HD_Clip-Hay.mp4.
        assertItems(parse("http://keeng.vn/video/Clip-Hay/V123.html", null),
                "Clip-Hay", "HD", "http://kv/720.mp4", "Clip-Hay_HD_Clip-Hay.mp4",
                "Clip-Hay", "Keeng Music", "http://kv/360.mp4", "Clip-Hay_Keeng Music_Clip-Hay.mp4");
        assertItems(parse("http://phim.keeng.vn/Phim-Hay.html", null),
                "Phim-Hay", "Keeng Movie", "http://kp/phim.mp4", "Phim-Hay_Keeng Movie_Phim-Hay.mp4");
        assertItems(parse("http://keeng.vn/audio/Bai-Ca/A456.html", null),
                "Bai-Ca", "Keeng Audio", "http://ka/baica.mp3", "Bai-Ca_Keeng Audio_Bai-Ca.mp3");
        assertTrue(parse("http://keeng.vn/audio/Removed/A1.html", null).isEmpty());
    }

    @Test
    public void tiktokTakesTheLookupLinkAndGivesNothingForAnEmptyOne() {
        // The title video_@user is built from the link's path and also used as the id; the artist
        // is always Tiktok.
        assertItems(parse("https://www.tiktok.com/@user/video/123", null),
                "video_@user", "Tiktok", "http://tt/123.mp4", "video_@user_Tiktok_video_@user.mp4");
        assertTrue(parse("https://www.tiktok.com/@nobody/video/9", null).isEmpty());
    }

    @Test
    public void unknownHostHasNoParserAndFailedRequestsGiveNoItems() {
        // No parser exists for this host, so createParser is called directly rather than through
        // parse.
        assertNull(MediaParser.createParser("https://www.youtube.com/watch?v=x"));
        // For NhacCuaTui a failed XML request is expected to give null, while the Keeng and TikTok
        // pages with no SITE entry below give empty lists.
        assertNull(parse("http://www.nhaccuatui.com/bai-hat/lost.l1.html", null));
        assertTrue(parse("http://keeng.vn/audio/Gone/A0.html", null).isEmpty());
        assertTrue(parse("https://www.tiktok.com/@gone/video/0", null).isEmpty());
    }
}
