/*
 * Base service that owns a fixed pool of three worker threads and runs file work on it: profile
 * export, profile writes and deletes each become a task submitted to executor. BleService extends
 * it and submits its own tasks to the same pool. onDestroy shuts the pool down, after which new
 * submissions are rejected with RejectedExecutionException.
 */
package com.fenbevio.europrog2.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import model.ManagedDevice;

import jobs.WriteProfilesTask;

import support.DeleteFileTask;
import support.ExportProfileTask;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataBaseService extends Service {
   public final ExecutorService executor = Executors.newFixedThreadPool(3);

   @Override public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public void onDestroy() {
      executor.shutdown();
      super.onDestroy();
   }

   public static boolean isExternalStorageMounted(DataBaseService service) {
      return TextUtils.equals("mounted", Environment.getExternalStorageState());
   }

   /**
    * Uses app-specific external storage when its state is "mounted" and internal files otherwise.
    * The external path appends folderName directly, while the internal one inserts File.separator
    * first. A missing directory is created before it is returned.
    */
   public final File getStorageDir(String folderName) {
      boolean externalPresent = TextUtils.equals(Environment.getExternalStorageState(), "mounted");
      File storageDir;

      if (externalPresent) {
         String path = getExternalFilesDir(null).getAbsolutePath() + folderName;
         storageDir = new File(path);
      } else {
         String path = getFilesDir() + File.separator + folderName;
         storageDir = new File(path);
      }

      if (!storageDir.exists()) {
         storageDir.mkdirs();
      }
      return storageDir;
   }

   /**
    * Reads the profile's serial, name, model, index, room and location at call time and runs the
    * export on the executor without waiting for it.
    */
   public final void exportProfile(ManagedDevice profile, String filename) {
      String serial = profile.getSerial();

      ExportProfileTask task = new ExportProfileTask(this, filename, serial, profile.name, profile.model, profile.profileIndex, profile.room, profile.location);
      executor.execute(task);
   }

   public final void writeProfile(String fileName) {
      Log.i("DataBaseService", "kk writeProfiles() filesName");
      ArrayList filesNameArrayList = new ArrayList();
      filesNameArrayList.add(fileName);
      writeProfiles(filesNameArrayList);
   }

   /**
    * Runs one WriteProfilesTask for the whole list on the executor and returns immediately;
    * writeProfile uses it for a single name.
    */
   public final void writeProfiles(ArrayList filesNameArrayList) {
      Log.i("DataBaseService", "kk writeProfiles() filesNameArrayList");
      WriteProfilesTask task = new WriteProfilesTask(4, this, filesNameArrayList);
      executor.execute(task);
   }

   @Override
   public final boolean deleteFile(String filename) {
      DeleteFileTask task = new DeleteFileTask(this, filename, 0);
      executor.execute(task);
      return true;
   }
}
