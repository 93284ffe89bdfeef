/*
 * Abstract base for form items: keeps the label, layout bits, preferred size, command list,
 * default command and command listener, and pushes each change to the peer that subclasses return
 * from getItemPeer. Public methods hold Device.gLibraryLock, and the public setters and addCommand
 * first call checkForAlert, so an item on an alert rejects changes with IllegalStateException.
 * Size queries go to the peer when one exists and otherwise fall back to the stored preferred size
 * or 0. Layout changes reach the peer through forceLayout, and command changes go through
 * syncCommandsWithPeer, which updates both the peer and its item component.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.MidpMsg;

public abstract class Item {

/**
 * IDs of the various item subclasses.
 *
 */
    static final int TYPE_STRING = 0;
    static final int TYPE_IMAGE = 1;
    static final int TYPE_SPACER = 2;
    static final int TYPE_CUSTOM = 3;
    static final int TYPE_CHOICEGROUP = 4;
    static final int TYPE_DATEFIELD = 5;
    static final int TYPE_TEXTFIELD = 6;
    static final int TYPE_GAUGE = 7;

    /**
     * App modes for ImageItem.
     */
    public static final int PLAIN = 0;
    public static final int HYPERLINK = 1;
    public static final int BUTTON = 2;

    /**
     * Layout directives for items
     */
    public static final int LAYOUT_2 = 0x4000;
    public static final int LAYOUT_BOTTOM = 0x20;
    /**
     * LAYOUT_CENTER is LEFT|RIGHT and LAYOUT_VCENTER is TOP|BOTTOM, so alignment is read by
     * masking two bits, not by testing a single flag.
     */
    public static final int LAYOUT_CENTER = 0x03;
    public static final int LAYOUT_DEFAULT = 0x0;
    public static final int LAYOUT_EXPAND = 0x800;
    public static final int LAYOUT_LEFT = 0x1;
    public static final int LAYOUT_NEWLINE_AFTER = 0x200;
    public static final int LAYOUT_NEWLINE_BEFORE = 0x100;
    public static final int LAYOUT_RIGHT = 0x2;
    public static final int LAYOUT_SHRINK = 0x400;
    public static final int LAYOUT_TOP = 0x10;
    public static final int LAYOUT_VCENTER = 0x30;
    public static final int LAYOUT_VEXPAND = 0x2000;
    public static final int LAYOUT_VSHRINK = 0x1000;

    /**
     * Mask of every valid layout directive bit.
     */
    private static final int ALL_LAYOUT_DIRECTIVES = Item.LAYOUT_2 | Item.LAYOUT_BOTTOM | Item.LAYOUT_CENTER | Item.LAYOUT_DEFAULT 
                    | Item.LAYOUT_EXPAND | Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_RIGHT
                    | Item.LAYOUT_SHRINK | Item.LAYOUT_TOP | Item.LAYOUT_VCENTER | Item.LAYOUT_VEXPAND | Item.LAYOUT_VSHRINK;
    private String fLabel;
    Screen fScreen;
    /**
     * Null when there are no commands. A default command, when set, sits at index 0; the rest stay
     * in ascending priority, with equal priorities kept in insertion order.
     */
    FastVector fCommands;
    /**
     * Also held in fCommands; removing it from the list clears this field.
     */
    Command fDefaultCommand;
    ItemCommandListener fCommandListener;
    int fPreferredWidth;
    int fPreferredHeight;
    int fLayout;
    boolean isMediaItem = false;

    
    Item(String pLabel) {
        fLabel = pLabel;
        // -1 means no preferred size is locked; with no peer, the getters report it as 0.
        fPreferredWidth = -1;
        fPreferredHeight = -1;
    }

    abstract ItemPeer getItemPeer();

    public String getLabel() {
        synchronized (Device.gLibraryLock) {
            return fLabel;
        }
    }


    public void setLabel(String pLabel) {
        synchronized (Device.gLibraryLock) {
            checkForAlert();
            // An equal label, null to null included, changes nothing and skips the relayout.
            if ((fLabel != null && fLabel.equals(pLabel))
                        || (fLabel == null && pLabel == null)) {
                return;            
            }

            fLabel = pLabel;
            ItemPeer peer = getItemPeer();
            // Without a peer or an item component only the field changes. Otherwise the label
            // component is rebuilt, or dropped for a null label, and the item component is laid
            // out again.
            if (peer != null && peer.fItemComponent != null) {
                if (pLabel == null) {
                    peer.fItemComponent.fLabelComponent = null;
                } else {
                    peer.fItemComponent.fLabelComponent = new LabelComponent(peer.fItemComponent.fDisplayablePeer,this);
                }
                peer.fItemComponent.invalidate();
            }
        }
    }

    void forceLayout() {
        synchronized (Device.gLibraryLock) {
            ItemPeer peer = getItemPeer();
            if (peer != null) {
                peer.invalidate();
            }
        }
    }

    public void addCommand(Command pCommand) {
        synchronized (Device.gLibraryLock) {
            checkForAlert();
            if (pCommand == null) {
                throw new NullPointerException(MidpMsg.getString("Item.addCommand.NullCommand"));
            }
            if (fCommands == null) {
                fCommands = new FastVector();
            }
            // Adding a command that is already present, the default command included, does
            // nothing.
            if (fCommands.contains(pCommand)) {
                return;
            }

            insertCommandSorted(pCommand);
            syncCommandsWithPeer();
        }
    }

    public int getLayout() {
        synchronized (Device.gLibraryLock) {
            return fLayout;
        }
    }

    public int getMinimumHeight() {
        synchronized (Device.gLibraryLock) {
            ItemPeer peer = getItemPeer();
            if (peer != null) {
                // The peer's figure wins; with no peer the item reports 0.
                return peer.getMinimumHeight();
            }
            return 0;
        }
    }

    public int getMinimumWidth() {
        synchronized (Device.gLibraryLock) {
            ItemPeer peer = getItemPeer();
            if (peer != null) {
                return peer.getMinimumWidth();
            }
            return 0;
        }
    }

    public int getPreferredHeight() {
        synchronized (Device.gLibraryLock) {
            ItemPeer peer = getItemPeer();
            if (peer != null) {
                return peer.getPreferredHeight();
            }
            // No peer: a locked height is returned as it is, and the unlocked -1 becomes 0.
            return fPreferredHeight != -1 ? fPreferredHeight : 0;
        }
    }

    public int getPreferredWidth() {
        synchronized (Device.gLibraryLock) {
            ItemPeer peer = getItemPeer();
            if (peer != null) {
                return peer.getPreferredWidth();
            }
            return fPreferredWidth != -1 ? fPreferredWidth : 0;
        }
    }

    public void removeCommand(Command pCommand) {
        synchronized (Device.gLibraryLock) {
            if (pCommand == null) {
                return;
            }
            if (fCommands == null) {
                return;
            }
            // Removing the default command also clears it, so the item loses its default.
            if (pCommand == fDefaultCommand) {
                fDefaultCommand = null;
            }

            int index = fCommands.indexOf(pCommand);
            if (index != -1) {
                fCommands.removeElementAt(index);
                // An emptied list goes back to null, the same state as before the first add.
                if (fCommands.size() == 0) {
                    fCommands = null;
                }
            
                // Peers are synced only when something was actually removed.
                syncCommandsWithPeer();
            }
        }
    }

    public void setItemCommandListener(ItemCommandListener pListener) {
        synchronized (Device.gLibraryLock) {
            checkForAlert();
            fCommandListener = pListener;
            // Re-syncing lets a peer such as ImageItemPeer recompute interactivity, which needs
            // both a listener and a default command.
            syncCommandsWithPeer();
        }
    }

    public void setLayout(int pLayout){
        synchronized (Device.gLibraryLock) {
            checkForAlert();
            // Any bit outside the mask throws; for example, 0x8000 is rejected, while
            // LAYOUT_2|LAYOUT_CENTER (0x4003) is accepted.
            if ((pLayout & ~ALL_LAYOUT_DIRECTIVES) != 0) {
                throw new IllegalArgumentException(MidpMsg.getString("Item.setLayout.LayoutFlags"));
            }

            fLayout = pLayout;
        
            forceLayout();
        }
    }

    public void setPreferredSize(int pWidth, int pHeight){
        synchronized (Device.gLibraryLock) {
            checkForAlert();
            // -1 in either dimension unlocks it and anything below -1 throws; setting the same
            // pair again skips the relayout.
            if (pWidth < -1 || pHeight < -1) {
                throw new IllegalArgumentException(MidpMsg.getString("Item.setPreferredSize.WidthHeight"));
            }
            if (fPreferredHeight == pHeight && fPreferredWidth == pWidth) {
                return;
            }
            fPreferredHeight = pHeight;
            fPreferredWidth = pWidth;
            forceLayout();            
        }
    }

    public void notifyStateChanged() {
        synchronized (Device.gLibraryLock) {
            // displayable type 2 is a form
            if (fScreen == null || fScreen.getDisplayableType() != Displayable.TYPE_FORM) {
                throw new IllegalStateException(MidpMsg.getString("Item.notifyStateChanged.FormItems"));
            }
            final Item item = this;
            // The form callback is wrapped in a Runnable that captures the item as a final local.
            // It goes to the display's callSerially, or to Device.postRunnable when the form has
            // no peer, and is not called directly here.
            Runnable r = new Runnable() {
                public void run() {
                    ((Form)fScreen).callItemStateChanged(item);            
                }
            };
            if (((Form)fScreen).fPeer != null) {
                ((Form)fScreen).fPeer.getDisplay().callSerially(r);
            } else {
                Device.postRunnable(r);
            }
        }
    }

    public void setDefaultCommand(Command pCommand) {
        synchronized (Device.gLibraryLock) {
            checkForAlert();

            if (fDefaultCommand == pCommand) {
                return;
            }

            Command oldDefault = fDefaultCommand;
            fDefaultCommand = pCommand;
        
            if (fDefaultCommand != null) {
                if (fCommands == null) {
                    fCommands = new FastVector();
                }
            
                // A command already in the list is moved, not duplicated.
                if (fCommands.contains(pCommand)) {
                    fCommands.removeElement(pCommand);
                }

                // The new default goes to the front, which pushes any old default from index 0 to
                // index 1.
                fCommands.insertElementAt(pCommand,0);
            
                if (oldDefault != null) {
                    // The old default is taken from index 1 and reinserted by priority as an
                    // ordinary command. For example, [A, x] with new default B becomes [B, A, x],
                    // and then A is re-sorted among the non-default entries.
                    fCommands.removeElementAt(1);
                    insertCommandSorted(oldDefault);
                }
            }
            // A null default makes the item plain again.
            syncCommandsWithPeer();
        }
    }

    /**
     * Linear insert by priority that skips over the default command. For example, in [D, p1, p3] a
     * priority-2 command lands at index 2, while a priority-3 command goes after the existing p3,
     * because only a strictly higher priority stops the scan.
     */
    private void insertCommandSorted(Command pCommand) {
        int pos = 0;
        while (pos < fCommands.size()) {
            Command tempCommand = (Command)fCommands.elementAt(pos);
          
                if (tempCommand == fDefaultCommand) {
                    pos++;
                    continue;
                }

                if (tempCommand.getPriority() > pCommand.getPriority()) {
                    break;
                }
                pos++;
            }
            
        fCommands.insertElementAt(pCommand,pos);
    }

    private void syncCommandsWithPeer() {
        // With no peer nothing is synced; otherwise the peer's fItemComponent is used as well, so
        // a peer is assumed to have one here.
        if (getItemPeer() != null) {
            getItemPeer().updateCommands();
            getItemPeer().fItemComponent.updateCommands();
        }
    }

    Screen getScreen() {
        return fScreen;
    }

    void setScreen(Screen pScreen) {
        fScreen = pScreen;
    }

    abstract int getType();

    void checkForAlert() {
        // displayable type 3 is an alert
        if (fScreen != null && fScreen.getDisplayableType() == Displayable.TYPE_ALERT) {
            // Unlike the other checks here, this exception carries no message.
            throw new IllegalStateException();
        }
    }

    int getHAlignment() {
        // Returns the two horizontal bits: 0 default, 1 left, 2 right, 3 centre.
        return fLayout & LAYOUT_CENTER;
    }

    void fireCommand(Command pCmd) {
        // Without a listener the command is dropped without notice. As for a screen's commands, a
        // Throwable from the listener goes to the app manager, not into the event loop.
        if (fCommandListener != null) {
            try {
                fCommandListener.commandAction(pCmd,this);
            } catch (Throwable e) {
                AppManager.gAppManager.handleException(MidpMsg.getString("Displayable.sendCommand.CommandError",
                    pCmd.fLabel), e);
            }
        }
    }
    
    void checkAppearanceMode(int pAppearanceMode) {
        // Accepts PLAIN, HYPERLINK and BUTTON (0 to 2); any other value throws
        // IllegalArgumentException with the value in the message.
        switch (pAppearanceMode) {
            case Item.PLAIN:
                return;

            case Item.HYPERLINK:
                return;

            case Item.BUTTON:
                return;

            default:                
                throw new IllegalArgumentException(MidpMsg.getString("Item.checkAppearanceMode.invalid_mode",pAppearanceMode));
        }
    }
}
