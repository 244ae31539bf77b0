/*
 * Exercises ChannelHandler.resizeImage on image files written to the activity's files folder. A
 * scaled copy is expected in the cache folder, named scaled_ plus the source name. The copy must
 * have the requested width and the height kept in proportion, its EXIF tags copied, and PNG
 * encoding when the source has alpha. Unreadable input, or no target size at all, must return the
 * given path and write no copy. setUp gives each test a fresh activity and handler, and picture
 * writes a 400x300 bitmap in the chosen pixel config and format.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.exifinterface.media.ExifInterface;

import app.channel.ChannelHandler;

import imaging.ImageSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageResizeTest {
    private MainActivity activity;
    private ChannelHandler resizer;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // A handler built from the activity and default ImageSettings. Each test gets its own
        // handler, so no state carries over between tests.
        resizer = new ChannelHandler(activity, new ImageSettings());
    }

    private File picture(String name, Bitmap.Config config, Bitmap.CompressFormat format) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 affects only JPEG; Bitmap.compress ignores quality for PNG.
            Bitmap.createBitmap(400, 300, config).compress(format, 90, out);
        }
        return file;
    }

    @Test
    public void resizeScalesIntoTheCacheAndKeepsExif() throws Exception {
        File photo = picture("photo.jpg", Bitmap.Config.RGB_565, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Acme");
        // The orientation is set so the copy can be checked for it. The expected 100x75 size shows
        // the pixels are not rotated; the tag is only carried over.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // The arguments are a maximum width of 100, no maximum height and quality 80. With the
        // 400x300 source, the height is 300 * 100 / 400 = 75.
        String scaled = resizer.resizeImage(photo.getPath(), 100.0, null, 80);
        assertEquals(new File(activity.getCacheDir(), "scaled_photo.jpg").getPath(), scaled);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(scaled, bounds);
        assertEquals(100, bounds.outWidth);
        assertEquals(75, bounds.outHeight);
        assertEquals("image/jpeg", bounds.outMimeType);
        ExifInterface copied = new ExifInterface(scaled);
        assertEquals("Acme", copied.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, copied.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));

        // An ARGB_8888 bitmap saved as PNG under a .jpg name. The output must be PNG yet keep the
        // name scaled_logo.jpg, so the format follows the pixel content and not the file
        // extension.
        String withAlpha = resizer.resizeImage(picture("logo.jpg", Bitmap.Config.ARGB_8888, Bitmap.CompressFormat.PNG).getPath(), 100.0, null, 80);
        // Reuses the bounds options, whose inJustDecodeBounds is still set, so only the size and
        // MIME type are read.
        BitmapFactory.decodeFile(withAlpha, bounds);
        assertEquals("image/png", bounds.outMimeType);
        assertEquals(new File(activity.getCacheDir(), "scaled_logo.jpg").getPath(), withAlpha);
    }

    @Test
    public void largePhotoIsDecodedAtAReducedSampleSize() throws Exception {
        // One-pixel black and white columns: a sampled JPEG decode averages them to grey, while a
        // full decode scaled without filtering keeps columns of one colour.
        Bitmap stripes = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                // Even columns are black and odd columns are white, so neighbouring pixels differ
                // as much as they can.
                stripes.setPixel(x, y, x % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        File photo = new File(activity.getFilesDir(), "stripes.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Quality 100 keeps the stripes as sharp as JPEG allows, so any grey must come from
            // the decode and not from the encode.
            stripes.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Scaling 400 to 100 is a factor of 4, and the test expects the decoder to subsample at
        // that reduced size rather than load the full image.
        Bitmap scaled = BitmapFactory.decodeFile(resizer.resizeImage(photo.getPath(), 100.0, null, 100));
        assertEquals(100, scaled.getWidth());
        // The red channel must be within 40 of 128, that is grey. A black column (0) or a white
        // column (255) would fail. The point (50, 37) lies mid-image in the 100x75 result.
        assertEquals(128, Color.red(scaled.getPixel(50, 37)), 40);
    }

    @Test
    public void nothingToDoReturnsTheOriginalPath() throws Exception {
        File text = new File(activity.getFilesDir(), "notes.jpg");
        // Text bytes under a .jpg name, so decoding fails even though both maximum sizes are
        // given.
        Files.write(text.toPath(), "not an image".getBytes("UTF-8"));
        assertEquals(text.getPath(), resizer.resizeImage(text.getPath(), 100.0, 100.0, 50));
        String photo = picture("photo.jpg", Bitmap.Config.RGB_565, Bitmap.CompressFormat.JPEG).getPath();
        // A real image with neither a width nor a height given must also come back as the same
        // path.
        assertEquals(photo, resizer.resizeImage(photo, null, null, 100));
        // Neither early return may leave a scaled copy behind.
        assertFalse(new File(activity.getCacheDir(), "scaled_notes.jpg").exists());
        assertFalse(new File(activity.getCacheDir(), "scaled_photo.jpg").exists());
    }
}
