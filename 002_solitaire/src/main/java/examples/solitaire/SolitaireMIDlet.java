/*
 * Starts the solitaire game by building the canvas on the first startApp and attaching Exit, Help
 * and one command per listed board. commandAction routes those commands: it quits, loads a board
 * on the canvas, or switches to a help TextBox whose Back command returns to the canvas. The help
 * text is read once from a bundled resource and cached along with its panel.
 */
package examples.solitaire;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class SolitaireMIDlet extends MIDlet implements CommandListener {

	// Application Lifecycle methods
	public final void startApp() throws MIDletStateChangeException {
		// A later startApp, such as after a pause, keeps the existing canvas and board state.
		if (fDisplay != null) {
			return;
		}
		
		fDisplay = Display.getDisplay(this);
		
		int cols = fDisplay.numColors();
		fCanvas = new SolitaireCanvas(cols);
		
		fExitCmd = new Command("Exit", Command.SCREEN, 1);
		fCanvas.addCommand(fExitCmd);
		
		fHelpCmd = new Command("Help", Command.HELP, 2);
		fCanvas.addCommand(fHelpCmd);
		
		fRestartCmds = new Command[SolitaireCanvas.getBoardCount()];
		for (int i = 0; i < fRestartCmds.length; i++) {
			fRestartCmds[i] = new Command(
				"Play Board " + SolitaireCanvas.getBoardName(i),
				Command.SCREEN, i + 3);
			fCanvas.addCommand(fRestartCmds[i]);
		}
		
		fCanvas.setCommandListener(this);
		fDisplay.setCurrent(fCanvas);
		fCanvas.initBoard(0);
	}

	public final void pauseApp() {}

	public final void destroyApp(boolean unconditional) {}

	public final void commandAction(Command c, Displayable s) {
		if (c == fExitCmd) {
			destroyApp(false);
			notifyDestroyed();
			return;
		}
		
		// Commands are matched by identity, and the Back command stays null until help is first
		// shown.
		if (fHelpBackCmd != null && c == fHelpBackCmd) {
			fDisplay.setCurrent(fCanvas);
			return;
		}
		
		if (c == fHelpCmd) {
			displayHelp();
			return;
		}
		
		for (int i = 0; i < fRestartCmds.length; i++) {
			if (c == fRestartCmds[i]) {
				fCanvas.initBoard(i);
				return;
			}
		}
	}

	private final void displayHelp() {
		if (fHelpText == null) {
			fHelpText = getHelpText();
		}
		
		if (fHelpPanel == null) {
			fHelpBackCmd = new Command("Back", Command.BACK, 1);
			// The text box's maximum size is set to the text length so the whole text fits.
			fHelpPanel = new TextBox("Solitaire Help", fHelpText,
				fHelpText.length(), TextField.ANY);
			fHelpPanel.addCommand(fHelpBackCmd);
			fHelpPanel.setCommandListener(this);
		}
		
		fDisplay.setCurrent(fHelpPanel);
	}

	private final String getHelpText() {
		InputStream is;
		if ((is = getClass().getResourceAsStream("SolitaireHelp.txt")) == null) {
			return "Help is not available: text not found.";
		}
		
		// Reads 200-byte chunks with the platform's default encoding and turns carriage returns
		// into spaces. A missing resource or a read error returns a short message instead of the
		// text.
		StringBuffer sb = new StringBuffer(200);
		try {
			byte[] buffer = new byte[200];
			int read = is.read(buffer);
			
			while (read > 0) {
				String chunk = new String(buffer, 0, read);
				chunk = chunk.replace('\r', ' ');
				sb.append(chunk);
				read = is.read(buffer);
			}
			
			is.close();
			return sb.toString();
		} catch (IOException e) {
			return "Help is not available: error reading text.";
		}
	}

	private Display fDisplay;

	private Command fExitCmd;
	private Command fHelpCmd;
	private Command fHelpBackCmd;
	private Command[] fRestartCmds;

	private SolitaireCanvas fCanvas;
	private String fHelpText;
	private TextBox fHelpPanel;
}
