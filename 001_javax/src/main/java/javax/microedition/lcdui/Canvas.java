package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.IMediaContainerListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * A displayable the application paints itself and that gets the low-level key and pointer
 * events. Repaints are collected by a RepaintManager and painted through the CanvasPeer.
 */
public abstract class Canvas extends Displayable implements IRepaintable {
	public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;
	public static final int GAME_A = 9;
	public static final int GAME_B = 10;
	public static final int GAME_C = 11;
	public static final int GAME_D = 12;

	/** No direction: a traversal made by the pointer. */
	static final int NONE = 0;

	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;
	public static final int KEY_STAR = 42;
	public static final int KEY_POUND = 35;

	boolean fFullScreen = false;
	RepaintManager fRepaintManager = new RepaintManager(this);

	/** Told where the canvas is shown; media players replace it. */
	IMediaContainerListener fMediaAccessor = new IMediaContainerListener() {
		public void showMedia(int x, int y, int width, int height) {
		}
		public void hideMedia() {
		}
	};

	protected Canvas() {
		super(null);
	}

	int getDisplayableType() {
		return TYPE_CANVAS;
	}

	/**
	 * The content height before the canvas has a peer: the screen less the title or ticker
	 * and the command row that the peer will lay out.
	 */
	int getMinDisplayableHeight() {
		int height = super.getMinDisplayableHeight();
		if (fFullScreen) {
			return height;
		}
		if (fTitle != null) {
			height -= DisplayableLayout.V_MARGIN + TitleComponent.TITLE_MIN_HEIGHT;
		} else if (fTicker != null) {
			height -= DisplayableLayout.V_MARGIN + TickerPeer.TICKER_MIN_HEIGHT;
		}
		if (AppManager.isMidp10() || (fCommands != null && fCommands.size() > 0)) {
			height -= CommandComponent.MIN_HEIGHT;
		}
		return height;
	}

	boolean isFullScreen() {
		return fFullScreen;
	}

	public void setFullScreenMode(boolean mode) {
		synchronized (Device.gLibraryLock) {
			fFullScreen = mode;
			if (fPeer != null) {
				((CanvasPeer) fPeer).setFullScreenMode(mode);
			}
		}
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	protected abstract void paint(Graphics g);

	public final void repaint() {
		repaint(0, 0, getWidth(), getHeight());
	}

	/**
	 * Asks for the area to be painted. Asked before the canvas is shown, it is painted when the
	 * canvas first shows.
	 */
	public final void repaint(int x, int y, int width, int height) {
		fRepaintManager.scheduleRepaint(x, y, width, height);
	}

	public final void serviceRepaints() {
		fRepaintManager.waitForRepaints();
	}

	public void performRepaint(int x, int y, int w, int h) {
		if (fPeer != null) {
			((CanvasPeer) fPeer).callPaint(x, y, w, h);
		}
	}

	public int getGameAction(int keyCode) {
		return CanvasPeer.getGameAction(keyCode);
	}

	public int getKeyCode(int gameAction) {
		return CanvasPeer.getKeyCode(gameAction);
	}

	public String getKeyName(int keyCode) {
		String name = Device.getKeyName(keyCode);
		if (name == null) {
			throw new IllegalArgumentException();
		}
		return name;
	}

	void isOpening(Display display) {
		((CanvasPeer) fPeer).showNotify();
		showNotify();
	}

	void isClosing(Display display) {
		((CanvasPeer) fPeer).hideNotify();
		hideNotify();
	}

	/**
	 * Copies the image to the canvas on screen, for GameCanvas.flushGraphics.
	 */
	void blit(Image image, int x, int y, int width, int height) {
		if (fPeer != null) {
			((CanvasPeer) fPeer).blit(image, x, y, width, height, Graphics.TOP | Graphics.LEFT);
		}
	}

	/*
	 * GameCanvas keeps its key latch and notifications private; the peer reaches them here.
	 */

	boolean isKeySuppressed(GameCanvas canvas) {
		try {
			Field field = GameCanvas.class.getDeclaredField("fKeysSuppressed");
			field.setAccessible(true);
			return field.getBoolean(canvas);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	void callHiddenKeyDown(GameCanvas canvas, int keyCode) {
		callHidden(canvas, "hiddenKeyDown", new Class[] {Integer.TYPE}, new Object[] {new Integer(keyCode)});
	}

	void callHiddenKeyUp(GameCanvas canvas, int keyCode) {
		callHidden(canvas, "hiddenKeyUp", new Class[] {Integer.TYPE}, new Object[] {new Integer(keyCode)});
	}

	void callHiddenShowNotify(GameCanvas canvas) {
		callHidden(canvas, "hiddenShowNotify", new Class[0], new Object[0]);
	}

	void callHiddenHideNotify(GameCanvas canvas) {
		callHidden(canvas, "hiddenHideNotify", new Class[0], new Object[0]);
	}

	private static void callHidden(GameCanvas canvas, String name, Class[] types, Object[] args) {
		try {
			Method method = GameCanvas.class.getDeclaredMethod(name, types);
			method.setAccessible(true);
			method.invoke(canvas, args);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
}
