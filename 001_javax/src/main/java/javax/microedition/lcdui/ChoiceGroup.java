/*
 * Exposes a choice list as a form item by handing every Choice operation to one ChoiceImpl, which
 * holds the elements, images, fonts and selection. Each public Choice method takes
 * Device.gLibraryLock before it delegates, so calls from different threads are serialized with any
 * other code that locks the same object. The choice type is fixed at construction. The
 * package-private getType, getHAlignment and getItemPeer report the item kind, the alignment and
 * the peer that the ChoiceImpl holds.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidpMsg;

public class ChoiceGroup extends Item implements Choice {
    /**
     * Created once in a constructor and never replaced, so every delegating method can use it
     * without a null check.
     */
    ChoiceImpl fChoice;

    public ChoiceGroup(String label, int choiceType) {
        super(label);
        // Only EXCLUSIVE, MULTIPLE and POPUP are accepted; IMPLICIT or any other value throws, so
        // a group never has the IMPLICIT type that ChoiceImpl also handles.
        switch (choiceType) {
            case Choice.EXCLUSIVE:
                {
                    fChoice = new ChoiceImpl(Choice.EXCLUSIVE);
                    return;
                }
            case Choice.MULTIPLE:
                {
                    fChoice = new ChoiceImpl(Choice.MULTIPLE);
                    return;
                }
            case Choice.POPUP:
                {
                    fChoice = new ChoiceImpl(Choice.POPUP);
                    return;
                }
            default:
                {
                    throw new IllegalArgumentException(
                            MidpMsg.getString("ChoiceGroup.constructor.InvalidType"));
                }
        }
    }

    public ChoiceGroup(
            String label,
            int choiceType,
            String[] stringElements,
            Image[] imageElements) {
        this(label, choiceType);
        // Runs after this(...) has fixed the type, because setContents builds a selection list for
        // MULTIPLE and selects index 0 otherwise; it runs without taking the library lock.
        fChoice.setContents(stringElements, imageElements);
    }

    public int append(String newString, Image newImage) {
        // Every accessor below follows this pattern of taking the shared lock and then delegating,
        // and ChoiceImpl has no locking of its own.
        synchronized (Device.gLibraryLock) {
            return fChoice.append(newString, newImage);
        }
    }

    public void delete(int pos) {
        synchronized (Device.gLibraryLock) {
            fChoice.delete(pos);
        }
    }

    public Image getImage(int pos) {
        synchronized (Device.gLibraryLock) {
            return fChoice.getImage(pos);
        }
    }

    public int getSelectedFlags(boolean[] selectedArray_return) {
        synchronized (Device.gLibraryLock) {
            return fChoice.getSelectedFlags(selectedArray_return);
        }
    }

    public int getSelectedIndex() {
        synchronized (Device.gLibraryLock) {
            return fChoice.getSelectedIndex();
        }
    }

    public String getString(int pos) {
        synchronized (Device.gLibraryLock) {
            return fChoice.getString(pos);
        }
    }

    public void insert(int pos, String str, Image img) {
        synchronized (Device.gLibraryLock) {
            fChoice.insert(pos, str, img);
        }
    }

    public boolean isSelected(int pos) {
        synchronized (Device.gLibraryLock) {
            return fChoice.isSelected(pos);
        }
    }

    public void set(int pos, String str, Image img) {
        synchronized (Device.gLibraryLock) {
            fChoice.set(pos, str, img);
        }
    }

    public void setSelectedFlags(boolean[] selectedArray) {
        synchronized (Device.gLibraryLock) {
            fChoice.setSelectedFlags(selectedArray);
        }
    }

    public void setSelectedIndex(int pos, boolean selected) {
        synchronized (Device.gLibraryLock) {
            fChoice.setSelectedIndex(pos, selected);
        }
    }

    public int size() {
        synchronized (Device.gLibraryLock) {
            return fChoice.size();
        }
    }

    public void deleteAll() {
        synchronized (Device.gLibraryLock) {
            fChoice.deleteAll();
        }
    }

    public int getFitPolicy() {
        synchronized (Device.gLibraryLock) {
            return fChoice.getFitPolicy();
        }
    }

    public Font getFont(int elementNum) {
        synchronized (Device.gLibraryLock) {
            return fChoice.getFont(elementNum);
        }
    }

    public void setFitPolicy(int fitPolicy) {
        synchronized (Device.gLibraryLock) {
            fChoice.setFitPolicy(fitPolicy);
        }
    }

    public void setFont(int elementNum, Font font) {
        synchronized (Device.gLibraryLock) {
            fChoice.setFont(elementNum, font);
        }
    }

    int getType() {
        return TYPE_CHOICEGROUP;
    }

    int getHAlignment() {
        return 1;
    }

    /**
     * The peer is stored in the ChoiceImpl as an IChoicePeer; the cast expects it to also be an
     * ItemPeer, as ChoiceImpl.setFitPolicy does, and the result is null while no peer is attached.
     */
    ItemPeer getItemPeer() {
        return (ItemPeer) fChoice.fPeer;
    }
}
