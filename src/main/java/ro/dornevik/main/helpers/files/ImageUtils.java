/*
 * Static bitmap helpers: capturing the visible window, writing bitmaps into an app-private
 * directory, decoding a content Uri at reduced resolution, rotating, and saving an image fetched
 * through the Fresco pipeline. The methods share no state. The save paths report their outcome in
 * different ways: saveBitmap returns a file Uri or throws, while downloadImageToDisk is
 * asynchronous and reports through a SaveCallback.
 */
package ro.dornevik.main.helpers.files;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.internal.Util;

import ro.dornevik.main.helpers.Logger;

public class ImageUtils {
    private static final String TAG = "c";

    /**
     * Receives the outcome of downloadImageToDisk: either the Uri of the written file or a failure
     * signal.
     */
    public interface SaveCallback {
        void onSaveSuccess(Uri uri);

        void onSaveFailed();
    }

    /**
     * Renders the decor view into its drawing cache and copies everything below the status bar
     * into a new bitmap.
     */
    public static Bitmap captureWindow(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        final Bitmap b1 = view.getDrawingCache();

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is treated as the status bar height. The copy
        // starts at that row and is shortened by the same amount so it stays inside the source.
        int statusBarHeight = frame.top;

        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, b1.getWidth(), b1.getHeight()
                - statusBarHeight);
        // The result was created with createBitmap before this point, so destroying the cache here
        // leaves it intact.
        view.destroyDrawingCache();
        return b;
    }

    /**
     * Writes the bitmap under the given name into a private app directory named storageName, using
     * the requested format and quality. It returns a file Uri and rethrows any IOException once
     * the stream has been closed.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, String storageName, String fileName,
                                 Bitmap.CompressFormat compressFormat, int quality)
            throws IOException {
        ContextWrapper cw = new ContextWrapper(context);
        // getDir creates the directory when it does not exist, and MODE_PRIVATE limits it to this
        // app.
        File directory = cw.getDir(storageName, Context.MODE_PRIVATE);
        File file = new File(directory, fileName + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(compressFormat, quality, fos);
            // The finally block still runs after this return, so the stream is closed before the
            // caller receives the Uri.
            return Uri.fromFile(file);
        } catch (IOException e) {
            throw e;
        } finally {
            if (fos != null)
                fos.close();
        }
    }

    /**
     * Decode and sample down a bitmap from a content Uri to the requested width and height.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri imageUri, int reqWidth, int reqHeight)
            throws FileNotFoundException {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this first pass only fills in outWidth and outHeight. No
        // pixels are allocated, which is why a second stream has to be opened for the real decode.
        options.inJustDecodeBounds = true;
        InputStream boundsStream = context.getContentResolver().openInputStream(imageUri);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            Util.closeQuietly(boundsStream);
        }

        // Calculate inSampleSize
        double inSampleSize;

        // Each axis needs ceil(source / requested) steps, and the larger step wins so both sides
        // fit the request. For example, a 4000×3000 image with a 1000×1000 request gives 3 for
        // height and 4 for width, so the sample size is 4. Images already within the request keep
        // a sample size of 1.
        int nrOfSubsamples = (int) Math.ceil((float) options.outHeight / reqHeight);
        int nrOfSubsamplesX = (int) Math.ceil((float) options.outWidth / reqWidth);
        if (nrOfSubsamples > 1 || nrOfSubsamplesX > 1) {
            if (nrOfSubsamples > nrOfSubsamplesX)
                inSampleSize = nrOfSubsamples;
            else
                inSampleSize = nrOfSubsamplesX;
        } else {
            inSampleSize = 1;
        }
        // BitmapFactory treats this value as a power of two and rounds it down, so a computed 3
        // decodes like 2.
        options.inSampleSize = (int) inSampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        InputStream stream = context.getContentResolver().openInputStream(imageUri);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            Util.closeQuietly(stream);
        }
    }

    public static Bitmap rotateBitmap(Bitmap src, float degrees) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degrees);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Fetches the encoded bytes for imageUrl through Fresco and copies them into a file inside the
     * private directory storageName. The outcome is reported through callback on whatever thread
     * delivers the result, because CallerThreadExecutor is used.
     */
    public static void downloadImageToDisk(final Context context,
                                           final String imageUrl,
                                           final String storageName,
                                           final SaveCallback callback) {
        Logger.debug(TAG, "saveImageToDiskUsingFresco start attempt");
        // query fresco
        ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(imageUrl));
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<PooledByteBuffer>> dataSource =
                imagePipeline.fetchEncodedImage(imageRequest, null);
        // The subscriber owns both the data source and the result reference. Each is closed in a
        // finally block, so the pooled buffer is released whether or not the write succeeds.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(
                    DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                try {
                    CloseableReference<PooledByteBuffer> ref = dataSource.getResult();
                    // When the result is null, neither callback method is invoked. The data source
                    // is still closed.
                    if (ref != null) {
                        try {
                            PooledByteBuffer buffer = ref.get();
                            PooledByteBufferInputStream fis = new PooledByteBufferInputStream(buffer);
                            ContextWrapper cw = new ContextWrapper(context);
                            // Derives a flat file name from the URL by dropping the query string
                            // and the http or https scheme, then turning slashes into underscores.
                            // For example, host/img/a.png?v=2 becomes host_img_a.png. The same URL
                            // therefore always overwrites the same file.
                            String fileName = imageUrl;
                            if (fileName.contains("?")) {
                                fileName = fileName.split("\\?")[0];
                            }
                            if (fileName.startsWith("http://")) {
                                fileName = fileName.substring(7);
                            }
                            if (fileName.startsWith("https://")) {
                                fileName = fileName.substring(8);
                            }
                            fileName = fileName.replace('/', '_');
                            File directory = cw.getDir(storageName, Context.MODE_PRIVATE);
                            File file = new File(directory, fileName);
                            FileOutputStream fos = new FileOutputStream(file);
                            int readTotal;
                            byte[] b = new byte[1024];
                            try {
                                while ((readTotal = fis.read(b)) != -1) {
                                    fos.write(b, 0, readTotal);
                                }
                            } finally {
                                fos.close();
                            }
                            // Success is reported only after the output stream has closed, so the
                            // file is complete when the callback reads it.
                            callback.onSaveSuccess(Uri.fromFile(file));
                        } catch (IOException e) {
                            e.printStackTrace();
                            Logger.debug(TAG, "saveImageToDiskUsingFresco failed with exception : " + e.toString());
                            callback.onSaveFailed();
                        } finally {
                            // Releases this subscriber's reference to the pooled buffer. This runs
                            // on both the success path and the IOException path.
                            CloseableReference.closeSafely(ref);
                            Logger.debug(TAG, "saveImageToDiskUsingFresco finished");
                        }
                    }
                } finally {
                    dataSource.close();
                }
            }

            // A pipeline failure is reported through the same onSaveFailed path as a failed write.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                callback.onSaveFailed();
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * Returns false if the file is absent or cannot be removed. Only the path part of the Uri is
     * used.
     */
    public static boolean deleteFile(Uri uri) {
        return new File(uri.getPath()).delete();
    }
}
