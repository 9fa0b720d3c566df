/*
 * Runs after DownLoaderTask, on a background thread. It rebuilds the archive's file name from the
 * same URL and walks the entries one by one with ZipInputStream, writing each file beneath out.
 * The url comes back with the result on the main thread.
 */
package com.fentalia.app.germanybluetooth.downloader;

import android.os.AsyncTask;

import com.fentalia.app.germanybluetooth.bluetooth.VersionListActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips the file DownLoaderTask saved for a URL: out/<last segment of the URL path>, into out.
 * Existing files are overwritten only when replaceAll. The result is 0 on success and -1 on
 * failure; it goes to VersionListActivity.unzipFinished.
 */
public class ZipExtractorTask extends AsyncTask<Void, Void, Long> {
    private final String in;
    private final String out;
    private final VersionListActivity activity;
    private final boolean replaceAll;

    public ZipExtractorTask(String in, String out, VersionListActivity activity, boolean replaceAll) {
        this.in = in;
        this.out = out;
        this.activity = activity;
        this.replaceAll = replaceAll;
    }

    @Override
    protected Long doInBackground(Void... params) {
        try {
            // Uses the same name rule as DownLoaderTask, so in must be the URL given to it and out
            // its destinationDir; "/SUOTA/RFBL.zip" is read from out/RFBL.zip.
            String path = new URL(in).getPath();
            ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(out, path.substring(path.lastIndexOf('/') + 1))));
            try {
                byte[] buffer = new byte[8192];
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File target = new File(out, entry.getName());
                    // Directory entries only create folders. A file entry skipped because its
                    // target exists is left unread, and the next getNextEntry passes over its
                    // data.
                    if (entry.isDirectory()) {
                        target.mkdirs();
                    } else if (replaceAll || !target.exists()) {
                        // An entry may come before its folder's directory entry, or with none at
                        // all, so the parent folders are made here.
                        target.getParentFile().mkdirs();
                        OutputStream os = new FileOutputStream(target);
                        try {
                            int len;
                            // read returns -1 at the end of the current entry, not at the end of
                            // the whole archive.
                            while ((len = zip.read(buffer)) != -1) {
                                os.write(buffer, 0, len);
                            }
                        } finally {
                            os.close();
                        }
                    }
                }
            } finally {
                zip.close();
            }
            // Entries that were skipped still count as success.
            return 0L;
        } catch (IOException e) {
            return -1L;
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        activity.unzipFinished(in, result);
    }
}
