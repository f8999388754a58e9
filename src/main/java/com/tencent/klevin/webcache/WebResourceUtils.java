/*
 * Builds 200 OK WebResourceResponse objects in two ways. One reads a file on disk and takes its
 * MIME type from the file extension. The other wraps an in-memory string, with the MIME type and
 * encoding given by the caller. JS responses use the string form with a fixed JavaScript type.
 */
package com.tencent.klevin.webcache;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.tencent.klevin.base.webview.interceptor.WebResourceResponse;
import com.tencent.klevin.utils.AssetReader;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class WebResourceUtils {

    public static String getMimeType(String url) {
        // Takes the extension after the last dot, e.g. "dir/a.png" gives "png" and then
        // "image/png". An unknown or missing extension gives a null MIME type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static WebResourceResponse createFileResponse(String filePath) {
        if (!AssetReader.fileExists(filePath)) {
            return null;
        }
        String mimeType = getMimeType(filePath);
        WebResourceResponse response = null;
        try {
            // The open stream goes to the returned response. A file removed after the existence
            // check makes this throw; the exception is caught and null is returned.
            FileInputStream inputStream = new FileInputStream(filePath);
            response = new WebResourceResponse(mimeType, "utf-8", inputStream);
            response.setStatusCodeAndReasonPhrase(200, "OK");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static WebResourceResponse createResponse(String content, String mimeType, String encoding) {
        // Any empty argument returns null, so the caller falls back to a normal load.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(mimeType) || TextUtils.isEmpty(encoding)) {
            return null;
        }
        ByteArrayInputStream bytes = new ByteArrayInputStream(content.getBytes());
        WebResourceResponse response = new WebResourceResponse(mimeType, encoding, bytes);
        response.setStatusCodeAndReasonPhrase(200, "OK");
        return response;
    }

    public static WebResourceResponse createJsResponse(String content, String encoding) {
        return createResponse(content, "text/javascript", encoding);
    }
}
