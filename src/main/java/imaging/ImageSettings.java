/*
 * Copies a fixed list of EXIF tags (camera, exposure and GPS) from one ExifInterface to another,
 * then writes them to the destination in one save.
 */
package imaging;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class ImageSettings {
    /**
     * Only these tags are copied, and every other tag in the source is ignored.
     */
    private static final List<String> EXIF_TAGS = Arrays.asList(
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED, ExifInterface.TAG_ORIENTATION,
            ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_PROCESSING_METHOD);

    /** Copies the tags above that from holds onto to, and saves them. */
    public static void copyExif(ExifInterface from, ExifInterface to) throws IOException {
        for (String tag : EXIF_TAGS) {
            String value = from.getAttribute(tag);
            // A tag missing from the source is skipped rather than cleared, so the destination
            // keeps any value it already had for it.
            if (value != null) {
                to.setAttribute(tag, value);
            }
        }
        // Saved once after the loop, even when nothing was copied. An IOException from the write
        // reaches the caller, and the destination is left with the attributes set in memory.
        to.saveAttributes();
    }
}
