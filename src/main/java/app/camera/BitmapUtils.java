/*
 * Reads image dimensions and EXIF orientation, picks a power-of-two subsampling factor, decodes
 * bitmaps from content URIs and turns or mirrors a decoded bitmap to match its EXIF orientation.
 * Each URI method opens and closes its own stream through the ContentResolver, so reading size,
 * orientation and pixels takes separate reads of the same URI. Read failures are logged and yield
 * null, or ORIENTATION_NORMAL for orientation, which rotateBitmap treats as nothing to do.
 */
package app.camera;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Size;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

import app.connectivity.Logger;

public class BitmapUtils {

    /**
     * Calculates the inSampleSize for the sourceImage of sourceSize to fit within the targetSize.
     */
    public static int calculateInSampleSize(Size sourceSize, Size targetSize) {
        // Doubles the factor while both halved dimensions, divided by it, still reach the target,
        // so the decoded image stays at least target-sized. Example: source 4000x3000 and target
        // 1000x750 give halves 2000 and 1500; factors 1 and 2 pass, and at 4 the height check 375
        // >= 750 fails, so 4 is returned, decoding to 1000x750. A source already within the target
        // returns 1.
        int sampleSize = 1;
        if (sourceSize.getHeight() > targetSize.getHeight() || sourceSize.getWidth() > targetSize.getWidth()) {
            int halfHeight = sourceSize.getHeight() / 2;
            int halfWidth = sourceSize.getWidth() / 2;
            while ((halfHeight / sampleSize) >= targetSize.getHeight() && (halfWidth / sampleSize) >= targetSize.getWidth()) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Returns the size of an image of given size having the given EXIF orientation.
     */
    public static Size getRotatedSize(Size size, int orientation) {
        // Only the four orientations that include a quarter turn swap width and height; flips, the
        // half turn and unknown values keep the size.
        switch (orientation) {
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_TRANSVERSE:
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_ROTATE_270:
                return new Size(size.getHeight(), size.getWidth());

            default:
                // no simple swap of coordinates required
                return size;
        }
    }

    @Nullable
    private static Matrix orientationMatrix(int orientation) {
        // Stays null for ORIENTATION_NORMAL and for any unrecognised value, which tells
        // rotateBitmap to skip the copy.
        Matrix matrix = null;
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix = new Matrix();
                matrix.setScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix = new Matrix();
                matrix.setRotate(180);
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix = new Matrix();
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix = new Matrix();
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix = new Matrix();
                matrix.setRotate(90);
                break;

            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix = new Matrix();
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix = new Matrix();
                matrix.setRotate(-90);
                break;

            default:
                break;
        }
        return matrix;
    }

    @Nullable
    public static Bitmap decodeUri(ContentResolver contentResolver, Uri uri,
                                   BitmapFactory.Options options) {
        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(inputStream, null, options);

        } catch (IOException e) {
            Logger.warn("BitmapUtils", "Failed to read from " + uri, e);
            return null;
        }
    }

    @Nullable
    public static Size readImageSizeFromUri(ContentResolver contentResolver, Uri uri) {
        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
            return readImageSize(inputStream);

        } catch (IOException e) {
            Logger.warn("BitmapUtils", "Failed to read from " + uri, e);
            return null;
        }
    }

    @Nullable
    public static Size readImageSize(InputStream inputStream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels; both stay
        // non-positive when the stream cannot be decoded, giving null below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            return new Size(options.outWidth, options.outHeight);
        }
        return null;
    }

    public static int readExifOrientationFromUri(ContentResolver contentResolver, Uri uri) {
        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
            return readExifOrientation(inputStream);

        } catch (IOException e) {
            Logger.warn("BitmapUtils", "Failed to read exif from " + uri, e);
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    public static int readExifOrientation(InputStream inputStream) throws IOException {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        // A null stream and an image without the orientation tag both yield ORIENTATION_NORMAL.
        if (inputStream != null) {
            ExifInterface exif = new ExifInterface(inputStream);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        }
        return orientation;
    }

    @Nullable
    public static Bitmap rotateBitmap(@Nullable Bitmap bitmap, int orientation) {
        if (bitmap != null) {
            Matrix matrix = orientationMatrix(orientation);
            if (matrix != null) {
                try {
                    // Filtered copy through the orientation matrix; the call can hand back the
                    // same instance, so the input is recycled only once a distinct bitmap exists,
                    // and callers must then drop their reference to the input.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                    if (rotatedBitmap != bitmap) {
                        bitmap.recycle();
                        bitmap = rotatedBitmap;
                    }
                } catch (OutOfMemoryError e) {
                    // On memory exhaustion the input bitmap is returned unchanged and still
                    // usable.
                    Logger.error("BitmapUtils", "rotateBitmap()", e);
                }
            }
        }
        return bitmap;
    }
}
