/*
 * Produces a PNG icon for each section in the app's files directory. The source image comes from
 * the content host, then the bundled assets, then a placeholder drawable, and is cached in memory
 * by URL. It is copied into a mutable ARGB_4444 bitmap, recoloured with the section colour when
 * the guide uses a white icon set, and written to disk. loadSectionIcon reads the stored file if
 * present, otherwise it runs processSectionImage on the thread pool and sets the result on the UI
 * thread. ProcessImages runs the same processing synchronously for many sections.
 */
package com.dorlezo.medicapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.widget.ImageView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.Icon;
import com.dorlezo.medicapp.models.Section;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Handles local storage and retrieval of section icon images,
 * including file caching and retrieving from the network.
 *
 */
public class SectionIconManager {

    /**
     * This is currently only internally used so we can design for cache
     * compatibility should this change
     */
    public static final Bitmap.Config ICON_BITMAP_CONFIG = Bitmap.Config.ARGB_4444;

    private final Context context;
    @NonNull
    private final Eguide eGuide;
    /**
     * Holds unmodified source bitmaps keyed by icon URL; it is synchronized because
     * processSectionImage can run on several pool threads at once.
     */
    private final Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new ArrayMap<String, Bitmap>(12));

    public final File filesDir;


    public SectionIconManager(Context context, @NonNull Eguide eGuide) {
        // @NonNull is not checked at runtime, so this guard fails fast here rather than at the
        // first isWhiteIconset call.
        if (eGuide == null) {
            throw new NullPointerException("Null eguide passed to SectionIconManager");
        }

        this.context = context;
        this.filesDir = context.getFilesDir();
        this.eGuide = eGuide;
    }

    protected static String getSectionIconFileName(Section section) {
        // Files are named by slug alone, so sections that share a slug share one icon file.
        return section.slug + ".png";
    }

    public File getSectionIconFile(Section section) {
        String fileName = getSectionIconFileName(section);
        return new File(this.filesDir, fileName);
    }

    private Bitmap fetchRawSectionIconBitmap(Section section) throws IOException {
        Icon icon = section.icon;
        // Try the network first, then the bundled assets
        if (icon != null && icon.icon != null) {
            try {
                String url = System.getProperty("medicapp.content", "https://content.host.example") + icon.icon;
                URLConnection connection = new URL(url).openConnection();
                InputStream inputStream = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                // A download that decodes to null falls through to the placeholder without trying
                // the assets; only an exception leads to the asset lookup.
                if (bitmap != null)
                    return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    String path = "img" + icon.icon;
                    InputStream assetStream = context.getAssets().open(path);
                    Bitmap bitmap = BitmapFactory.decodeStream(assetStream);
                    assetStream.close();
                    if (bitmap != null)
                        return bitmap;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        // Last option for loading bitmaps:
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_icon);
    }

    /**
     * Gets a bitmap already processed to be used for a section icon from disk, if it exists.
     * Does not process an image, only loads it.
     *
     * @param section Section
     * @return Bitmap
     * @throws IOException when the icon hasn't been processed yet
     */
    public Bitmap getSectionIconBitmap(Section section) throws IOException {
        File fileName = getSectionIconFile(section);

        // If the file doesn't exist, throw an error
        if (!fileName.exists()) {
            throw new IOException("Icon not processed for " + section.name);
        }
        // BitmapFactory.decodeFile returns null if the file exists but cannot be decoded.
        return BitmapFactory.decodeFile(fileName.getAbsolutePath());
    }

    /**
     * Load an icon from disk, or schedule it to be processed
     * @param section Section
     * @param imageView ImageView
     */
    public void loadSectionIcon(Section section, final ImageView imageView) {
        try {
            Bitmap bitmap = getSectionIconBitmap(section);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            // Any failure to load the stored file, not only a missing one, triggers reprocessing;
            // if processing fails, the view keeps its current image.
            new AsyncTask<Section, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Section... params) {
                    Section section = params[0];
                    Bitmap bitmap = null;
                    try {
                        bitmap = processSectionImage(section);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null)
                        imageView.setImageBitmap(bitmap);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, section);
        }
    }


    public Bitmap processSectionImage(Section section) throws IOException {
        File cacheFile = getSectionIconFile(section);
        Bitmap bitmap;
        // Sections without an icon all use the empty-string key, so they share one cached
        // placeholder source.
        final String url = (section.icon == null ? "" : System.getProperty("medicapp.content", "https://content.host.example") + section.icon.icon);
        final int color = section.getColorInt();

        if (bitmapCache.containsKey(url)) {
            // Copying keeps the cached source untouched by the in-place recolouring below, so each
            // section can apply its own colour.
            bitmap = bitmapCache.get(url).copy(ICON_BITMAP_CONFIG, true);
        } else {
            Bitmap bitmapSource = fetchRawSectionIconBitmap(section);
            bitmapCache.put(url, bitmapSource);
            bitmap = bitmapSource.copy(ICON_BITMAP_CONFIG, true);
        }

        if (eGuide.isWhiteIconset())
            processBitmap(bitmap, color);

        saveBitmap(bitmap, cacheFile);

        return bitmap;
    }

    public void ProcessImages(Collection<Section> sections) throws IOException {
        for (Section section : sections) {
            // An IOException from one section stops the loop and leaves the later sections
            // unprocessed.
            processSectionImage(section);
        }
    }

    public static void processBitmap(Bitmap bitmap, int color) {
        // setPixel needs a mutable bitmap, which the copy(..., true) in processSectionImage
        // provides.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                final int pixel = bitmap.getPixel(x, y);

                // Invert the alpha channel and take the RGB from the section colour
                int alpha = 0xff000000 - (pixel & 0xff000000);

                // & binds tighter than |, so this is alpha | (color & 0x00ffffff). For example, a
                // pixel with alpha 0x40 gets alpha 0xbf000000, and an opaque pixel becomes fully
                // transparent; both take the section's RGB.
                int color2 = alpha | color & 0x00ffffff;

                bitmap.setPixel(x, y, color2);
            }
        }
    }

    private void saveBitmap(Bitmap bitmap, File outputFile) throws IOException {
        OutputStream fos;
        fos = new FileOutputStream(outputFile);
        try {
            // The quality argument has no effect on lossless PNG output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 75, fos);
            fos.flush();
        } finally {
            fos.close();
        }
    }
}
