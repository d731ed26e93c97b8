/*
 * getimage decodes a file twice, first for its size only and then with a power-of-two sample size
 * so the longest side is at most MAX_SIDE. saveAndgetMyBitmap writes a bitmap as a quality-90 JPEG
 * into the app cache directory and returns its path, or null if writing fails.
 */
package com.renrenia.dayshow.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renrenia.dayshow.main.DSApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture compression: decodes scaled down and saves as JPEG.
 */
public class PicYaSuo {

    private static final int MAX_SIDE = 800;

    public static Bitmap getimage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated. An unreadable file leaves them at -1.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // For 3000×2000: 3000 > 800, 1500 > 800, 750 stops, so sampleSize is 4 and the result is
        // about 750×500. With -1 sizes the loop never runs, and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static String saveAndgetMyBitmap(String name, Bitmap bitmap) {
        // The file name comes only from name, so saving again with the same name overwrites the
        // previous file.
        File file = new File(DSApplication.getInstance().getCacheDir(), name + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
