/*
 * Part of the Palm device stand-in (stubs/): not the project's code. Flushing a GameCanvas
 * copies its buffer to the canvas on screen through the canvas' blit.
 */
package javax.microedition.lcdui.game;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvasNatives {
	public static void flushGraphicsImpl(GameCanvas canvas, Image buffer, int x, int y, int width, int height) {
		try {
			Method blit = Canvas.class.getDeclaredMethod("blit", Image.class, int.class, int.class, int.class, int.class);
			blit.setAccessible(true);
			blit.invoke(canvas, buffer, x, y, width, height);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
