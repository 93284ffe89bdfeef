/*
 * Part of the Palm device stand-in (stubs/): not the project's code. Bitmaps and bitmap windows
 * are images kept by palmdevice.Palm; a mutable image's window and bitmap are one image under
 * two handles, so drawing into the window shows in the bitmap.
 */
package javax.microedition.lcdui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import palmdevice.Palm;

public class ImageNatives {
	public static int initializeStorageMemory() {
		return Palm.put("image storage");
	}

	public static int freeStorageMemory(int storage, int record) {
		Palm.remove(record);
		return 0;
	}

	public static void shutdownStorageMemory(int storage) {
		Palm.remove(storage);
	}

	/** Decodes PNG (or another format ImageIO reads); 0 on success. */
	public static int convertImage(int storage, byte[] data, int offset, int length, int density, int[] results) throws IOException {
		BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(data, offset, length));
		if (decoded == null) {
			return 1;
		}
		BufferedImage bitmap = new BufferedImage(decoded.getWidth(), decoded.getHeight(), BufferedImage.TYPE_INT_ARGB);
		bitmap.getGraphics().drawImage(decoded, 0, 0, null);
		results[0] = Palm.put(bitmap);
		results[1] = Palm.put("decoded image record");
		return 0;
	}

	public static int createBitmapWindow(int width, int height, int depth, int density, boolean scale, int[] results) {
		BufferedImage image = Palm.newImage(width, height);
		results[0] = Palm.put(image);
		results[1] = 0;
		return Palm.put(image);
	}

	public static void createBitmapFromRGBs(int[] rgb, int width, int height, int depth, int density, boolean alpha, int[] results) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = rgb[y * width + x];
				image.setRGB(x, y, alpha ? pixel : pixel | 0xFF000000);
			}
		}
		results[0] = Palm.put(image);
		results[1] = 0;
	}

	public static void copy(Image self, int bitmap, int[] results) {
		BufferedImage source = Palm.image(bitmap);
		results[0] = Palm.put(region(source, 0, 0, source.getWidth(), source.getHeight(), 0));
		results[1] = 0;
	}

	public static void transform(Image self, Image source, int x, int y, int width, int height, int transform, boolean scale, int[] results) {
		results[0] = Palm.put(region(Palm.image(source.fHandle), x, y, width, height, transform));
		results[1] = 0;
	}

	/** The region turned by the transform: 0..7 as the Sprite constants number them. */
	private static BufferedImage region(BufferedImage source, int x, int y, int width, int height, int transform) {
		boolean mirror = transform == 1 || transform == 2 || transform == 4 || transform == 7;
		int quarters = new int[] {0, 2, 0, 2, 3, 1, 3, 1}[transform];
		boolean swap = quarters % 2 == 1;
		BufferedImage result = new BufferedImage(swap ? height : width, swap ? width : height, BufferedImage.TYPE_INT_ARGB);
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int u = mirror ? width - 1 - i : i;
				int v = j;
				int dx, dy;
				switch (quarters) {
				case 1: dx = height - 1 - v; dy = u; break;
				case 2: dx = width - 1 - u; dy = height - 1 - v; break;
				case 3: dx = v; dy = width - 1 - u; break;
				default: dx = u; dy = v;
				}
				result.setRGB(dx, dy, source.getRGB(x + i, y + j));
			}
		}
		return result;
	}

	public static void getRGBs(int[] rgb, int offset, int scan, int x, int y, int width, int height, int bitmap, boolean hires) {
		BufferedImage image = Palm.image(bitmap);
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				rgb[offset + j * scan + i] = image.getRGB(x + i, y + j);
			}
		}
	}

	public static int getBitmapDepth(int bitmap) {
		return 16;
	}

	public static int getBitmapWidth(int bitmap, boolean hires) {
		return Palm.image(bitmap).getWidth();
	}

	public static int getBitmapHeight(int bitmap, boolean hires) {
		return Palm.image(bitmap).getHeight();
	}

	public static int disposeBitmap(int bitmap) {
		Palm.remove(bitmap);
		return 0;
	}

	public static int disposeBitmapWindow(int window) {
		Palm.remove(window);
		return 0;
	}

	/** There are no Palm bitmap resources on this device. */
	public static int getPalmBitmapResource(Image self, int id) {
		return 0;
	}

	public static int convertToV3Image(int bitmap, int density) {
		return 0;
	}
}
