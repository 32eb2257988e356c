package com.dorlezo.medicapp.auto_update;

import java.io.File;

/**
 * onDownloadProgress runs on the background download thread, and totalData may be -1.
 * onApkDownloadComplete and onApkDownloadError run on the main thread.
 */
public interface ApkInstallerListener {

    /**
     * Called repeatedly while the APK file is being downloaded
     * @param downloadedData Current number of bytes downloaded
     * @param totalData Total number of bytes that are going to be downloaded
     */
    void onDownloadProgress(int downloadedData, int totalData);

    /**
     * Called when an error has ocurred while downloading the APK file
     * @param exception Downloading exception
     */
    void onApkDownloadError(Exception exception);

    /**
     * Called when APK file is fully downloaded
     * @param apkInstaller The ApkInstaller that invoked this method
     * @param apkFile File object to downloaded APK
     * @return True if installation should proceed, false to abort installation
     */
    boolean onApkDownloadComplete(ApkInstaller apkInstaller, File apkFile);

    /**
     * Called when error during installation
     * @param exception File Not Found Exception
     */
    void onApkInstallationError(Exception exception);
}
