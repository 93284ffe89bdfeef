package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.MsgDrawnPalm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;

/**
 * A class representing off-screen images.
 */
public class Image {

    /**
     * The native handle of the bitmap that is drawn. If the image was
     * scaled to the display density this is the scaled bitmap.
     */
    int fHandle;

    /**
     * The width of the image in pixels. In high res mode this is the
     * doubled density size that the image will be drawn into.
     */
    int fWidth;

    /**
     * The height of the image in pixels. In high res mode this is the
     * doubled density size that the image will be drawn into.
     */
    int fHeight;

    /**
     * The depth of the image in bits.
     */
    int fDepth;

    /**
     * True if the image is mutable.
     */
    boolean fMutable = false;

    /**
     * The native bitmap window associated with this Image object.
     * It is kept so that it can be disposed of when no longer needed.
     */
    int fBitmapWindow;

    /**
     * If the native code scaled the image to the display density, this
     * holds the unscaled bitmap.
     */
    int fCachedHandle;

    /**
     * The native storage memory record referenced by the image, if any.
     */
    int fStorageMemory = 0;


    /**
     * False if the handle belongs to a Palm resource and must not be
     * disposed of by the image.
     */
    boolean fDisposeOfHandle = true;

    /**
     * The cache of ImageReferences.
     */
    static FastVector gReferenceCache = new FastVector(20);

    /**
     * Dispose of images when the total memory used is over this amount.
     */
    static final int MEMORY_CHECK_THRESHOLD = 20480;

    /**
     * An estimate of how much memory is being held in native memory by
     * the registered images.
     */
    static int gMemoryEstimate = 0;

    /**
     * The pointer to the native storage memory structure.
     */
    static int gStorageMemoryData = initializeStorageMemory();


    /*
     * Palm specific native methods
     */

    static native int initializeStorageMemory();

    static native int freeStorageMemory(int memoryStorageData, int valueForRecord);

    static native void shutdownStorageMemory(int memoryStorageData);

    native void transform(Image srcImage,
                          int x_src, int y_src,
                          int width, int height, int transform,
                          boolean scaleToDensity,
                          int[] results);

    native void copy(int bitmapH, int[] results);

    static native int createBitmapWindow(int width, int height, int depth, int numerator, boolean scaleToDensity, int[] results);

    static native int getBitmapDepth(int bitmapH);

    static native int getBitmapWidth(int bitmapH, boolean multiplyWidthBy2);

    static native int getBitmapHeight(int bitmapH, boolean multiplyHeightBy2);

    static native int getBitmapFromWindow(int bitmapWin);

    static native int disposeBitmap(int bitmapH);

    static native int disposeBitmapWindow(int bitmapWin);

    static native int drawBitmap(int handle, int bitmapH, int anchor);


    static native int convertToV3Image(int bitmapF000Handle, int numerator);

    static native void createBitmapFromRGBs(int[] rgb, int width, int height, int depth, int numerator, boolean processAlpha, int[] bitmapHandleAndScaledBitmapWindow);

    static native void getRGBs(int[] rgb, int offset, int scanlength, int x, int y, int width, int height, int bitmapH, boolean numerator);

    static native int convertImage(int memoryStorageData, byte[] data, int offset, int length, int density, int[] bitmapAndSourceHandle) throws IOException;

    /**
     * Only called by the methods in Image.
     */
    Image() {
    }


    /**
     * Constructs an image from a region of the specified image,
     * with the given transform applied to the region.
     *
     * @param src the source image from which to get the
     * pixels
     * @param x the X coordinate of the upper left of the
     * image region
     * @param y the Y coordinate of the upper left of the
     * image region
     * @param width the width of the image region
     * @param height the height of the image region
     * @param transform the transform used to modify the pixels
     * @throws OutOfMemoryError if the native image cannot be allocated
     */
    Image(Image src, int x, int y, int width, int height, int transform) {
        // Slot 0 receives the transformed bitmap and slot 1 a density-scaled copy, or 0 when no
        // scaled copy was made.
        int[] results = new int[2];
        transform(src, x, y, width, height, transform, Device.gHighResolution, results);

        // A zero first slot means the native transform could not allocate even the unscaled
        // bitmap.
        if (results[0] == 0)
            throw new OutOfMemoryError(MsgDrawnPalm.getString("Image.UnableToAllocateImageError"));

        // When a scaled copy exists, it is the one drawn and the unscaled bitmap is kept in
        // fCachedHandle so that dispose() frees both.
        if (results[1] != 0) {
            fHandle = results[1];
            fCachedHandle = results[0];
        } else {
            fHandle = results[0];
        }
        fDepth = getBitmapDepth(fHandle);
        // Size is read from the drawn bitmap, with the high resolution flag passed so the result
        // is in drawn pixels, not in the requested region size.
        fWidth = getBitmapWidth(fHandle, Device.gHighResolution);
        fHeight = getBitmapHeight(fHandle, Device.gHighResolution);
    }


    /**
     * Creates an immutable image from the specified byte array.
     *
     * @param data an array of bytes in an image format
     * supported by the implementation
     * @throws IllegalArgumentException if the data cannot be decoded
     */
    Image(byte[] data) {
        this(data, 0, data.length);
    }

    /**
     * Creates an immutable image from the specified subset of the
     * byte array. Data starting with "Palm" refers to a Palm bitmap
     * resource.
     *
     * @param data an array of bytes in an image format
     * supported by the implementation
     * @param offset the offset of the start of the image
     * data in the array
     * @param length the length of the image data in the array
     *
     * @throws IllegalArgumentException if the specified byte
     * array does not contain data in a supported image format
     */

    Image(byte[] data, int offset, int length) {

        // The length test guarantees the four tag bytes read by isNativeImage and the two bytes of
        // the resource id lie inside the given region.
        if (length > 5 && isNativeImage(data, offset)) {

            // This branch is outside the try below, so a missing Palm resource propagates as
            // NoSuchElementException instead of becoming IllegalArgumentException.
            createNativeImageFromData(data, offset);

        } else {
            try {
                int results[] = new int[2];
                // A nonzero return, an IOException from the decoder or any other exception,
                // including the one thrown here, all end as a plain IllegalArgumentException.
                int ret = convertImage(gStorageMemoryData, data, offset, length, Device.getDisplayDensity(), results);
                if (ret != 0) throw new IllegalArgumentException();

                fHandle = results[0];
                // The storage record is kept so that dispose() can hand it back through
                // freeStorageMemory.
                fStorageMemory = results[1];

                fDepth = getBitmapDepth(fHandle);
                fWidth = getBitmapWidth(fHandle, Device.gHighResolution);
                fHeight = getBitmapHeight(fHandle, Device.gHighResolution);
            } catch (Exception e) {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Constructs a new mutable <CODE>Image</CODE> object with the
     * indicated width and height.
     *
     * @param width  the width of the target image in pixels
     * @param height the height of the target image in pixels
     *
     * @throws  OutOfMemoryError  if there is not enough memory 
     * to accommodate the new mutable image
     * @see #createImage(Image source)
     * @see #isMutable()
     */
    Image(int width, int height) {
        int[] results = new int[2];
        // The window is the drawing target for Graphics; its bitmaps come back in results with the
        // same layout as in the transform constructor.
        fBitmapWindow = createBitmapWindow(width, height, Device.gColorDepth, Device.gDisplayDensity, Device.gHighResolution, results);

        if (fBitmapWindow == 0)
            throw new OutOfMemoryError(MsgDrawnPalm.getString("Image.UnableToAllocateImageError"));

        if (results[1] != 0) {
            fHandle = results[1];
            fCachedHandle = results[0];
        } else {
            fHandle = results[0];
        }
        fDepth = getBitmapDepth(fHandle);
        // Width and height are taken from the arguments, not read back from the bitmap as the
        // other constructors do.
        fWidth = width;
        fHeight = height;
        fMutable = true;
    }

    /**
     * Constructs an immutable copy of the specified image.
     *
     * <p>The copy will not be altered by future changes made
     * to the source image.</p>
     *
     * @param  source the image to be copied
     * @throws OutOfMemoryError  if there is not enough memory
     * to accommodate the new immutable image
     * @see #isMutable()
     */

    Image(Image source) {
        int[] results = new int[2];
        // fMutable is left false, so the copy is immutable even though the source is mutable.
        copy(source.fHandle, results);

        if (results[0] == 0)
            throw new OutOfMemoryError(MsgDrawnPalm.getString("Image.UnableToAllocateImageError"));

        if (results[1] != 0) {
            // The source was scaled to the current display density so the
            // results array actually contains the cached handle and the
            // handle that needs to be used.
            fCachedHandle = results[0];
            fHandle = results[1];
        } else {
            fHandle = results[0];
        }
        fWidth = source.fWidth;
        fHeight = source.fHeight;
        // Size is copied from the source, while depth is read from the new bitmap.
        fDepth = getBitmapDepth(fHandle);
    }

    /**
     * Constructs a new immutable image from the RGB array
     * data specified.
     *
     * @param  rgbData    an array of RGB values
     * @param  width  the width of the image
     * @param  height the height of the image
     * @param  processAlpha  <CODE>true</CODE> if <CODE>rgbData</CODE>
     * has an alpha channel, <CODE>false</CODE> if all pixels are 
     * fully opaque
     * @see #getRGB(int[],int,int,int,int,int,int)
     */
    Image(int[] rgbData, int width, int height, boolean processAlpha) {
        int[] results = new int[2];

        // Unlike the other constructors, no zero check is made on results here.
        createBitmapFromRGBs(rgbData, width, height, Device.gColorDepth, Device.getDisplayDensity(), processAlpha, results);

        if (results[1] != 0) {
            // The source was scaled to the current display density so the
            // results array actually contains the cached handle and the
            // handle that needs to be used.
            fCachedHandle = results[0];
            fHandle = results[1];
        } else {
            fHandle = results[0];
        }
        fWidth = width;
        fHeight = height;
        fDepth = getBitmapDepth(fHandle);
    }

    /**
     * Returns an array of bytes which is a copy of the data
     * available from the specified InputStream.
     */
    static byte[] getByteArray(InputStream is) throws IOException {
        // The stream is read to its end: available() may be short, or 0, before all the data has
        // come.
        ByteArrayOutputStream imageData = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = is.read(buffer)) != -1)
            imageData.write(buffer, 0, count);

        return imageData.toByteArray();
    }

    /**
     * Constructs a new immutable <CODE>Image</CODE> object from the
     * specified subset of the data in the byte array.
     *
     * @param  data the byte array of the data
     * @param  offset the offset of the data,
     *         often <CODE>0</CODE>
     * @param  length the length of the data,
     *         often <CODE>data.length</CODE>
     * @return an immutable image that is the decoded
     *         form of the binary encoded image data
     * @throws ArrayIndexOutOfBoundsException if the
     *         offset or length values are invalid
     * @throws IllegalArgumentException if the data cannot be decoded
     * @see #getWidth()
     * @see #getHeight()
     * @see #getRGB(int[],int,int,int,int,int,int)
     */

    public static Image createImage(byte[] data, int offset, int length) {
        Image newImage = null;

        synchronized (Device.gLibraryLock) {
            // Dispose of any unreferenced references. GC first to ensure that
            // everything is disposed of
            disposeUnreferencedImages();

            // The range check runs inside the lock, after the cleanup pass; a null data array
            // fails here with NullPointerException.
            if (offset < 0 || length < 0 || offset + length > data.length)
                throw new ArrayIndexOutOfBoundsException();

            newImage = new Image(data, offset, length);

            // Only a fully constructed image is registered; if the constructor throws, nothing is
            // added to the cache.
            register(newImage);
        }
        return newImage;
    }

    /**
     * Constructs a new, mutable <CODE>Image</CODE> object with the 
     * indicated width and height. The width and height
     * must be greater than zero.
     *
     * @param width the width of the target image in pixels
     * @param height the height of the target image in pixels
     * @throws IllegalArgumentException  if <CODE>width</CODE> or 
     * <CODE>height</CODE> is less than or equal to zero 
     * @throws OutOfMemoryError if there is not enough memory
     * to accommodate the new mutable image

     * @see #createImage(Image source)
     * @see #isMutable()
     */

    public static Image createImage(int width, int height) {
        Image newImage;
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        synchronized (Device.gLibraryLock) {
            // Dispose of any unreferenced references. GC first to ensure that
            // everything is disposed of
            disposeUnreferencedImages();

            newImage = new Image(width, height);

            register(newImage);
        }
        return newImage;

    }

    /**
     * Constructs a new immutable <CODE>Image</CODE> object from decoded
     * image data obtained from an <CODE>InputStream</CODE>.
     *
     * @param  stream an <CODE>InputStream</CODE> to read
     *         the image data from
     * @throws IOException if an error occurs
     *        while reading data from the stream
     * @throws IllegalArgumentException if the data does not
     *        represent a valid image
     * @throws NullPointerException if <CODE>stream</CODE> is 
     * <CODE>null</CODE>.
     *
     * @return an immutable <CODE>Image</CODE> object
     */

    public static Image createImage(InputStream stream) throws IOException {
        if (stream == null)
            throw new NullPointerException();

        Image newImage;

        synchronized (Device.gLibraryLock) {
            // Dispose of any unreferenced references. GC first to ensure that
            // everything is disposed of
            disposeUnreferencedImages();

            newImage = new Image(getByteArray(stream));
            register(newImage);
        }
        return newImage;

    }

    /**
     * Constructs a new immutable <CODE>Image</CODE> object from the
     * data in the specified resource. A leading slash is added to
     * the name if it is missing.
     *
     * @param  name path name of the image resource
     * @return  immutable  <CODE>Image</CODE> object
     * @throws IOException if the resource cannot be found or
     * cannot be decoded
     * @throws NullPointerException if <CODE>name</CODE> is 
     * <CODE>null</CODE>
     */
    public static Image createImage(String name) throws IOException {
        if (name == null)
            throw new NullPointerException();

        // A relative name is made absolute, so "icon.png" is looked up as "/icon.png".
        if (!name.startsWith("/")) {
            StringBuffer buf = new StringBuffer("/");
            name = buf.append(name).toString();
        }

        // Looked up through the runtime's class loader, which also loads the suite's resources.
        InputStream is = Image.class.getResourceAsStream(name);

        if (is == null)
            throw new IOException(new StringBuffer(String.valueOf(MsgDrawnPalm.getString("Image.ResourceNotFoundError"))).append(name).toString());

        Image image = null;

        synchronized (Device.gLibraryLock) {
            // Dispose of any unreferenced references. GC first to ensure that
            // everything is disposed of
            disposeUnreferencedImages();

            Image newImage = null;
            try {
                newImage = new Image(getByteArray(is));
                is.close();
            } catch (Exception e) {
                // Any failure while reading or decoding, including IllegalArgumentException, is
                // reported as an IOException carrying the original message, the stream closed.
                try {
                    is.close();
                } catch (IOException e2) {
                }
                throw new IOException(e.getMessage());
            }

            register(newImage);

            image = newImage;
        }

        return image;
    }

    /**
     * Returns an immutable image from the specified image.
     *
     * <p>If the source image is immutable, it is returned itself.
     * If the source image is mutable, an immutable copy is returned.
     * The copy will not be altered by future changes made to the
     * original mutable source image.</p>
     *
     * @param  source the image to be copied
     * @throws NullPointerException if <CODE>source</CODE> is 
     * <CODE>null</CODE>
     * @throws OutOfMemoryError if there is not enough memory
     *   to accommodate the new immutable image
     * @return the immutable image
     * @see #isMutable()
     */
    public static Image createImage(Image source) {
        if (source == null)
            throw new NullPointerException();

        // An immutable source is returned as is; no copy is made and nothing new is registered.
        if (!source.isMutable())
            return source;

        Image newImage = null;
        synchronized (Device.gLibraryLock) {
            // Dispose of any unreferenced references. GC first to ensure that
            // everything is disposed of
            disposeUnreferencedImages();

            newImage = new Image(source);

            register(newImage);
        }

        return newImage;
    }

    /**
     * Constructs a new image from a region of a source image,
     * with a transform applied to the region.
     *
     * <p>If the source image is immutable, the region covers the
     * whole image and no transform is requested, the source image
     * itself is returned.</p>
     *
     * @param source the source image to copy from
     * @param x      the horizontal location of the region to copy
     * @param y      the vertical location of the region to copy
     * @param width  the width of the region to be copied
     * @param height the height of the region to be copied
     * @param transformation  a transformation to apply to the region,
     *        a value from 0 to 7
     * @throws NullPointerException if <CODE>source</CODE> 
     * image is <CODE>null</CODE>
     * @throws IllegalArgumentException if the region extends
     * beyond the bounds of the <CODE>source</CODE> image,
     * if the <CODE>width</CODE> or <CODE>height</CODE>
     * is zero or less, or if the transformation is not valid
     * @throws OutOfMemoryError if there is not enough memory
     * to accommodate the new image
     * @return the new image
     * @see #createImage(Image source)
     */
    public static Image createImage(Image source, int x, int y,
                                    int width, int height, int transformation) {

        if (source == null)
            throw new NullPointerException();

        if (width <= 0 || height <= 0)
            throw new IllegalArgumentException();

        // The region must lie wholly inside the source, in the width and height returned by
        // getWidth and getHeight.
        if (x < 0 || y < 0 || x + width > source.getWidth() || y + height > source.getHeight())
            throw new IllegalArgumentException();


        // Transformations 0 to 7 are valid; 0 means no transformation.
        switch (transformation) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:

                // With the bounds checked above, a full-size region forces x and y to 0, so an
                // immutable source with no transform can be returned unchanged.
                if (source.fMutable || (width != source.fWidth || height != source.fHeight || transformation != 0)) {
                    Image newImage;
                    synchronized (Device.gLibraryLock) {
                        // Dispose of any unreferenced references. GC first to ensure that
                        // everything is disposed of
                        disposeUnreferencedImages();

                        newImage = new Image(source, x, y, width, height, transformation);

                        register(newImage);
                    }
                    return newImage;
                } else
                    return source;

            default:
                throw new IllegalArgumentException();
        }
    }


    /**
     * Constructs an immutable <CODE>Image</CODE> from the array
     * of pixels in the default RGB model.
     *
     * @param  rgbData    an array of RGB values
     * @param  width  the width of the image
     * @param  height the height of the image
     * @param  processAlpha  <CODE>true</CODE> if <CODE>rgbData</CODE>
     * has an alpha channel, <CODE>false</CODE> if all pixels are
     * fully opaque
     * @throws NullPointerException if <CODE>rgbData</CODE> is
     * <CODE>null</CODE>
     * @throws IllegalArgumentException if <CODE>width</CODE> or
     * <CODE>height</CODE> is zero or less
     * @throws ArrayIndexOutOfBoundsException if
     * <CODE>rgbData.length</CODE> is less than
     * (<CODE>width</CODE>&nbsp;x&nbsp;<CODE>height</CODE>)
     * @return an immutable image containing the specified RGB data
     * @see #getRGB(int[],int,int,int,int,int,int)
     */
    public static Image createRGBImage(int[] rgbData, int width, int height,
                                       boolean processAlpha) {
        if (rgbData == null)
            throw new NullPointerException();

        if (width <= 0 || height <= 0)
            throw new IllegalArgumentException();

        // The array must hold at least one full frame, for example 12 values for a 4 by 3 image.
        if (rgbData.length < width * height)
            throw new ArrayIndexOutOfBoundsException();

        synchronized (Device.gLibraryLock) {
            // Dispose of any unreferenced references. GC first to ensure that
            // everything is disposed of
            disposeUnreferencedImages();

            Image newImage = new Image(rgbData, width, height, processAlpha);

            if (newImage == null)
                return null;

            register(newImage);

            return newImage;
        }
    }

    /**
     * Gets a graphics object which can be used to draw into
     * this mutable image.
     *
     * @return a Graphics object to render into this image
     * @throws IllegalStateException if this object is an
     * immutable image
     */
    public Graphics getGraphics() {
        // Only images built by createImage(int, int) or a transform are mutable and can be drawn
        // into.
        if (!isMutable()) throw new IllegalStateException();

        return new GraphicsThreadsafe(this);
    }

    /**
     * Gets the height of this image in pixels.
     *
     * @return the height of this image in pixels
     */
    public int getHeight() {
        return fHeight;
    }

    /**
     * Returns the height of the image for layout management. In high
     * res mode the height is divided by the density multiplier.
     *
     * @return The layout height.
     */
    int getLayoutHeight() {
        if (Device.gHighResolution)
            return fHeight / Device.gDensityMultiplier;
        else
            return fHeight;
    }

    /**
     * Stores the image's RGB data in the specified region of the
     * provided array.
     *
     * @param  rgbData an array of at least
     * (<CODE>offset</CODE> + <CODE>scanlength</CODE> x <CODE>height</CODE>)
     * RGB values
     * @param  offset zero-based index into the <CODE>rgbData</CODE> array
     * @param  scanlength the relative offset in the array between
     * corresponding pixels in consecutive rows in the data array.<BR>
     * Negative scanline lengths are supported.
     * @param  x the x coordinate of the upper left corner of the region
     * @param  y the y coordinate of the upper left corner of the region
     * @param  width the width of the region
     * @param  height the height of the region
     * @throws ArrayIndexOutOfBoundsException if the region does
     * not fit in the <CODE>rgbData</CODE> array
     * @throws IllegalArgumentException if the region extends
     * outside the bounds of the Image
     * @see #createRGBImage(int[],int,int,boolean)
     */
    public void getRGB(int[] rgbData, int offset, int scanlength,
                       int x, int y, int width, int height) {
        if (rgbData == null) {
            throw new NullPointerException();
        }

        if (x < 0 || y < 0) {
            throw new IllegalArgumentException();
        }

        // Region and array checks run only for a positive width and height; any other size skips
        // them and still goes to the native call.
        if (width > 0 && height > 0) {
            if (x + width > getWidth()
                    || y + height > getHeight()) {
                throw new IllegalArgumentException();
            }

            // Each row must fit within the scan length in either direction; for a width of 10,
            // scanlength -10 passes and -5 is rejected.
            if ((scanlength >= 0 && scanlength < width)
                    || (scanlength < 0 && (-scanlength) < width)) {
                throw new IllegalArgumentException();
            }

            // With a negative scan length rows run backwards, so the last row must not start below
            // index 0; offset 90, scanlength -10 and height 10 put it at 0.
            if (offset < 0
                    || offset >= rgbData.length
                    || (offset + (scanlength * (height - 1))) < 0
                    || (offset + (scanlength * height)) > rgbData.length) {
                throw new ArrayIndexOutOfBoundsException();
            }
        }

        // The native read uses the drawn bitmap, so the lock keeps it from being disposed of
        // during the copy.
        synchronized (Device.gLibraryLock) {
            getRGBs(rgbData, offset, scanlength, x, y, width, height, fHandle, Device.gHighResolution);
        }
    }

    /**
     * Gets the width of this image in pixels.
     *
     * @return the width of this image in pixels
     */
    public int getWidth() {
        return fWidth;
    }

    /**
     * Returns the width of the image for layout management. In high
     * res mode the width is divided by the density multiplier.
     *
     * @return The layout width.
     */
    int getLayoutWidth() {
        if (Device.gHighResolution)
            return fWidth / Device.gDensityMultiplier;
        else
            return fWidth;
    }

    /**
     * Test if this image has the same destination referenced by the graphics context.
     *
     * @param graphics The graphics to test if this image is its source
     * @return True if they both draw to the same memory.
     */
    boolean hasSameDestination(Graphics graphics) {
        // Only images that own a bitmap window can match; for the others fBitmapWindow is 0.
        if (graphics.fHandle == fBitmapWindow)
            return true;
        else
            return false;
    }

    /**
     * Gets the mutability of this image.
     *
     * @return  <code>true</code> if the image is mutable;
     * <code>false</code> otherwise
     */
    public boolean isMutable() {
        return fMutable;
    }

    /**
     * Test if this image has been disposed of.
     *
     * @return true If it has been disposed of.
     */
    boolean isDisposed() {
        // dispose() sets the handle to 0, and zero is never kept from construction except where a
        // native call returned it.
        if (fHandle == 0)
            return true;
        else
            return false;
    }

    /**
     * Disposes of the image. This removes the image from the cache
     * and disposes of its native handles.
     */
    void dispose() {

        // Only the first reference to this image is removed; gMemoryEstimate is not reduced here.
        for (int i = 0; i < gReferenceCache.size(); i++) {
            ImageReference ref = (ImageReference) gReferenceCache.elementAt(i);
            if (ref.get() == this) {
                gReferenceCache.removeElementAt(i);
                break;
            }
        }

        // Fields are cleared after freeing, so a second call passes zeros and frees nothing.
        synchronized (this) {
            dispose(fHandle,
                    fCachedHandle,
                    fBitmapWindow,
                    fStorageMemory,
                    fDisposeOfHandle);

            fBitmapWindow = 0;
            fCachedHandle = 0;
            fStorageMemory = 0;
            fHandle = 0;
        }
    }


    /**
     * Disposes of the native handles held by the given reference.
     */

    static void dispose(ImageReference ref) {
        dispose(ref.fHandle,
                ref.fCachedHandle,
                ref.fBitmapWindow,
                ref.fStorageMemory,
                ref.fDisposeOfHandle);
    }

    /**
     * Dispose of the given native handles: the bitmap window, the
     * cached bitmap, the bitmap itself if it may be disposed of,
     * and the storage memory record.
     */
    static void dispose(int handle, int cachedHandle, int bitmapWindow, int bitmapPatternH, boolean disposeOfHandle) {
        // Zero handles are skipped, which keeps repeated disposal harmless.
        if (bitmapWindow != 0)
            disposeBitmapWindow(bitmapWindow);
        if (cachedHandle != 0)
            disposeBitmap(cachedHandle);
        // A bitmap that belongs to a Palm resource is left alone, as flagged by disposeOfHandle.
        if (handle != 0 && disposeOfHandle)
            disposeBitmap(handle);
        if (bitmapPatternH != 0)
            freeStorageMemory(gStorageMemoryData, bitmapPatternH);
    }

    /**
     * Dispose of unreferenced Images if they use too much memory.
     */
    static void disposeUnreferencedImages() {
        // Only dispose of images if we have a large amount
        // of memory in them.
        if (gMemoryEstimate < MEMORY_CHECK_THRESHOLD) return;

        // Do a GC to clear out any references.
        System.gc();

        // Iterate over a copy of the vector and see which references
        // have been collected.
        FastVector clonedVector = gReferenceCache.clone();
        // The loop runs over a copy because matching references are removed from gReferenceCache
        // during the loop.
        final int vsize = clonedVector.size();
        ImageReference ref;
        int i = 0;
        for (i = 0; i < vsize; ++i) {
            ref = (ImageReference) clonedVector.elementAt(i);
            if (ref.get() == null) {
                // Found an unreferenced image so remove it from
                // the cache and dispose of its native handles.
                gMemoryEstimate -= ref.fMemoryEstimate;
                gReferenceCache.removeElement(ref);
                dispose(ref);
            }
        }
    }

    /**
     * The caller must guarantee four readable bytes from offset; the test matches the ASCII tag
     * "Palm".
     */
    static boolean isNativeImage(byte[] data, int offset) {
        // test data to see if it a palm image
        if (data[offset++] != 'P') return false;
        if (data[offset++] != 'a') return false;
        if (data[offset++] != 'l') return false;
        if (data[offset++] != 'm') return false;

        return true;

    }

    native int getPalmBitmapResource(int id);

    native int lockMemHandle(int resource);

    native int unlockMemHandle(int resource);

    native void releasePalmResource(int resource);

    void createNativeImageFromData(byte[] data, int offset) {

        // The resource id is the big-endian pair of bytes after the tag; bytes 0x03 and 0xE8 give
        // 1000, and the high byte is taken as signed.
        int resourceId = (data[offset + 4] << 8) + (data[offset + 5] & 0xFF);
        int resourceH = getPalmBitmapResource(resourceId);

        if (resourceH == 0)
            throw new NoSuchElementException(new StringBuffer(String.valueOf(MsgDrawnPalm.getString("Image.PalmResourceNotFoundError"))).append(resourceId).toString());

        // The bitmap is converted while the resource is locked; the resource is then unlocked and
        // released in every case.
        fHandle = lockMemHandle(resourceH);

        // Convert the resource bitmap for the display density; if no new bitmap
        // is returned, the resource bitmap is used and must not be disposed of.
        int tempHandle = convertToV3Image(fHandle, Device.getDisplayDensity());
        unlockMemHandle(resourceH);
        releasePalmResource(resourceH);

        // A zero result means no converted bitmap was made, so the resource bitmap stays in use
        // and dispose() must not free it.
        if (tempHandle != 0)
            fHandle = tempHandle;
        else
            fDisposeOfHandle = false;

        fWidth = getBitmapWidth(fHandle, Device.gHighResolution);
        fHeight = getBitmapHeight(fHandle, Device.gHighResolution);
        fDepth = getBitmapDepth(fHandle);
    }


    /**
     * Register the image in the Image cache
     */
    static synchronized void register(Image image) {
        // The handles are copied into the reference here so that they can be freed after the Image
        // itself has been collected; later changes to the fields are not seen.
        ImageReference ref = new ImageReference(image, image.fHandle, image.fCachedHandle, image.fBitmapWindow, image.fStorageMemory, image.fDisposeOfHandle);

        gReferenceCache.addElement(ref);
        gMemoryEstimate += ref.fMemoryEstimate;
    }

    /**
     * Dispose of all the images in the cache.
     */
    static void disposeAll() {
        ImageReference ref;
        Image image;

        // Work on a copy of the vector, as dispose() removes entries from it.
        FastVector clonedVector = gReferenceCache.clone();

        final int vsize = clonedVector.size();
        for (int i = 0; i < vsize; ++i) {
            ref = (ImageReference) clonedVector.elementAt(i);

            image = (Image) ref.get();
            if (image != null) {
                // A live image goes through dispose(), which also clears its fields; a collected
                // one is freed from the handles held in its reference.
                image.dispose();
            } else {
                dispose(ref);
            }
        }

        // Storage memory is shut down last, after every record has been freed through the loop
        // above.
        shutdownStorageMemory(gStorageMemoryData);
    }
}
