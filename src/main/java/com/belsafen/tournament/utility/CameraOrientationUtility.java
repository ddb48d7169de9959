/*
 * Reads a photo file's EXIF orientation tag and rotates the decoded bitmap to match it.
 * getOrientationBitmap decodes the file, reads the tag through resolveBitmapOrientation and passes
 * it to applyOrientation. Any exception while reading or rotating falls back to the bitmap exactly
 * as it was decoded.
 */
package com.belsafen.tournament.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * 相机角度工具类
 */
@SuppressWarnings("ALL")
public class CameraOrientationUtility {
    /**
     * 获取照片角度
     */
    public static int resolveBitmapOrientation(File imageFile) throws
            IOException {
        // A missing orientation tag reads as ORIENTATION_NORMAL. A file that cannot be read makes
        // the ExifInterface constructor throw IOException.
        ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
    }
    /**
     * 旋转照片
     */
    public static Bitmap applyOrientation(Bitmap original, int orientation) {
        int rotate = 0;
        // Only the three pure rotations are handled. Mirrored and transposed EXIF values fall to
        // default and return the original bitmap unrotated.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return original;
        }
        int w = original.getWidth();
        int h = original.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate(rotate);
        // A 4000x3000 photo tagged ROTATE_90 comes back as a new 3000x4000 bitmap.
        return Bitmap.createBitmap(original, 0, 0, w, h, mtx, true);
    }

    /**
     * 获取正确角度的照片
     */
    public static Bitmap getOrientationBitmap(String photoFilePath,
                                              BitmapFactory.Options options) {
        // When decodeFile returns null, null is returned. A rotating tag makes applyOrientation
        // fail on the null bitmap, and the catch below keeps the null.
        Bitmap bitmap = BitmapFactory.decodeFile(photoFilePath, options);
        try {
            File file = new File(photoFilePath);
            int orientation = CameraOrientationUtility.resolveBitmapOrientation(file);
            bitmap = CameraOrientationUtility.applyOrientation(bitmap, orientation);
        } catch (Exception e) {
            // 无法旋转时返回原图
        }
        return bitmap;
    }
    /**
     * 获取正确角度的照片
     */
    public static Bitmap getOrientationBitmap(String photoFilePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(photoFilePath);
        // This overload skips the EXIF read when decoding failed and returns null directly.
        if(bitmap!=null) {
            try {
                File file = new File(photoFilePath);
                int orientation = CameraOrientationUtility.resolveBitmapOrientation(file);
                bitmap = CameraOrientationUtility.applyOrientation(bitmap, orientation);
            } catch (Exception e) {
                // 无法旋转时返回原图
            }
        }
        return bitmap;
    }
}
