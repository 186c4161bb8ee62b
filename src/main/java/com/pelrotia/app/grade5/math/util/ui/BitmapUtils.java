package com.pelrotia.app.grade5.math.util.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.pelrotia.app.grade5.math.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers to decode, measure, convert and save bitmaps. Saved files go under the shared
 * public Pictures directory.
 */
public class BitmapUtils
{

    private static final String TAG = BitmapUtils.class.getName();

    /**
     * Resolved once, when the class is first used, and never refreshed after that.
     */
    public final static File PICTURES_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);


    /**
     * Calculates the raw sample size of the specified image given the specified screen/canvas boundaries
     *
     * @param options    The options to read the image from
     * @param reqWidth   The available screen/canvas with
     * @param reqHeight  The available screen/canvas height
     * @return int
     */
    private static int calculateSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight)
    {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width  = options.outWidth;
        int       sample = 1;

        // This only shrinks images. An image within both bounds keeps a sample of 1.
        if(height > reqHeight || width > reqWidth)
        {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            // Example: a 4000x3000 image into 1000x1000 gives widthRatio 4 and heightRatio 3, so
            // the sample is 5. BitmapFactory rounds that down to the power of two 4, giving
            // 1000x750.
            final int widthRatio  = Math.round((float) width  / (float) reqWidth);

            // Choose the larger ratio plus one as inSampleSize value
            sample = (heightRatio > widthRatio ? heightRatio : widthRatio) + 1;
        } //if(height > reqHeight || width > reqWidth)

        Logger.logVerbose(TAG, "Image sample : " + sample);

        return sample;
    } //calculateSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight)


    /**
     * Converts a drawable to a bitmap
     *
     * @param picture   Drawable picture to be converted
     * @return Bitmap
     */
    public static Bitmap toBitmap(final Drawable picture)
    {

        // Non-bitmap drawables are drawn at their intrinsic size. Ones that report none (-1)
        // are drawn into a 1x1 bitmap, because createBitmap rejects sizes that are not positive.
        Bitmap bitmap;

        if(picture instanceof BitmapDrawable)
        {
            bitmap = ((BitmapDrawable)picture).getBitmap();
        }
        else
        {
            // We need to convert it to a bitmap
            bitmap = Bitmap.createBitmap(Math.max(1, picture.getIntrinsicWidth()), Math.max(1, picture.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            // The bounds match the new bitmap, so the drawable fills it exactly.
            final Canvas canvas = new Canvas(bitmap);
            picture.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            picture.draw(canvas);
        } //if(picture instanceof BitmapDrawable)

        return bitmap;
    } //toBitmap(final Drawable picture)


    /**
     * Decodes the image file, subsampled to fit the specified boundaries
     *
     * @param path      Path to the image file
     * @param width     The available width
     * @param height    The available height
     * @return Bitmap
     */
    public static Bitmap decodeScaled(final String path, final int width, final int height)
    {

        // Two passes. The first reads only the header for the size, and the second decodes pixels
        // at the chosen sample.
        BitmapFactory.Options options = readBounds(path);

        options.inSampleSize       = calculateSampleSize(options, width, height);
        // This must be cleared, or the second decode would again fill only the bounds and return
        // no bitmap.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    } //decodeScaled(final String path, final int width, final int height)


    /**
     * Reads file options from the specified image file
     *
     * @param path Path to the image file
     * @return BitmapFactory.Options
     */
    public static BitmapFactory.Options readBounds(final String path)
    {

        // Only the out* fields are filled. For a missing or undecodable file outWidth and
        // outHeight are -1.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // This only decodes file headers
        BitmapFactory.decodeFile(path, options);

        return options;
    } //readBounds(final String path)


    /**
     * Creates a gray scale filter
     *
     * @return ColorFilter
     */
    public static ColorFilter createGrayscaleFilter()
    {

        // This is a 4x5 row-major colour matrix. Each of R, G and B becomes 0.33 of the sum of R,
        // G and B, and alpha passes through. Pure red (255,0,0) becomes (84,84,84). The weights
        // sum to 0.99, so white becomes 252 rather than 255.
        final float[] matrix =
        {
            .33f, .33f, .33f, 0, 0,
            .33f, .33f, .33f, 0, 0,
            .33f, .33f, .33f, 0, 0,
             0,    0,    0,    1, 0
        };

        return new ColorMatrixColorFilter(matrix);
    } //createGrayscaleFilter()


    /**
     * Evaluates the scaled size of the bitmap
     *
     * @param original  The original bitmap
     * @param factor    The scale factor
     * @return Point
     */
    public static Point scaledSize(final Bitmap original, final double factor)
    {
        // The size is divided by the factor, read as dp and converted to px, then shrunk to fit
        // the screen. Example: 400x300 with factor 2 at density 2 gives 200x150 dp, which is
        // 400x300 px.
        return DisplayUtils.fitToScreen(DisplayUtils.dpToPx((int)(original.getWidth() / factor)), DisplayUtils.dpToPx((int)(original.getHeight() / factor)));
    } //scaledSize(final Bitmap original, final double factor)



    /**
     * Saves the specified drawable as a PNG type file, into the pictures directory
     *
     * @param context   A reference to the application context
     * @param picture   Drawable picture to be converted
     * @param filename  Name of the file to be saved
     *
     * @return The full host file path where the picture was saved
     */
    public static String saveDrawable(final Context context, final Drawable picture, final String filename)
    {
        // PNG is lossless, so the quality of 100 has no effect on it. No media scan is requested.
        return saveBitmap(context, filename, toBitmap(picture), 100, false, Bitmap.CompressFormat.PNG);
    } //saveDrawable(final Context context, final Drawable pic, final String filename)


    /**
     * Saves the specified picture bitmap to the external storage directory
     *
     * @param context       A reference to the application context
     * @param imgName       Name of the picture file
     * @param picture       Bitmap for the picture
     *
     * @return File path to the picture
     */
    public static String saveJpeg(final Context context, final String imgName, final Bitmap picture)
    {
        // Uses quality 90 and notifies the media scanner.
        return saveJpegWithQuality(context, imgName, picture, 90, true);
    } //saveJpeg(final Context context, final String imgName, final Bitmap picture)


    /**
     * Saves the specified picture bitmap to the external storage directory
     *
     * @param context       A reference to the application context
     * @param name          Name of the image picture
     * @param picture       Bitmap for the picture
     * @param qty           Quality percentage (1 - 100) of the picture
     * @param scanMedia     Indicates whether the media indexer should be noticed for the new saved file
     *
     * @return File path to the picture
     */
    public static String saveJpegWithQuality(final Context context, final String name, final Bitmap picture, final int qty, final boolean scanMedia)
    {
        return saveBitmap(context, name, picture, qty, scanMedia, Bitmap.CompressFormat.JPEG);
    } //saveJpegWithQuality(final Context context, final String imgName, final Bitmap picture, final int qty, final boolean scanMedia)


    /**
     * Saves the specified picture bitmap to the external storage directory
     *
     * @param context       A reference to the application context
     * @param name          Name of the image picture
     * @param picture       Bitmap for the picture
     * @param quality       Quality percentage (1 - 100) of the picture
     * @param scanMedia     Indicates whether the media indexer should be noticed for the new saved file
     * @param format        The format to save the bitmap as e.g. PNG, JPEG etc
     *
     * @return The full host file path where the bitmap was saved
     */
    public static String saveBitmap(final Context context, final String name, final Bitmap picture, final int quality, final boolean scanMedia, final Bitmap.CompressFormat format)
    {
        // Checks if directory exists
        if(PICTURES_DIR.exists() || PICTURES_DIR.mkdir())
        {
            // This returns null if the directory cannot be created or writing throws, so callers
            // must handle null.
            try
            {
                final String fileName;
                final StringBuilder fullName = new StringBuilder(PICTURES_DIR.toString());

                // Whitespace in the name becomes underscores, so "my pic" becomes "my_pic".
                fullName.append(File.separatorChar).append(name.replaceAll("(\\s|\t)", "_")).append("");

                // uniquePath appends the counter and extension to fullName itself, so fullName
                // ends up equal to fileName.
                final FileOutputStream fos = new FileOutputStream(fileName = uniquePath(fullName, format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".png"));
                picture.compress(format, quality, fos);
                fos.flush();
                fos.close();

                Logger.logDebug("ImagePath", "Image Path : " + fileName);

                // The path passed here is the same final path that is returned.
                if(scanMedia)
                    scanMedia(context, fullName.toString());

                return fileName;
            }
            catch(final IOException ie)
            {
                Logger.logException(TAG, "String saveMediaPicture(Context context, final String name, final Bitmap bitmap, int quality, boolean notify)", ie);
            } //try-catch
        } //if(PICTURES_DIR.exists() || PICTURES_DIR.mkdir())

        return null;
    } //String saveBitmap(Context context, final String name, final Bitmap bitmap, int quality, boolean scanMedia)


    /**
     * Finds a file path that does not exist yet by appending a counter to the base path
     *
     * @param basePath  Path without extension; it is modified to the returned path
     * @param extension File extension
     * @return The new (if applicable - warning!) concatenated filepath
     */
    public static String uniquePath(final StringBuilder basePath, final String extension)
    {
        // The search starts at counter 0, so the first free name tried is the plain name.
        return findUniqueName(basePath, 0, extension).toString();
    }


    /**
     * @param basePath  Path without extension
     * @param counter   The counter last tried
     * @param extension File extension
     * @return The base path with counter and extension appended
     */
    private static StringBuilder findUniqueName(final StringBuilder basePath, int counter, final String extension)
    {
        // Example: if a.png exists, the next try is a_1.png, then a_2.png, and so on. Each
        // existing file adds one recursion level.
        if(! new File(basePath.toString() + extension).exists())
            return basePath.append(extension);
        else
        {
            String counterStr;
            counter ++;
            counterStr = String.valueOf(counter);

            // Only the first collision appends "_1". Later collisions rewrite the trailing
            // "_<n-1>" to "_<n>".
            if(counter <= 1)
                basePath.append('_').append(counter);

            // Replace original count with new count
            basePath.replace(0, (basePath.length() + counterStr.length() + 1), basePath.toString().replaceAll("_" + String.valueOf(counter - 1) + "$", "_" + counterStr));

            return findUniqueName(basePath, counter, extension);
        } 
    }


    /**
     * Triggers the media scanner to pick up and notices carrying broadcasters about the new file
     *
     * @param context       A reference to the application context so broadcasters can be noticed
     * @param resultPath    Full file path to the media file
     */
    public static void scanMedia(final Context context, final String resultPath)
    {
        // The scan is asynchronous. The listener only logs the outcome.
        MediaScannerConnection.scanFile(context, new String[]{resultPath}, null, new MediaScanListener());
    } //scanMedia(Context context, String resultPath)


    /**
     * Checks whether the image will require resizing based on the screen and dp measurements
     *
     * @param width     Pixel width of the device screen
     * @param filePath  Full path to the image file
     *
     * @return boolean
     */
    public static boolean isOversized(final int width, final String filePath)
    {
        // The image width is compared with 66% of the screen width in dp. Example: a 1080 px
        // screen at density 3 is 360 dp, so the threshold is 237.6. Heights over 500 always count
        // as oversized. An unreadable file gives -1 and is not oversized.
        return  getImageWidth(filePath) > (0.66 * DisplayUtils.pxToDp(width)) || getImageHeight(filePath) > 500;
    } //isOversized(final int screenWidth, final String filePath)


    /**
     * Checks whether the width of the image is greater than 66% of the device screen width in dp,
     * or whether the height is more than 500 pixels
     *
     * @param filePath  Full path to the image file
     *
     * @return boolean
     */
    public static boolean isOversizedOnScreen(final String filePath)
    {
        // This uses the whole display width from the system resources, not the width of any
        // window.
        return  isOversized(Resources.getSystem().getDisplayMetrics().widthPixels, filePath);
    } //isOversizedOnScreen(final String filePath)


    /**
     * Gets the width of an image
     *
     * @param filePath  Full path to the image file
     *
     * @return Image width in pixels
     */
    public static int getImageWidth(final String filePath)
    {
        // Returns -1 if the file cannot be decoded.
        return readBounds(filePath).outWidth;
    } //getImageWidth(final String filePath)


    /**
     * Gets the height of an image
     *
     * @param filePath  Full path to the image file
     *
     * @return Image height in pixels
     */
    public static int getImageHeight(final String filePath)
    {
        return readBounds(filePath).outHeight;
    } //getImageHeight(final String filePath)

} // class BitmapUtils
