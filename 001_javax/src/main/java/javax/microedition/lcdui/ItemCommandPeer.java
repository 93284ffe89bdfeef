/*
 * Lays out an Item's commands as a row of rounded buttons, paints them, and turns pointer and key
 * input into firing the matching Command. update() rebuilds fCommandData from fItem.fCommands
 * against the current fWidth. When a button would not fit, a " ... " button takes its slot, and
 * pressing it opens a List of every command through displayList(). fSelectedCommand and
 * fSelectedCommandHighlighted are shared by all input handlers and by paintSelectedCommand(),
 * which is the only code that draws the selected button. Because update() replaces every
 * ButtonData, a width change must go through sizeChanged() so that the selection is moved to the
 * new objects.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.MsgDrawnCommon;

class ItemCommandPeer extends ItemPeer {
     static final String COMMANDS_STRING = MsgDrawnCommon.getString("ItemCommandPeer.CommandsMenuTitle");
     static final String MENU_STRING = " ... ";
     /**
      * Computed once, when the class loads, from the shared font: the " ... " text width plus the
      * minimum button padding.
      */
     static final int MENU_BUTTON_WIDTH = Component.gFont.getStringWidth(MENU_STRING) + ButtonData.DEFAULT_MIN_WIDTH; 

     /**
      * Holds the laid-out buttons in command order, and the menu button last if it was needed, so
      * an index here matches the same index in fItem.fCommands.
      */
     ButtonData[] fCommandData;
     /**
      * After update() this equals fCommandDataLength, and the count includes the menu button when
      * there is one.
      */
     int fVisibleCommandCount;
     int fCommandDataLength;
     ButtonData fMenuButtonData;  ///< Set to null by update() when all commands fit.
     /**
      * Matched by identity against fCommandData entries, and null when nothing is selected.
      */
     ButtonData fSelectedCommand;
     /**
      * Chooses the highlight or the normal colours in paintSelectedCommand().
      */
     boolean fSelectedCommandHighlighted;
    
     ItemCommandPeer(Item controller) {
        super(controller);
        fCommandData = new ButtonData[6]; // Initial capacity; grows in addCommandData.
        fCommandDataLength = 0;
        // This preset button is discarded by the first update(), which either clears it or creates
        // a new one.
        fMenuButtonData = new ButtonData();
        fMenuButtonData.fWidth = MENU_BUTTON_WIDTH;
        fMenuButtonData.fHeight = ButtonData.MIN_HEIGHT;
        // Gives room for one row of buttons drawn at y 2.
        fHeight = getMinContentHeight();
    }
    
     void buildMenus(FastVector commands) {
        // Hook for commands that did not fit; empty by default.
    }
    
     void dispose() {
        // This class doesn't need to dispose anything
    }
    
     void paint(final Graphics g) {
        g.setColor(DisplayPeer.COLOR_BACKGROUND_RGB);
        g.fillRect(0, 0, fWidth, fHeight);
        g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
        for (int i = 0; i < fVisibleCommandCount; i++) {
            final ButtonData data = fCommandData[i];
            // The selected button is drawn through paintSelectedCommand(), which ends by restoring
            // the foreground colour, so the buttons after it still draw their outlines correctly.
            if (data == fSelectedCommand) {
                paintSelectedCommand(g);
            } else {
                // The width and height are reduced by one so that the outline stays inside the
                // button's bounds.
                g.drawPlatformRoundRect(data.fX, data.fY, data.fWidth - 1, data.fHeight - 1, 8, 8);
                g.drawStringWithTabExpansion(data.fText, data.fX + 4, data.fY + 1, 0 );
            }
        }
    }
    
     /**
      * Asks for the full display width so that update() can fit as many buttons on the row as
      * possible.
      */
     int getPrefContentWidth() {
        return Device.getDisplayWidth();
    }
    
     int getMinContentWidth() {
        return ButtonData.DEFAULT_MIN_WIDTH;
    }
    
     int getMinContentHeight() {
        return ButtonData.MIN_HEIGHT + 2;
    }
    
     /**
      * Grows by doubling when full, so the initial 6 slots become 12.
      */
     void addCommandData(ButtonData d) {
        if (fCommandDataLength == fCommandData.length) {
            final ButtonData[] newArray = new ButtonData[fCommandData.length * 2];
            System.arraycopy(fCommandData, 0, newArray, 0, fCommandData.length);
            fCommandData = newArray;
        }
        fCommandData[fCommandDataLength] = d;
        fCommandDataLength++;
    }
    
     /**
      * Lays the buttons out left to right with a 4-pixel gap between them. Setting the length to
      * zero makes the loop overwrite the old entries.
      */
     void update() {
        fVisibleCommandCount = 0;
        fMenuButtonData = null;
        fCommandDataLength = 0;
        final FastVector commands = fItem.fCommands;
        if (commands == null) {
            return;
        }
        if (commands.size() == 0) {
            return;
        }
        // Starts out assuming that every command fits; the overflow branch lowers this value.
        fVisibleCommandCount = commands.size();

        int x = 0;
        int y = 2;
        
        final int lastCommand = commands.size() - 1;
        for (int i = 0; i < commands.size(); i++) {
            final ButtonData data = new ButtonData();
            final String text = ((Command)commands.elementAt(i)).fLabel;
            // Shortens the label to the item width so that a single long label cannot exceed the
            // row.
            data.fText = Component.format(text, fWidth, Component.gFont);
            final int rectWidth = Component.gFont.getStringWidth(data.fText) + 8;
            data.fX = x;
            data.fY = y;
            data.fWidth = rectWidth;
            data.fHeight = ButtonData.MIN_HEIGHT;
            // x now points past this button and its gap, so the fit test below includes the gap.
            x += 4 + rectWidth;
            // A button is kept if it fits and either it is the last command or the menu button
            // would still fit after it. Example: fWidth 100, menu width 20, label rects 38 each:
            // the first gives x 42, and 42+20 ≤ 100, so it is kept. The second gives x 84, and
            // 84+20 > 100, so the menu button takes its place.
            if (x <= fWidth && (i >= lastCommand || x + MENU_BUTTON_WIDTH <= fWidth)) {
                addCommandData(data);
            } else {
                // The menu button occupies slot i, so the count of visible buttons, menu included,
                // is i+1.
                fVisibleCommandCount = i + 1;
                fMenuButtonData = new ButtonData();
                fMenuButtonData.fText = MENU_STRING;
                // The menu button reuses the left edge of the command it displaced.
                fMenuButtonData.fX = data.fX;
                fMenuButtonData.fY = y;
                fMenuButtonData.fWidth = MENU_BUTTON_WIDTH;
                fMenuButtonData.fHeight = ButtonData.MIN_HEIGHT;
                addCommandData(fMenuButtonData);
                break;
            }
        }
        if (fVisibleCommandCount < commands.size()) { // If there were too many buttons, then at least one went to hiddenlist.
            buildMenus(commands);
        }
    }
    
     /**
      * Records the selected index before update() replaces all buttons. The selection is restored
      * by position only if that slot is still visible; otherwise it is cleared.
      */
     void sizeChanged(final int w, final int h) {
        final int selectedIndex = getDataIndex(fSelectedCommand);
        update();
        if (selectedIndex > -1 && selectedIndex < fVisibleCommandCount) {
            fSelectedCommand = fCommandData[selectedIndex];
        } else {
            fSelectedCommand = null;
        }
    }
    
    /**
     * Hit-tests the visible buttons, the menu button included, and returns null when the point
     * falls between or outside them.
     */
    ButtonData getData(int x, int y) {
        for (int i = 0; i < fVisibleCommandCount; i++) {
            ButtonData data = fCommandData[i];
            if (data.contains(x, y)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Compares by identity, so only objects currently in fCommandData match, and it returns -1 for
     * null or for a stale button.
     */
    int getDataIndex(ButtonData data) {
        for (int i = 0; i < fCommandDataLength; i++) {
            if (data == fCommandData[i]) {
                return i;
            }
        }
        return -1;
    }

     /**
      * Pressing outside every button leaves the selection null and repaints nothing.
      */
     void pointerPressed(int x, int y) {
        fSelectedCommand = getData(x, y);
        if (fSelectedCommand == null) {
            return;
        }
        fSelectedCommandHighlighted = true;
        repaint();
    }

     /**
      * Repaints only when the pointer crosses the button's edge, so the highlight follows the
      * pointer in and out of the pressed button.
      */
     void pointerDragged(int x, int y) {
        if (fSelectedCommand == null) {
            return;
        }
        final boolean inBounds = fSelectedCommand.contains(x, y);
        if (inBounds && fSelectedCommandHighlighted) {
            return;
        }
        if (!inBounds && !fSelectedCommandHighlighted) {
            return;
        }
        fSelectedCommandHighlighted = inBounds;
        repaintSelectedCommand();
    }

     /**
      * Draws just the selected button straight into the displayable's Graphics, clipped to this
      * item, and then flushes it. It does nothing while the screen is hidden.
      */
     void repaintSelectedCommand() {
        if (!fItemComponent.fDisplayablePeer.isShown()) {
            return;
        }
        final Graphics g = fItemComponent.fDisplayablePeer.fGraphics;
        g.activate();
        fItemComponent.setOriginAndClip(g, this);
        paintSelectedCommand(g);
        g.resetClipRestriction();
        fItemComponent.flush(g, this);
    }
    
     /**
      * Because the menu button is always the last slot, any other button's index maps directly to
      * the same index in fItem.fCommands.
      */
     void dispatchCommand(ButtonData data) {
        if (data == fMenuButtonData) { // MENU_BUTTON pressed?
            displayList();
        } else {
            int index = getDataIndex(data);
            Command comm = (Command)fItemComponent.fItem.fCommands.elementAt(index);
					fItemComponent.fItem.fireCommand(comm);
        }
    }

     /**
      * A command fires only when the release lands on the same button that was pressed. The
      * highlight is always cleared afterwards, which is harmless when nothing is selected.
      */
     void pointerReleased(int x, int y) {
        final ButtonData data = getData(x, y);
        if (fSelectedCommand != null) {
            if (fSelectedCommand == data) {
                dispatchCommand(data);
            }
        }
        fSelectedCommandHighlighted = false;
        repaintSelectedCommand();
    }

     /**
      * The fill covers the full size, then the outline and the text are drawn over it. The text
      * uses the highlight foreground colour only while highlighted.
      */
     void paintSelectedCommand(final Graphics g) {
        if (fSelectedCommand == null) {
            return;
        }
        if (fSelectedCommandHighlighted) {
            g.setColor(DisplayPeer.COLOR_HIGHLIGHTED_BACKGROUND_RGB);
        } else {
            g.setColor(DisplayPeer.COLOR_BACKGROUND_RGB);
        }

        g.fillPlatformRoundRect(fSelectedCommand.fX, fSelectedCommand.fY, fSelectedCommand.fWidth, fSelectedCommand.fHeight, 8, 8);
        g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
        g.drawPlatformRoundRect(fSelectedCommand.fX, fSelectedCommand.fY, fSelectedCommand.fWidth - 1, fSelectedCommand.fHeight - 1, 8, 8);
        if (fSelectedCommandHighlighted) {
            g.setColor(DisplayPeer.COLOR_HIGHLIGHTED_FOREGROUND_RGB);
        }
        g.drawStringWithTabExpansion(fSelectedCommand.fText, fSelectedCommand.fX + 4, fSelectedCommand.fY + 1, Graphics.TOP | Graphics.LEFT );
        // Leaves the foreground colour set, which the loop in paint() relies on.
        g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
    }

     /**
      * Returns true to keep focus inside the item and false to let traversal move on.
      */
     boolean traverse(final int dir, 
                                 final int viewportWidth, final int viewportHeight, 
                                 final int[] visRect_inout,
                                 final int x, final int y) {
        // With no buttons, the item never takes focus.
        if (fCommandDataLength == 0) {
            return false;
        } else if (!hasFocus()) {
            // On entering, coming up or left selects the last visible button and coming right or
            // down selects the first. Any other direction leaves the selection unchanged.
            switch (dir) {
            case Canvas.UP:
            case Canvas.LEFT:
                fSelectedCommand = fCommandData[fVisibleCommandCount - 1];
                break;
            case Canvas.RIGHT:
            case Canvas.DOWN:
                fSelectedCommand = fCommandData[0];
                break;
            }
            if (fSelectedCommand != null) {
                fSelectedCommandHighlighted = true;
                repaintSelectedCommand();
            }
            return true;
        }
        switch (dir) {
        case CustomItem.NONE:
            return true;
        case Canvas.UP:
			// Moving up always leaves the item.
			return false;
        case Canvas.LEFT: {
            if (fSelectedCommand == null) {
                fSelectedCommand = fCommandData[fVisibleCommandCount - 1];
            } else {
                // At the first button, moving left leaves the item.
                int index = getDataIndex(fSelectedCommand);
                if (index == 0) {
                    return false;
                }
                fSelectedCommand = fCommandData[--index];
            }
            fSelectedCommandHighlighted = true;
            repaint();
            return true;
        }
        case Canvas.RIGHT: {
            if (fSelectedCommand == null) {
                fSelectedCommand = fCommandData[0];
            } else {
                int index = getDataIndex(fSelectedCommand);
                // At the last visible button, which may be the menu button, moving right leaves
                // the item.
                if (index >= fVisibleCommandCount - 1) {
                    return false;
                }
                fSelectedCommand = fCommandData[++index];
            }
            fSelectedCommandHighlighted = true;
            repaint();
            return true;
        }
        // Moving down leaves the item through the final return false.
        case Canvas.DOWN:
            break;
        }
        return false;
    }
    
     /**
      * Keeps the selection so that it can be shown again, but drops the highlight.
      */
     void traverseOut() {
        fSelectedCommandHighlighted = false;
        repaintSelectedCommand();
    }
    
    /**
     * Highlights and dispatches the selected command when FIRE is pressed.
     * @param keyCode the pressed key
     */
     void keyPressed(final int keyCode) {
        if (CustomItemPeer.getGameAction(keyCode) == Canvas.FIRE) {
            if (fSelectedCommand == null) {
                return;
            }
            // The highlight is drawn before the command runs, because dispatching may switch the
            // current screen.
            fSelectedCommandHighlighted = true;
            repaintSelectedCommand();
            dispatchCommand(fSelectedCommand);
        }
    }
    
    /**
     * Removes the highlight of the selected command when FIRE is released.
     * @param keyCode the released key
     */
     void keyReleased(final int keyCode) {
        if (CustomItemPeer.getGameAction(keyCode) == Canvas.FIRE) {
            if (fSelectedCommand == null) {
                return;
            }
            fSelectedCommandHighlighted = false;
            repaintSelectedCommand();
        }
    }


     /**
      * Falls back to the inherited repaint while no item component is attached.
      */
     void repaint() {
        if (fItemComponent != null) {
            fItemComponent.repaint();
        } else {
            super.repaint();
        }
    }

     /**
      * Shows a full-screen implicit List of every command label, not only the hidden ones, with a
      * cancel command. The display and the current displayable are captured here so that either
      * choice can return to the screen that opened the list.
      */
     void displayList() {
        final Display display = fItemComponent.fDisplayablePeer.fDisplay;
        final List list = new List(fItem.getLabel(), Choice.IMPLICIT);
        final Displayable displayable = fItemComponent.fDisplayablePeer.fDisplayable;
        final Command cancel = new Command(MsgDrawnCommon.getString("ItemCommandPeer.CancelCommandName"), Command.EXIT, 0);
        final FastVector commands = fItem.fCommands;
        for (int i = 0, length = commands.size(); i < length; i++) {
            // Appending in command order makes a list index equal the index in fItem.fCommands.
            list.append(((Command)commands.elementAt(i)).fLabel, null);
        }
        list.addCommand(cancel);
        list.setCommandListener(new CommandListener() {
            public void commandAction(final Command c, final Displayable d) {
                if (c == cancel) {
                    display.fPeer.setCurrent(displayable);
                    return;
                }
                final int index = list.getSelectedIndex();
                // The original screen is restored before the command fires, so the command runs
                // with that screen current again.
                display.fPeer.setCurrent(displayable);
                final Command command = (Command) fItemComponent.fItem.fCommands.elementAt(index);
                fItemComponent.fItem.fireCommand(command);
            }
        });
        display.fPeer.setCurrent(list);
    }
}
