/*
 * Static helpers that size, load, orient and save bitmaps and copy finished JPEGs into the shared
 * Pictures/HUJI gallery folder. getCoverSize and getFitSize compute aspect-preserving target
 * sizes. loadBitmapFromUri and decodeNormalized route their decoded bitmaps through
 * normalizeBitmap to cap the size and apply the EXIF rotation. exportToGallery picks a free name
 * with uniqueMediaName on scoped storage or uniqueFileName otherwise, then streams the source file
 * across. The class has no fields, so no state is kept between calls.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.zalreza.hujicam.a_Common.HJApp;

public class ImageUtils {
    /*******************************************
     * 이미지 사이즈 대비 비율 유지, coverSize 비율 재조정
     *******************************************/
    public static Size2 getCoverSize(Size2 sizeA, Size2 sizeB) {
        // A의 비율을 유지하면서 B 영역을 모두 덮도록 크기 조정
        float width = sizeA.width;
        float height = sizeA.height;

        // The side of A that corresponds to B's is matched first, then the result is rescaled if
        // the other side still falls short. Example: A 3000x2000 into B 1000x500 gives ratio 0.25,
        // so 750x500; 750 < 1000, so ratio 1000/750 gives 1000x666.67, rounded to 1000x667.
        if ( width > height ) { // 가로로 긴 사진, 높이를 sizeB 높이에 맞춤
            float ratio = sizeB.height / height;
            width *= ratio;
            height *= ratio;

            if ( width < sizeB.width ) {
                ratio = sizeB.width / width;
                width *= ratio;
                height *= ratio;
            }
        } else { // 세로로 긴 사진, 너비를 sizeB 너비에 맞춤
            float ratio = sizeB.width / width;
            width *= ratio;
            height *= ratio;

            if ( height < sizeB.height ) {
                ratio = sizeB.height / height;
                width *= ratio;
                height *= ratio;
            }
        }
        // Math.round of a float returns int, so the int constructor is used and both sides are
        // whole numbers.
        return new Size2(Math.round(width), Math.round(height));
    }

    /*******************************************
     * 이미지 사이즈 대비 비율 유지, fitSize 비율 재조정
     *******************************************/
    public static Size2 getFitSize(Size2 sizeA, Size2 sizeB) {
        // A의 비율을 유지하면서 B 영역 안에 들어가도록 크기 조정
        float width = sizeA.width;
        float height = sizeA.height;

        // The longer side is matched first, then the result shrinks if the other side still
        // overflows. Example: A 4000x3000 into B 1080x1920 gives ratio 0.27, so 1080x810, which
        // already fits in height, so the result is 1080x810.
        if ( width > height ) {
            // 너비를 B 너비에 맞춤
            float ratio = sizeB.width / width;
            width *= ratio;
            height *= ratio;
            // A 높이 > B 높이의 경우도 조절
            if ( height > sizeB.height ) {
                ratio = sizeB.height / height;
                width *= ratio;
                height *= ratio;
            }
        } else {
            // width <= height, 높이를 B 높이에 맞춤
            float ratio = sizeB.height / height;
            width *= ratio;
            height *= ratio;
            // A 너비 > B 너비의 경우 축소
            if ( width > sizeB.width ) {
                ratio = sizeB.width / width;
                width *= ratio;
                height *= ratio;
            }
        }

        return new Size2(Math.round(width), Math.round(height));
    }


    /*******************************************
     * 이미지가 갤러리 저장목록에 이미 존재하는지 확인한다.
     *******************************************/
    public static boolean imageExists(Context context, String fileName) {
        ContentResolver resolver = context.getContentResolver();
        String[] proj = new String[] { MediaStore.Images.Media._ID };  //어떤 형태로 프로젝션할 것인가?
        String criteria = "%" + fileName + "%";
        String[] criterias = new String[] { criteria };
        Cursor imageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
                MediaStore.Images.Media._ID + " like ?",
                criterias, null);
        // Counts MediaStore rows whose _ID column matches the name wrapped in % wildcards, so any
        // ID containing fileName as a substring counts.
        boolean exists = imageCursor.getCount() > 0;
        imageCursor.close();
        return exists;
    }

    /**
     * Appends _0, _1, … until no .jpg with that name exists in path. HH is a 24-hour hour, so
     * 01:00 and 13:00 give different names.
     */
    public static String uniqueFileName(String path, Date date) {
        int i = 0;
        while (true) {
            // The date is reformatted on each pass with the default locale and time zone. The
            // returned name has no .jpg extension, and the loop ends only when a free name is
            // found.
            String filename = new SimpleDateFormat("yyyyMMdd_HHmmss").format(date) + "_" + i;
            File file = new File(path, filename + ".jpg");
            if (!file.exists()) return filename;
            i++;
        }
    }

    /*******************************************
     * 안드로이드 Q 이상에서 specific 폴더에 이미 있는 파일인지 확인
     *******************************************/
    public static String uniqueMediaName(Context context, Date date) {
        try {
            // Below Android Q, or if a query throws, the search is skipped and an empty string is
            // returned.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
                ContentResolver resolver = context.getContentResolver();

                // 갤러리 내 HUJI 폴더 경로
                String externalPath = Environment.DIRECTORY_PICTURES + File.separator + "HUJI";
                String[] projection = new String[] { MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DISPLAY_NAME };

                Cursor imageCursor;
                String[] selectionArgs;
                for (int i = 0; ; i++) {
                    String filename = format.format(date) + "_" + i;
                    // Folder and name are both matched with LIKE and % on each side, so a stored
                    // name ending in _10 also matches the candidate with suffix _1 and pushes the
                    // choice to a higher suffix.
                    selectionArgs = new String[] { "%" + externalPath + "%", "%"+filename+"%" };

                    imageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                            MediaStore.Images.Media.RELATIVE_PATH + " like ?" +
                                    " and " + MediaStore.Images.Media.DISPLAY_NAME + " like ?"
                            , selectionArgs, null);
                    int count = imageCursor.getCount();
                    // The cursor is closed on every iteration, before the count is acted on, so no
                    // query result stays open.
                    imageCursor.close();
                    if (count == 0) return filename;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /*******************************************
     * 앱의 assets 폴더에서 이미지를 비트맵으로 로딩
     *******************************************/
    public static Bitmap loadAssetBitmap(Context context, String path) {
        Bitmap bitmap = null;
        AssetManager manager = context.getAssets();
        InputStream is;
        try {
            is = manager.open(path);
            // decodeStream gives null for data it can't decode, and an IOException from open also
            // leaves the result null.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * With layoutTier 3, this tries name_3x, name_2x and name_1x, then the plain name, and returns
     * the first bitmap that decodes to non-null.
     */
    public static Bitmap loadDrawableBitmap(Resources resources, String drawableName) {
        // 큰 배율의 리소스부터 차례로 찾음
        for ( int scale = HJApp.screenLayout.layoutTier; scale > 0; scale-- ) {
            Bitmap bitmap = BitmapFactory.decodeResource(resources,
                    resources.getIdentifier(drawableName + "_" + scale + "x",
                            "drawable", "kr.co.zalreza.hujicam"));
            if ( bitmap != null ) return bitmap;
        }
        return BitmapFactory.decodeResource(resources,
                resources.getIdentifier(drawableName,
                        "drawable", "kr.co.zalreza.hujicam"));
    }

    /*******************************************
     * 이미지 파일 읽고 비트멥 회전하기
     *******************************************/
    public static Bitmap decodeRotated(String filename, int rotation, boolean isMirror) {
        File imgFile = new File(filename);
        Bitmap imgBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        // A missing or undecodable file gives null.
        if (imgBitmap == null) return null;

        Matrix matrix = new Matrix();
        // The mirror is added before the rotation, so the flip happens across the bitmap's own
        // vertical centre line and the turn is applied after it.
        if (isMirror) matrix.postScale(-1, 1, imgBitmap.getWidth() * 0.5f, imgBitmap.getHeight() * 0.5f);
        // Only codes 0 to 3 rotate: 0 turns 90 degrees, 1 turns -90, 3 turns 180 and 2 leaves the
        // angle. Any other value applies only the mirror.
        if (rotation == 0) matrix.postRotate(90);
        else if (rotation == 2) matrix.postRotate(0);
        else if (rotation == 1) matrix.postRotate(-90);
        else if (rotation == 3) matrix.postRotate(180);

        // With filter true the transform is smoothed; for a 90 or -90 turn the output's width and
        // height are swapped.
        Bitmap rotatedBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(),
                imgBitmap.getHeight(), matrix, true);

        return rotatedBitmap;
    }

    /**************************************************
     * Uri로부터 이미지 파일 읽고 비트멥 회전
     * Uri MediaStore.Images.Media.EXTERNAL_CONTENT_URI 을 사용한다.
     * 즉, 갤러리에서 읽어온 이미지를 BitmapFactory.decodeFile 등의 파일 기반 읽기로 처리할 수 없음.
     **************************************************/
    public static Bitmap loadBitmapFromUri(Context context, Uri uri, int rotation) {
        Bitmap bitmap;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            // The full-size decode from getBitmap is capped to 4095 on its longer side and turned
            // by its EXIF orientation.
            bitmap = normalizeBitmap(bitmap, rotation);
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**************************************************
     * bitmap으로부터 크기, 회전 normalize
     **************************************************/
    public static Bitmap normalizeBitmap(Bitmap bitmap, int rotation) {
        if (bitmap == null) return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int maxSize = 4096;
        float scale = 1F;
        // Only images whose longer side exceeds 4096 shrink, and they shrink to 4095. Example:
        // 8000x6000 gives scale 4095/8000 = 0.511875, about 4095x3071, while a 3000x2000 image
        // keeps scale 1.
        if ( width > height ) {
            if ( width > maxSize ) scale = (float)(maxSize-1)/width;
        } else {
            if ( height >= width ) {
                if ( height > maxSize ) scale = (float)(maxSize-1)/height;
            }
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Only the four plain EXIF rotation codes turn the bitmap; mirrored, transposed or
        // undefined orientations fall through, and only the scale is applied.
        switch (rotation) {
            case ExifInterface.ORIENTATION_NORMAL:
                matrix.postRotate(0);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**************************************************
     * image file을 로딩하여 bitmap 으로 반환하되
     * normalize 과정을 거친다.
     **************************************************/
    public static Bitmap decodeNormalized(String filename, int rotation) {
        // A missing or undecodable file gives null from decodeFile, which normalizeBitmap passes
        // straight back.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(filename).getAbsolutePath());
        bitmap = normalizeBitmap(bitmap, rotation);
        return bitmap;
    }


    /**************************************************
     * bitmap rescale to targetSize
     **************************************************/
    public static Bitmap scaleBitmap(Bitmap bitmap, Size2 targetSize) {
        // The float target size is truncated, so a width of 99.9 becomes 99.
        bitmap = Bitmap.createScaledBitmap(bitmap, (int)targetSize.width, (int)targetSize.height, true);
        return bitmap;
    }

    /**************************************************
     * 이미지 파일을 Gallery 로 복사하여 저장한다.
     * Returns true only when the whole file was copied.
     **************************************************/
    public static boolean exportToGallery(Context context, String imageFilename, Date date) {

        File imageFile = new File(imageFilename);
        // A missing source file returns false before any gallery entry or folder is created.
        if ( !imageFile.exists() ) return false;
        ContentResolver contentResolver;
        String fileName;
        String folderPath;

        OutputStream fos;
        File imageFileToSave = null;

        //범위 지정 저장소 사용 여부를 확인한다.
        if (AndroidUtils.isScopedStorageEnabled()) {
            // When scoped storage is enabled, the copy target is a new MediaStore row opened as a
            // stream; otherwise it is a file created directly in Pictures/HUJI.
            try {
                contentResolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();

                //MIME TYPE이 어떤 파일 인가를 구분하게 한다.
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                //Build 버전이 Q버전 이상에서만 RELATIVE_PATH사용이 가능하다.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "HUJI");
                }
                // The display name comes from uniqueMediaName, which only searches for a free name
                // on Android Q and newer.
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, uniqueMediaName(context, date));

                // Inserting the row registers the image with MediaStore, so this branch needs no
                // media scan after the copy.
                Uri imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                fos = contentResolver.openOutputStream(imageUri);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + "HUJI";
                File storageDir = new File(folderPath);

                // mkdir creates only the last folder and does not make missing parents, so false
                // comes back whenever HUJI can't be made.
                if (!storageDir.exists()) if ( !storageDir.mkdir()) return false;

                fileName = uniqueFileName(folderPath, date);
                imageFileToSave = new File(folderPath, fileName + ".jpg");
                // uniqueFileName already chose a name with no existing file, so this test only
                // matters if a file appears in between.
                if(imageFileToSave.exists()){
                    return false;
                }

                fos = new FileOutputStream(imageFileToSave);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // Copies the whole source file into whichever stream was opened above, 1 KB at a time.
        // Both streams are closed on every path.
        try (OutputStream out = fos; InputStream fin = new FileInputStream(imageFile)) {
            int c;
            byte[] buffer = new byte[1024];
            while ((c = fin.read(buffer)) != -1) {
                out.write(buffer, 0, c);
            }

            out.flush();

            // Only the file branch sets imageFileToSave, so only files written straight to disk
            // get a media scan to show up in the gallery.
            if(imageFileToSave != null) {
                MediaScannerConnection.scanFile(context, new String[]{imageFileToSave.toString()}, null, null);
                Uri.fromFile(imageFileToSave);
            }

        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * buffer must hold width * height * 4 bytes of ARGB_8888 pixels, and copyPixelsFromBuffer
     * throws outside the try when it is too short. The bitmap is returned even if writing the JPEG
     * fails, which is only logged.
     */
    public static Bitmap saveBufferAsJpeg(byte[] buffer, int width, int height, String filename) {
        ByteBuffer bb = ByteBuffer.wrap(buffer);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(bb);

        File jpegFile = new File(filename);
        try (FileOutputStream out = new FileOutputStream(jpegFile)) {
            // JPEG has no alpha, so any transparency in the pixels is lost; quality 100 is the
            // highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Write errors, including a missing folder, are only logged, so the caller gets no signal.
     */
    public static void saveJpeg(Bitmap bitmap, String filename) {
        File jpegFile = new File(filename);
        try (FileOutputStream out = new FileOutputStream(jpegFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
