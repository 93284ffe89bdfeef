package javax.microedition.lcdui;

import com.ibm.ive.midp.IMediaAccessor;
import com.ibm.ive.midp.MediaAccessManager;

/**
 * This class is responsible for managing granting access to graphics to 
 * MediaControls contained within CustomItems.
 */
class ItemMediaAccessor implements IMediaAccessor {

    private CustomItem fItem;

    // Keep a reference to the last returned graphics object so that we can dispose of it
    private Graphics fGraphics;


    public ItemMediaAccessor(CustomItem item) {
        if (item == null)
            throw new IllegalArgumentException();
        fItem = item;
        // The accessor is registered for its item when constructed.
        MediaAccessManager.addAccessor(item, this);
    }

    // Returns null while the item has no peer.
    public Graphics getGraphics() {
    	if(fItem.fPeer == null)
    		return null;
        // Each call disposes the previously returned Graphics, so an earlier result must not be
        // used after asking again.
        if (fGraphics != null)
            fGraphics.dispose();
        fGraphics = fItem.fPeer.getDisplayGraphics();
        return fGraphics;
    }
}
