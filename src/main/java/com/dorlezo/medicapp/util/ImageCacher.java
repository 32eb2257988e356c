package com.dorlezo.medicapp.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.dorlezo.medicapp.models.Image;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

/**
 * Utility for caching the images for a given eguide. Check for cache dir, check for needed images and add anything
 * that needs added. Supports a progress listener just so we can tell the user something meaningful is going on.
 *
 */
public class ImageCacher {

    private static final String LOG_TAG = "ImageCacher";
    private static final String IMG_ASSET_FOLDER = "img";
    private final boolean hard_update;
    private final List<Image> images = new LinkedList<>();
    private final File cacheDir;
    private final Context context;
    private boolean success = true;

    private ImageCacheProgressListener progressListener = null;

    /**
     * Optional view display
     *
     */
    public interface ImageCacheProgressListener {
        void onCacheProgressUpdate(int currentImage, int totalImages);
    }

    /**
     * Constructor
     * @param params imagelist
     * @param context {@link Context}
     * @throws IOException when file can't be read/written
     */
    public ImageCacher(List<Image> params, Context context, boolean hard_update) throws IOException {
        super();
        this.cacheDir = new File(context.getCacheDir(), "images");
        // Copied into this object's own list, so later changes to the caller's list do not affect
        // the run.
        this.images.addAll(params);
        this.context = context;
        this.hard_update = hard_update;
    }

    public ImageCacher setProgressListener(ImageCacheProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    int getNumImages() {
        return this.images.size();
    }

    /**
     * This does the main download
     * @return {@link ImageCacher}
     * @throws IOException when file can't be read/written
     */
    public ImageCacher cacheImages() throws IOException {
        int currentImage = 0;

        // Check for hard update request
        if (hard_update) {
            // A hard update empties the cache directory so every image is copied or downloaded
            // again. listFiles returns null while the directory does not exist yet.
            File[] cachedImages = cacheDir.listFiles();
            if (cachedImages != null) for (File cachedImage : cachedImages) cachedImage.delete();
        }

        // Check for cache directory, if doesn't exist create
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        final int numImages = this.getNumImages();
        AssetManager assetManager = context.getAssets();

        for (Image img : this.images) {
            if (progressListener != null) {
                // Reported before the increment, so 3 images give updates 0, 1 and 2 of 3, never 3
                // of 3.
                this.progressListener.onCacheProgressUpdate(currentImage, numImages);
            }
            currentImage++;

            // The file name is the last path segment, e.g. "/a/b/pic.png" gives "pic.png". Images
            // with the same name in different folders share one file, and the first one stored is
            // kept.
            File cacheFile = new File(cacheDir, img.image.substring(img.image.lastIndexOf("/") + 1, img.image.length()));

            // Generate the cached file if it doesn't exist
            if (!cacheFile.exists()) {
                try {
                    // Asset path and URL are plain concatenations, so img.image needs its leading
                    // "/", e.g. "/a.png" gives "img/a.png".
                    final String assetName = IMG_ASSET_FOLDER + img.image;
                    InputStream assetStream = assetManager.open(assetName);
                    putBitmapInDiskCache(assetStream, cacheFile);
                    Log.i(LOG_TAG, "Image loaded from assets " + assetName);
                } catch (FileNotFoundException e) {
                    // Not in Assets, Download it.
                    Log.w(LOG_TAG, "Image does not exist in assets " + img.image);
                    try {
                        // The base URL can be replaced through the "medicapp.content" system
                        // property.
                        URL url = new URL(System.getProperty("medicapp.content", "https://content.host.example") + img.image);
                        // An IOException other than the two caught below leaves cacheImages and
                        // ends the loop.
                        putBitmapInDiskCache(url.openConnection().getInputStream(), cacheFile);
                        Log.i(LOG_TAG, "Image downloaded " + cacheFile.getName());
                    } catch (MalformedURLException e1) {
                        e1.printStackTrace();
                        // There is no file for the imageCache
                        success = false;
                    } catch (FileNotFoundException e1) {
                        // There is no file for the imageCache
                        success = false;
                        e1.printStackTrace();
                        Log.e(LOG_TAG, "File not found on server " + img.image);
                    }
                }
            }
        }
        return this;
    }

    /**
     * Copy an image stream to a file in the cache directory.
     * @param input current {@link InputStream}
     * @param outputFile {@link File}
     */
    private void putBitmapInDiskCache(InputStream input, File outputFile) {
        int len;
        FileOutputStream fos = null;
        try {
            // Any failure deletes the partial file so the next run retries it, and marks the whole
            // run unsuccessful. The input stream is always closed.
            outputFile.createNewFile();
            fos = new FileOutputStream(outputFile);
            byte[] buf = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            while((len=input.read(buf))>0)
                fos.write(buf,0,len);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // Delete the output file if it fails to download
            outputFile.delete();
            // There is no file for the imageCache
            e.printStackTrace();
            success = false;
        } finally {
            try {
                input.close();
                // After a successful copy the stream is closed a second time. Closing an already
                // closed FileOutputStream has no effect.
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
