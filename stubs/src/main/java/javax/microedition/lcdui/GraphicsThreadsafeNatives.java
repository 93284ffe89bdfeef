/*
 * Part of the Palm device stand-in (stubs/): not the project's code. Drawing goes by each
 * Graphics' own window, so a context is only the Palm draw window, saved and restored.
 */
package javax.microedition.lcdui;

public class GraphicsThreadsafeNatives {
	public static void setContextImpl(GraphicsThreadsafe g, int window, int color, int font) {
		g.fOldDrawWindow = GraphicsNatives.gDrawWindow;
		g.fOldColor = color;
		g.fOldFont = font;
		GraphicsNatives.gDrawWindow = window;
	}

	public static void restoreContextImpl(GraphicsThreadsafe g, int window, int color, int font) {
		GraphicsNatives.gDrawWindow = window;
	}
}
