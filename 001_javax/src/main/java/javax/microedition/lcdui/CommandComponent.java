/*
 * Lays out the owning displayable's commands as a horizontal row of rounded buttons, paints them,
 * and turns pointer, key and traversal events into command dispatch. update() rebuilds
 * fCommandData from the displayable's command list whenever bounds change (setBounds) or commands
 * change. When the buttons don't fit, the slot of the first command that overflows becomes a " ...
 * " menu button that opens the command menu. fSelectedCommand and fSelectedCommandHighlighted are
 * shared by the event handlers and paintSelectedCommand, which redraws only that button.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.FastVector;

class CommandComponent extends DisplayableComponent {

	/**
	 * Two pixels above the button height match the y offset of 2 that update() gives every button.
	 */
	static final int MIN_HEIGHT = ButtonData.MIN_HEIGHT + 2;
	
	static final String MENU_STRING = " ... ";
	static final int MENU_BUTTON_WIDTH 
		= gFont.getStringWidth( MENU_STRING ) + 8;

	/**
	 * Buttons in layout order; index i is command i except at the menu button's slot. Only the
	 * first fCommandDataLength entries are valid.
	 */
	ButtonData[] fCommandData; 
	int fCommandDataLength;
	
	ButtonData fMenuButtonData;
	
	/**
	 * Buttons actually drawn, counting the menu button; fCommandCount is the total number of
	 * commands in the displayable.
	 */
	int fVisibleCommandCount;
	int fCommandCount;
	
	/**
	 * Index into fCommandData, or -1 for no selection.
	 */
	int fSelectedCommand;
	boolean fSelectedCommandHighlighted;
		
	CommandComponent( DisplayablePeer displayablePeer ) {
		super( displayablePeer );

		fCommandData = new ButtonData[6];
		fCommandDataLength = 0;
		fMenuButtonData = new ButtonData();

		fSelectedCommand = -1;

		fMenuButtonData.fWidth = MENU_BUTTON_WIDTH;
		fMenuButtonData.fHeight = ButtonData.MIN_HEIGHT;
	}

	void addCommandData( ButtonData data ) {
		// ensureCapacity
		if( fCommandDataLength == fCommandData.length ) {
			ButtonData[] temp; 
			int length = fCommandData.length * 2;
			temp = new ButtonData[length];					
			System.arraycopy( fCommandData, 0, 
							  temp, 0, 
							  fCommandData.length );
			fCommandData = temp;
		}

		fCommandData[fCommandDataLength] = data;
		fCommandDataLength++;
	}

	void paint( Graphics g ) {
		g.setColor( DisplayPeer.COLOR_FOREGROUND_RGB );	
		// draw commands
		for( int i = 0; i < fVisibleCommandCount; i++ ) {
			if( i == fSelectedCommand ) {
				paintSelectedCommand( g );
			}
			else {
				ButtonData data = fCommandData[i];
				int width = data.fWidth - 1;
				int height = data.fHeight - 1;
				g.setColor( DisplayPeer.COLOR_BACKGROUND_RGB );
				g.fillPlatformRoundRect( data.fX, data.fY, 
										 width, height, 8, 8 );
				g.setColor( DisplayPeer.COLOR_BORDER_RGB );				
				g.drawPlatformRoundRect( data.fX, data.fY, 
										 width, height, 8, 8 );
				g.setColor( DisplayPeer.COLOR_FOREGROUND_RGB );									
				g.drawStringWithTabExpansion( data.fText,
											  data.fX+4, 
											  data.fY+1, 0 );
				g.setColor( DisplayPeer.COLOR_FOREGROUND_RGB );									
			}	
		}
	}	
			

	/**
	 * Zero because overflowing commands are folded into the menu button rather than widening the
	 * component.
	 */
	int getMinimumWidth() {
		return 0;
	}

	int getMinimumHeight() {
		return MIN_HEIGHT;
	}

	// deletedCommand is the index of the added or removed command, or -1;
	// the selected command index is adjusted accordingly
	void update( int deletedCommand ) {
		// invalidate command data
		int oldCount = fCommandCount;
		// Reset first so a null or empty command list leaves nothing drawn or hit-testable.
		fCommandDataLength = 0;
		fVisibleCommandCount = 0;
		fCommandCount = 0;
		fMenuButtonData = null;
		// retrieve commands
		FastVector commands = fDisplayablePeer.fDisplayable.fCommands;
		if( commands == null ) {
			return;
		}
		if( commands.size() == 0 ) {
			fSelectedCommand = -1;
			fSelectedCommandHighlighted = false;
			return;
		}
		fVisibleCommandCount = commands.size();
		fCommandCount = commands.size();
		// compute button bounds
		int x = 0;
		int y = 2; // padding to show focus rect
		int maxI = commands.size() - 1;
		
		for( int i = 0; i < commands.size(); i++ ) {
			ButtonData data = new ButtonData();
			String commandName = ((Command)commands.elementAt(i)).fLabel;
			// Labels are clipped with "..." to the component width and cut at the first newline,
			// so one label cannot exceed the row.
			String name = format( commandName, fWidth, gFont );
			data.fText = name;
			int width = 8 + gFont.getStringWidth( data.fText );
			data.fX = x;
			data.fY = y;				
			data.fWidth = width;
			data.fHeight = ButtonData.MIN_HEIGHT;
			x += 4 + width;
			// Overflows when this button passes the right edge, or when it is not the last and no
			// room would remain for the menu button. For example, with fWidth 100, a menu width of
			// 30 and 40-pixel buttons, the second button ends at x = 88, and 88 + 30 > 100, so it
			// is replaced by the menu button at x = 44 and two buttons are shown.
			if( x > fWidth ||
				(i < maxI && x + MENU_BUTTON_WIDTH > fWidth )) {
				fVisibleCommandCount = i + 1;
				fMenuButtonData = new ButtonData();
				fMenuButtonData.fText = MENU_STRING;
				// The menu button takes this command's position and index; this command and later
				// ones are reachable only through the menu.
				fMenuButtonData.fX = data.fX;
				fMenuButtonData.fY = y;
				fMenuButtonData.fWidth = MENU_BUTTON_WIDTH;
				fMenuButtonData.fHeight = ButtonData.MIN_HEIGHT;
				addCommandData( fMenuButtonData );
				break;
			}											
			addCommandData( data );			
		}	
		// check selected command
		if( fCommandCount != oldCount && fSelectedCommand != -1 ) {
			// A removed command that was selected clears the selection. A change at or before the
			// selection shifts it by one so it still names the same command.
			if( fSelectedCommand == deletedCommand && fCommandCount < oldCount ) {
				fSelectedCommand = -1;
				fSelectedCommandHighlighted = false;
			}
			else if( fSelectedCommand >= deletedCommand ) {
				if( fCommandCount > oldCount ) { // command added
					fSelectedCommand++;	
				}
				else { // command removed
					fSelectedCommand--;
				}
			}
		}
	}	
	
	void setBounds( int x, int y, int width, int height ) {
		super.setBounds( x, y, width, height );
		// Layout depends on fWidth, so new bounds require rebuilding the buttons.
		update( -1 );
	}
	
	/**
	 * Hit-tests only visible buttons and returns the first index containing the point, or -1.
	 */
	int getData( int x, int y ) {
		for( int i = 0; i < fVisibleCommandCount; i++ ) {
			ButtonData data = fCommandData[i];
			if( data.contains( x, y) ) {
				return i;
			}
		}
		return -1;
	}
	
	int getDataIndex( ButtonData data ) {
		for( int i = 0; i < fCommandDataLength; i++ ) {
			if( data == fCommandData[i] ) {
				return i;
			}
		}
		return -1;	
	}
	
	void pointerPressed( int x, int y ) {
		fSelectedCommand = getData( x, y );
		if( fSelectedCommand == -1 ) {
			return;
		}
		fSelectedCommandHighlighted = true;
		repaint();
	}
	
	/**
	 * Repaints only when the pointer crosses the pressed button's edge, so dragging inside or
	 * outside it causes no redraw.
	 */
	void pointerDragged( int x, int y ) {
		if( fSelectedCommand == -1 ) {
			return;
		}
		boolean highlighted = fCommandData[fSelectedCommand].contains( x, y );
		
		if( highlighted && fSelectedCommandHighlighted ) {
			return;
		}
		if( !highlighted && !fSelectedCommandHighlighted ) {
			return;
		}
		fSelectedCommandHighlighted = highlighted;
		repaintSelectedCommand();
	}
	
	/**
	 * Draws straight into the peer's graphics and flushes this component's bounds, giving
	 * immediate feedback without a full repaint.
	 */
	void repaintSelectedCommand() {
		Graphics g = fDisplayablePeer.fGraphics;
		g.activate();
		paintSelectedCommand( g );
		g.flush( fX, fY, fWidth, fHeight );
	}
	
	void dispatchCommand( int index ) {
		// menu button
		if( fCommandData[index] == fMenuButtonData ) {
			// command list
			fDisplayablePeer.displayCommandMenu();
		} else {
			Displayable displayable = fDisplayablePeer.fDisplayable;
			// Valid because buttons before the menu slot were laid out in command order.
			Command command = (Command)displayable.fCommands.elementAt(index);
			displayable.sendCommand( command );
		}
	}
	
	/**
	 * The highlight is cleared on every release, but a command fires only when the release lands
	 * on the same button as the press.
	 */
	void pointerReleased( int x, int y ) {
		int data = getData( x, y );
		fSelectedCommandHighlighted = false;
		repaintSelectedCommand();
		if( fSelectedCommand == -1 ) {
			return;
		}
		if( fSelectedCommand != data ) {
			return;
		}
		dispatchCommand(data);

	}

	void paintSelectedCommand( Graphics g) {
		// set origin and clip before painting the selected command
		setOriginAndClip( g );
		// Origin and clip are set before the -1 check so the flush in repaintSelectedCommand works
		// from a prepared context.
		if( fSelectedCommand == -1 ) {
			return;
		}
		ButtonData data = fCommandData[fSelectedCommand];
		if( fSelectedCommandHighlighted ) {
			g.setColor( DisplayPeer.COLOR_HIGHLIGHTED_BACKGROUND_RGB  );
		}
		else {
			g.setColor( DisplayPeer.COLOR_BACKGROUND_RGB  );	
		}
		g.fillPlatformRoundRect( data.fX, 
							     data.fY, 
								 data.fWidth,
								 data.fHeight,
								 8, 8 );
		g.setColor( DisplayPeer.COLOR_FOREGROUND_RGB );
		g.drawPlatformRoundRect( data.fX, 
							     data.fY, 
								 data.fWidth - 1,
								 data.fHeight - 1,
								 8, 8 );
		if( fSelectedCommandHighlighted ) {
			g.setColor( DisplayPeer.COLOR_HIGHLIGHTED_FOREGROUND_RGB );
		}
		else {
			g.setColor( DisplayPeer.COLOR_FOREGROUND_RGB );
		}

		g.drawStringWithTabExpansion( data.fText, data.fX+4, data.fY+1, 
							  		  Graphics.TOP | Graphics.LEFT );
		g.setColor( DisplayPeer.COLOR_FOREGROUND_RGB );
	}


	// traverse returns true if it knows what to do with the event and false if
	// it performs default processing				   
	boolean traverse( int dir, int viewportWidth, int viewportHeight,
					  int visRect_inout[], int rowIndex, int rowHeight ) {
		if( fCommandDataLength == 0 ) {
			return false;
		}
		// Entering the row: from below or the right (UP/LEFT) selects the last visible button;
		// from above or the left (DOWN/RIGHT) selects the first.
		if( !hasFocus() ) {
			switch( dir ) {
				case Canvas.UP:
				case Canvas.LEFT:
					fSelectedCommand = fVisibleCommandCount - 1;
					break;
				case Canvas.DOWN:
				case Canvas.RIGHT:
					fSelectedCommand = 0;
					break;
				// NONE keeps focus without choosing or highlighting a button.
				case Canvas.NONE:
					return true;
				default:
					break;
			}
			if( fSelectedCommand != -1 ) {
				fSelectedCommandHighlighted = true;
				repaintSelectedCommand();
			}				
			return true;
		}
		switch( dir ) {
			case Canvas.LEFT:
				if( fSelectedCommand == -1 ) {
					fSelectedCommand = fVisibleCommandCount - 1;
				}
				else if( fSelectedCommand == 0 ) {
					// Returning false at the first button lets focus move off this component.
					return false;
				}
				else {
					fSelectedCommand--;
				}
				fSelectedCommandHighlighted = true;					
				repaint();
				return true;
			case Canvas.RIGHT:
				if( fSelectedCommand == -1 ) {
					fSelectedCommand = 0;
				}
				else if( fSelectedCommand < fVisibleCommandCount - 1 ) {
					fSelectedCommand++;
				}
				fSelectedCommandHighlighted = true;					
				repaint();
				return true;				
			case Canvas.UP:
				// UP releases focus, while DOWN is consumed, holding focus on the row.
				return false;
			case Canvas.DOWN:
				return true;
			case Canvas.NONE:
				return true;	
			default:
				return false;
		}
	}

	void traverseOut() {
		fSelectedCommandHighlighted = false;		
		repaintSelectedCommand();
	}
	
	/**
	 * Only FIRE matters; press highlights the selection and release dispatches it, so the pair
	 * acts like a pointer click.
	 */
	void keyPressed( int keyCode ) {
		if( CustomItemPeer.getGameAction( keyCode ) 
				!= Canvas.FIRE ) {
			return;
		}
		if( fSelectedCommand == -1 ) {
			return;
		}
		fSelectedCommandHighlighted = true;
		repaintSelectedCommand();		
	}
			
	void keyReleased( int keyCode ) {
		if( CustomItemPeer.getGameAction( keyCode ) 
				!= Canvas.FIRE ) {
			return;
		}
		if( fSelectedCommand == -1 ) {
			return;
		}
		fSelectedCommandHighlighted = false;
		repaintSelectedCommand();		
		dispatchCommand( fSelectedCommand );
	}
	
	boolean hasVisibleCommands() {
		if( fVisibleCommandCount > 0 ) {
			return true;
		}
		return false;
	}
		
} // end class CommandComponent
