/*
 * Sends HTTP requests to the WebServer that MainActivity started on localhost at WebServer.PORT,
 * after making albums through the app. Pages are fetched as text, and regexes pull out their links
 * to check the album IDs, thumbnails, originals, the zip download and the stylesheet. The photo
 * helper writes each file's name as its content, so a fetched image is checked by comparing its
 * bytes to that name.
 */
package com.fenmetix.pba2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

public class WebServerTest extends AppTestBase {

    static HttpURLConnection request(String path) throws IOException {
        return (HttpURLConnection) new URL("http://localhost:" + WebServer.PORT + path).openConnection();
    }

    /** The body of a 200 answer to path. */
    static byte[] fetch(String path) throws IOException {
        HttpURLConnection connection = request(path);
        // The path is the failure message, so a non-200 reply names the request that failed.
        assertEquals(path, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    static String page(String path) throws IOException {
        return new String(fetch(path));
    }

    static String find(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // Fails with the regex as its message when nothing matches; group 1 is the captured part.
        assertTrue(regex, matcher.find());
        return matcher.group(1);
    }

    @Test
    public void indexLinksEachAlbumByItsCover() throws IOException {
        addAlbum(photo("a.jpg"), photo("b.jpg"));
        addAlbum(photo("c.jpg"));
        String index = page("/");
        // The two albums are expected to get IDs 1 and 2, and each ID must appear as a cover image
        // wrapped in its album link.
        for (int id = 1; id <= 2; id++) {
            assertTrue(index, index.contains("<a href='/album.html?id=" + id + "'><img src='/images/cover_album?id=" + id + "'"));
        }
        assertEquals("a.jpg", new String(fetch("/images/cover_album?id=1")));
        assertEquals("c.jpg", new String(fetch("/images/cover_album?id=2")));
    }

    @Test
    public void albumPageServesThumbnailsAndOriginalsOfItsPhotosOnly() throws IOException {
        String a = photo("a.jpg"), b = photo("b.jpg");
        photo("other.jpg");
        addAlbum(a, b);
        String album = page("/album.html?id=1");
        // The link for photo 1 of album 1 must show b, whose path is URL-encoded in the thumbnail
        // query.
        assertEquals(b, URLDecoder.decode(find("idPhoto=1&id=1'[^>]*><img src='/images/thumbnail\\?path=([^']*)'", album), "UTF-8"));
        assertEquals("a.jpg", new String(fetch("/images/thumbnail?path=" + a)));
        // A path that belongs to no album answers 500 instead of the file.
        assertEquals(500, request("/images/thumbnail?path=" + photo("other.jpg")).getResponseCode());

        // An original's name is 8 digits, an underscore and 6 digits, then the photo and album
        // numbers, as in 20240101_120000_1_1.jpg.
        String original = find("href='(/images/original/\\d{8}_\\d{6}_1_1\\.jpg\\?idPhoto=1&id=1)'", album);
        addAlbum(photo("c.jpg"));
        page("/album.html?id=2");
        // The original link taken from album 1's page must still return b after album 2's page has
        // been served in between.
        assertEquals("b.jpg", new String(fetch(original)));
    }

    @Test
    public void downloadLinkZipsEveryPhotoOfTheAlbum() throws IOException {
        addAlbum(photo("a.jpg"), photo("b.png"));
        String link = find("href=\"(/download_album/\\d{8}_\\d{6}_1\\.zip\\?id=1)\">Download album", page("/album.html?id=1"));
        Set<String> photos = new HashSet<>();
        // Only the entry contents are collected, since neither the order nor the names of the
        // entries are checked.
        try (ZipInputStream zip = new ZipInputStream(request(link).getInputStream())) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                photos.add(new String(zip.readAllBytes()));
            }
        }
        assertEquals(Set.of("a.jpg", "b.png"), photos);
    }

    @Test
    public void pagesStylesheetIsServedFromTheAssets() throws IOException {
        HttpURLConnection connection = request("/css/style.css");
        // The stylesheet must be sent as text/css, and the index must link it by that path.
        assertEquals("text/css", connection.getContentType());
        assertTrue(page("/").contains("href=\"/css/style.css\""));
        assertTrue(new String(fetch("/css/style.css")).contains(".photogal"));
    }
}
