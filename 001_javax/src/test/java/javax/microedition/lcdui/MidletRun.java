package javax.microedition.lcdui;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * A MIDlet started as the README starts a suite: AppManager on the device stand-in, in its own
 * JVM, input lines in, what it prints and its screen shots out.
 */
public class MidletRun {
	private final File fFolder;
	/** Standard output and error of the run. */
	public String fOutput;
	public int fStatus;
	private String fClassPath = System.getProperty("java.class.path");
	private final List<String> fOptions = new ArrayList<>();

	public MidletRun(File folder) {
		fFolder = folder;
	}

	/**
	 * The suite's attributes for the runs that follow: a jad named by a JXE.MF, in a folder put
	 * first on the class path.
	 */
	public MidletRun jad(String... attributes) throws IOException {
		File suite = new File(fFolder, "suite");
		new File(suite, "META-INF").mkdirs();
		Files.write(new File(suite, "META-INF/JXE.MF").toPath(), "jxeName suite\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(suite, "suite.jad").toPath(), (String.join("\n", attributes) + "\n").getBytes(StandardCharsets.UTF_8));
		fClassPath = suite.getPath() + File.pathSeparator + System.getProperty("java.class.path");
		return this;
	}

	/** A java option (-D...) for the runs that follow. */
	public MidletRun option(String option) {
		fOptions.add(option);
		return this;
	}

	public MidletRun run(Class midlet, String... lines) throws Exception {
		File java = new File(System.getProperty("java.home"), "bin/java");
		List<String> command = new ArrayList<>(Arrays.asList(java.getPath(), "-Djava.awt.headless=true"));
		command.addAll(fOptions);
		command.addAll(Arrays.asList("-javaagent:" + System.getProperty("palm.stub"), "-cp", fClassPath,
			"javax.microedition.lcdui.AppManager", midlet.getName()));
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.directory(fFolder);
		builder.redirectErrorStream(true);
		File output = new File(fFolder, "output.txt");
		builder.redirectOutput(output);
		Process process = builder.start();
		try (OutputStream in = process.getOutputStream()) {
			for (String line : lines) {
				in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			}
		}
		assertTrue("the MIDlet did not end", process.waitFor(60, TimeUnit.SECONDS));
		fOutput = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
		fStatus = process.exitValue();
		return this;
	}

	public BufferedImage shot(String name) throws IOException {
		return ImageIO.read(new File(fFolder, name));
	}

	/** The colour of a pixel of a screen shot, without alpha. */
	public int rgb(String shot, int x, int y) throws IOException {
		return shot(shot).getRGB(x, y) & 0xFFFFFF;
	}

	/** In a MIDlet: waits until the displayable is shown and then the milliseconds. */
	public static void waitUntilShown(Displayable displayable, int milliseconds) {
		try {
			while (!displayable.isShown()) {
				Thread.sleep(50);
			}
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
		}
	}

	/** Fails unless the output has the line. */
	public void shows(String line) {
		assertTrue("no line \"" + line + "\" in:\n" + fOutput, ("\n" + fOutput).contains("\n" + line + "\n"));
	}
}
