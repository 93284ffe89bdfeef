package javax.microedition.lcdui;

/*
	Description: Superclass of the implementation independent components.
*/
abstract class Component {
	
	int fX;
	int fY;
	int fWidth;		
	int fHeight;

	// static fields
	static final Font gFont = Font.getDefaultFont();
	static final int FONT_HEIGHT = gFont.getHeightImpl();

	abstract void dispose();
	abstract boolean hasFocus();
	abstract int getMinimumWidth();
	abstract int getMinimumHeight();
	abstract void paint( Graphics g );
	
	/*
		Default implementations to support events. All can be overridden by
		subclasses.	
	*/
	
	void pointerPressed( int x, int y ) {}
	void pointerReleased( int x, int y ) {}
	void pointerDragged( int x, int y ) {}	
	
	void keyPressed( int keyCode ) {}	
	void keyReleased( int keyCode ) {}
	void keyRepeated( int keyCode ) {}	
	
	boolean traverse( int dir, 
						   int viewportWidth, 
						   int viewportHeight,
					  	   int visRect_inout[], 
						   int rowIndex, 
						   int rowHeight ) { return false;	}
	void traverseOut() {}

	/*
		Default implementation is true.  Can be overridden by concrete components. 
	*/		 
	boolean getShowsFocus() { return true; }
	
	/*
		Preferred size defaults to the minimum size.
	*/
	int getPreferredWidth() { return getMinimumWidth(); }
	int getPreferredHeight() { return getMinimumHeight(); }
	

	/*
		Removes newlines found among the leading and trailing spaces.
		Spaces and internal newlines are maintained.
	*/
	static String stripNewlines( String text ) {
		// A null input is returned unchanged.
		if( text == null ) { return text; }
		StringBuffer sb = new StringBuffer( text );
		int i = 0;
		while( i <= sb.length() - 1 ) {
			char ch = sb.charAt(i);	
			if( ch == '\n' ) {
				// No i++ after a delete, because the next character has shifted into position i.
				sb.deleteCharAt(i);
			}
			else if( ch != ' ' ) {
				break;
			}
			else {
				i++;
			}
		}
		// Example: "\n a\n " becomes " a ", with spaces kept and only the edge newlines removed.
		i = sb.length() - 1;
		while( i >= 0 ) {
			char ch = sb.charAt(i);	
			if( ch == '\n' ) {
				sb.deleteCharAt(i);
				i--;
			}
			else if( ch != ' ' ) {
				break;
			}
			else {
				i--;
			}
		}
		return sb.toString();
	}

	/*
		Removes leading and trailing newlines.
		Internal newlines remain.
	*/			
	static String formatLine( String text ) {
		if( text == null ) { return text; }
		String s = text;
		// The length > 1 guards keep one character. A lone "\n" left over is cleared below, so
		// "\n\n" gives "".
		while( s.length() > 1 && s.startsWith("\n") ) {
			s = s.substring( 1 );
		}
		while( s.length() > 1 && s.endsWith("\n") ) {
			s = s.substring( 0, s.length()-1 );
		}
		if( s.length() == 1 && s.equals( "\n" ) ) {
			s = "";
		}
		return s;
	}

	// replaces newlines with spaces
	static String removeLineBreaks( String str ) {
		// str must not be null. The same instance is returned when it has no newline.
		StringBuffer sb = new StringBuffer( str );
		int len = sb.length();
		boolean changed = false;
		for( int i = 0; len > i; i++ ) {
			if( sb.charAt(i) == '\n' ) {
				changed = true;
				sb.setCharAt( i, ' ' );
			}
		}
		if( changed ) {
			return sb.toString();
		}
		else {
			return str;
		}
	}
	
	
	/**
	 *  This method clips off a string, and appends "..." Newlines are also
	 *  handled
	 */
	static String format( String line, int width, Font font ) {
		
		int strWidth = font.getStringWidth( line );
		// Only the text before the first newline is kept. A line with a newline always gets "..."
		// appended, even if it fits.
		int index = line.indexOf( '\n' );
		//see if string will fit in one line
		if( strWidth <= width && index == -1 ) {
			return line;
		}
		else {
			if( index != -1 ) {
				line = line.substring( 0, index );
				strWidth = font.getStringWidth( line );
			}
			// Room for "..." is reserved first. At least one character is always kept, even if the
			// result is still wider than width.
			width -= font.getStringWidth( "..." );
			while( strWidth > width && line.length() > 1 ) {
				line = line.substring( 0, line.length() - 1 );
				strWidth = font.getStringWidth( line );
			}
			return line + "...";
		}
	}
	
	abstract void repaint();

	abstract void repaint( int x, int y, int width, int height );

} // end class Component
