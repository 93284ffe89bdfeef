/*
 * Draws and runs a peg-solitaire board on a 7x7 grid of cells that divide the screen evenly.
 * initBoard parses one of the static string layouts into fBoard, indexed [column][row], and
 * requests a full repaint. Key presses and taps move a cursor and pass the chosen cell to
 * pegSelected, which first selects a marble and then moves it if a legal jump follows. Each state
 * change repaints only the affected cells, and paint redraws just the cells touched by the clip
 * unless a full redraw was flagged.
 */
package examples.solitaire;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class SolitaireCanvas extends Canvas {
	/**
	 * Leaves the last layout out of the count, so menus built from it never list that board;
	 * keyPressed loads it instead when 5 is followed by 9.
	 */
	static int getBoardCount() {
		return gBoards.length -1;
	}
	
	static String getBoardName( int boardNumber ) {
		return gBoardNames[ boardNumber ];
	}
	
	/**
	 * Cell size is the screen size divided by 7, truncated, so leftover pixels at the right and
	 * bottom edges belong to no cell.
	 */
	SolitaireCanvas( int colorcount ) {
		int paintable_width = getWidth();
		int paintable_height = getHeight();
		
		fBoard = new byte[7][7];
		
		fNumberOfColors = colorcount;
		fPegWidth = paintable_width / 7;
		fPegHeight = paintable_height / 7;
		
		fSelectedPegCol = -1;
		fSelectedPegRow = -1;
		fCursorCol = -1;
		fCursorRow = -1;
		fPegSelected = false;
		
		fRedrawBoard = false;
	}
	
	/**
	 * Rows come from the layout strings top to bottom and columns from their characters, stored as
	 * fBoard[column][row]; 'X' is a marble, '-' a hole, 'R' the restart cell, and any other
	 * character is wall. Because rows form the outer loop, the cursor starts on the first marble
	 * in reading order.
	 */
	final void initBoard( int number ) {
		fCurrentBoard = number;
		fPegSelected = false;
		fSelectedPegCol = -1;
		fSelectedPegRow = -1;
		fCursorCol = -1;
		fCursorRow = -1;
		
		for (int j = 0; j < 7; ++j) {
			char[] cols = gBoards[number][j].toCharArray();
			for (int i = 0; i < 7; ++i) {
				int cell_state = PEG_WALL;
				switch( cols[ i ] ) {
					case 'X' :
						cell_state = PEG_MARBLE;
						if (fCursorCol == -1) {
							fCursorCol = i;
							fCursorRow = j;
						}
						break;
					case 'R' :
						cell_state = PEG_RESTART;
						break;
					case '-' :
						cell_state = PEG_EMPTY;
						break;
				}
				fBoard[i][j] = (byte)cell_state;
			}
		}
		// Makes the next paint ignore the clip and draw every cell.
		fRedrawBoard = true;
		repaint();
	}
	
	// override from Canvas; paints the board
	public final void paint( Graphics g ) {
		if (fBoard == null) {
			return;
		}
				
		int start_col = 0;
		int stop_col = 7;
		int start_row = 0;
		int stop_row = 7;
		
		if (fRedrawBoard) {
			fRedrawBoard = false;
		} else {
			// The clip converts back to the cells it touches, partly covered ones included; a clip
			// at x=50, width 75 with 25-pixel cells draws columns 2 to 4, at x=60, columns 2 to 5.
			start_col = g.getClipX() / fPegWidth;
			stop_col = Math.min(7, (g.getClipX() + g.getClipWidth() + fPegWidth - 1) / fPegWidth);
			start_row = g.getClipY() / fPegHeight;
			stop_row = Math.min(7, (g.getClipY() + g.getClipHeight() + fPegHeight - 1) / fPegHeight);
		}
		
		for (int i = start_col; i < stop_col; ++i) {
			for (int j = start_row; j < stop_row; ++j) {
				update(i, j, g);
			}
		}
	}
	
	/**
	 * Fills the cell white, then draws its state on top; the cursor outline is drawn last so it
	 * stays visible over any state.
	 */
	private final void update(int col, int row, Graphics g) {
		int cell_state = fBoard[col][row];
		int x = col * fPegWidth;
		int y = row * fPegHeight;
		
		switch (cell_state) {
			case PEG_WALL :
				g.setColor(0x00ffffff);
				g.fillRect(x, y, fPegWidth, fPegHeight);
				break;
			case PEG_RESTART :
				g.setColor(0x00ffffff);
				g.fillRect(x, y, fPegWidth, fPegHeight);
				g.setColor(0);
				int text_width = gFont.charWidth('R');
				int text_height = gFont.getHeight();
				g.drawChar('R',
					(x + fPegWidth / 2 - text_width / 2),
					(y + fPegHeight / 2 - text_height / 2),
					Graphics.TOP | Graphics.LEFT);
				break;
			case PEG_SELECTED :
				g.setColor(0x00ffffff);
				g.fillRect(x, y, fPegWidth, fPegHeight);
				// Displays reporting more than 15 colors show a red selected marble; others show
				// it as a white disc with a black outline.
				if (fNumberOfColors > 15) {
					g.setColor(0x00ff0000);
					g.fillRoundRect(x + 1, y + 1,
						fPegWidth - 2, fPegHeight - 2,
						fPegWidth - 2, fPegHeight - 2);
				} else {
					g.setColor(0x00ffffff);
					g.fillRoundRect(x + 1, y + 1,
						fPegWidth - 2, fPegHeight - 2,
						fPegWidth - 2, fPegHeight - 2);
					g.setColor(0);
					g.drawRoundRect(x + 1, y + 1,
						fPegWidth - 2, fPegHeight - 2,
						fPegWidth - 2, fPegHeight - 2);
				}
				break;
			case PEG_MARBLE :
			default :
				g.setColor(0x00ffffff);
				g.fillRect(x, y, fPegWidth, fPegHeight);
				if (fNumberOfColors > 15) {
					g.setColor(0x0000ff00);
				} else {
					g.setColor(0);
				}
				g.fillRoundRect(x + 1, y + 1,
					fPegWidth - 2, fPegHeight - 2,
					fPegWidth - 2, fPegHeight - 2);
				break;
			// A hole is shown as a small black square, a quarter of the cell in each direction,
			// centred in the cell.
			case PEG_EMPTY :
				g.setColor(0x00ffffff);
				int size_x = fPegWidth / 4;
				int size_y = fPegHeight / 4;
				g.fillRect(x, y, fPegWidth, fPegHeight);
				g.setColor(0);
				g.fillRect(x + fPegWidth / 2 - size_x / 2,
					y + fPegHeight / 2 - size_y / 2, size_x, size_y);
				break;
		}
		
		if (fCursorCol == col && fCursorRow == row) {
			g.setColor(0);
			g.drawRect(x, y, fPegWidth - 2, fPegHeight - 2);
		}
	}
	
	public final void pointerPressed( int x, int y ) {
		int col = x / fPegWidth;
		int row = y / fPegHeight;
		
		// taps outside the 7x7 grid (e.g. leftover pixels at the edge) are ignored
		if (col < 0 || col > 6 || row < 0 || row > 6) {
			return;
		}
		
		// Erases the cursor outline at its old cell before the cursor moves.
		repaint(fCursorCol * fPegWidth,
				fCursorRow * fPegHeight,
				fPegWidth, fPegHeight);
		
		fCursorCol = col;
		fCursorRow = row;
		
		// A true result means pegSelected has already repainted the new cell, or the whole board
		// after a restart.
		if (!pegSelected(col, row)) {
			repaint(fCursorCol * fPegWidth,
					fCursorRow * fPegHeight,
					fPegWidth, fPegHeight);
		}
	}
	
	/**
	 * Returns true when the tap or fire changed the board or selection. Choosing a marble moves
	 * the selection to it, choosing an empty hole attempts a jump, and the restart cell reloads
	 * the current layout. Walls, the already selected marble, and illegal jumps return false and
	 * change nothing.
	 */
	public final boolean pegSelected(int col, int row) {
		if (fBoard[col][row] == PEG_RESTART) {
			initBoard(fCurrentBoard);
			return true;
		}
		
		if (fBoard[col][row] == PEG_MARBLE) {
			if (fPegSelected) {
				fBoard[fSelectedPegCol][fSelectedPegRow] = PEG_MARBLE;
				repaint(fSelectedPegCol * fPegWidth,
						fSelectedPegRow * fPegHeight,
						fPegWidth, fPegHeight);
			}
			fBoard[col][row] = PEG_SELECTED;
			repaint(col * fPegWidth, row * fPegHeight, fPegWidth, fPegHeight);
			fSelectedPegCol = col;
			fSelectedPegRow = row;
			fPegSelected = true;
			return true;
		}
		
		if (fBoard[col][row] == PEG_EMPTY) {
			if(!fPegSelected) {
				return false;
			}
			
			// if we get here then a peg has been selected, and an empty
			// square has been selected
			int repaint_width = fPegWidth;
			int repaint_height = fPegHeight;
			int interim_col = -1;
			int interim_row = -1;
			
			int col_dist = Math.abs(col - fSelectedPegCol);
			int row_dist = Math.abs(row - fSelectedPegRow);
			
			// Only straight jumps of exactly two cells are allowed. For example, a selected marble
			// at column 3, row 1 and a hole at column 3, row 3 give a jumped cell at row 2 and a
			// repaint three cells high starting at row 1.
			if (col_dist == 0 && row_dist == 2) {
				interim_col = col;
				interim_row = (row + fSelectedPegRow) / 2;
				repaint_height = 3 * fPegHeight;
			} else if (col_dist == 2 && row_dist == 0) {
				interim_col = (col + fSelectedPegCol) / 2;
				interim_row = row;
				repaint_width = 3 * fPegWidth;
			} else {
				return false;
			}
			
			// The jump also needs a marble in the cell being jumped over.
			if (fBoard[interim_col][interim_row] != PEG_MARBLE) {
				return false;
			}
			
			fBoard[fSelectedPegCol][fSelectedPegRow] = PEG_EMPTY;
			fBoard[col][row] = PEG_MARBLE;
			fBoard[interim_col][interim_row] = PEG_EMPTY;
			
			repaint(Math.min(fSelectedPegCol, col) * fPegWidth,
					Math.min(fSelectedPegRow, row) * fPegHeight,
					repaint_width, repaint_height);
			
			fSelectedPegCol = -1;
			fSelectedPegRow = -1;
			fPegSelected = false;
			return true;
		}
		
		return false;
	}
	
	protected final void keyPressed(int key) {
		super.keyPressed(key);
		int game_action = getGameAction(key);
		
		// Checked before the game action so that the 5 and 9 keys never move the cursor; the
		// stored key is updated on both paths so the sequence is tracked across presses.
		if (fPreviousKey == KEY_NUM5 && key == KEY_NUM9) {
			initBoard(gBoards.length - 1);
			fPreviousKey = key;
			return;
		}
		fPreviousKey = key;
		
		int old_cursor_col = fCursorCol;
		int old_cursor_row = fCursorRow;
		boolean moved_cursor = false;
		
		// The cursor is bounded to columns and rows 0 to 6 but may rest on walls.
		switch(game_action) {
			case UP :
				if (fCursorRow > 0) {
					fCursorRow--;
					moved_cursor = true;
				}
				break;
			case DOWN :
				if (fCursorRow < 6) {
					fCursorRow++;
					moved_cursor = true;
				}
				break;
			case LEFT :
				if (fCursorCol > 0) {
					fCursorCol--;
					moved_cursor = true;
				}
				break;
			case RIGHT :
				if (fCursorCol < 6) {
					fCursorCol++;
					moved_cursor = true;
				}
				break;
			case FIRE :
				pegSelected(fCursorCol, fCursorRow);
				break;
				// ignore all other actions
		}
		
		if (moved_cursor) {
			repaint(old_cursor_col * fPegWidth, old_cursor_row * fPegHeight,
					fPegWidth, fPegHeight);
			repaint(fCursorCol * fPegWidth, fCursorRow * fPegHeight,
					fPegWidth, fPegHeight);
		}
	}
	
	/**
	 * Cell states stored as bytes in fBoard and tested by update and pegSelected.
	 */
	private static final int PEG_WALL = 0;
	private static final int PEG_EMPTY = 1;
	private static final int PEG_MARBLE = 2;
	private static final int PEG_SELECTED = 3;
	private static final int PEG_RESTART = 4;
	
	/**
	 * Indexed in parallel with gBoards.
	 */
	private static final String[] gBoardNames = {
		"Cross", "X", "Y", "Diamond", "Triangle", "Pyramid", "Zig Zag",
		"Suprise"
	};
	
	/**
	 * Each layout is seven strings of seven characters, one string per row.
	 */
	private static final String gBoards[][] = {
		{	"  XXX R",
			"  XXX  ",
			"XXXXXXX",
			"XXX-XXX",
			"XXXXXXX",
			"  XXX  ",
			"  XXX  "	},
		{	"XXX XXX",
			"XXXXXXX",
			"XXXXXXX",
			" XX-XXR",
			"XXXXXXX",
			"XXXXXXX",
			"XXX XXX"	},
		{	"XXX XXX",
			"XXX XXX",
			"XXXXXXX",
			"XXXXXXX",
			"XXX-XXX",
			" XXXXX ",
			" XXXXXR"	},
		{	"   X   ",
			"  XXX  ",
			" XXXXX ",
			"XXX-XXX",
			" XXXXX ",
			"  XXX  ",
			"   X  R"	},
		{	"R     X",
			"     XX",
			"    XXX",
			"   XXXX",
			"  XX-XX",
			" XXXXXX",
			"XXXXXXX"	},
		{	"R  X   ",
			"   X   ",
			"  XXX  ",
			"  XXX  ",
			" XX-XX ",
			" XXXXX ",
			"XXXXXXX"	},
		{	" XXXXXX",
			"XXXXXX ",
			" XXXXXX",
			"XXX-XX ",
			" XXXXXX",
			"XXXXXX ",
			"RXXXXXX"	},
		{	"R X XXX",
			"  X X X",
			"  X-XXX",
			"  X   X",
			"  X   X",
			"X X   X",
			"XXX   X"	}
	};
	
	private final static Font gFont = Font.getDefaultFont();
	
	/**
	 * Null until the constructor runs, which paint checks for.
	 */
	private byte fBoard[][];
	
	private int fNumberOfColors;
	
	private int fPegWidth;
	private int fPegHeight;
	
	private int fSelectedPegCol;
	private int fSelectedPegRow;
	
	private int fCursorCol;
	private int fCursorRow;
	
	private boolean fPegSelected;
	private boolean fRedrawBoard;
	
	private int fCurrentBoard;
	
	/**
	 * The previous raw key code, which only the 5-then-9 sequence uses.
	 */
	private int fPreviousKey;
}
