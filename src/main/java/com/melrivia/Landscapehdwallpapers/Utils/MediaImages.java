package com.melrivia.Landscapehdwallpapers.Utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stores images in the device's MediaStore.
 */
public class MediaImages {

    /**
     * Stores the bitmap as a JPEG image with that title and description and returns its content
     * Uri as a string. Throws when the image can't be stored.
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        Uri url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (url == null) {
            throw new IOException("MediaStore refused the image");
        }
        OutputStream imageOut = cr.openOutputStream(url);
        try {
            source.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
        } finally {
            imageOut.close();
        }
        return url.toString();
    }
}
