/*
 * Draws an ImageItem's image inside a margin and frames it as a hyperlink or a button. It also
 * turns key presses, pointer gestures and focus traversal into the item's default command. The
 * constructor links this peer into the item and dispose unlinks it. sizeChanged caches the image
 * column (fImageX, fImageWidth), and paint and contains both rely on it. fInteractive is
 * recomputed by updateCommands and decides whether presses and focus highlight the item; fPressed
 * and fHighlighted carry the press state from the input handlers to paint.
 */
package javax.microedition.lcdui;

class ImageItemPeer extends ItemPeer {
    
    ImageItem fImageItem;
    /**
     * Padding on each side of the image; TOTAL_MARGIN counts both sides, so a 32-pixel-wide image
     * needs 40 pixels.
     */
    static final int MARGIN = 4;
    static final int TOTAL_MARGIN = MARGIN*2;
    /**
     * Arc width and height for the corners of the button-style rounded frame.
     */
    static int ARC = 8;
    /**
     * True only while the item has both a default command and a command listener; it is set in the
     * constructor and again in updateCommands.
     */
    boolean fInteractive;
    /**
     * Set by a press and cleared by a release or by dragging off the image; pointerReleased fires
     * the default command only while it is set.
     */
    boolean fPressed;
    /**
     * Chooses the highlight fill in paint; presses and focus entry set it, while releases and
     * traverseOut clear it.
     */
    boolean fHighlighted;
    /**
     * Left edge and width of the image column, margins included, as computed in sizeChanged.
     */
    int fImageX;
    int fImageWidth;
    
    public ImageItemPeer(ImageItem pImageItem) {
        super(pImageItem);
        fImageItem = pImageItem;
        fImageItem.fPeer = this;
        fInteractive = pImageItem.fDefaultCommand != null && pImageItem.fCommandListener != null;
    }
    
    void dispose() {
        fImageItem.fPeer = null;
    }

    /**
     * The argument is not stored, because paint reads the image from the item; only a new layout
     * is requested.
     */
    public void setImage(Image pImage) {
        invalidate();
    }
    
    protected void paint(Graphics g) {
        // With no image nothing is drawn, not even the background.
        if (fImageItem.fImage == null) {
            return;
        }
        
        boolean hasFocus = hasFocus();
        
        g.setColor(DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);
        g.fillRect(0,0,fWidth,fHeight);
        
        if (fImageItem.getAppearanceMode() == ImageItem.HYPERLINK) {
            if (fHighlighted) {
                g.setColor(DisplayPeer.COLOR_HIGHLIGHTED_BACKGROUND_RGB);
                g.fillRect(fImageX,0,fImageWidth,fHeight);
            }
            if (hasFocus) {
                g.setStrokeStyle(Graphics.DOTTED);
                g.setColor(DisplayPeer.COLOR_BORDER_RGB);
                // MIDP drawRect covers width+1 by height+1 pixels, so the -1 keeps the frame
                // inside the image column.
                g.drawRect(fImageX,0,fImageWidth-1,fHeight-1);
                g.setStrokeStyle(Graphics.SOLID);
            }
            g.setColor(DisplayPeer.COLOR_HYPERLINK_RGB);
        } else if (fImageItem.getAppearanceMode() == ImageItem.BUTTON || fItem.fDefaultCommand != null) {
            if (fHighlighted) {
                g.setColor(DisplayPeer.COLOR_HIGHLIGHTED_BACKGROUND_RGB);
                g.fillPlatformRoundRect(fImageX,0,fImageWidth,fHeight, ARC,ARC);
            }
            
            g.setColor(DisplayPeer.COLOR_BORDER_RGB);
            g.drawPlatformRoundRect(fImageX,0,fImageWidth-1,fHeight-1, ARC,ARC);
            
            
            if (fHighlighted) {
                g.setColor(DisplayPeer.COLOR_HIGHLIGHTED_FOREGROUND_RGB);
            } else {
                g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
            }
        }
       
        // An anchor of 0 is read as TOP|LEFT in MIDP, so the image's corner sits MARGIN pixels
        // inside the column.
        g.drawImage(fImageItem.fImage,fImageX+MARGIN,MARGIN,0);
    }
    
    int getMinContentHeight() {
        if (fImageItem != null && fImageItem.fImage != null) {
            // Image layout height plus both margins, or 0 without an image.
            return TOTAL_MARGIN + fImageItem.fImage.getLayoutHeight();
        }
        return 0;
    }
    
    int getMinContentWidth() {
        if (fImageItem != null && fImageItem.fImage != null) {
            return TOTAL_MARGIN + fImageItem.fImage.getLayoutWidth();
        }
        return 0;
    }
    
    int getPrefContentWidth() {
        if (fImageItem != null && fImageItem.fImage != null) {
            // Asks for the whole content width of the displayable, so the item takes a full row
            // and sizeChanged places the image inside it.
            return fItemComponent.fDisplayablePeer.fContentBounds.width;
        }
        return 0;
    }
    
   void keyPressed(int pKeyCode) {
        // Only key code -5 acts; the command fires on the press itself, and keyReleased just
        // clears the highlight.
        if (pKeyCode == -5 && fInteractive) {
            fHighlighted = true;
            fPressed = true;                    
            repaint();
            fItem.fireCommand(fItem.fDefaultCommand);
        }
    }
    
    void keyReleased(int pKeyCode) {        
        if (pKeyCode == -5 && fInteractive) {
            fHighlighted = false;
            fPressed = false;
            repaint();
        }
    }
    
    void pointerPressed(int pX, int pY) {
        if (fInteractive) {
            fHighlighted = true;
            fPressed = true;                    
            repaint();
        }
    }
    
    void pointerDragged(int pX, int pY) {
        if (!fInteractive) {
            return;
        }
        // Flips the pressed state each time the pointer crosses the edge of the image column, so a
        // drag off the image followed by a release outside cancels the command.
        if (fPressed != contains(pX, pY)) {
            fPressed = !fPressed;
            fHighlighted = fPressed;
            repaint();            
        }
    }
    
    void pointerReleased(int pX, int pY) {
        // After a drag has left the column, fPressed is false and the release does nothing.
        if (fPressed) {
            fItem.fireCommand(fItem.fDefaultCommand);
            fHighlighted = false;
            fPressed = false;
            repaint();
        }
    }
    
    /**
     * pVisRect is an in/out x, y, width, height rectangle in item coordinates; returning false
     * lets focus leave the item.
     */
    boolean traverse(int pDirection,int pVisWidth,int pVisHeight,int[] pVisRect, int pTop, int pBottom) {
        // If the whole item is already visible there is nothing to scroll: the first call on an
        // interactive item takes focus and highlights it, and later calls give focus up.
        if (pVisRect[2] == fWidth && pVisRect[3] == fHeight) {
            if (!hasFocus() && fInteractive) {
                fHighlighted = true;
                repaint();
                return true;
            }
            return false;
        }
         
        // Entering an item that is only partly visible: from above, or with no direction, the
        // visible rect starts at the top-left; from below it starts at the bottom-right. In both
        // cases it is widened at least to the viewport size.
        if (!hasFocus()) {
            switch (pDirection) {
                case CustomItem.NONE:
                case Canvas.RIGHT:
                case Canvas.DOWN:
                if (pVisRect[2] < pVisWidth) {
                    pVisRect[2] = pVisWidth;
                }
                if (pVisRect[3] < pVisHeight) {
                    pVisRect[3] = pVisHeight;
                }
                pVisRect[0] = 0;
                pVisRect[1] = 0;
                fHighlighted = true;
                return true;
                
                case Canvas.UP:
                case Canvas.LEFT:
                if (pVisRect[2] < pVisWidth) {
                    pVisRect[2] = pVisWidth;
                }
                if (pVisRect[3] < pVisHeight) {
                    pVisRect[3] = pVisHeight;
                }
                pVisRect[0] = fWidth - pVisWidth;
                pVisRect[1] = fHeight - pVisHeight;
                fHighlighted = true;
                return true;
            }
            
        }

        // Once focused, each step scrolls by half a viewport height, clamped to the item. For
        // example, with fHeight 300, pVisHeight 100 and y 150, DOWN gives min(200, 200) = 200; the
        // next DOWN sees 200+100 == 300 and returns false.
        switch (pDirection) {            
          case CustomItem.NONE:
            return true;

          case Canvas.UP:
          case Canvas.LEFT:
            if (pVisRect[1] == 0) {
                return false;
            }
            // For example, y 30 becomes max(30-50, 0) = 0, and at y 0 the check above returns
            // false.
            pVisRect[1] = Math.max(pVisRect[1] - (pVisHeight/2),0);
            pVisRect[3] = pVisHeight;
            return true;
            
          case Canvas.RIGHT:
          case Canvas.DOWN:
            if (pVisRect[1] + pVisRect[3] == fHeight) {
                return false;
            }
            pVisRect[1] = Math.min(pVisRect[1] + (pVisHeight/2),fHeight - pVisHeight);
            pVisRect[3] = pVisHeight;
            return true;
        }
        return false;
    }
    
    void traverseOut() {
        fHighlighted = false;
        repaint();
    }
    
    void updateCommands() {
        fInteractive = fItem.fDefaultCommand != null && fItem.fCommandListener != null;
    }
    
    void sizeChanged(int pWidth,int pHeight) {
        fImageWidth = getMinContentWidth();
        // The low two layout bits choose the alignment: 3 centres, 2 aligns right, and 0 or 1
        // aligns left. For example, with fWidth 100 and fImageWidth 40, centring gives 30 and
        // right alignment gives 60.
        if ((fImageItem.fLayout & 3) == Item.LAYOUT_CENTER) {
            fImageX = (fWidth-fImageWidth)/2;
            // For this alert peer type the image moves a further 6 pixels left.
            if (fItemComponent.fDisplayablePeer instanceof PalmAlertPeer) {
                fImageX -= 6;
            }               
        } else if ((fImageItem.fLayout & 2) > 0) {
            fImageX = (fWidth)-fImageWidth;
            if (fItemComponent.fDisplayablePeer instanceof PalmAlertPeer) {
                fImageX -= 6;
            }               
        } else {
            fImageX = 0;
        }
    }
    
    boolean contains(int pX, int pY) {
        // A non-interactive item takes hits over its whole bounds, while an interactive one takes
        // them only inside the image column, so taps beside a centred image are ignored.
        if (!fInteractive) {
            return super.contains(pX, pY);
        }
        if (pX >= fImageX && pX < fImageX + fImageWidth && pY >= 0 && pY < fHeight) {
            return true;
        }
        return false;
    }
    
    boolean isEditable() {
        // Only an item that has both a default command and a listener counts as editable.
        return fInteractive;
    }
}
