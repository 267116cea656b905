/*
 * Moves images between the network, Bitmap objects and base64 text. loadBitmap downloads and
 * decodes a url, and scaleBitmap resizes a bitmap. toBase64 turns a bitmap into JPEG base64 text,
 * and decodeBase64Image reverses it. All four are reached through the one Helpers object shared by
 * instance and Companion, and they keep no state between calls.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kotlin.jvm.internal.Intrinsics;

public final class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    public ImageUtils() {
        // Throws so neither code nor reflection can create an instance; the helpers are reached
        // through instance (or Companion, the same object).
        throw new AssertionError();
    }

    /**
     * The only Helpers, since its constructor is private.
     */
    public static final Helpers instance = new Helpers();

    /**
     * Same object as instance, for callers that name it Companion.
     */
    public static final Helpers Companion = instance;

    public static final class Helpers {

        // Milliseconds allowed for connecting and for each read of an image download.
        private static final int TIMEOUT_MS = 15000;

        // JPEG keeps the stored base64 text small; camera images are JPEG already.
        private static final int JPEG_QUALITY = 90;

        private Helpers() {
        }

        /**
         * Downloads and decodes the image at url. Returns null when the url is malformed, the
         * server answers with anything but a 2xx status, the connection fails, or the data is not
         * an image. Blocks, so call it off the main thread.
         */
        public final Bitmap loadBitmap(String url) {
            // Throws on a null url before the try, so that case is not turned into a null result.
            Intrinsics.checkNotNullParameter(url, "url");
            HttpURLConnection connection = null;
            try {
                // A malformed url throws MalformedURLException, and a url whose connection is not
                // HTTP fails the cast; both land in the catch below and give null.
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // HttpURLConnection follows redirects only within the same protocol, so an http to
                // https redirect ends with a 3xx status and a null result.
                connection.setInstanceFollowRedirects(true);
                connection.setDoInput(true);
                connection.connect();
                int status = connection.getResponseCode();
                // For example, a 304 or a 404 returns null here without reading the body.
                if (status < 200 || status > 299) {
                    Log.w(TAG, "HTTP " + status + " for " + url);
                    return null;
                }
                InputStream input = connection.getInputStream();
                try {
                    // decodeStream itself gives null when the bytes are not a known image format.
                    return BitmapFactory.decodeStream(input);
                } finally {
                    // Runs whether decoding returns a bitmap, returns null or throws, and before
                    // the outer finally disconnects.
                    input.close();
                }
            } catch (Exception e) {
                Log.w(TAG, "Cannot load " + url, e);
                return null;
            } finally {
                // Null only when building the URL or opening the connection threw.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Returns a new bitmap of exactly width x height, filtered; the source is left as it is.
         */
        public final Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
            Intrinsics.checkNotNullParameter(bitmap, "bitmap");
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // Throws if the platform call ever returns null, rather than passing null on.
            Intrinsics.checkNotNullExpressionValue(scaled, "createScaledBitmap(bitmap, width, height, true)");
            return scaled;
        }

        /**
         * Compresses the bitmap as JPEG and returns the bytes as base64 text without line breaks;
         * decodeBase64Image turns it back into a bitmap.
         */
        public final String toBase64(Bitmap bitmap) {
            Intrinsics.checkNotNullParameter(bitmap, "bitmap");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            String encoded = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            Intrinsics.checkNotNullExpressionValue(encoded, "encodeToString(bytes, Base64.NO_WRAP)");
            return encoded;
        }

        /**
         * Returns null for null or empty text, text that is not base64, or bytes that are not an
         * image.
         */
        public final Bitmap decodeBase64Image(String encoded) {
            if (encoded == null || encoded.length() == 0) {
                return null;
            }
            try {
                // DEFAULT also accepts text with line breaks, so NO_WRAP output from toBase64
                // decodes as well; malformed base64 throws IllegalArgumentException, which is
                // caught below.
                byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Not a base64 image", e);
                return null;
            }
        }
    }

}
