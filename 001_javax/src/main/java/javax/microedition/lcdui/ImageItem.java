package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * Images are one of the fundamental components that can be placed into a Form.
 * An object of type ImageItem contains a reference to an Image object. In
 * addition, an ImageItem also has an altText String that is used in case the
 * system is unable to render, or chooses not to render, the image.
 */
public class ImageItem extends Item {
    /**
     * This layout (value = 0) indicates that the container should use its
     * default layout policy for this image
     */
    public static final int LAYOUT_DEFAULT = 0;
    /**
     * This layout directive (value = 1) indicates that the image should be
     * placed at the beginning, or left margin, of the available horizontal
     * space.
     */
    public static final int LAYOUT_LEFT = 1;
    /**
     * This layout directive (value = 2) indicates that the image should be
     * placed at the end, or right margin, of the available horizontal space
     */
    public static final int LAYOUT_RIGHT = 2;
    /**
     * This layout directive (value = 3) indicates that the image should be
     * horizontally centered
     */
    public static final int LAYOUT_CENTER = 3;
    /**
     * This layout directive (value = 0x200) indicates that a line break should
     * occur after the image
     */
    public static final int LAYOUT_NEWLINE_AFTER = 0x200;
    /**
     * This layout directive (value = 0x100) indicates that a line break should
     * occur before the image
     */
    public static final int LAYOUT_NEWLINE_BEFORE = 0x100;
    Image fImage;
    String fAlternativeText;
    /**
     * Set only in the constructor; no setter changes it in this class.
     */
    int fAppearanceMode;
    ImageItemPeer fPeer;

    /**
     * Creates a new ImageItem object with the given label, image, layout
     * directive, and alternate text, using the plain appearance mode.
     *
     * @param label            an application-defined caption for the item
     * @param image            the initial contents of the ImageItem
     * @param layoutNumber     the layout directives for this ImageItem
     * @param altText          the text that may be used in place of the image
     * @throws IllegalArgumentException if the layout is illegal
     */
    public ImageItem(String label, Image image, int layoutNumber, String altText) {
        this(label, image, layoutNumber, altText, PLAIN);
    }

    /**
     * Creates a new ImageItem object with the given label, image, layout
     * directive, alternate text and appearance mode.
     *
     * @param label            an application-defined caption for the item
     * @param image            the initial contents of the ImageItem
     * @param layoutNumber     the layout directives for this ImageItem
     * @param altText          the text that may be used in place of the image
     * @param mode             the appearance mode of the ImageItem
     * @throws IllegalArgumentException if the layout is illegal
     */
    public ImageItem(String label, Image image, int layoutNumber, String altText, int mode) {
        super(label);
        // Layout and mode are checked before setLayout and before any field is set, so an invalid
        // argument leaves the image and text unset. A LAYOUT_2 layout is not checked, as in
        // setLayout.
        if ((layoutNumber & LAYOUT_2) == 0) {
            checkValidity(layoutNumber);
        }
        checkAppearanceMode(mode);
        // The layout is checked again inside setLayout unless the 0x4000 bit is set.
        setLayout(layoutNumber);
        fImage = image;
        fAlternativeText = altText;
        fAppearanceMode = mode;
    }

    /**
     * Gets the text to be rendered if the ImageItem's image cannot be
     * rendered.
     *
     * @return String including the alternate text string
     */
    public String getAltText() {
        // The getters and setters take the library lock so that reads see values written under the
        // same lock.
        synchronized (Device.gLibraryLock) {
            return fAlternativeText;
        }
    }

    /**
     * Gets the reference to the Image being used in this ImageItem.
     *
     * @return the image to be rendered
     */
    public Image getImage() {
        synchronized (Device.gLibraryLock) {
            return fImage;
        }
    }

    /**
     * Sets the alternate text for this ImageItem object.
     *
     * @param altText String including the new alternate text string
     */
    public void setAltText(String altText) {
        synchronized (Device.gLibraryLock) {
            fAlternativeText = altText;
        }
    }

    /**
     * Sets the layout for this Item. Layouts with the 0x4000 bit set
     * are not checked.
     * <p>
     * Otherwise a layout is valid only if it contains one of LAYOUT_DEFAULT,
     * LAYOUT_LEFT, LAYOUT_CENTER, LAYOUT_RIGHT, optionally combined with
     * LAYOUT_NEWLINE_BEFORE and/or LAYOUT_NEWLINE_AFTER.
     *
     * @param aLayout the new layout
     * @throws IllegalArgumentException if layout is illegal
     */
    public void setLayout(int aLayout) {
        synchronized (Device.gLibraryLock) {
            // A layout carrying LAYOUT_2 is stored without any check.
            if ((aLayout & LAYOUT_2) == 0) {
                checkValidity(aLayout);
            }

            super.setLayout(aLayout);
        }
    }

    /**
     * Sets the image contents of this ImageItem.
     *
     * @param anImage the new image contents
     */
    public void setImage(Image anImage) {
        synchronized (Device.gLibraryLock) {

            fImage = anImage;

            // The peer is always given the image, even if it is unchanged.
            if (fPeer != null)
                fPeer.setImage(anImage);
        }
    }

    /**
     * Gets the defined Appearance Mode associated with the ImageItem.
     *
     * @return the value contains either the default mode or the mode set in the
     *         constructor.
     */
    public int getAppearanceMode() {
        synchronized (Device.gLibraryLock) {
            return fAppearanceMode;
        }
    }

    /**
     * Private method: checks the layout directive to verify whether it is
     * valid. Throws IllegalArgumentException if the layout is illegal
     *
     * @param aLayout the layout variable
     */
    private void checkValidity(int aLayout) {
        // Zero is LAYOUT_DEFAULT, which is always valid.
        if (aLayout == LAYOUT_DEFAULT) return;

        // The low byte must be 0, LAYOUT_LEFT, LAYOUT_RIGHT or LAYOUT_CENTER; 0x004 is rejected.
        int lrc = (aLayout & 0xff);
        switch (lrc) {
            case LAYOUT_DEFAULT:
            case LAYOUT_LEFT:
            case LAYOUT_RIGHT:
            case LAYOUT_CENTER:
                break;
            default:
                throw new IllegalArgumentException();
        }

        // 0x300 is both newline directives together, so 0x203 and 0x303 pass but 0x400 fails; bits
        // above 0xfff are not checked at all.
        switch (aLayout & 0xf00) {
            case LAYOUT_DEFAULT:
            case LAYOUT_NEWLINE_AFTER:
            case LAYOUT_NEWLINE_BEFORE:
            case LAYOUT_NEWLINE_AFTER | LAYOUT_NEWLINE_BEFORE:
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    int getType() {
        return TYPE_IMAGE;
    }

    ItemPeer getItemPeer() {
        // Returns null while no peer has been assigned.
        return this.fPeer;
    }

}
