/*
 * Starts AppManager with SolitaireMIDlet in a separate JVM, writes input lines to its standard
 * input, then reads the board and the cursor back from screen shots by sampling one pixel per
 * cell. run waits for the process to end, keeps its merged output in fOutput and returns the exit
 * status. board and cursor read cells 22 x 20 pixels from the top-left, so each test compares text
 * rows or a two-digit cell number. One test instead paints a SolitaireCanvas into an off-screen
 * image inside the test's own JVM.
 */
package examples.solitaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Solitaire started as the README starts it: AppManager on the device stand-in, input lines in,
 * screen shots out. Cells are 22 x 20 pixels (160 / 7 wide, the 144 rows above the command
 * buttons / 7 high).
 */
public class SolitaireTest {
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	/**
	 * This holds the output of the last run, and stays null until run is called.
	 */
	private String fOutput;

	/**
	 * The board expected at start; it is also compared after returning from help.
	 */
	private static final String[] CROSS = {
		"  XXX  ",
		"  XXX  ",
		"XXXXXXX",
		"XXX-XXX",
		"XXXXXXX",
		"  XXX  ",
		"  XXX  "};

	/** Runs the suite on the input lines and returns its exit status. */
	private int run(String... lines) throws Exception {
		// The child uses the running test's java binary and classpath. The agent path comes from
		// the palm.stub system property, which must be set.
		File java = new File(System.getProperty("java.home"), "bin/java");
		ProcessBuilder builder = new ProcessBuilder(java.getPath(), "-Djava.awt.headless=true",
			"-javaagent:" + System.getProperty("palm.stub"), "-cp", System.getProperty("java.class.path"),
			"javax.microedition.lcdui.AppManager", "examples.solitaire.SolitaireMIDlet");
		// Shots are written to the child's working directory, which is where shot reads them from.
		builder.directory(fFolder.getRoot());
		builder.redirectErrorStream(true);
		File output = new File(fFolder.getRoot(), "output.txt");
		// Standard error joins standard output in one file, so fOutput holds both.
		builder.redirectOutput(output);
		Process process = builder.start();
		// The stream is closed once every line has been written.
		try (OutputStream in = process.getOutputStream()) {
			for (String line : lines) {
				in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			}
		}
		// The test fails if the suite is still running after 60 seconds.
		assertTrue("the suite did not end", process.waitFor(60, TimeUnit.SECONDS));
		fOutput = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
		return process.exitValue();
	}

	private BufferedImage shot(String name) throws IOException {
		return ImageIO.read(new File(fFolder.getRoot(), name));
	}

	/** The board as the screen shows it: X marble, S selected, - empty hole, blank otherwise. */
	private static String[] board(BufferedImage screen) {
		String[] rows = new String[7];
		for (int row = 0; row < 7; row++) {
			StringBuilder b = new StringBuilder();
			for (int col = 0; col < 7; col++) {
				// The pixel sampled lies near the middle of a cell: column 3, row 3 is read at
				// (76, 69). Colours other than green, red or black count as no hole.
				int rgb = screen.getRGB(col * 22 + 10, row * 20 + 9) & 0xFFFFFF;
				b.append(rgb == 0x00FF00 ? 'X' : rgb == 0xFF0000 ? 'S' : rgb == 0 ? '-' : ' ');
			}
			rows[row] = b.toString();
		}
		return rows;
	}

	/** The cell whose outline is the cursor, as col * 10 + row. */
	private static int cursor(BufferedImage screen) {
		for (int row = 0; row < 7; row++) {
			for (int col = 0; col < 7; col++) {
				// A black pixel at a cell's top-left corner marks the cursor outline. The scan
				// goes row by row, the first hit wins, and 20 therefore means column 2, row 0.
				if ((screen.getRGB(col * 22, row * 20) & 0xFFFFFF) == 0) {
					return col * 10 + row;
				}
			}
		}
		return -1;
	}

	@Test
	public void startShowsCrossWithCursor() throws Exception {
		run("shot start.png");
		BufferedImage screen = shot("start.png");
		assertArrayEquals(CROSS, board(screen));
		// Column 2, row 0 is the top-left cell of the cross's upper arm.
		assertEquals(20, cursor(screen));
	}

	@Test
	public void arrowKeysMoveCursor() throws Exception {
		// From (2, 0), right and two downs reach (3, 2). The four lefts stop at column 0, which
		// gives 2.
		run("key right", "key down", "key down", "key left", "key left", "key left", "key left", "shot moved.png");
		assertEquals(2, cursor(shot("moved.png")));
	}

	@Test
	public void selectAndJumpWithKeys() throws Exception {
		// Right and down select (3, 1). Two downs reach the empty centre (3, 3), so the marble
		// jumps over (3, 2) into the centre, and the cursor stays there as 33.
		run("key right", "key down", "key select", "shot selected.png", "key down", "key down", "key select", "shot jumped.png");
		assertEquals('S', board(shot("selected.png"))[1].charAt(3));
		String[] board = board(shot("jumped.png"));
		assertEquals("  X-X  ", board[1]);
		assertEquals("XXX-XXX", board[2]);
		assertEquals("XXXXXXX", board[3]);
		assertEquals(33, cursor(shot("jumped.png")));
	}

	@Test
	public void selectAndJumpWithPen() throws Exception {
		// The taps land on cells 70 / 22 = 3 and 110 / 20 = 5, then 3 and 3, so the marble at (3,
		// 5) jumps up over (3, 4).
		run("tap 70 110", "tap 70 70", "shot jumped.png");
		String[] board = board(shot("jumped.png"));
		assertEquals("XXXXXXX", board[3]);
		assertEquals("XXX-XXX", board[4]);
		assertEquals("  X-X  ", board[5]);
	}

	@Test
	public void tapOutsideGridChangesNothing() throws Exception {
		// x 157 gives column 7, past the last column, and y 150 lies below the 140 pixels of seven
		// rows, so neither tap reaches a cell.
		run("shot before.png", "tap 157 100", "tap 30 150", "shot after.png");
		assertArrayEquals(board(shot("before.png")), board(shot("after.png")));
		assertEquals(cursor(shot("before.png")), cursor(shot("after.png")));
	}

	@Test
	public void menuPlaysOtherBoard() throws Exception {
		run("menu Play Board Diamond", "shot diamond.png");
		assertArrayEquals(new String[] {
			"   X   ",
			"  XXX  ",
			" XXXXX ",
			"XXX-XXX",
			" XXXXX ",
			"  XXX  ",
			"   X   "}, board(shot("diamond.png")));
	}

	@Test
	public void keys5Then9ShowHiddenBoard() throws Exception {
		run("key 5", "key 9", "shot hidden.png");
		assertEquals("  X   X", board(shot("hidden.png"))[4]);
		assertEquals("XXX   X", board(shot("hidden.png"))[6]);
	}

	@Test
	public void helpShowsTextAndBackReturns() throws Exception {
		run("menu Help", "shot help.png", "menu Back", "shot back.png");
		assertTrue(fOutput.contains("menu: [Back]"));
		int text = 0;
		int marbles = 0;
		BufferedImage help = shot("help.png");
		// The rows from 20 to 139 are counted: black pixels as text and green as marbles, which
		// must be none while help shows.
		for (int y = 20; y < 140; y++) {
			for (int x = 0; x < 160; x++) {
				int rgb = help.getRGB(x, y) & 0xFFFFFF;
				text += rgb == 0 ? 1 : 0;
				marbles += rgb == 0x00FF00 ? 1 : 0;
			}
		}
		assertTrue("no help text", text > 300);
		assertEquals(0, marbles);
		assertArrayEquals(CROSS, board(shot("back.png")));
	}

	@Test
	public void aPartRepaintDrawsEveryCellItTouches() {
		SolitaireCanvas canvas = new SolitaireCanvas(65536);
		canvas.initBoard(0);
		Image image = Image.createImage(160, 160);
		Graphics g = image.getGraphics();
		// the first paint of a board draws it whole, the next ones the cells in the clip: here
		// inside the marble of the third column of the top row, no whole cell
		canvas.paint(g);
		// The image is cleared to white, so only what the second paint draws shows up.
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 160, 160);
		// The clip covers x 50..59 and y 5..14, inside cell column 2, row 0 (x 44..65) but no
		// whole cell.
		g.setClip(50, 5, 10, 10);
		canvas.paint(g);
		int[] pixel = new int[1];
		// (54, 9) is the sample point of column 2, row 0 (2 * 22 + 10, 9). Green means the clipped
		// paint redrew that touched cell.
		image.getRGB(pixel, 0, 1, 54, 9, 1, 1);
		assertEquals(0x00FF00, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void exitEndsWithStatus0() throws Exception {
		// Exit ends the suite before the shot line is handled, so no never.png is written.
		assertEquals(0, run("menu Exit", "shot never.png"));
		assertTrue(!new File(fFolder.getRoot(), "never.png").exists());
	}
}
