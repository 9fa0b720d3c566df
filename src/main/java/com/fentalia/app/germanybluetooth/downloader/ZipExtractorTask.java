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
 * Entries whose path leaves out are skipped; existing files are overwritten only when replaceAll.
 * The result is 0 on success and -1 on failure; it goes to VersionListActivity.unzipFinished.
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
        ZipInputStream zip = null;
        try {
            String path = new URL(in).getPath();
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            File outDir = new File(out);
            File zipFile = new File(outDir, fileName);
            if (fileName.length() == 0 || !zipFile.isFile()) {
                return -1L;
            }
            String outPath = outDir.getCanonicalPath() + File.separator;
            String zipPath = zipFile.getCanonicalPath();
            zip = new ZipInputStream(new FileInputStream(zipFile));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                String targetPath = target.getCanonicalPath();
                // Skip entries outside out, and one that would overwrite the zip being read
                if (!targetPath.startsWith(outPath) || targetPath.equals(zipPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        return -1L;
                    }
                    continue;
                }
                if (target.exists() && !replaceAll) {
                    continue;
                }
                File parent = target.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    return -1L;
                }
                OutputStream os = new FileOutputStream(target);
                try {
                    int len;
                    while ((len = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                }
            }
            return 0L;
        } catch (IOException e) {
            return -1L;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        activity.unzipFinished(in, result);
    }
}
