/*
 * Holds the app-wide state in statics and turns a camera JPEG into a filtered photo. onCreate
 * builds Settings first, and init(activity) later builds the layout, the location tracker and the
 * purchase manager. saveAndProcess decodes the shot upright through a cache file and may keep an
 * unfiltered copy. It then runs filmFilter over the raw ARGB bytes, writes the photo and a
 * thumbnail, and optionally exports to the gallery. Finally it adds the photo to the list or
 * deletes its files, and broadcasts NOTI_ADD_PHOTO. Settings wraps one SharedPreferences file and
 * a JSON photo list shared by the camera and import paths.
 */
package kr.co.zalreza.hujicam.a_Common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import app.media.AndroidUtils;
import app.media.ImageUtils;
import app.media.Size2;

/**
 * The application object (named in the manifest) and the state the whole app shares. timerIndex
 * picks the timer (0, 1, 2 for 0, 3, 10 s), cameraFacing is 0 for back and 1 for front, and
 * shotOrientation is the device orientation (0 to 3) at the shutter.
 */
public class HJApp extends Application {

    public static Activity activity;
    public static Settings settings;
    public static ScreenLayout screenLayout;
    public static LocationTracker sensorReader;
    public static PurchaseManager adManager;
    /**
     * One instance serves every shot; saveAndProcess feeds it each new stream before reading its
     * date.
     */
    public static PhotoExif photoExif = new PhotoExif();
    public static boolean previewEnlarged;
    public static boolean gridShowing;
    public static boolean flashOn;
    public static int timerIndex;
    public static int cameraFacing;
    public static int shotOrientation;
    /**
     * Size of the most recently processed shot, set in saveAndProcess after decoding.
     */
    public static int imageWidth;
    public static int imageHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built here, before any activity exists, so init and every screen can read settings.
        settings = new Settings(this);
    }

    /**
     * Builds the shared objects that need the activity. Settings must exist first: the purchase
     * manager reads the premium state in its constructor.
     */
    public static void init(Activity activity) {
        screenLayout = new ScreenLayout();
        screenLayout.init(activity);
        sensorReader = new LocationTracker();
        sensorReader.setContext(activity);
        adManager = new PurchaseManager(activity, activity.getApplicationContext());
    }

    /**
     * The camera's JPEG callback. Does for a shot what DeveloperDialog.ImageFilterTask does for an
     * imported photo: upright pixels, film filter, photo + thumbnail (+ preserved original) in the
     * photo directory, EXIF, gallery export, the app's list, then NOTI_ADD_PHOTO.
     */
    public void saveAndProcess(byte[] jpeg) {
        try {
            // The stream is read first because its date names the file and is later written with
            // each export.
            photoExif.setStream(new ByteArrayInputStream(jpeg));
            String fileName = ImageUtils.uniqueFileName(settings.getPhotoDirPath(), photoExif.date);
            String photoPath = settings.getPhotoPath(fileName);
            String copyPath = settings.getCopyPath(fileName);

            // The raw shot is read back from a cache file upright (mirrored for the front camera);
            // the upright, unfiltered photo is what preserve-original keeps.
            File shot = new File(getCacheDir(), "shot.jpg");
            FileOutputStream out = new FileOutputStream(shot);
            out.write(jpeg);
            out.close();
            Bitmap original;
            // The finally deletes the cache file even when decoding throws, so no stale shot is
            // left behind.
            try {
                original = ImageUtils.decodeRotated(shot.getPath(), shotOrientation, settings.isFrontCamera());
            } finally {
                shot.delete();
            }
            imageWidth = original.getWidth();
            imageHeight = original.getHeight();
            photoExif.setSize(imageWidth, imageHeight);
            // The copy is written before the pixels are filtered, so it keeps the upright original
            // look.
            if (settings.isPreserveOriginal()) {
                ImageUtils.saveJpeg(original, copyPath);
                photoExif.setOutputPath(copyPath);
            }
            // ARGB_8888 takes 4 bytes per pixel, so a 4000 x 3000 shot needs a 48,000,000-byte
            // buffer. The bitmap is recycled once its pixels are in the buffer.
            ByteBuffer buff = ByteBuffer.allocate(original.getByteCount());
            original.copyPixelsToBuffer(buff);
            original.recycle();

            byte[] filtered = filmFilter(buff.array(), imageWidth, imageHeight, settings.isLight(), settings.cameraEffect);
            // After a shot with the light effect, a new effect is drawn for the next shot; with
            // light off the pending effect stays.
            if (settings.isLight()) settings.pickRandomEffect(true);

            Bitmap bitmap = ImageUtils.saveBufferAsJpeg(filtered, imageWidth, imageHeight, photoPath);
            photoExif.setOutputPath(photoPath);

            Size2 photoSize = new Size2(imageWidth, imageHeight);
            Size2 cellSize = new Size2(screenLayout.cellWidth);
            // The thumbnail is the photo fitted into a square box with the side of one grid cell.
            Bitmap thumbnail = ImageUtils.scaleBitmap(bitmap, ImageUtils.getFitSize(photoSize, cellSize));
            String thumbnailPath = settings.getThumbnailPath(fileName);
            ImageUtils.saveJpeg(thumbnail, thumbnailPath);
            bitmap.recycle();

            // A photo whose export failed stays in the app.
            boolean exported = true;
            if (settings.isAutoSave()) {
                exported = ImageUtils.exportToGallery(this, photoPath, photoExif.date);
                if (settings.isPreserveOriginal()) ImageUtils.exportToGallery(this, copyPath, photoExif.date);
            }
            // Kept in the list when auto-save is off, keep-in-app is on, or the export failed. For
            // example, with auto-save on, keep-in-app off and a successful export, all three files
            // are deleted and nothing is listed.
            if (!settings.isAutoSave() || settings.isKeepInApp() || !exported) {
                settings.addPhoto(fileName, imageWidth, imageHeight, photoExif.date, settings.getDateIndex());
            } else {
                AndroidUtils.deleteFile(photoPath);
                AndroidUtils.deleteFile(thumbnailPath);
                AndroidUtils.deleteFile(copyPath);
            }
        } catch (Exception e) {
            // Any failure is only logged; the broadcast below still goes out, so receivers cannot
            // assume a new photo was listed.
            e.printStackTrace();
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("NOTI_ADD_PHOTO"));
    }

    /**
     * The film look for an imported photo (the lab): the light effect follows the lab's switch.
     * argb holds the pixels as Bitmap.copyPixelsToBuffer lays them out (ARGB_8888).
     */
    public byte[] filterImportedPhoto(byte[] argb, int w, int h) {
        // Uses the lab's switch and its own pending effect, so the camera's pending effect is left
        // untouched.
        return filmFilter(argb, w, h, settings.isDevLight(), settings.devEffect);
    }

    // byte offsets of R, G, B in one ARGB_8888 pixel as copyPixelsToBuffer writes it
    private static int[] channelOffsets;

    /**
     * Probed once and then cached, so every filter call uses the same byte order.
     */
    private static int[] getChannelOffsets() {
        if (channelOffsets == null) {
            int[] offsets = {0, 1, 2};
            try {
                Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                // The colour's R, G and B bytes differ from each other and from the alpha byte, so
                // each one found marks its channel's position.
                probe.setPixel(0, 0, 0xFF336699);
                ByteBuffer buffer = ByteBuffer.allocate(4);
                probe.copyPixelsToBuffer(buffer);
                byte[] bytes = buffer.array();
                int[] found = {-1, -1, -1};
                for (int i = 0; i < 4; i++) {
                    if (bytes[i] == (byte) 0x33) found[0] = i;
                    else if (bytes[i] == (byte) 0x66) found[1] = i;
                    else if (bytes[i] == (byte) 0x99) found[2] = i;
                }
                // If any channel is not found, the default order of R, G and B at bytes 0 to 2 is
                // kept.
                if (found[0] >= 0 && found[1] >= 0 && found[2] >= 0) offsets = found;
            } catch (Exception e) {
                e.printStackTrace();
            }
            channelOffsets = offsets;
        }
        return channelOffsets;
    }

    // warm light leak colour (screen-blended) for the light effects
    private static final int[] LIGHT_COLOR = {255, 120, 40};

    /**
     * Film tone (S-curve with lifted blacks, warm cast, less saturation, vignette) and, when on,
     * one light leak: effect 0 from the left edge, 1 from the right edge, 2 from the top-left
     * corner, 3 from the bottom-right corner. Alpha is left as it is.
     */
    static byte[] filmFilter(byte[] pixels, int w, int h, boolean light, int effect) {
        int[] off = getChannelOffsets();
        // One table per channel lets the loop replace per-pixel curve maths with lookups.
        int[][] lut = new int[3][256];
        for (int v = 0; v < 256; v++) {
            double x = v / 255.0;
            // a mild S-curve: part straight, part smoothstep
            double s = 0.6 * x + 0.4 * (x * x * (3 - 2 * x));
            // Output runs from 18 to 240 rather than 0 to 255, which lifts the blacks and softens
            // the whites. At v = 128, s ≈ 0.502 and faded ≈ 129.5, giving R 141, G 131 and B 117.
            double faded = 18 + s * (240 - 18);
            // The red gain can exceed 255: v = 255 gives faded 240 and 258.4 for red, which clamp
            // cuts to 255. At v = 0 the result is R 23, G 18 and B 16.
            lut[0][v] = clamp((int) Math.round(faded * 1.06 + 4));
            lut[1][v] = clamp((int) Math.round(faded * 1.01));
            lut[2][v] = clamp((int) Math.round(faded * 0.90));
        }
        float[] colVignette = new float[w];
        float[] rowVignette = new float[h];
        for (int x = 0; x < w; x++) {
            float d = (x - w * 0.5f) / (w * 0.5f);
            // 1 at the centre column and 0.88 at the edges; a corner pixel gets 0.88 × 0.88 ≈
            // 0.774.
            colVignette[x] = 1f - 0.12f * d * d;
        }
        for (int y = 0; y < h; y++) {
            float d = (y - h * 0.5f) / (h * 0.5f);
            rowVignette[y] = 1f - 0.12f * d * d;
        }
        float lightX = 0, lightY = 0;
        // The leak reaches 60% of the longer side from its centre. Any effect above 2 falls to the
        // bottom-right corner.
        float radius = Math.max(w, h) * 0.6f;
        if (effect == 0) { lightX = -w * 0.1f; lightY = h * 0.5f; }
        else if (effect == 1) { lightX = w * 1.1f; lightY = h * 0.5f; }
        else if (effect == 2) { lightX = 0; lightY = 0; }
        else { lightX = w; lightY = h; }
        float radius2 = radius * radius;

        byte[] out = new byte[pixels.length];
        // Stops at the smaller of w × h and the whole pixels in the buffer, so a short buffer
        // never reads past its end.
        int count = Math.min(w * h, pixels.length / 4);
        for (int i = 0; i < count; i++) {
            int p = i * 4;
            int x = i % w;
            int y = i / w;
            int r = lut[0][pixels[p + off[0]] & 0xFF];
            int g = lut[1][pixels[p + off[1]] & 0xFF];
            int b = lut[2][pixels[p + off[2]] & 0xFF];
            // The weights sum to 256, so the shift gives a weighted average in 0 to 255.
            int luma = (r * 77 + g * 150 + b * 29) >> 8;
            float vignette = colVignette[x] * rowVignette[y];
            // Each channel moves 15% toward the luma, which lowers saturation before the vignette
            // darkens it.
            float rf = (r * 0.85f + luma * 0.15f) * vignette;
            float gf = (g * 0.85f + luma * 0.15f) * vignette;
            float bf = (b * 0.85f + luma * 0.15f) * vignette;
            if (light) {
                float dx = x - lightX, dy = y - lightY;
                // Falls from 1 at the leak centre to 0 at the radius; pixels outside are
                // untouched. After squaring, the centre gets k = 0.85.
                float k = 1f - (dx * dx + dy * dy) / radius2;
                if (k > 0) {
                    k = k * k * 0.85f;
                    // A screen blend with the leak colour. At k = 0.85 the remaining distance to
                    // white keeps 15% for red, 60% for green and about 87% for blue, so a red of
                    // 100 becomes about 232.
                    rf = 255 - (255 - rf) * (1 - k * LIGHT_COLOR[0] / 255f);
                    gf = 255 - (255 - gf) * (1 - k * LIGHT_COLOR[1] / 255f);
                    bf = 255 - (255 - bf) * (1 - k * LIGHT_COLOR[2] / 255f);
                }
            }
            // Copying all four bytes first carries the alpha byte over unchanged.
            System.arraycopy(pixels, p, out, p, 4);
            out[p + off[0]] = (byte) clamp(Math.round(rf));
            out[p + off[1]] = (byte) clamp(Math.round(gf));
            out[p + off[2]] = (byte) clamp(Math.round(bf));
        }
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /**
     * The banner's ad unit id. The id is not part of this source tree, so none is set here.
     */
    public String bannerId() {
        return "";
    }

    public static void clearImageCache(Context context) {
        // Only Glide's memory cache is cleared; Glide requires this call on the main thread.
        Glide.get(context).clearMemory();
    }

    /**
     * Analytics hook; there is no analytics service in this build, so it only logs.
     */
    public static void logPhotoEvent(boolean highQuality, boolean frontCamera) {
        Log.i("HJApp", "photo: quality " + (highQuality ? "high" : "low") + ", camera " + (frontCamera ? "front" : "back"));
    }

    /**
     * The app's settings and photo list, kept in one SharedPreferences file. The photo list is a
     * JSON array string, newest first; the same JSONObject instances are handed out every time.
     */
    public static class Settings {
        static final String PREFS = "HJSettings";
        static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
        // how long a verified premium order is trusted before the server is asked again
        static final long ORDER_CHECK_PERIOD_MS = 7L * 24 * 60 * 60 * 1000;
        /**
         * Matches the four light-leak positions filmFilter handles, so nextInt yields 0 to 3.
         */
        static final int EFFECT_COUNT = 4;
        static final String[] DATE_OPTIONS = {"Off", "Today", "1998"};
        static final String[] FORMAT_OPTIONS = {"'YY MM DD", "MM DD 'YY", "DD MM 'YY"};
        /**
         * Lined up with FORMAT_OPTIONS by index. In SimpleDateFormat, '' prints a literal
         * apostrophe before the two-digit year.
         */
        static final String[] FORMAT_PATTERNS = {"''yy MM dd", "MM dd ''yy", "dd MM ''yy"};

        final Context context;
        final SharedPreferences prefs;
        JSONArray photos;
        final Random random = new Random();
        // the light effect the next camera shot / the next imported photo gets
        int cameraEffect, devEffect;

        Settings(Context context) {
            this.context = context;
            this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            try {
                // An unreadable stored list falls back to empty and is not written back until the
                // next change.
                photos = new JSONArray(prefs.getString("photos", "[]"));
            } catch (JSONException e) {
                e.printStackTrace();
                photos = new JSONArray();
            }
            // Both pending effects exist from the start, so the first shot and the first import
            // each get a random leak.
            pickRandomEffect(true);
            pickRandomEffect(false);
        }

        /**
         * apply() updates memory at once and writes to disk in the background.
         */
        private void putBoolean(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }
        private void putInt(String key, int value) { prefs.edit().putInt(key, value).apply(); }
        private void savePhotos() { prefs.edit().putString("photos", photos.toString()).apply(); }

        // photo list ---------------------------------------------------------------------------

        public int getPhotoCount() { return photos.length(); }

        /**
         * optJSONObject returns null for an index out of range or a non-object entry, and callers
         * below handle that null.
         */
        public JSONObject getPhotoInfo(int i) { return photos.optJSONObject(i); }

        public JSONArray getPhotoList() { return photos; }

        /**
         * Compares by identity, not content; this works because the list hands out its own
         * instances. A copy or a re-parsed object gives -1.
         */
        public int indexOfPhoto(JSONObject json) {
            for (int i = 0; i < photos.length(); i++) {
                if (photos.optJSONObject(i) == json) return i;
            }
            return -1;
        }

        public String getPhotoName(int i) {
            JSONObject item = getPhotoInfo(i);
            return item == null ? null : item.optString("NAME", null);
        }

        public Size2 getPhotoSize(int i) {
            JSONObject item = getPhotoInfo(i);
            if (item == null) return new Size2(0);
            return new Size2(item.optInt("WIDTH"), item.optInt("HEIGHT"));
        }

        /**
         * Prepending builds a new array and replaces photos, so an array obtained earlier from
         * getPhotoList no longer sees later changes.
         */
        public void addPhoto(String name, int width, int height, Date date, int dateMode) {
            try {
                JSONObject item = new JSONObject();
                item.put("NAME", name);
                // Written in Locale.US with the default time zone, the same pattern parseDate
                // reads back.
                item.put("DATE", new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date));
                item.put("WIDTH", width);
                item.put("HEIGHT", height);
                item.put("DATE_MODE", dateMode);
                JSONArray list = new JSONArray();
                list.put(item);
                for (int i = 0; i < photos.length(); i++) list.put(photos.get(i));
                photos = list;
                savePhotos();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void removePhoto(int i) {
            String name = getPhotoName(i);
            // An index out of range, or an entry without NAME, leaves both the list and the files
            // unchanged.
            if (name == null) return;
            photos.remove(i);
            savePhotos();
            AndroidUtils.deleteFile(getPhotoPath(name));
            AndroidUtils.deleteFile(getThumbnailPath(name));
            AndroidUtils.deleteFile(getCopyPath(name));
        }

        public void clearPhotos() {
            // Only the list is emptied; the photo, thumbnail and copy files stay in the directory.
            photos = new JSONArray();
            savePhotos();
        }

        public Date parseDate(String s) {
            try {
                return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(s);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * The date stamp shown on a photo: its date in the chosen format, with the year turned
         * to 1998 for that mode; empty when the stamp is off.
         */
        public String getPhotoLabel(int i) {
            JSONObject item = getPhotoInfo(i);
            if (item == null) return "";
            Date date = parseDate(item.optString("DATE"));
            // The stored mode follows the DATE_OPTIONS order: 0 for off, 1 for the real date, 2
            // for the 1998 year.
            int mode = item.optInt("DATE_MODE");
            if (date == null || mode == 0) return "";
            if (mode == 2) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.set(Calendar.YEAR, 1998);
                date = calendar.getTime();
            }
            // The format is read at display time, so changing it relabels photos already taken.
            return AndroidUtils.formatDate(date, FORMAT_PATTERNS[getFormatIndex()]);
        }

        public String getPhotoTitle(int i) {
            JSONObject item = getPhotoInfo(i);
            Date date = item == null ? null : parseDate(item.optString("DATE"));
            if (date == null) return "";
            return AndroidUtils.formatDate(date, "yyyy. MM. dd  HH:mm");
        }

        // files ------------------------------------------------------------------------------

        public String getPhotoDirPath() {
            // The directory is created on demand, so every path getter below can be used before
            // any photo is saved.
            File dir = new File(context.getFilesDir(), "HUJI");
            if (!dir.exists()) dir.mkdirs();
            return dir.getAbsolutePath();
        }

        public String getPhotoPath(String name) {
            return getPhotoDirPath() + File.separator + name + ".jpg";
        }

        public String getThumbnailPath(String name) {
            return getPhotoDirPath() + File.separator + name + "_Thumbnail.jpg";
        }

        public String getCopyPath(String name) {
            return getPhotoDirPath() + File.separator + name + "_Original.jpg";
        }

        public String getFirstRunFile() {
            return new File(context.getFilesDir(), "first_run").getAbsolutePath();
        }

        // camera -----------------------------------------------------------------------------

        public int getQuality() { return prefs.getInt("quality", 0); }
        public void setQuality(int quality) { putInt("quality", quality); }
        public boolean isLight() { return prefs.getBoolean("light", false); }
        public void setLight(boolean on) { putBoolean("light", on); }

        /**
         * Picks the light effect for the next camera shot (true) or the next imported photo.
         */
        public void pickRandomEffect(boolean camera) {
            if (camera) cameraEffect = random.nextInt(EFFECT_COUNT);
            else devEffect = random.nextInt(EFFECT_COUNT);
        }

        /**
         * Reads the static cameraFacing rather than a stored value, so it follows the current
         * camera.
         */
        public boolean isFrontCamera() { return cameraFacing == 1; }

        // date stamp -------------------------------------------------------------------------

        public String[] getDateOptions() { return DATE_OPTIONS; }
        public String[] getFormatOptions() { return FORMAT_OPTIONS; }
        /**
         * Defaults to 1, the real date.
         */
        public int getDateIndex() { return prefs.getInt("dateIndex", 1); }
        public void setDateIndex(int index) { putInt("dateIndex", index); }
        public int getFormatIndex() { return prefs.getInt("formatIndex", 0); }
        public void setFormatIndex(int index) { putInt("formatIndex", index); }

        // saving (premium options) -----------------------------------------------------------

        public boolean isAutoSave() { return prefs.getBoolean("autoSave", false); }
        public void setAutoSave(boolean on) { putBoolean("autoSave", on); }
        public boolean isKeepInApp() { return prefs.getBoolean("keepInApp", true); }
        public void setKeepInApp(boolean on) { putBoolean("keepInApp", on); }
        public boolean isPreserveOriginal() { return prefs.getBoolean("preserveOriginal", false); }
        public void setPreserveOriginal(boolean on) { putBoolean("preserveOriginal", on); }

        // lab (import) -----------------------------------------------------------------------

        public boolean isDevAutoSave() { return prefs.getBoolean("devAutoSave", false); }
        public void setDevAutoSave(boolean on) { putBoolean("devAutoSave", on); }
        public boolean isDevSaveInApp() { return prefs.getBoolean("devSaveInApp", true); }
        public void setDevSaveInApp(boolean on) { putBoolean("devSaveInApp", on); }
        public boolean isDevLight() { return prefs.getBoolean("devLight", false); }
        public void setDevLight(boolean on) { putBoolean("devLight", on); }
        public int getDevDateMode() { return prefs.getInt("devDateMode", 1); }
        public void setDevDateMode(int mode) { putInt("devDateMode", mode); }

        // location ---------------------------------------------------------------------------

        public boolean isLocationEnabled() { return prefs.getBoolean("location", false); }
        public void setLocationEnabled(boolean on) { putBoolean("location", on); }
        public boolean hasPendingPermission() { return prefs.getBoolean("pendingPermission", false); }
        public void setPendingPermission(boolean pending) { putBoolean("pendingPermission", pending); }

        // premium (a purchase check: only PurchaseManager sets it) ---------------------------

        public boolean isPremium() { return prefs.getBoolean("premium", false); }
        public void setPremium(boolean premium) { putBoolean("premium", premium); }
        public String getPremiumOrderId() { return prefs.getString("orderId", ""); }
        public void setPremiumOrderId(String orderId) { prefs.edit().putString("orderId", orderId).apply(); }
        public void setPremiumOrderDate(Date date) { prefs.edit().putLong("orderDate", date.getTime()).apply(); }

        public boolean isOrderExpired() {
            long orderDate = prefs.getLong("orderDate", 0);
            // With no stored order date, orderDate is 0 and the order always counts as expired.
            return System.currentTimeMillis() - orderDate > ORDER_CHECK_PERIOD_MS;
        }

        /**
         * Writes the pending changes to disk now.
         */
        public void saveUserData() { prefs.edit().commit(); }

        /**
         * This build is the normal (ad-free) edition. Not the purchase state.
         */
        public boolean isNormalMode() { return true; }

        // hints ------------------------------------------------------------------------------

        public boolean isSettingsSeen() { return prefs.getBoolean("settingsSeen", false); }
        public void setSettingsSeen(boolean seen) { putBoolean("settingsSeen", seen); }
        public void setInAppSeen(boolean seen) { putBoolean("inAppSeen", seen); }
    }
}
