/*
 * ChoiceElement lays out and paints one entry of a choice group: the text broken into lines, an
 * optional image and a selection indicator. The constructor takes the line height from the font
 * plus 3 and calls setText, which fills fLines and sets fHeight; ChoiceComponent then places
 * elements by fX and fY. For list entries, paint draws the background, then the indicator through
 * drawSelection, then the image through drawImage, then the lines, each step returning the x where
 * the next begins. Popup entries use paintPopup and the popup width and height methods instead.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

class ChoiceElement
{
	// working vars
	ChoiceComponent fChoiceComponent;
	Image fImage;
	Font fFont;
	boolean fPaint;
	
	/**
	 * Grown by doubling in setText; only the first fLineCount entries are valid.
	 */
	String[] fLines = new String[4];
	int fLineCount = 0;
	int fLineHeight;
	
	int fX;
	int fY;
	int fWidth;
	int fHeight;
	
	static final int POPUP_INDICATOR_WIDTH = 9;
	
	static Font gMultipleFont;
	static String gChecked;
	static String gUnChecked;
	static int gSelectionIndicatorWidth;
	static int gSelectionIndicatorHeight;
	
	static final int INDENT = 15;
	static final int SELECTION_INDICATOR_WIDTH = 10;
	static final int SELECTION_INDICATOR_HEIGHT = 10; 
	static final int SELECTION_RIGHT = SELECTION_INDICATOR_WIDTH + 2 * ChoiceComponent.H_MARGIN;
	static final int IMAGE_WIDTH = Device.getIconWidth(); 
	static final int IMAGE_HEIGHT = Device.getIconHeight(); 

	ChoiceElement(ChoiceComponent choiceComponent, String stringPart, Image imagePart, Font font, int x, int y, int width, int fitPolicy)
	{
		fChoiceComponent = choiceComponent;
		fImage = imagePart;
		fFont = font;
		fPaint = false;
		
		// An identity compare with the shared default font reuses its precomputed height instead
		// of asking the font.
		if(fFont == Component.gFont)
		{
			fLineHeight = Component.FONT_HEIGHT;
		}
		else
		{
			fLineHeight = fFont.getHeightImpl();
		}
		
		fLineHeight += 3; //added between lines
		
		fX = x;
		fY = y;
		fWidth = width;

		setText(stringPart, width, fitPolicy);
	}

	void setText(String stringPart, int width, int fitPolicy)
	{
		fLineCount = 0;
		
		int stringPartLength = stringPart.length();
		
		// Text under 30 characters with no newline is stored as one line without being measured.
		if (stringPartLength >= 30 || stringPart.indexOf('\n') != -1)
		{
			// Leaves room for both margins and the indicator: a width of 100 becomes 100 - (8 +
			// 10) = 82.
			width -= 2 * ChoiceComponent.H_MARGIN + ChoiceElement.SELECTION_INDICATOR_WIDTH;
			int nlIdx;
			
			if(fitPolicy != Choice.TEXT_WRAP_OFF)
			{
				// The loop ends only when getNextLine returns null; i advances by the whole
				// returned piece, newline included, while the stored line has the newline cut off.
				for(int i = 0; true; )
				{
					String result = fFont.getNextLine(stringPart, i, width);
					if (result == null)
					{
						break;
					}
					if (fLineCount == fLines.length)
					{
						String[] newLines = new String[fLines.length * 2];
						System.arraycopy(fLines, 0, newLines, 0, fLines.length);
						fLines = newLines;
					}
					if ( (nlIdx = result.indexOf('\n')) == -1)
					{
						fLines[fLineCount++] = result;
					}					
					else
					{
						fLines[fLineCount++] = result.substring(0, nlIdx);
					}
					i += result.length();
				}
				
				// With a font height of 12 the line height is 15, so three wrapped lines give 45.
				fHeight = fLineCount * fLineHeight;
			}
			else	// single line, truncated
			{
				fLines[0] = Component.format(Component.formatLine(stringPart), width, fFont);
				fLineCount = 1;				
				fHeight = fLineHeight;				
			}	
		}
		else	// one line, no newlines
		{
			fLines[0] = stringPart;
			fLineCount = 1;				
			fHeight = fLineHeight;
		}
		
		if(fImage != null)
		{
			// With an image, the height is at least one line and the image, the image counting at
			// most IMAGE_HEIGHT; wrapped text that is taller keeps its height.
			fHeight = Math.max(fHeight, Math.min(IMAGE_HEIGHT, Math.max(fLineHeight, fImage.getLayoutHeight())));
		}
	}
	
	static final int H_MARGIN = 4; 
	
	int drawSelection(Graphics g, int x, int y, boolean pressed, boolean selected, boolean highlighted, int type)
	{
		if(type == Choice.POPUP)
		{
			return x;
		}
		
		switch(type)
		{
		default:
			{
				// The indicator font and its two glyph strings are built once, on the first paint
				// of a non-exclusive, non-implicit entry, and shared by every element.
				if (gMultipleFont == null) 
				{
					gMultipleFont = new Font(4);
					gChecked = String.valueOf((char)1);
					gUnChecked = String.valueOf((char)0);
					gSelectionIndicatorWidth = Math.max(SELECTION_INDICATOR_WIDTH, gMultipleFont.getStringWidth(gChecked));
					gSelectionIndicatorHeight = Math.max(SELECTION_INDICATOR_HEIGHT, gMultipleFont.getHeightImpl());
				}
					
			// Centers the indicator in the first line: a line height of 15 and an indicator height
			// of 10 give an offset of 2.
			int selectionIndicatorY = (fLineHeight - gSelectionIndicatorHeight) / 2;
			
			y += selectionIndicatorY;

			Font oldFont = g.getFont();
			g.setFont(gMultipleFont);
			
			if (highlighted)
				g.setColor(DisplayPeer.COLOR_HIGHLIGHTED_FOREGROUND_RGB);
			else
				g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
			
			if (pressed || selected)
			{
				g.drawString(gChecked, x, y, 0); // multiple font
			}
			else
			{
				g.drawString(gUnChecked, x, y, 0);
			}
			g.setFont(oldFont);
			// The returned x is where the image or text starts, past the indicator and a margin.
			return x + gSelectionIndicatorWidth + fChoiceComponent.H_MARGIN;
			}
		
		case Choice.EXCLUSIVE:
			{
			int selectionIndicatorY = y + (fLineHeight - SELECTION_INDICATOR_HEIGHT) / 2;
			
			g.setColor(DisplayPeer.COLOR_BACKGROUND_RGB);
			
			if (highlighted)
					g.setColor(DisplayPeer.COLOR_HIGHLIGHTED_BACKGROUND_RGB);
					
			g.fillPlatformRoundRect(x + 1, selectionIndicatorY + 1, SELECTION_INDICATOR_WIDTH - 2, SELECTION_INDICATOR_HEIGHT - 2, SELECTION_INDICATOR_WIDTH, SELECTION_INDICATOR_HEIGHT);
					
			g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
			if(highlighted)
			{
				g.setColor(DisplayPeer.COLOR_HIGHLIGHTED_FOREGROUND_RGB);
			}
			
			// draw full border
			g.drawPlatformRoundRect(x, y + (fLineHeight - SELECTION_INDICATOR_HEIGHT) / 2, SELECTION_INDICATOR_WIDTH - 1, SELECTION_INDICATOR_HEIGHT - 1, SELECTION_INDICATOR_WIDTH, SELECTION_INDICATOR_HEIGHT);
			
			if (selected) 
			{
				// A 5-pixel dot, inset 3 pixels, fills the ring when this entry is selected.
				int width = 5;
				int x1 = x + 3;
				int y1 = y + (fLineHeight - SELECTION_INDICATOR_HEIGHT) / 2 + 3;     
				int arc = width;
				g.fillPlatformRoundRect(x1, y1, width - 1, width - 1, arc, arc);
			}
			
			return x + SELECTION_INDICATOR_WIDTH + 4;
			}

		// Implicit lists draw no indicator, so the image or text starts at x.
		case Choice.IMPLICIT:
			return x;
		}
	}
	
	int drawImage(Graphics g, int x, int y)
	{
		if(fImage == null)
			return x;

		// The clip is saved and restored so that cutting the image to the icon size does not clip
		// the text drawn afterwards.
		int saved_cx = g.getClipX(), saved_cy = g.getClipY(), saved_cw = g.getClipWidth(), saved_ch = g.getClipHeight();
		int height = Math.min(fImage.getLayoutHeight(), IMAGE_HEIGHT);
	
		// Centers the image in the whole element height, capped at IMAGE_HEIGHT.
		y += (fHeight - height) / 2;
	
		g.setClip(x,y, IMAGE_WIDTH, IMAGE_HEIGHT);
	
		g.drawImage(fImage, x, y, 0);
	
		// restore clip
		g.setClip(saved_cx, saved_cy, saved_cw, saved_ch);
		
		// Advances by the drawn width, capped at IMAGE_WIDTH, plus a 4-pixel gap.
		return x + Math.min(fImage.getLayoutWidth(), IMAGE_WIDTH) +  4;
	}
	
	void paintPopup(Graphics g, boolean pressed, boolean highlighted, boolean selected)
	{		
		// Keeps the popup at least as tall as getMinPopupHeight.
		fHeight = Math.max(fHeight, getMinPopupHeight());
		
		if(highlighted)
		{
			g.setColor(DisplayPeer.COLOR_HIGHLIGHTED_BACKGROUND_RGB);
		}
		else
		{
			g.setColor(DisplayPeer.COLOR_HIGHLIGHTED_FOREGROUND_RGB);
		}
		
		g.fillRect(fX, fY, fWidth, fHeight);
		
		int x = fX + ChoiceComponent.BORDER_HORIZONTAL_INDENT;
		
		if(highlighted)
		{
			g.setColor(DisplayPeer.COLOR_HIGHLIGHTED_FOREGROUND_RGB);
		}
		else
		{
			g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
		}
		
		// A 7-pixel-wide, 3-pixel-tall downward triangle with its base just above the middle.
		int y = fY + fHeight / 2 - 1;
		
		g.fillTriangle(x, y, x + 6, y, x + 3, y + 3);
		
		x += POPUP_INDICATOR_WIDTH;
		y = fY + (fHeight - fFont.getHeightImpl()) / 2; // vertically center the text
		
			
		// The image is centered against fY and the full height, while the text y was centered by
		// font height.
		x = drawImage(g, x + 3, fY);		
		g.drawStringWithTabExpansion(fLines[0], x, y, 0); // always popup choice, which is single	
	}
	
	
	static final int IMAGE_SELECTION_SEPARATION = 4;
	
	void paint(Graphics g, Font font, boolean pressed, boolean highlighted, boolean selected, int type)
	{		
		int y = fY;
		int x = fX;
		x += H_MARGIN; //apply the margin before starting to draw
		
		if(highlighted)
		{
			g.setColor(DisplayPeer.COLOR_HIGHLIGHTED_BACKGROUND_RGB);
		}
		else
		{
			g.setColor(DisplayPeer.COLOR_BACKGROUND_RGB);
		}
		
		// Since x - H_MARGIN is fX, the fill starts at fX + 1, just inside the group's left
		// border, and is fWidth - fX + 1 wide.
		g.fillRect(x - 2 - 1, y, fWidth - (x - H_MARGIN) + 1, fHeight);
		
		x = drawSelection(g, x, y, pressed, selected, highlighted, type);

		if(highlighted)
		{
			g.setColor(DisplayPeer.COLOR_HIGHLIGHTED_FOREGROUND_RGB);
		}
		else
		{
			g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
		}
		
		x = drawImage(g, x, y);
		
		if (font != g.getFont())
		{
			g.setFont(font);
		}
		
		// Moves the text one pixel down from the element top.
		y++;	
		for(int i = 0; i < fLineCount; i++)
		{
			g.drawStringWithTabExpansion(fLines[i], x, y, 0);
			y += fLineHeight;
		}
		
		// Restores the foreground color so later drawing by the caller is not in the highlight
		// color.
		if(highlighted)
		{
			g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
		}
	}
	
	int getPrefPopupWidth()
	{
		if (fImage != null)
		{
			// Indicator, image, separation and the first line's width, plus a margin on each side.
			return POPUP_INDICATOR_WIDTH + IMAGE_WIDTH + ChoiceElement.IMAGE_SELECTION_SEPARATION + fFont.getStringWidth(fLines[0]) + ChoiceComponent.H_MARGIN * 2;
		}
		else
		{
			return POPUP_INDICATOR_WIDTH + fFont.getStringWidth(fLines[0]) + ChoiceComponent.H_MARGIN * 2;
		}
	}
	
	int getMinPopupWidth()
	{
		if (fImage != null)
		{
			// Uses the width of "W..." as the narrowest truncated text.
			return POPUP_INDICATOR_WIDTH + IMAGE_WIDTH + ChoiceElement.IMAGE_SELECTION_SEPARATION + fFont.getStringWidth("W...") + 2 * ChoiceComponent.H_MARGIN;
		}
		else
		{
			return POPUP_INDICATOR_WIDTH + fFont.getStringWidth("W...") + 2 * ChoiceComponent.H_MARGIN;
		}
	}
	
	int getMinPopupHeight()
	{
		if (fImage != null)
		{
			return IMAGE_HEIGHT + 6;
		}
		else
		{
			return fFont.getHeightImpl() + 3; // allows for some space above and below text within the highlight rectangle
		} 		
	}
	
	/**
	 * Tests element-local coordinates: fX and fY are ignored, so x must lie in 0..fWidth-1 and y
	 * in 0..fHeight-1.
	 */
	boolean contains(int x, int y)
	{						
		if( x >= 0 &&			
			x < fWidth &&			
			y >= 0 &&			
			y < fHeight )
			{	
				return true;
			}
		return false;
	}
}
