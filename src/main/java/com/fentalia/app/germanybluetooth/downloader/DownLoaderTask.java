/*
 * Runs the download on an AsyncTask background thread, streaming the response into a file named
 * after the URL. It then reports the byte count on the main thread. The url is passed back with
 * the result, which tells the activity which download ended.
 */
package com.fentalia.app.germanybluetooth.downloader;

import android.os.AsyncTask;

import com.fentalia.app.germanybluetooth.bluetooth.VersionListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads one URL into destinationDir under the last segment of the URL path (e.g. COBL.zip).
 * The result is the number of bytes written, or -1 on a failure; it goes to
 * VersionListActivity.downloadFinished.
 */
public class DownLoaderTask extends AsyncTask<Void, Void, Long> {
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
        try {
            URL address = new URL(url);
            String path = address.getPath();
            // A reply other than 200 OK throws here.
            InputStream in = address.openConnection().getInputStream();
            // For a path "/SUOTA/COBL.zip", lastIndexOf gives 6, so the file is
            // destinationDir/COBL.zip; an existing file with that name is overwritten.
            OutputStream out = new FileOutputStream(new File(destinationDir, path.substring(path.lastIndexOf('/') + 1)));
            long total = 0;
            try {
                byte[] buffer = new byte[8192];
                int len;
                // read returns -1 only at the end of the stream; a short read writes just len
                // bytes.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    total += len;
                }
            } finally {
                // Both streams are closed even when a read or write throws; the exception then
                // reaches the catch below.
                in.close();
                out.close();
            }
            return total;
        } catch (IOException e) {
            // -1 stays distinct from a valid count of 0 for an empty body.
            return -1L;
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        // onPostExecute runs on the main thread, so the activity may touch its views here.
        activity.downloadFinished(url, result);
    }
}
