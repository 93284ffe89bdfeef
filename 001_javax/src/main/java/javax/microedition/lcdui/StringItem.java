package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * This class represents a string that may be included in a Form.
 * <P>
 * An StringItem consists of an optional label and a string content
 * portion.  If the label is present, it is always rendered in a nonscrollable
 * fashion, separate from string content. The label doesn't wrap, but may be clipped.
 * <P>
 * The label and the string content may both be modified by the application
 * at any time.  When a label is changed, the Form must eventually be
 * relayed out to reflect the modification.  When a label's contents are
 * replaced with the contents of an equal (in terms of String.equals()) String,
 * the device may choose not to relayout.  Whenever the string content of an
 * StringItem is replaced, the Form must eventually be relayed out to reflect
 * the modified appearance.
 *
 */
public class StringItem extends Item {

	/**
	 * The contents of the string.
	 */
	String fText;

	/**
	 * The appearance mode, one of BUTTON, PLAIN, HYPERLINK.
	 */
	int fAppearanceMode;

	/**
	 * The font, to use when rendering the contents of the string.
	 */
	Font fFont;

	/**
	 * The StringItemPeer.
	 */
	StringItemPeer fPeer;
	
	public StringItem(String label, String content) {
		this(label, content, PLAIN);
	}

	public StringItem(String label, String content, int appearance) {
		super(label);
		// The appearance is validated before any field is set.
		checkAppearanceMode(appearance);
		fText = content;
		fAppearanceMode = appearance;
	}
	
	public String getText() {
		// All state is guarded by one library-wide lock shared with the peers.
		synchronized (Device.gLibraryLock) {
			return fText;
		}
	}

	public void setText(String content) {
		synchronized (Device.gLibraryLock) {
			// Setting equal text, or null over null, returns early, so the peer is not told and no
			// relayout happens.
			if ((fText == null && content == null)
				|| (fText != null && fText.equals(content)))
				return;
			fText = content;
			// Before a peer exists only the field changes; the peer presumably reads it when
			// created.
			if (fPeer != null)
				fPeer.setText(content);
		}
	}

	/**
	 * Retrieve the appearance mode of this StringItem. The return value must be 
	 * one of PLAIN, BUTTON, or HYPERLINK.
	 */
	public int getAppearanceMode() {
		synchronized (Device.gLibraryLock) {
			return fAppearanceMode;
		}
	}
	
	/**
	 * Return the font used to render this string.
	 */
	public Font getFont() {
		synchronized (Device.gLibraryLock) {
			if (fFont == null) {
				// A null font falls back to the default font on every call, so setFont(null)
				// restores the default.
				return Font.getFont(Font.FONT_STATIC_TEXT);
			} else {
				return fFont;
			}
		}
	}

	/**
	 * Set the font to use when rendering the string.
	 */
	public void setFont(Font font) {
		synchronized (Device.gLibraryLock) {
			// Reference comparison: an equal but distinct Font still reaches the peer.
			if (fFont == font)
				return;
			fFont = font;
			if (fPeer != null)
				fPeer.setFont(font);
		}
	}

	//*****************************************************************************
	// Package protected
	//*****************************************************************************
	int getType() {
		return TYPE_STRING;
	}

	/**
	 * Return the horizontal alignment for this item.
	 */
	int getHAlignment() {
		// Without LAYOUT_2 the alignment is always 1, which Row lays out from the left edge.
		if ((fLayout & LAYOUT_2) != 0)
			return super.getHAlignment();
		else
			return 1;
	}

	ItemPeer getItemPeer() {
		return fPeer;
	}
}
