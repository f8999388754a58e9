/*
 * Maps files to content URIs and back, re-reading the roots from the provider's meta-data on each
 * call; getUriForFile and getFile share roots(), so a URI's first path segment is a root name and
 * the rest is the path under that root. Every operation only reads: writes throw, and files open
 * read-only whatever mode is asked.
 */
package com.tencent.klevin.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's file provider (manifest: authority "<package>.klevin.fileProvider"): hands out
 * content:// URIs for the files under the roots that its paths file names (meta-data
 * {@link #META_DATA}, res/xml/klevin_file_paths.xml: files-path and external-files-path entries)
 * and opens them for reading, e.g. for the package installer.
 */
public class FileProvider extends ContentProvider {

    private static final String META_DATA = "com.tencent.klevin.FILE_PROVIDER_PATHS";

    /** The content URI of the file under the provider of the authority. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            String path = file.getCanonicalPath();
            // Roots are tried in HashMap order, so when two roots both hold the file, which name
            // appears in the URI is not fixed.
            for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
                // The trailing slash makes the match whole-segment: root /data/files does not
                // claim /data/files2/x, and the root folder itself gets no URI.
                String rootPath = root.getValue().getCanonicalPath() + "/";
                if (path.startsWith(rootPath)) {
                    return new Uri.Builder().scheme("content").authority(authority).appendPath(root.getKey())
                            .appendEncodedPath(Uri.encode(path.substring(rootPath.length()), "/")).build();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("no content uri for " + file, e);
        }
        throw new IllegalArgumentException("no root of " + authority + " holds " + file);
    }

    // name -> folder, read from the provider's paths file
    private static Map<String, File> roots(Context context, String authority) throws Exception {
        PackageManager pm = context.getPackageManager();
        // With no provider for this authority, or no such meta-data, a null here leads to a
        // NullPointerException, which callers catch as a general Exception.
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        XmlResourceParser parser = info.loadXmlMetaData(pm, META_DATA);
        Map<String, File> roots = new HashMap<>();
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Other tags give a null base and are skipped, as is a tag without a name;
            // getExternalFilesDir can return null when shared storage is unavailable, which also
            // skips the entry.
            File base = "files-path".equals(parser.getName()) ? context.getFilesDir()
                    : "external-files-path".equals(parser.getName()) ? context.getExternalFilesDir(null) : null;
            String name = parser.getAttributeValue(null, "name");
            String path = parser.getAttributeValue(null, "path");
            if (base != null && name != null) {
                // A missing path attribute maps the name to the base folder itself; a repeated
                // name keeps the last entry.
                roots.put(name, path == null ? base : new File(base, path));
            }
        }
        parser.close();
        return roots;
    }

    private File getFile(Uri uri) throws FileNotFoundException {
        try {
            String rootName = uri.getPathSegments().get(0);
            File root = roots(getContext(), uri.getAuthority()).get(rootName);
            // getPath is decoded and starts with "/root/", so skipping the root name plus two
            // slashes leaves the relative path; e.g. "/dl/apk/a.apk" with root "dl" gives
            // "apk/a.apk". Canonicalizing resolves ".." before the containment check.
            File file = new File(root, uri.getPath().substring(rootName.length() + 2)).getCanonicalFile();
            // An unknown root name leaves root null, and the file must lie strictly under the
            // canonical root, else the URI is refused.
            if (root != null && file.getPath().startsWith(root.getCanonicalPath() + "/")) {
                return file;
            }
        } catch (Exception e) {
            throw new FileNotFoundException(uri + ": " + e);
        }
        throw new FileNotFoundException(uri + " is outside the provider's roots");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = getFile(uri);
        } catch (IOException e) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPath().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
