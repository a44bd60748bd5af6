/*
 * Serves a photo gallery over HTTP on port 8080 from the device, choosing a route in serve by
 * testing the request URI for fixed substrings. Script, style and embedded image requests stream
 * files from the app's assets, while cover, thumbnail and original image requests stream files
 * from storage, resolved through AlbumRepo and query parameters. The index and album pages fill
 * placeholder tokens in asset templates with HTML built by genHtmlDivAlbum and genHtmlDivPhoto,
 * whose links point back into these same routes. A download request copies an album's photos into
 * a temporary folder, zips it and streams the zip, naming both with stamp().
 */
package com.fenmetix.pba2;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class WebServer extends NanoHTTPD {
    private static final String TAG = "WebServer";

    /**
     * HH is the 24-hour field, so 01:30:00 and 13:30:00 produce different stamps.
     */
    private static final String format = "ddMMyyyy_HHmmss";
    /**
     * Shared by all request threads and read only through stamp(), which locks on it.
     */
    private SimpleDateFormat sdf;

    public static final String
            MIME_PLAINTEXT = "text/plain",
            MIME_HTML = "text/html",
            MIME_DEFAULT_BINARY = "application/octet-stream",
            MIME_XML = "text/xml",
            MIME_CSS = "text/css",
            MIME_JS = "application/javascript",
            MIME_PNG = "image/png";

    /**
     * Status used for every response this class builds; paths that fail or match nothing return
     * null instead.
     */
    NanoHTTPD.Response.Status HTTP_OK = NanoHTTPD.Response.Status.OK;
    public Context mContext;

    /**
     * Fixed listening port passed to the NanoHTTPD constructor.
     */
    public static final int PORT = 8080;

    /**
     * One repository, built in the constructor, serves every request.
     */
    AlbumRepo albumRepo;

    public WebServer(Context context) {
        super(PORT);
        mContext = context;
        albumRepo = new AlbumRepo(mContext);
        sdf = new SimpleDateFormat(format, Locale.US);
    }

    @Override
    public Response serve(IHTTPSession session) {
        Response response = null;

        session.getHeaders();
        Map<String, String> parms = session.getParms();
        String path = session.getUri();

        if (path != null) {
            try {
                InputStream assetStream;
                // Branches are tried in order and the first matching substring wins, so a URI
                // containing ".js" anywhere is served as a script asset even if it also contains
                // "/images/"; ".jpg" does not contain ".js", so original-photo links pass through.
                if (path.contains(".js")) {
                    // Asset names are relative, so the leading slash is dropped: "/js/app.js"
                    // opens asset "js/app.js".
                    assetStream = mContext.getAssets().open(path.substring(1));
                    response = new Response(HTTP_OK, MIME_JS, assetStream);
                } else if (path.contains(".css")) {
                    assetStream = mContext.getAssets().open(path.substring(1));
                    response = new Response(HTTP_OK, MIME_CSS, assetStream);
                } else if (path.contains("images_embed")) {
                    assetStream = mContext.getAssets().open(path.substring(1));
                    response = new Response(HTTP_OK, MIME_PNG, assetStream);
                } else if (path.contains("/images/cover_album")) {
                    String idAlbum = parms.get("id");
                    // A missing or non-numeric id makes parseInt throw NumberFormatException,
                    // which the IOException handler below does not catch.
                    Album album = albumRepo.getAlbumById(Integer.parseInt(idAlbum));
                    // get image file
                    File imgFile = new File(album.coverImg);
                    if (imgFile.exists()) {
                        // retrieve input
                        InputStream stream = new FileInputStream(imgFile);
                        FileNameMap fileNameMap = URLConnection.getFileNameMap();
                        // The content type is looked up from the request URI, not from the image
                        // file's own name.
                        String mimeType = fileNameMap.getContentTypeFor(path);
                        response = new Response(HTTP_OK, mimeType, stream);
                    }
                } else if (path.contains("/images/thumbnail")) {
                    // get image file
                    String pathThumbnail = parms.get("path");

                    // Only paths listed in some album's photo list are opened; any other path, or
                    // no path parameter, leaves the response null.
                    File imgFile = isAlbumPhoto(pathThumbnail) ? new File(pathThumbnail) : null;
                    if (imgFile != null && imgFile.exists()) {
                        // retrieve input
                        InputStream stream = new FileInputStream(imgFile);
                        FileNameMap fileNameMap = URLConnection.getFileNameMap();
                        String mimeType = fileNameMap.getContentTypeFor(path);
                        response = new Response(HTTP_OK, mimeType, stream);
                    }

                } else if (path.contains("/images/original")) {
                    // photo idPhoto of album id, both from the link on the album page
                    int idPhoto = Integer.parseInt(parms.get("idPhoto"));
                    Album album = albumRepo.getAlbumById(parms.get("id"));
                    // idPhoto indexes arrPhotos here, while album.html numbers its links from
                    // convertString2Array(photosSerial), so both must list the same photos in the
                    // same order; an out-of-range idPhoto throws ArrayIndexOutOfBoundsException.
                    File imgFile = new File(album.arrPhotos[idPhoto]);
                    if (imgFile.exists()) {
                        // retrieve input
                        InputStream stream = new FileInputStream(imgFile);
                        FileNameMap fileNameMap = URLConnection.getFileNameMap();
                        String mimeType = fileNameMap.getContentTypeFor(path);
                        response = new Response(HTTP_OK, mimeType, stream);
                    }
                } else if (path.contains("album.html")) {
                    // get params
                    String idAlbum = parms.get("id");
                    Album album = albumRepo.getAlbumById(idAlbum);

                    // generate photos gallery
                    StringBuilder strBuilder = new StringBuilder();
                    // The idPhoto values in the generated links index this list.
                    ArrayList<String> arrPhoto = new ArrayList<String>(Arrays.asList(album.convertString2Array(album.photosSerial)));
                    for (int idPhoto = 0; idPhoto < arrPhoto.size(); idPhoto++) {
                        String pathPhoto = arrPhoto.get(idPhoto);
                        // For album 7, photo 2 this gives "<stamp>_7_2.jpg". It only names the
                        // browser download; the photo is chosen by idPhoto and id.
                        String filename = stamp() + "_" + idAlbum + "_" + idPhoto + ".jpg";
                        String htmlPhoto = genHtmlDivPhoto(pathPhoto, idPhoto, filename, idAlbum);
                        strBuilder.append(htmlPhoto);
                    }
                    String htmlPhotos = strBuilder.toString();

                    InputStream stream = mContext.getAssets().open("album.html");
                    String strPhotos = "%%PHOTOS%%";
                    String strDownloadAlbum = "%%PATH_DOWNLOAD_ALBUM%%";
                    // The template is read line by line and lines are joined without separators,
                    // so its content ends up on one line.
                    BufferedReader r = new BufferedReader(new InputStreamReader(stream));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        // Because of the else-if, a line holding both placeholders gets only the
                        // photos replaced.
                        if (line.contains(strPhotos)) {
                            line = line.replace(strPhotos, htmlPhotos);
                        } else if (line.contains(strDownloadAlbum)) {
                            String filename = stamp() + "_" + idAlbum + ".zip";
                            // For album 7 this yields "/download_album/<stamp>_7.zip?id=7"; the
                            // file name only names the browser download, and the route matches on
                            // "download_album" alone.
                            String pathDownloadAlbum = "/download_album/" + filename + "?id=" + idAlbum;
                            line = line.replace(strDownloadAlbum, pathDownloadAlbum);
                        }
                        total.append(line);
                    }
                    r.close();
                    response = new Response(HTTP_OK, MIME_HTML, total.toString());
                    return response;
                } else if (path.contains("download_album")) {
                    String idAlbum = parms.get("id");
                    // download all photos of album
                    Album album = albumRepo.getAlbumById(idAlbum);
                    Log.i(TAG, "Downloading album " + idAlbum);
                    // copy photos to Tmp File
                    String tmpDirPath = Environment.getExternalStorageDirectory() + "/album_" + stamp() + "_" + idAlbum;
                    File tmpDir = new File(tmpDirPath);
                    // On failure nothing is copied and the response stays null.
                    if (tmpDir.mkdir() == false) {
                        Log.e(TAG, "Create Temp Folder Album Fail!");
                    } else {
                        for (int idPhoto = 0; idPhoto < album.arrPhotos.length; idPhoto++) {
                            String pathPhoto = album.arrPhotos[idPhoto];
                            Log.d(TAG, "Copying " + pathPhoto);
                            InputStream in = new FileInputStream(pathPhoto);
                            // The extension keeps its dot, so photo 2 at ".../a.jpg" is copied as
                            // "2.jpg"; a path without a dot makes substring(-1) throw
                            // StringIndexOutOfBoundsException.
                            String ext = pathPhoto.substring(pathPhoto.lastIndexOf("."));
                            OutputStream out = new FileOutputStream(tmpDirPath + "/" + idPhoto + ext);

                            byte[] buf = new byte[1024];
                            int len;
                            // read returns -1 at end of file, which ends the loop.
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            in.close();
                            out.close();
                        }
                        // zipfile
                        // Named after this download's own folder, so concurrent downloads don't share it.
                        String tmpZipPath = tmpDirPath + ".zip";
                        // The returned flag picks whether the zip is streamed or only the folder
                        // is cleaned up; either way the folder is emptied and removed.
                        boolean zipped = Utility.zipFileAtPath(tmpDirPath, tmpZipPath);
                        if (zipped) {
                            // return to client
                            File zipFile = new File(tmpZipPath);
                            InputStream stream = new FileInputStream(zipFile);
                            // The stream is opened before the delete; on Android's Linux file
                            // system an open file stays readable after it is unlinked, so the zip
                            // can still be streamed while no file is left behind.
                            zipFile.delete();
                            FileNameMap fileNameMap = URLConnection.getFileNameMap();
                            String mimeType = fileNameMap.getContentTypeFor(tmpZipPath);
                            response = new Response(HTTP_OK, mimeType, stream);

                            // del tmp
                            for (File childFile : tmpDir.listFiles()) {
                                childFile.delete();
                            }
                            if (tmpDir.delete() == true) {
                                Log.i(TAG, "del tmp success");
                            } else {
                                Log.i(TAG, "del tmp fail");
                            }
                        } else {
                            // del tmp
                            for (File childFile : tmpDir.listFiles()) {
                                childFile.delete();
                            }
                            if (tmpDir.delete() == true) {
                                Log.i(TAG, "del tmp success");
                            } else {
                                Log.i(TAG, "del tmp fail");
                            }
                        }
                    }
                } else {
                    // generate albums
                    StringBuilder strBuilder = new StringBuilder();
                    // Any URI that matched no earlier branch, including "/", gets the album index
                    // page.
                    ArrayList<Album> albumList = albumRepo.getAlbumList();
                    for (Album album : albumList) {
                        // Each album's id feeds both its album.html link and its cover_album image
                        // link.
                        String htmlAlbum = genHtmlDivAlbum(String.valueOf(album.id));
                        strBuilder.append(htmlAlbum);
                    }
                    String htmlAlbums = strBuilder.toString();

                    InputStream stream = mContext.getAssets().open("index.html");
                    String strAlbums = "%%ALBUMS%%";
                    BufferedReader r = new BufferedReader(new InputStreamReader(stream));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        if (line.contains(strAlbums)) {
                            line = line.replace(strAlbums, htmlAlbums);
                        }
                        total.append(line);
                    }
                    r.close();
                    response = new Response(HTTP_OK, MIME_HTML, total.toString());
                    return response;
                }
            } catch (IOException e) {
                // Logs the URI without its leading slash, matching the asset name that was tried.
                Log.d(TAG, "Error opening file" + path.substring(1));
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * The server answers each request on its own thread, and SimpleDateFormat is not thread-safe.
     */
    private String stamp() {
        // Formatting under the lock keeps concurrent requests from corrupting the formatter's
        // shared internal state.
        synchronized (sdf) {
            return sdf.format(new Date());
        }
    }

    /**
     * Checks a requested thumbnail path by exact string match against every album's photo list,
     * rebuilding each list on every call; null never matches.
     */
    private boolean isAlbumPhoto(String pathPhoto) {
        if (pathPhoto == null) {
            return false;
        }
        for (Album album : albumRepo.getAlbumList()) {
            // Albums without a photo list are skipped before convertString2Array is called.
            if (album.photosSerial != null
                    && Arrays.asList(album.convertString2Array(album.photosSerial)).contains(pathPhoto)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one index tile whose link and image URLs carry the album id as the id query parameter
     * read by the album.html and cover_album routes.
     */
    String genHtmlDivAlbum(String idAlbum) {
        return "<div class='photogal' style='border:solid 10px #FFF;' title='click to view this album'>" +
                "<a href='/album.html?id=" + idAlbum + "'>" +
                "<img src='/images/cover_album?id=" + idAlbum + "' width='100%%' />" +
                "</a></div>";
    }

    /**
     * The file name sits in the path only to name the browser download, since the original route
     * matches on the "/images/original" prefix and reads idPhoto and id; the thumbnail path is
     * URL-encoded so slashes and spaces survive inside the query string.
     */
    String genHtmlDivPhoto(String pathPhoto, int idPhoto, String filename, String idAlbum) throws UnsupportedEncodingException {
        return "<div class='photogal' style='border:solid 10px #FFF;'>" +
                "<a class='linkOriginal' href='/images/original/" + filename + "?idPhoto=" + idPhoto + "&id=" + idAlbum + "' target='_blank' download>" +
                "<img src='/images/thumbnail?path=" + URLEncoder.encode(pathPhoto, "UTF-8") + "' width='100%%' />" +
                "</a></div>";
    }

}
