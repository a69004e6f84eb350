// Stands in for the device's MediaStore.Images.Media.getBitmap, a host part: Robolectric answers
// that call with a blank bitmap of its own, whatever the URI. This shadow does what the device
// does: it opens the URI through the content resolver and decodes the stream, so a missing row or
// file ends in the resolver's FileNotFoundException. Registered for the tests and the start in
// src/test/resources/robolectric.properties (shadows=).
package com.jalmeria.editor.android.host;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaStore.Images.Media.class)
public class MediaStoreImagesShadow {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // try-with-resources closes the stream even when decoding throws; a FileNotFoundException
        // from openInputStream leaves before any decoding.
        try (InputStream input = resolver.openInputStream(uri)) {
            // decodeStream gives null rather than throwing when the bytes are not a decodable
            // image, so callers see null in that case.
            return BitmapFactory.decodeStream(input);
        }
    }
}
