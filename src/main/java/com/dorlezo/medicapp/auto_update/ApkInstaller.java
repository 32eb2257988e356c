/*
 * Downloads an APK into the public Downloads folder on a background thread, then opens it with the
 * system package installer. The optional listener receives byte-count progress while downloading,
 * receives the download exception on the main thread, and can veto installation by returning false
 * on completion. Without a listener, installation follows the download automatically. Set the
 * listener before installAsync so that every callback reaches it.
 */
package com.dorlezo.medicapp.auto_update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.dorlezo.medicapp.api.ApiConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkInstaller {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    private static final String REQUEST_METHOD = "GET";
    private final String apkUrl;
    private ApkInstallerListener apkInstallerListener = null;
    private final Context context;

    public ApkInstaller(Context context, String apkUrl) {
        this.apkUrl = apkUrl;
        this.context = context;
    }


    public void installAsync() {
        // The progress type is Exception so that a download error can be passed to the main thread
        // through publishProgress.
        AsyncTask<String, Exception, File> task = new AsyncTask<String, Exception, File>() {

            @Override
            protected File doInBackground(String... strings) {
                File apkFile = null;
                try {
                    apkFile = downloadFile(apkUrl);

                } catch (IOException e) {
                    e.printStackTrace();
                    // The exception arrives on the main thread through onProgressUpdate.
                    // Cancelling the task means AsyncTask skips onPostExecute, so no install is
                    // attempted.
                    publishProgress(e);
                    this.cancel(true);
                }
                return apkFile;
            }

            @Override
            protected void onPostExecute(File apkFile) {
                // Short-circuits: with no listener the APK installs, otherwise the listener's
                // boolean decides.
                if (apkInstallerListener == null ||
                        apkInstallerListener.onApkDownloadComplete(ApkInstaller.this, apkFile)) {
                    installApk(apkFile);
                }


            }

            @Override
            protected void onProgressUpdate(Exception... values) {
                if (apkInstallerListener != null) {
                    apkInstallerListener.onApkDownloadError(values[0]);
                }
            }
        };

        // The pool executor lets this download run alongside other AsyncTasks instead of queuing
        // on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apkUrl);

    }

    public void installApk(File apkFile) {

        // Only FileNotFoundException is reported to the listener. ActivityNotFoundException,
        // thrown when no app handles the intent, reaches the caller.
        try {
            installApk(context, apkFile);
        } catch (FileNotFoundException e) {
            if (apkInstallerListener != null) {
                apkInstallerListener.onApkInstallationError(e);
            }
            e.printStackTrace();
        }
    }

    private static void installApk(Context context, File apkFile) throws ActivityNotFoundException, FileNotFoundException {
        // A missing file fails here, before any intent is built.
        if (!apkFile.exists()) {
            throw new FileNotFoundException();
        }

        // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
        Intent installIntent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apkFile), APK_MIME_TYPE)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(installIntent);
    }


    public ApkInstaller setApkInstallerListener(ApkInstallerListener apkInstallerListener) {
        this.apkInstallerListener = apkInstallerListener;
        return this;
    }

    private File downloadFile(String fileUrl) throws IOException {
        // The name comes from the current EGUIDE_SLUG. FileOutputStream truncates an existing
        // file, so a new download replaces the previous one for the same slug.
        String fileName = ApiConstants.EGUIDE_SLUG + "_update.apk";
        URL url = new URL(fileUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod(REQUEST_METHOD);
        urlConnection.setDoOutput(true);
        urlConnection.connect();

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        FileOutputStream fileOutput = new FileOutputStream(file);
        InputStream inputStream = null;
        try {
            inputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[1024 * 100];
            int bufferLength;
            int downloaded = 0;
            // getContentLength returns -1 when the server sends no length, so the listener's
            // totalData can be -1.
            int fileSize = urlConnection.getContentLength();

            // read() returns -1 at end of stream. Bytes are counted only while a listener is set.
            while ((bufferLength = inputStream.read(buffer)) != -1) {
                if (apkInstallerListener != null) {
                    downloaded += bufferLength;
                    apkInstallerListener.onDownloadProgress(downloaded, fileSize);
                }
                fileOutput.write(buffer, 0, bufferLength);
            }
        } finally {
            // Runs even when reading or writing throws. The inputStream null check covers a
            // failure in getInputStream, and the exception then propagates to doInBackground.
            fileOutput.close();
            if (inputStream != null) inputStream.close();
            urlConnection.disconnect();
        }

        return file;


    }
}
