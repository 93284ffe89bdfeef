/*
 * Holds an Image's native handle values and a memory estimate in a weak reference, so those values
 * remain after the Image itself is collected.
 */
package javax.microedition.lcdui;

import java.lang.ref.WeakReference;

class ImageReference extends WeakReference {
    int fHandle;
    int fCachedHandle;
    int fBitmapWindow;
    int fStorageMemory;
    boolean fDisposeOfHandle;
    int fMemoryEstimate;
    
    ImageReference(Image pReferent, int pHandle,int pCachedHandle,int pBitmapWindow,int pStorageMemory, boolean pDisposeOfHandle) {
        super(pReferent);
        fHandle = pHandle;
        fCachedHandle = pCachedHandle;
        fBitmapWindow = pBitmapWindow;
        fStorageMemory = pStorageMemory;
        fDisposeOfHandle = pDisposeOfHandle;
        
        // Pixel count times depth, divided by 8; for example, 100x50 at depth 16 gives 10000.
        fMemoryEstimate = (pReferent.fWidth*pReferent.fHeight*pReferent.fDepth)/8;
    }
}
