/*
 * Collects text fields and files in insertion-ordered maps, then send() writes them as one
 * multipart/form-data body and returns the response bytes. All text parts are written before all
 * file parts, whatever order they were added in. Adding a name twice keeps only the last value.
 * The maps are never cleared, so calling send() again posts the same fields again.
 */
package com.renrenia.dayshow.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One multipart/form-data POST of text fields and files.
 */
public class HttpPostUtil {

    /**
     * The server splits parts at this string, so it must not occur inside any field value or file
     * content.
     */
    private static final String BOUNDARY = "----DayShowFormBoundary7MA4YWxk";

    private URL url;
    private Map<String, String> textParams = new LinkedHashMap<>();
    private Map<String, File> fileParams = new LinkedHashMap<>();

    public HttpPostUtil(String url) throws IOException {
        // A malformed address throws MalformedURLException here, which is an IOException.
        this.url = new URL(url);
    }

    public void addTextParameter(String name, String value) {
        textParams.put(name, value);
    }

    public void addFileParameter(String name, File value) {
        fileParams.put(name, value);
    }

    public byte[] send() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, String> entry : textParams.entrySet()) {
            // Each text part is the boundary line, a Content-Disposition header, a blank line, the
            // value, and a CRLF.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            // Only the file's own name is sent, without its directory, and every file is labelled
            // application/octet-stream.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + entry.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(entry.getValue());
            copy(in, out);
            in.close();
            // This CRLF ends the file data before the next boundary line.
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The trailing "--" on the last boundary marks the end of the body.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // HttpURLConnection throws an IOException here for HTTP error statuses of 400 and above,
        // so such replies never reach the return.
        InputStream in = conn.getInputStream();
        copy(in, body);
        in.close();
        conn.disconnect();
        // An empty response comes back as null, not as an empty array.
        return body.size() == 0 ? null : body.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 4096-byte chunks until read returns -1 at end of stream.
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
