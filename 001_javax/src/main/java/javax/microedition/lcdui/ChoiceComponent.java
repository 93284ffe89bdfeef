package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

// NOTE: the dimensions and spacing for all Choice types are loosely chosen
// and have not been verified against a spec.
class ChoiceComponent extends ItemPeer implements IChoicePeer
// for popups fPopupElement holds the element that is shown
{	
	//the margins for all elements and types, except popup:
	static final int H_MARGIN = 4;	
	/**
	 * fElements[0] is first in the array; -1 marks none.
	 */
	static final int V_MARGIN = 2;

	static final int TOTAL_V_MARGIN = 2 * V_MARGIN;
	static final int TOTAL_BORDER_WIDTH = 4;
	
	static final int BORDER_HORIZONTAL_INDENT = H_MARGIN - 1; //this is the indent of the borders in the x direction
	
	/**
	 * The model this peer draws; the constructor links it back through fChoice.fPeer, and dispose
	 * unlinks it.
	 */
	ChoiceImpl fChoice;
	
	boolean fSelectingItem = false;
	/**
	 * -1 means nothing is highlighted.
	 */
	int fHighlightIndex = -1;	
	/**
	 * When false, paint redraws only elements whose fPaint is set; paintSeparateElements sets it
	 * back to true after one pass.
	 */
	boolean fPaintWholeGroup = true;
	
	/**
	 * Starts with room for 20 and doubles when full, e.g. 20 to 40.
	 */
	ChoiceElement[] fElements = new ChoiceElement[20];
	int fElementCount = 0;
	int fPrefContentHeight = -1;
	
	//data used by popups:
	ChoiceElement fPopupElement;
	boolean fHighlighted;
	boolean fPressed;
	boolean fHasImage;
	
	
	
	ChoiceComponent(ChoiceGroup item, ChoiceImpl choice, int maxWidth)
	{
		super(item);
		fChoice = choice;
		fChoice.fPeer = this;
		
		// fWidth is set before createElements because element widths are derived from it; a popup
		// then replaces it with its element's preferred width.
		fWidth = maxWidth;
		
		createElements();
	}

	ChoiceComponent(ChoiceGroup item, ChoiceImpl choice)
	{
		this(item, choice, Device.getDisplayWidth());
	}



	void addElement(ChoiceElement e)
	{
		if(fElementCount == fElements.length)
		{
			ChoiceElement[] newArray = new ChoiceElement[fElements.length * 2];
			
			System.arraycopy(fElements, 0, newArray, 0, fElements.length);
			fElements = newArray;
		}
		
		fElements[fElementCount] = e;
		
		fElementCount++;
	}	

	
	//recreates the list of ChoiceElements that represent the items in the ChoiceGroup
	void createElements()
	{
		if (isPopup())
		{
			if (fChoice.fStrings == null)
			{
				fPopupElement = null;
				return;
			}
			
			int index = fChoice.getSelectedIndex();	
			
			String s = (String)fChoice.fStrings.elementAt(index);
			Image img = (Image)fChoice.fImages.elementAt(index);
			Font f = fChoice.getFont(index);
			// popups show a single line only
			fPopupElement = new ChoiceElement(this, s, img, f, 0, 0, fWidth, Choice.TEXT_WRAP_OFF);
			fPopupElement.fWidth = fPopupElement.getPrefPopupWidth();
			fPopupElement.fHeight = fPopupElement.getMinPopupHeight();
			fPopupElement.fLineHeight = fPopupElement.fHeight;
			fWidth = fPopupElement.fWidth; 
		}
		else
		{
			if (fChoice.fStrings == null)
			{
				return;
			}
			
			int fitPolicy = fChoice.fFitPolicy;
			createNotPopupElements(fitPolicy);
			if(fItem != null)
			{
				int height = fItem.fPreferredHeight;
				
				if(height != -1)
				{
					// A preferred height under the minimum content height is raised to it first,
					// so the collapse below happens only when it lies between the minimum and the
					// wrapped height.
					height = Math.max(height, getMinContentHeight());
					
					if(height < fPrefContentHeight)
					{
						createNotPopupElements(Choice.TEXT_WRAP_OFF); //if the preferred height is smaller than the contents and we are not a popup then collapse 
					}
				}
			}
		}
	}


	void createNotPopupElements(int fitPolicy)
	{
		// Counting restarts at zero so addElement overwrites from the first slot; stale entries
		// past the new count are ignored.
		fElementCount = 0;
		fHasImage = false;
		
		int size = fChoice.fStrings.size();

		int x = 0;
	
		// Elements stack from y = 1 below the top border, each starting where the previous ended.
		// Three elements 17 high sit at y 1, 18 and 35, and the total becomes 1 + 51 + 1 = 53.
		fPrefContentHeight = 1;
						
		// Element width leaves room for the border pixels: a 100-pixel component gives 97.
		int width = fWidth - 2 - 1;
		for(int i = 0; i < size; i++)
		{
			String text = (String)(fChoice.fStrings.elementAt(i));
			Image image = (Image)(fChoice.fImageSnapshots.elementAt(i));
			fHasImage = fHasImage || image != null;
			Font font = fChoice.getFont(i);
			
			addElement(new ChoiceElement(this, text, image, font, x, fPrefContentHeight, width, fitPolicy));

			fPrefContentHeight += fElements[i].fHeight;
		}
		
		fPrefContentHeight += 1; //include the bottom border
		fElementCount = size;
	}

	void dispose()
	{
		fChoice.fPeer = null;
	}
	
	private boolean isPopup()
	{
		if (fChoice.fType == Choice.POPUP)
		{
			return true;
		}
		return false;
	} 

	// IChoicePeer methods
	
	public void delete(int index)
	{
		// The highlight moves up one when an entry at or before it is removed, so it stays on the
		// same item.
		if (index <= fHighlightIndex)
		{
			fHighlightIndex--;
		}
		// The count drops before the shift, so the loop below stops at the new last slot and reads
		// at most the old last entry.
		fElementCount--;
		
		// An exclusive group keeps its highlight on the selected item; other types fall back to
		// the first item if the highlight ran off the top.
		if (fChoice.fType == Choice.EXCLUSIVE && fElementCount > 0)
		{
			fHighlightIndex = fChoice.getSelectedIndex();
		}
		else 
		{ 
			if (fHighlightIndex < 0 && fElementCount > 0) 
			{
				fHighlightIndex = 0;
			}
		}
		
		if(isPopup())
		{
			invalidate();
		}
		else
		{
			int height = fElements[index].fHeight;
		
			fPrefContentHeight -= height;
		
			for(int i = index; i < fElementCount; i++)
			{
				fElements[i] = fElements[i + 1];
			}
		
			// invalidate rebuilds every element from the model, replacing the shifted array and
			// adjusted height.
			invalidate();
		}
	}

	public void deleteAll()
	{
		fHighlightIndex = -1;
		fElementCount = 0;
		fPrefContentHeight = 0;
		
		invalidate();	
	}
	
	void invalidate()
	{
		// Elements are rebuilt first so fPrefContentHeight and element sizes are current before
		// the peer is invalidated.
		createElements();
		super.invalidate();
	}

	public void insert(int index, String stringPart, Image imagePart)
	{
		if (!isPopup())
		{
			ChoiceElement e = new ChoiceElement(this, stringPart, imagePart, fChoice.getFont(index), fX, 0, fWidth, fChoice.fFitPolicy);
			fElementCount++;
			
			if (fElementCount > fElements.length)
			{
				ChoiceElement temp[] = new ChoiceElement[fElements.length * 2];
				System.arraycopy(fElements, 0, temp, 0, fElements.length);
				fElements = temp;
			}
			
			// A negative index appends after the last element.
			if (index < 0)
			{
				index = fElementCount - 1; //adding elements at the end
			} 
			
			for(int j = fElementCount - 1; j > index; j--)
			{
				fElements[j] = fElements[j - 1];
			}
			
			// The highlight moves down one when an entry is inserted at or before it, as delete
			// moves it up, so it stays on the same item.
			if (index <= fHighlightIndex)
			{
				fHighlightIndex++;
			}
			fElements[index] = e;
			invalidate();
		}
		else
		{
			// only invalidate if it is the one currently showing
			if (index == fChoice.getSelectedIndex())
			{
				invalidate(); // need to paint image and string
			}
		}
	}

	public void set(int index, String stringPart, Image imagePart)
	{
		//just reinvalidate
		if (!isPopup())
		{
			invalidate();
		}
		else
		{
			if (index == fChoice.getSelectedIndex())
			{
				invalidate(); // need to paint image
			}
		}
	}

	public void setFont(int index, Font font)
	{
		
		if (!isPopup() || index == fChoice.getSelectedIndex())
		{
			invalidate();
		}
	}

	public void setSelectedIndex(int index, boolean selected)
	{
		// A popup reuses its single element instead of rebuilding it, so fPopupElement must
		// already exist. Text is laid out against the full display width with wrapping off.
		if (isPopup() && selected)
		{
			Image image = (Image)fChoice.fImages.elementAt(index);
			String text = (String)fChoice.fStrings.elementAt(index);

			fPopupElement.setText(text, Device.getDisplayWidth(), Choice.TEXT_WRAP_OFF);
			fPopupElement.fImage = image;
			
			fHighlightIndex = index;
			fChoice.updateSelectionIndex(index);
			super.invalidate(); // the create elements call replaces the only element, so need to invalidate peer but not this peer
			return;
		}
		
		// An implicit list's selection is its highlight, as an exclusive group's is.
		if (fChoice.fType == Choice.EXCLUSIVE || fChoice.fType == Choice.IMPLICIT)
		{
			fHighlightIndex = index;
			fChoice.updateSelectionIndex(index);
		}
		
		if (fChoice.fType == Choice.MULTIPLE) 
		{
			// Only the toggled element is repainted; paintSeparateElements restores full repaints
			// afterward.
			fPaintWholeGroup = false;
			fElements[index].fPaint = true;
			fChoice.updateSelectionList(index, selected);
			
		}

		repaint();
	}	
	
	//Peer Form Component methods
	void paint(Graphics g)
	{	
		if(isPopup() && fPopupElement != null)
		{
			fPopupElement.paintPopup(g, false, fHighlighted, true);
		}
		else 
		{
			if(fElementCount == 0)
			{
				return;
			}
			
			if(fPaintWholeGroup)
			{
				paintWholeGroup(g);
			}
			else //only paint the elements that are dirty
			{
				paintSeparateElements(g);
			}
		}
	}
	
	void paintWholeGroup(Graphics g)
	{
		boolean hasFocus = hasFocus();
		
		//fill bordered rectangle:
		g.setColor(DisplayPeer.COLOR_BACKGROUND_RGB);
		g.fillRect(0, 0, fWidth, fHeight);
		g.setColor(DisplayPeer.COLOR_BORDER_RGB);
		
		g.setStrokeStyle(Graphics.SOLID);
		// drawRect covers width + 1 by height + 1 pixels, so the border lands on the component's
		// outer edge.
		g.drawRect(0, 0, fWidth - 1, fHeight - 1);
		
		g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
		
		for(int i = 0; i < fElementCount; i++)
		{
			boolean highlighted = hasFocus && i == fHighlightIndex;
			boolean selected = fChoice.isSelectedImpl(i);
			boolean pressed = fSelectingItem && highlighted;
			
			Font font = fChoice.getFont(i);
			
			fElements[i].paint(g, font, pressed, highlighted, selected, fChoice.fType);
		}
	}
	
	void paintSeparateElements(Graphics g)
	{
		boolean hasFocus = hasFocus();
		
		for(int i = 0; i < fElementCount; i++)
		{
			ChoiceElement e = fElements[i];
			
			if(e.fPaint)
			{
				// clear the element area inside the left border
			g.setColor(DisplayPeer.COLOR_BACKGROUND_RGB);
			// Filling starts one pixel right of the element's x so the group's left border line
			// survives.
			g.fillRect(e.fX + 1, e.fY, e.fWidth - 1, e.fHeight);
			
			g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
				boolean highlighted = hasFocus && i == fHighlightIndex;
				boolean selected = fChoice.isSelectedImpl(i);
				boolean pressed = fSelectingItem && highlighted;
				
				Font font = fChoice.getFont(i);
			
				e.paint(g, font, pressed, highlighted, selected, fChoice.fType);
				
				e.fPaint = false;
			}
		}
		
		// The next paint redraws the whole group unless a caller clears this flag again.
		fPaintWholeGroup = true;
	}
	
	
	
	/**
	 * x is ignored. A y above the second element maps to 0, and one past the last element maps to
	 * the last. With elements at y 1, 18 and 35, y = 20 gives 1.
	 */
	int getIndexAt(int x, int y)
	{
		if(fElementCount == 0)
		{
			return -1;
		}
		
		//find the first element that starts below y; the one before it is the element at y

		for(int i = 1; i < fElementCount; i++)
		{
			if(y < fElements[i].fY)
			{
				return i - 1;
			}
		}
		
		return fElementCount - 1;
	}

	int getPrefContentHeight()
	{
		if(isPopup())
		{
			return getMinContentHeight();
		}
		
		return fPrefContentHeight;
	}
	
	int getPrefContentWidth()
	{
		if(isPopup())
		{
	        return (fPopupElement == null) ? 0 : fPopupElement.getPrefPopupWidth();
		}
		else
		{
			//the display width minus the horizontal content offset on both sides
			return Device.getDisplayWidth() - fItemComponent.fDisplayablePeer.fLayout.fHorizontalContentOffset * 2;
		}
	}
	
	int getMinContentHeight()
	{
		if(isPopup())
		{
			return (fPopupElement == null) ? 0 : fPopupElement.getMinPopupHeight(); 
		}
		else
		{
			if(fElementCount == 0)
			{
				return 0;
			}
			
			// Assumes every element has the first one's line height: four elements with 17-pixel
			// lines give 4 * 17 + 2 = 70.
			return fElementCount * fElements[0].fLineHeight + V_MARGIN;
		}
	}
	
	int getMinContentWidth()
	{
		if(isPopup())
	    {
			return (fPopupElement == null) ? 0 : fPopupElement.getMinPopupWidth();
	    }
		else
		{
			// Room for the indicator, a margin and a truncated "W..." in the default font, plus an
			// icon and margin when any element has an image.
			int width = ChoiceElement.SELECTION_INDICATOR_WIDTH + H_MARGIN + Font.getDefaultFont().stringWidth("W...");
			
			if(fHasImage)
			{
				width += ChoiceElement.IMAGE_WIDTH + H_MARGIN;
			}
			
			return width;
		}
	}

	boolean traverse(int direction, int viewportWidth, int viewportHeight, int visRect[], int x, int y)
	{
		if (isPopup()) 
		{
			// NONE keeps focus in place and is always accepted.
			if (direction == CustomItem.NONE)	
			{				
				return true;
			}
			
			// A popup takes focus on the first traversal and gives it up on the next one.
			if (! hasFocus())
			{		
				fHighlighted = true;
				repaint();
				return true;
			}
			return false;
		}
					
		if (! hasFocus())
		{  	
			if(fElementCount == 0)
			{
				return false;
			}
			
			// visRect holds x, y, width, height
			switch(direction)
			{
			case Canvas.UP:
			case Canvas.LEFT:
				
				// entering from below: show the bottom and highlight the last element
				visRect[0] = 0;
				// Scroll so the bottom of the group meets the viewport bottom: fHeight 120 in an
				// 80-pixel viewport gives y 40.
				visRect[1] = fHeight - viewportHeight;
				visRect[2] = fWidth;
				visRect[3] = fHeight;
		
				fHighlightIndex = fElementCount - 1;
				break;
			
			case Canvas.RIGHT:
			case Canvas.DOWN:
								
				visRect[0] = 0;
				visRect[1] = 0;
				visRect[2] = fWidth;
				visRect[3] = fHeight;
				
				fHighlightIndex = fElementCount > 0 ? 0 : -1;
				break;

			default:
				break;
			}
			
			repaint();
			return true;
		}
		
		switch (direction)
		{
		case Canvas.UP:
		
			// Returning false at the first element lets traversal leave the group upward.
			if(fHighlightIndex < 1)
			{
				return false;
			}
			
			fHighlightIndex--;
			// An implicit list's selection follows its highlight.
			if (fChoice.fType == Choice.IMPLICIT)
				fChoice.updateSelectionIndex(fHighlightIndex);
			
			ChoiceElement e = fElements[fHighlightIndex];
			
			// If the new element starts above the visible rectangle, its top becomes the new
			// scroll y and no partial repaint is requested here.
			if(visRect[1] > e.fY)
			{
				visRect[1] = e.fY;
			}
			else
			{
				//repaint only the old and the new highlighted element
				fPaintWholeGroup = false;	
				fElements[fHighlightIndex + 1].fPaint = true;
				fElements[fHighlightIndex].fPaint = true;
				repaint();
			}
			
			return true;
		case Canvas.DOWN:
		
			// At the last item traversal leaves downward.
			if(fHighlightIndex == fElementCount - 1)
			{
				return false;
			}
			
			fHighlightIndex++;
			if (fChoice.fType == Choice.IMPLICIT)
				fChoice.updateSelectionIndex(fHighlightIndex);
			
			ChoiceElement ce = fElements[fHighlightIndex];
			
			if(ce.fY + ce.fHeight > visRect[1] + visRect[3])
			{
				// Scroll so the element's bottom meets the viewport bottom: y 100, height 17 and
				// an 80-pixel viewport give 37.
				visRect[1] = ce.fY + ce.fHeight - viewportHeight;
			}
			else
			{
				//repaint only the old and the new highlighted element
				fPaintWholeGroup = false;		
				fElements[fHighlightIndex - 1].fPaint = true;
				fElements[fHighlightIndex].fPaint = true;
				repaint();	
			}
		
			return true;
		
		case 0:
			return true;

		default:
			return false;
		}
	}	

	void traverseOut()
	{
		if (! isPopup())
		{
			// Only the highlighted element is redrawn to drop its highlight; fHighlightIndex is
			// kept.
			fPaintWholeGroup = false;
			if(fHighlightIndex != -1)
			{
				fElements[fHighlightIndex].fPaint = true;
			}
		}
		
		fHighlighted = false;
		repaint();
	}

	void pointerPressed(int x, int y)
	{
		
		// A popup press only arms the popup, on its element; the selector opens on release.
		if (isPopup())
		{
			if (fPopupElement != null && fPopupElement.contains(x, y))
			{
				fHighlighted = true;
				fPressed = true;
				repaint();
			}
			return;
		}
		
		int oldIndex = fHighlightIndex;
			
		fHighlightIndex = getIndexAt(x, y);
		
		fPaintWholeGroup = false;
		
		if(oldIndex != -1)
		{
			fElements[oldIndex].fPaint = true;
		}
		if(fHighlightIndex != -1)
		{
			fElements[fHighlightIndex].fPaint = true;
		}
		
		// Implicit groups select on release, not on press.
		if(fChoice.fType == Choice.IMPLICIT)
		{
			fSelectingItem = true;
		}
		else
		{
			if(fChoice.fType == Choice.EXCLUSIVE)
			{
				// Repaints the previously selected element so its indicator clears.
				fElements[fChoice.fSelectedIndex].fPaint = true;
			}
			if(fHighlightIndex != -1)
			{
				toggleSelection(fHighlightIndex);
			}
		}
		
		repaint();	
	}

	void pointerReleased(int x, int y)
	{
		if (isPopup())
		{
			// The selector opens only if the press began inside the element and the pointer is
			// still on it.
			if (fPressed)
			{
				fHighlighted = false;
				fPressed = false;
				PopupSelector.selectChoice(this);
				return;
			}
		}
		else if (fChoice.fType == Choice.IMPLICIT)
		{
			int index = getIndexAt(x, y);
			
			// Fires only when the release lands on the same element as the press.
			if(fSelectingItem && index == fHighlightIndex && index != -1)
			{
				toggleSelection(fHighlightIndex);
			}

			fSelectingItem = false;
			fPaintWholeGroup = false;
			
			if(fHighlightIndex != -1)
			{
				fElements[fHighlightIndex].fPaint = true;
			}
			repaint();
		}
	}

	void pointerDragged(int x, int y)
	{
		if (isPopup())
		{
			// Leaving the element clears the press and returning restores it.
			if (fPressed != fPopupElement.contains(x, y))
			{
				fPressed = ! fPressed ;
				fHighlighted = fPressed;
				repaint();
			}
		}
	}

	void keyPressed(int keyCode)
	{
		// fire key
		if(keyCode != -5)
			return;
			
		fHighlighted = true;
		fPressed = true;
		repaint();
	}

	void keyReleased(int keyCode)
	{
		// fire key
		if(keyCode != -5)
			return;
			
		fHighlighted = false;
		fPressed = false;
		
		if(isPopup())
		{
			PopupSelector.selectChoice(this);
			
		return;
		}
		fPaintWholeGroup = false;
		
		if (fHighlightIndex != -1)
		{
			fElements[fHighlightIndex].fPaint = true;
		}

		//repaint the previous exclusive selection
		if(fChoice.fType == Choice.EXCLUSIVE)
		{
			fElements[fChoice.fSelectedIndex].fPaint = true;
		}

		if (fHighlightIndex != -1)
		{
			toggleSelection(fHighlightIndex);
		}

		repaint();
	}
	
	void toggleSelection(int index)
	{
		if (isPopup()) 
		{
				fHighlighted = true;
				setSelectedIndex(index, true);
		}
		else if(fChoice.fType == Choice.MULTIPLE) 
		{
			fChoice.updateSelectionList(index, !fChoice.isSelectedImpl(index));
			
		}
		else if(fChoice.fType == Choice.IMPLICIT) 
		{
			fChoice.updateSelectionIndex(index);
			
			// Implicit groups must belong to a List displayable; the cast fails otherwise.
			List list = (List)fItemComponent.fDisplayablePeer.fDisplayable;
			list.fireSelectCommand();			
		}
		else
		{
			fChoice.updateSelectionIndex(index);
		}
		
		if(fItem != null)
		{
			// notify listeners of the state change
			try
			{
				// Listener exceptions are printed and swallowed, so the selection change already
				// made stands.
				fItem.notifyStateChanged();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	void sizeChanged(int w, int h)
	{
		// Only a popup's element follows the new width; list elements keep theirs until rebuilt.
		if (fPopupElement != null)
		{
			fPopupElement.fWidth = w;
		}
	}
}
