/*
 * Part of the Palm device stand-in (stubs/): not the project's code. Flushing a GameCanvas
 * copies the region of its buffer to the canvas on screen through the canvas' blit, which
 * draws an image at the region's corner.
 */
package javax.microedition.lcdui.game;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvasNatives {
	public static void flushGraphicsImpl(GameCanvas canvas, Image buffer, int x, int y, int width, int height) {
		try {
			Image region = Image.createImage(buffer, x, y, width, height, 0);
			Method blit = Canvas.class.getDeclaredMethod("blit", Image.class, int.class, int.class, int.class, int.class);
			blit.setAccessible(true);
			blit.invoke(canvas, region, x, y, width, height);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
