/*
 * Holds the state behind a choice list: element strings, the caller's images, immutable snapshots
 * of those images, flags saying which snapshots came from mutable images, optional per-element
 * fonts, and the selection. The four element vectors, plus the selection list for MULTIPLE, run in
 * parallel index for index, and all are null while the choice is empty, which is why size() and
 * checkIndex test fStrings for null. Mutators such as append, insert, set and delete first update
 * local state and then, if a peer is attached, forward the change with the snapshot rather than
 * the caller's image. Snapshots of mutable images are owned here and disposed when their element
 * is deleted, replaced or cleared.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.FastVector;

class ChoiceImpl implements Choice {
    FastVector fStrings;
    FastVector fImages;
    /**
     * Immutable copies made by createSnapshot; these, not fImages, are what the peer is given.
     */
    FastVector fImageSnapshots;
    /**
     * One Boolean per element, true only when the source image was mutable; only those snapshots
     * are disposed, since Image.createImage(Image) may return an immutable source image itself
     * rather than a copy.
     */
    FastVector fIsSnapshotOfMutableImage;
    /**
     * While null, changes stay local and selection is written straight to fSelectedIndex or
     * fSelectionList.
     */
    IChoicePeer fPeer;
    /**
     * Starts at 0, the value of Choice.TEXT_WRAP_DEFAULT.
     */
    int fFitPolicy;
    /**
     * Sparse: it may be shorter than the element list or hold nulls, and getFont falls back to the
     * static-text font for any missing entry.
     */
    FastVector fFonts;
    int fType;
    int fSelectedIndex = -1; //only used when not multiple
    private FastVector fSelectionList; //only used in multiple

    public ChoiceImpl(int type) {
        fType = type;
    }

    /**
     * Replaces all elements at once without notifying the peer. With imageElements null every
     * image slot becomes null through setSize; otherwise both arrays must have equal length, so 3
     * strings with 2 images throws IllegalArgumentException.
     */
    public void setContents(String[] stringElements, Image[] imageElements) {
        if (stringElements == null)
            throw new NullPointerException();
        fStrings = new FastVector(stringElements.length);
        for (int i = 0; i < stringElements.length; ++i) {
            if (stringElements[i] == null) {
                throw new NullPointerException();
            }
            fStrings.addElement(stringElements[i]);
        }
        if (imageElements != null
                && imageElements.length != stringElements.length)
            throw new IllegalArgumentException();
        fImages = new FastVector(stringElements.length);
        fImageSnapshots = new FastVector(stringElements.length);
        fIsSnapshotOfMutableImage = new FastVector(stringElements.length);
        if (imageElements != null) {
            for (int i = 0; i < imageElements.length; i++) {
                fImages.addElement(imageElements[i]);
                Image snapshot = createSnapshot(imageElements[i]);
                fImageSnapshots.addElement(snapshot);
                fIsSnapshotOfMutableImage.addElement(
                        new Boolean(imageElements[i] != null && imageElements[i].isMutable()));
            } //end for
        } else {
            fImages.setSize(stringElements.length);
            fImageSnapshots.setSize(stringElements.length);
            fIsSnapshotOfMutableImage.setSize(stringElements.length);
        }
        //initialize the selection list if MULTIPLE
        if (fType == Choice.MULTIPLE) {
            fSelectionList = new FastVector(stringElements.length);
            for (int i = 0; i < stringElements.length; i++) {
                fSelectionList.addElement(new Boolean(false));
            }
        } else //initialize selection index if not MULTIPLE AND if nonempty
        if (stringElements.length != 0)
            updateSelectionIndex(0);
        // An empty choice keeps its vectors null, as deleting its last element leaves them.
        if (stringElements.length == 0) {
            fStrings = fImages = fImageSnapshots = fIsSnapshotOfMutableImage = fSelectionList = null;
        }
    }

    /**
     * Recreates the element vectors when they are null (empty choice). For single-selection types,
     * adding to an empty choice selects index 0 first, so that new element starts out selected.
     * Returns the new last index, e.g. 2 after appending to a two-element choice.
     */
    public int append(String elementName, Image image) {
        if (elementName == null) {
            throw new NullPointerException();
        }
        if (fStrings == null) {
            fStrings = new FastVector();
            fImages = new FastVector();
            fImageSnapshots = new FastVector();
            fIsSnapshotOfMutableImage = new FastVector();
        }
        if ((fType != Choice.MULTIPLE) && (fStrings.size() == 0))
            updateSelectionIndex(0); //must update, because it was set to -1
        fStrings.addElement(elementName);
        fImages.addElement(image);
        Image snapshot = createSnapshot(image);
        fImageSnapshots.addElement(snapshot);
        fIsSnapshotOfMutableImage.addElement(new Boolean(image != null && image.isMutable()));
        if (fType == Choice.MULTIPLE) {
            // Nulled when the last element is deleted, so it is recreated here like the element
            // vectors.
            if (fSelectionList == null) {
                fSelectionList = new FastVector();
            }
            fSelectionList.addElement(new Boolean(false));
        }
        int index = fStrings.size() - 1;
        if (fPeer != null) {
            // The peer gets the snapshot, so later drawing into a mutable source image does not
            // change what is shown.
            fPeer.insert(index, elementName, snapshot);
        }
        return index;
    }

    protected Image createSnapshot(Image image) {
        if (image == null)
            return null;
        return Image.createImage(image);
    }

    /**
     * Removes the element from every parallel vector, nulls them all when the last one goes, then
     * fixes the selection. For a single type with selection 3: deleting 1 moves it to 2, deleting
     * 3 resets it to 0 (or -1 if now empty), and deleting 5 leaves it at 3.
     */
    public void delete(int elementIndex) {
        checkIndex(elementIndex);
        fStrings.removeElementAt(elementIndex);
        fImages.removeElementAt(elementIndex);
        // The snapshot and its flag are read before removal so they can be disposed at the very
        // end, after the peer has dropped the element.
        Image snapshot = (Image)fImageSnapshots.elementAt(elementIndex);
        fImageSnapshots.removeElementAt(elementIndex);
        Boolean isSnapshotOfMutableImage = (Boolean)fIsSnapshotOfMutableImage.elementAt(elementIndex);
        fIsSnapshotOfMutableImage.removeElementAt(elementIndex);
        if (fStrings.size() == 0) { //last element just deleted
            fStrings = null;
            fImages = null;
            fImageSnapshots = null;
            fIsSnapshotOfMutableImage = null;
        }
        //update selection info
        if (fType == Choice.MULTIPLE) {
            fSelectionList.removeElementAt(elementIndex);
            if (fSelectionList.size() == 0) {
                fSelectionList = null; //deleted last
            }
        } else {
            if (elementIndex == fSelectedIndex)//deleting current selection
            {
                //if non-empty, reset selection index to 0
                updateSelectionIndex(fStrings == null ? -1 : 0);
            } else if (elementIndex < fSelectedIndex) //deleting before current selection, so just update
            {
                updateSelectionIndex(fSelectedIndex - 1);
            }
        }
        //delete the font too
        if ((fFonts != null) && (elementIndex < fFonts.size())) {
            fFonts.removeElementAt(elementIndex);
            if (fFonts.size() == 0) {
                fFonts = null; //deleted last
            }
        }
        if (fPeer != null) {
            fPeer.delete(elementIndex);
        }
        if ((snapshot != null) && isSnapshotOfMutableImage.booleanValue())
        	snapshot.dispose();
    }

    /**
     * Clears everything and tells the peer once; snapshots are walked and disposed last, after
     * fPeer.deleteAll, using the flag vector before both vectors are nulled.
     */
    public void deleteAll() {
        if (fStrings == null) {
            return; //nothing to delete
        }
        fStrings = null;
        fImages = null;
        //update selection info
        if (fType == Choice.MULTIPLE) {
            fSelectionList = null;
        } else {
            updateSelectionIndex(-1);
        }
        //reset fonts
        if (fFonts != null) {
            fFonts = null;
        }
        if (fPeer != null) {
            fPeer.deleteAll();
        }
        if (fImageSnapshots != null) {
            int snapshotCount = fImageSnapshots.size(); 
            for (int i = 0; i < snapshotCount; i++) {
                Image snapshot = (Image)fImageSnapshots.elementAt(i);
                Boolean isSnapshot = (Boolean)fIsSnapshotOfMutableImage.elementAt(i);
                if ((snapshot != null) && isSnapshot.booleanValue())
                	snapshot.dispose();
            }
            fIsSnapshotOfMutableImage = null;
            fImageSnapshots = null;
        }
    }

    public int getFitPolicy() {
        return fFitPolicy;
    }

    /**
     * The index is checked against the elements first, so a valid index with no stored font gets
     * Font.getFont(FONT_STATIC_TEXT), while an invalid one throws.
     */
    public Font getFont(int index) {
        checkIndex(index);
        if (fFonts != null) {
            if (index < fFonts.size()) {
                Font font = (Font) fFonts.elementAt(index);
                if (font != null) {
                    return font;
                }
            }
        }
        return Font.getFont(Font.FONT_STATIC_TEXT);
    }

    public Image getImage(int elementIndex) {
        checkIndex(elementIndex);
        return (Image) fImages.elementAt(elementIndex);
    }

    /**
     * The array must hold at least size() entries, and any longer tail is set false. When the
     * choice is empty, any non-null array is accepted, filled with false, and 0 is returned.
     */
    public int getSelectedFlags(boolean[] selectedElementsToQuery) {
        if (selectedElementsToQuery == null)
            throw new NullPointerException();
        if (fStrings != null && selectedElementsToQuery.length < fStrings.size())
            throw new IllegalArgumentException();
        if (fType == Choice.MULTIPLE)
            return getSelectedFlagsMultiple(selectedElementsToQuery);
        return getSelectedFlagsSingle(selectedElementsToQuery);
    }

    /**
     * Copies the stored flags and counts the true ones; flags [true,false,true] into a length-5
     * array give [t,f,t,f,f] and return 2.
     */
    private int getSelectedFlagsMultiple(boolean[] selectedElementsToQuery) {
        int count = 0, selectionCount = 0;
        if (fSelectionList != null) {
            for (int i = 0; i < fSelectionList.size(); i++) {
                Boolean b = (Boolean) fSelectionList.elementAt(i);
                selectedElementsToQuery[i] = b.booleanValue();
                if (selectedElementsToQuery[i]) {
                    ++selectionCount;
                }
                ++count;
            }
        }
        for (int i = count; i < selectedElementsToQuery.length; i++) {
            selectedElementsToQuery[i] = false;
        }
        return selectionCount;
    }

    /**
     * Marks only fSelectedIndex; selection 2 with a length-4 array gives [f,f,t,f] and returns 1,
     * while -1 gives all false and 0.
     */
    private int getSelectedFlagsSingle(boolean[] selectedElementsToQuery) {
        for (int i = 0; i < selectedElementsToQuery.length; i++) {
            selectedElementsToQuery[i] = (i == fSelectedIndex);
        }
        return fSelectedIndex == -1 ? 0 : 1;
    }

    /**
     * MULTIPLE has no single selection, so it always reports -1.
     */
    public int getSelectedIndex() {
        if (fType == Choice.MULTIPLE) {
            return -1;
        }
        return fSelectedIndex;
    }

    public String getString(int elementIndex) {
        checkIndex(elementIndex);
        return (String) fStrings.elementAt(elementIndex);
    }

    /**
     * Inserting at size(), or at 0 on an empty choice, is routed to append; any other index must
     * already exist. A single selection at or after the insertion point shifts by one so it stays
     * on the same element: selection 2 with an insert at 2 becomes 3.
     */
    public void insert(int elementIndex, String elementName, Image image) {
        if (elementName == null) {
            throw new NullPointerException();
        }
        if (fStrings == null) {
            if (elementIndex != 0) {
                throw new IndexOutOfBoundsException();
            }
        }
        if (fStrings == null || elementIndex == fStrings.size()) //handle appending case
        {
            append(elementName, image);
            return;
        }
        checkIndex(elementIndex);
        fStrings.insertElementAt(elementName, elementIndex);
        fImages.insertElementAt(image, elementIndex);
        Image snapshot = createSnapshot(image);        
        fImageSnapshots.insertElementAt(snapshot, elementIndex);
        fIsSnapshotOfMutableImage.insertElementAt(new Boolean(image != null && image.isMutable()), elementIndex);
        if (fType == Choice.MULTIPLE) {
            fSelectionList.insertElementAt(new Boolean(false), elementIndex);
        } else {
            if (elementIndex <= fSelectedIndex) {
                updateSelectionIndex(fSelectedIndex + 1);
            }
        }
        //shift fonts
        if (fFonts != null) {
            // Fonts shift only when the insertion falls inside the sparse font vector; beyond its
            // end the new element has no font anyway.
            if (elementIndex < fFonts.size()) {
                fFonts.insertElementAt(null, elementIndex);
            }
        }
        if (fPeer != null) {
            fPeer.insert(elementIndex, elementName, snapshot);
        }
    }

    public boolean isSelected(int elementIndex) {
        checkIndex(elementIndex);
        return isSelectedImpl(elementIndex);
    }

    /**
     * Unchecked form that isSelected calls after checkIndex; MULTIPLE reads the flag list, and
     * other types compare against fSelectedIndex.
     */
    boolean isSelectedImpl(int elementIndex) {
        if (fType == Choice.MULTIPLE) {
            Boolean b = (Boolean) fSelectionList.elementAt(elementIndex);
            return b.booleanValue();
        }
        if (elementIndex == fSelectedIndex) {
            return true;
        }
        return false;
    }

    /**
     * Replaces string and image in place, keeping selection and font; the new snapshot reaches the
     * peer before the old one is disposed.
     */
    public void set(int elementIndex, String elementName, Image image) {
        if (elementName == null) {
            throw new NullPointerException();
        }
        checkIndex(elementIndex);
        fStrings.setElementAt(elementName, elementIndex);
        fImages.setElementAt(image, elementIndex);
        Image oldSnapshot = (Image)fImageSnapshots.elementAt(elementIndex);
        Boolean isOldSnapshotOfMutableImage = (Boolean)fIsSnapshotOfMutableImage.elementAt(elementIndex);
        Image snapshot = createSnapshot(image);     
        fImageSnapshots.setElementAt(snapshot, elementIndex);
        fIsSnapshotOfMutableImage.setElementAt(new Boolean(image != null && image.isMutable()), elementIndex);
        if (fPeer != null) {
            fPeer.set(elementIndex, elementName, snapshot);
        }
        // The previous snapshot is disposed as delete disposes it.
        if ((oldSnapshot != null) && isOldSnapshotOfMutableImage.booleanValue())
        	oldSnapshot.dispose();
    }

    public void setFitPolicy(int policy) {
        if ((policy != Choice.TEXT_WRAP_DEFAULT)
                && (policy != Choice.TEXT_WRAP_OFF)
                && (policy != Choice.TEXT_WRAP_ON)) {
            throw new IllegalArgumentException();
        }
        fFitPolicy = policy;
        // the shown elements are made again, wrapped as the policy says
        if (fPeer != null) {
            ((ItemPeer) fPeer).invalidate();
        }
    }

    /**
     * A null font clears an entry but never grows the vector. Setting index 4 on a null vector
     * creates one of size 5 with entries 0 to 3 null. The peer is told in every case.
     */
    public void setFont(int index, Font font) {
        checkIndex(index);

        if (fFonts == null) //no fonts vector
        {
            if (font != null) {
                fFonts = new FastVector(index + 1);
                fFonts.setSize(index + 1);
                fFonts.setElementAt(font, index);
            }
        } else {
            if (index < fFonts.size()) {
                fFonts.setElementAt(font, index);
            } else {
                if (font != null) {
                    fFonts.setSize(index + 1);
                    fFonts.setElementAt(font, index);
                }
            }
        }

        if (fPeer != null) {
            fPeer.setFont(index, font);
        }
    }

    /**
     * An empty choice returns before the length check, so any non-null array is accepted. MULTIPLE
     * applies every flag through setSelectedIndex. Other types select the first true entry, or
     * element 0 when none is true, so [false,true,true] selects 1.
     */
    public void setSelectedFlags(boolean[] selectedArrayToSet) {
        if (selectedArrayToSet == null) {
            throw new NullPointerException();
        }
        int size = size();
        if (size == 0) {
            return;
        }
        if (selectedArrayToSet.length < size) {
            throw new IllegalArgumentException();
        }
        if (fType == Choice.MULTIPLE) {
            for (int i = 0; i < size; i++) {
                setSelectedIndex(i, selectedArrayToSet[i]);
            }
            return;
        }
        //not MULTIPLE, so simulate single selection by finding the first true
        int selectedIndex = 0;
        for (int i = 0; i < size; i++) {
            if (selectedArrayToSet[i]) {
                selectedIndex = i;
                break;
            }
        }
        setSelectedIndex(selectedIndex, true);
    }

    /**
     * For single-selection types a false request is ignored, as one element stays selected. With a
     * peer attached, the change goes to the peer instead of being stored here; without one, the
     * index or flag is written directly.
     */
    public void setSelectedIndex(int elementIndex, boolean selected) {
        checkIndex(elementIndex);
        switch (fType) {
            case Choice.EXCLUSIVE :
            case Choice.IMPLICIT :
            case Choice.POPUP :
                if (!selected) {
                    return;
                }
                if (fPeer == null) {
                    this.updateSelectionIndex(elementIndex);
                } else {
                    fPeer.setSelectedIndex(elementIndex, true);
                }
                break;
            case Choice.MULTIPLE :
                if (fPeer != null) {
                    fPeer.setSelectedIndex(elementIndex, selected);
                } else {
                    fSelectionList.setElementAt(new Boolean(selected), elementIndex);
                }
        }
    }

    /**
     * Returns null for an empty choice instead of indexing; the index is not otherwise checked
     * here.
     */
    Image getImageSnapshot(int index) {
        return fImageSnapshots == null ? null : (Image)fImageSnapshots.elementAt(index);
    }

    public int size() {
        return fStrings == null ? 0 : fStrings.size();
    }

    /**
     * Throws for an empty choice and for any index outside 0 to size()-1, which is 0 to 2 for
     * three elements.
     */
    private void checkIndex(int index) {
        if (fStrings == null) {
            throw new IndexOutOfBoundsException();
        }
        if (index < 0 || index > size() - 1) {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * The one place in this class that writes fSelectedIndex; -1 means nothing is selected.
     */
    void updateSelectionIndex(int newIndex) {
        fSelectedIndex = newIndex;
    }

    /**
     * Only valid for a non-empty MULTIPLE choice, the only case in which fSelectionList exists.
     */
    void updateSelectionList(int index, boolean selection) {
        fSelectionList.setElementAt(new Boolean(selection), index);
    }
}
