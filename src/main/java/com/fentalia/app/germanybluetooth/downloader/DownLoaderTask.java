package com.fentalia.app.germanybluetooth.downloader;

import android.os.AsyncTask;

import com.fentalia.app.germanybluetooth.bluetooth.VersionListActivity;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into destinationDir under the last segment of the URL path (e.g. COBL.zip).
 * The result is the number of bytes written, or -1 on any failure; it goes to
 * VersionListActivity.downloadFinished.
 */
public class DownLoaderTask extends AsyncTask<Void, Void, Long> {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private final String url;
    private final String destinationDir;
    private final VersionListActivity activity;

    public DownLoaderTask(String url, String destinationDir, VersionListActivity activity) {
        this.url = url;
        this.destinationDir = destinationDir;
        this.activity = activity;
    }

    @Override
    protected Long doInBackground(Void... params) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        File file = null;
        boolean done = false;
        try {
            URL address = new URL(url);
            String path = address.getPath();
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            if (fileName.length() == 0) {
                return -1L;
            }
            connection = (HttpURLConnection) address.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1L;
            }
            file = new File(destinationDir, fileName);
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long total = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                total += len;
            }
            out.close();
            out = null;
            done = true;
            return total;
        } catch (IOException e) {
            return -1L;
        } catch (RuntimeException e) {
            // e.g. a URL that is not http(s)
            return -1L;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
            // A partial file is not left behind
            if (!done && file != null) {
                file.delete();
            }
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        activity.downloadFinished(url, result);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
