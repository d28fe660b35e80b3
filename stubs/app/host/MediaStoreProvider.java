// Stand-in for the host's media store (the MediaStore provider, authority "media"), which
// Robolectric does not have. It answers content://media/external/images/media from the image files
// really present on the device's external storage (the folder holding the public Pictures, DCIM,
// ... directories; not the apps' private Android/ folder), and takes the inserts and writes
// a gallery export makes (the file is made at RELATIVE_PATH/DISPLAY_NAME). Only the columns and
// selections the app uses: col = ?, col like ?, joined by "and" / "or"; one sort column.
// The start and the tests register it: Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package app.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};

    /** Every file ever seen; its id is its index + 1, so an id keeps naming the same file. */
    private final List<File> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection == null) projection = COLUMNS;
        MatrixCursor cursor = new MatrixCursor(projection);
        if (!isImages(uri)) return cursor;
        scan();
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (!file.isFile()) continue;
            if (uri.getPathSegments().size() == 4 && i + 1 != ContentUris.parseId(uri)) continue;
            Object[] row = row(i + 1, file);
            if (matches(row, selection, selectionArgs)) rows.add(row);
        }
        if (sortOrder != null) {
            String[] order = sortOrder.trim().split("\\s+");
            final int col = column(order[0]);
            Comparator<Object[]> comparator = (a, b) -> a[col] instanceof Long
                    ? Long.compare((Long) a[col], (Long) b[col]) : String.valueOf(a[col]).compareTo(String.valueOf(b[col]));
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? comparator.reversed() : comparator);
        }
        for (Object[] row : rows) {
            Object[] out = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) out[c] = row[column(projection[c])];
            cursor.addRow(out);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        if (!isImages(uri)) return null;
        if (uri.getPathSegments().size() == 3) return "vnd.android.cursor.dir/image";
        File file = file(uri);
        return file == null ? null : mimeType(file);
    }

    /** Makes the file at RELATIVE_PATH/DISPLAY_NAME under external storage, extension from MIME_TYPE. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isImages(uri)) return null;
        String relativePath = values.getAsString(MediaStore.Images.Media.RELATIVE_PATH);
        if (relativePath == null) relativePath = Environment.DIRECTORY_PICTURES;
        String name = values.getAsString(MediaStore.Images.Media.DISPLAY_NAME);
        String mime = values.getAsString(MediaStore.Images.Media.MIME_TYPE);
        String extension = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        if (extension != null && !name.contains(".")) name = name + "." + extension;
        File dir = new File(root(), relativePath);
        File file = new File(dir, name);
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) return null;
            // If a file of that name already exists this stub returns null, whereas the platform's
            // media store picks a new unique display name.
            if (!file.createNewFile()) return null;
        } catch (IOException e) {
            return null;
        }
        scan();
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.indexOf(file) + 1);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // In this stub delete always returns 0 and removes nothing, unlike the platform's media
        // store, which deletes the matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // In this stub update always returns 0 and changes nothing, unlike the platform's media
        // store, which writes the given values to the matching rows.
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(uri);
        if (file == null || !file.isFile()) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private static boolean isImages(Uri uri) {
        List<String> s = uri.getPathSegments();
        return s.size() >= 3 && s.size() <= 4 && s.get(0).equals("external") && s.get(1).equals("images") && s.get(2).equals("media");
    }

    private File file(Uri uri) {
        if (!isImages(uri) || uri.getPathSegments().size() != 4) return null;
        scan();
        long id = ContentUris.parseId(uri);
        return id >= 1 && id <= files.size() ? files.get((int) id - 1) : null;
    }

    /** Adds the image files present now that were not seen before. */
    private void scan() {
        scan(root(), true);
    }

    /** The external storage root as the app sees it: the parent of the public directories. */
    private static File root() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile();
    }

    private void scan(File dir, boolean top) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.isDirectory()) {
                if (!(top && f.getName().equals("Android"))) scan(f, false);
            } else if (mimeType(f) != null && mimeType(f).startsWith("image/") && !files.contains(f)) {
                files.add(f);
            }
        }
    }

    private static String mimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private static Object[] row(long id, File file) {
        File dir = file.getParentFile();
        String root = root().getAbsolutePath();
        String relative = dir.getAbsolutePath().length() > root.length() ? dir.getAbsolutePath().substring(root.length() + 1) + "/" : "";
        return new Object[]{id, file.getAbsolutePath(), mimeType(file), file.getName(), relative,
                String.valueOf(dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()), dir.getName(),
                file.lastModified() / 1000};
    }

    private static int column(String name) {
        for (int i = 0; i < COLUMNS.length; i++) if (COLUMNS[i].equalsIgnoreCase(name.trim())) return i;
        throw new IllegalArgumentException("no such column: " + name);
    }

    /** Terms "col = ?" / "col like ?" joined by "and" (binding first) and "or"; args in order. */
    private static boolean matches(Object[] row, String selection, String[] args) {
        // The platform's media store evaluates the selection as an SQL WHERE clause; this stub
        // understands only the two term forms above and binds one argument per term.
        if (selection == null || selection.trim().isEmpty()) return true;
        int arg = 0;
        boolean any = false;
        for (String clause : selection.split("(?i)\\s+or\\s+")) {
            boolean all = true;
            for (String term : clause.split("(?i)\\s+and\\s+")) {
                String[] parts = term.trim().split("(?i)\\s*(=|\\s+like\\s+)\\s*");
                boolean like = term.toLowerCase(Locale.ROOT).contains(" like ");
                String value = String.valueOf(row[column(parts[0])]);
                String wanted = args[arg++];
                all &= like ? likePattern(wanted).matcher(value).matches() : value.equals(wanted);
            }
            any |= all;
        }
        return any;
    }

    private static Pattern likePattern(String like) {
        StringBuilder regex = new StringBuilder();
        for (char c : like.toCharArray()) {
            if (c == '%') regex.append(".*");
            else if (c == '_') regex.append('.');
            else regex.append(Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }
}
