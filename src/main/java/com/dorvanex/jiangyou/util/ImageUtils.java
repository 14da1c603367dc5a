/*
 * Saves a bitmap as a lossless PNG in the public Pictures folder, named with the current time in
 * milliseconds; a failed write is only logged.
 */
package com.dorvanex.jiangyou.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Writes the picture as a PNG file into the device's pictures folder.
     */
    public static void saveImage(Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs returns false when the folder already exists; its result goes unused, since any
        // write failure is caught below.
        dir.mkdirs();
        File file = new File(dir, "jiangyou_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.i("ImageUtils", "saveImage failed: " + e);
        }
    }
}
