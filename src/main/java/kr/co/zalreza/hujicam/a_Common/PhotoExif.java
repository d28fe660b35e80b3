/*
 * Carries one photo's EXIF from the source image to the saved output. setStream or setPath fill
 * rotation and date through read. setSize records the output's pixel size, and setOutputPath then
 * writes all of these into the saved file. read always resets both fields first, so a photo
 * without EXIF never inherits the previous photo's orientation or date. setSize must come before
 * setOutputPath; otherwise the dimensions written are whatever was set last, or 0.
 */
package kr.co.zalreza.hujicam.a_Common;

import android.location.Location;
import android.media.ExifInterface;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * HJApp.photoExif: the EXIF of the photo being processed. setStream/setPath read the source's
 * orientation (an ExifInterface.ORIENTATION_* value) and capture date (now when absent);
 * setOutputPath writes the kept EXIF (date, size, GPS when location is on) into the saved JPEG,
 * whose pixels are already upright.
 */
public class PhotoExif {
    /**
     * Used both to parse and to format, so a date round-trips unchanged: "2001:02:03 04:05:06"
     * reads in and writes back the same.
     */
    static final String EXIF_DATE_PATTERN = "yyyy:MM:dd HH:mm:ss";

    public int rotation = ExifInterface.ORIENTATION_NORMAL;
    public Date date = new Date();
    /**
     * Set only by setSize and read only by setOutputPath.
     */
    int width, height;

    /**
     * If the stream cannot be read as EXIF, read(null) still resets rotation to normal and date to
     * now.
     */
    public void setStream(InputStream stream) {
        try {
            read(new ExifInterface(stream));
        } catch (Exception e) {
            e.printStackTrace();
            read(null);
        }
    }

    public void setPath(String path) {
        try {
            read(new ExifInterface(path));
        } catch (Exception e) {
            e.printStackTrace();
            read(null);
        }
    }

    /**
     * date starts as null, so the one fallback at the end covers a null exif, a missing tag and
     * unparsable text alike.
     */
    private void read(ExifInterface exif) {
        rotation = ExifInterface.ORIENTATION_NORMAL;
        date = null;
        if (exif != null) {
            rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            String text = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            // DateTimeOriginal is preferred; DateTime is read only when it is absent.
            if (text == null) text = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (text != null) {
                try {
                    // Locale.US keeps the digits and separators independent of the device locale.
                    date = new SimpleDateFormat(EXIF_DATE_PATTERN, Locale.US).parse(text);
                } catch (Exception e) {
                    date = null;
                }
            }
        }
        if (date == null) date = new Date();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setOutputPath(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            String text = new SimpleDateFormat(EXIF_DATE_PATTERN, Locale.US).format(date);
            exif.setAttribute(ExifInterface.TAG_DATETIME, text);
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, text);
            // Normal orientation is written because the pixels were already turned; copying the
            // source value would turn the photo a second time.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            exif.setAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION, String.valueOf(width));
            exif.setAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION, String.valueOf(height));

            Location location = HJApp.sensorReader == null ? null : HJApp.sensorReader.lastLocation;
            if (HJApp.settings.isLocationEnabled() && location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // toRational drops the sign, and the hemisphere goes in the _REF tag instead, so
                // -33.9 is written as "S".
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toRational(latitude));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude < 0 ? "S" : "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toRational(longitude));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude < 0 ? "W" : "E");
            }
            exif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Degrees as EXIF's "d/1,m/1,s/1000" rationals.
     */
    private static String toRational(double degrees) {
        // Example: 37.5665 gives d = 37, minutes = 33.99, m = 33 and s = round(0.99 * 60 * 1000) =
        // 59400, so the result is "37/1,33/1,59400/1000".
        degrees = Math.abs(degrees);
        int d = (int) degrees;
        double minutes = (degrees - d) * 60;
        int m = (int) minutes;
        long s = Math.round((minutes - m) * 60 * 1000);
        return d + "/1," + m + "/1," + s + "/1000";
    }
}
