/*
 * Checks that CameraOrientationUtility.getOrientationBitmap decodes a JPEG file and applies its
 * EXIF orientation. The helper writes a 40×20 JPEG to a temp file and, when given a value, sets
 * its orientation tag. Orientation 6 must come back with width and height swapped, and a file with
 * no tag must come back unchanged. A file that is not an image must give null.
 */
package com.belsafen.tournament.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class CameraOrientationUtilityTest {

    private static String jpeg(String orientation) throws Exception {
        File file = File.createTempFile("board", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // With null the file keeps no orientation tag, since Bitmap.compress writes none.
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        return file.getAbsolutePath();
    }

    @Test
    public void picturesComeBackUpright() throws Exception {
        // EXIF orientation 6 means the picture must be turned 90 degrees clockwise to stand
        // upright, so 40×20 becomes 20×40.
        Bitmap turned = CameraOrientationUtility.getOrientationBitmap(jpeg("6"));
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());

        Bitmap plain = CameraOrientationUtility.getOrientationBitmap(jpeg(null));
        assertEquals(40, plain.getWidth());
        assertEquals(20, plain.getHeight());

        // The host decodes as a device does: what is not an image gives no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The .jpg suffix on a text file shows that the result depends on the content, not on the
        // name.
        File text = File.createTempFile("board", ".jpg");
        Files.write(text.toPath(), "not a picture".getBytes());
        assertNull(CameraOrientationUtility.getOrientationBitmap(text.getAbsolutePath()));
    }
}
