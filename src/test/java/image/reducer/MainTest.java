/*
 * Drives the Image Reducer Swing window from JUnit tests: it builds Main on the event thread,
 * finds buttons, labels and fields by their text, clicks them, and checks the JPEG files written
 * into a temporary folder. Generated gradient pictures are the input. The file chooser is answered
 * from the test thread while its modal dialog is open. Every frame is disposed after each test so
 * window counts stay per test.
 */
package image.reducer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Main main;

	/**
	 * Disposing all frames keeps windows from one test out of the showing() counts of the next.
	 */
	@After
	public void closeWindows() {
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	/**
	 * Depth-first search in component order that returns the first component of the given type
	 * whose button, label or field text equals text, with null text matching any text;
	 * non-matching components are still searched inside.
	 */
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			String t = k instanceof AbstractButton ? ((AbstractButton) k).getText() : k instanceof JLabel ? ((JLabel) k).getText()
					: k instanceof JTextField ? ((JTextField) k).getText() : null;
			if (type.isInstance(k) && (text == null || text.equals(t))) return type.cast(k);
			if (k instanceof Container) {
				T found = find((Container) k, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Counts frames with this title that are currently on screen.
	 */
	static long showing(String title) {
		long n = 0;
		for (Frame f : Frame.getFrames()) if (f.isShowing() && title.equals(f.getTitle())) n++;
		return n;
	}

	void start() throws Exception {
		// invokeAndWait builds the window on the event thread, and main is set before start()
		// returns.
		SwingUtilities.invokeAndWait(() -> main = new Main());
	}

	void click(Container c, String text) throws Exception {
		AbstractButton b = find(c, AbstractButton.class, text);
		SwingUtilities.invokeAndWait(b::doClick);
	}

	/** Clicks "Choose image" and approves file in the chooser, or cancels it when file is null. */
	void choose(File file) throws Exception {
		// invokeLater is used because the chooser dialog is modal: invokeAndWait would block until
		// the dialog closed, which only this method does.
		SwingUtilities.invokeLater(find(main.panel, AbstractButton.class, "Choose image")::doClick);
		JFileChooser fc = null;
		// Polls up to 100 times at 100 ms, about ten seconds, for a showing dialog that holds a
		// JFileChooser.
		for (int i = 0; fc == null && i < 100; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) fc = find((JDialog) w, JFileChooser.class, null);
		}
		assertNotNull("no file chooser opened", fc);
		// Copied into a variable that is never reassigned so the lambda can use it.
		JFileChooser chooser = fc;
		SwingUtilities.invokeAndWait(() -> {
			if (file == null) chooser.cancelSelection();
			else { chooser.setSelectedFile(file); chooser.approveSelection(); }
		});
		// The empty task runs after the click handler has finished its work once the dialog
		// closes, so callers see the result.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** A colourful gradient, written in the given format. */
	File picture(String name, int type, String format) throws Exception {
		BufferedImage im = new BufferedImage(64, 48, type);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++) im.setRGB(x, y, (x < 8 ? 0 : 0xFF000000) | (x * 4) << 16 | (y * 5) << 8 | 90);
		File f = tmp.newFile(name);
		ImageIO.write(im, format, f);
		return f;
	}

	/**
	 * Mean of (r+g+b)/3 over all pixels, from 0 to 255; a pixel of 40, 10, 90 adds 46.67.
	 */
	static double meanBrightness(BufferedImage im) {
		double sum = 0;
		for (int x = 0; x < im.getWidth(); x++)
			for (int y = 0; y < im.getHeight(); y++) {
				int p = im.getRGB(x, y);
				sum += ((p >> 16 & 255) + (p >> 8 & 255) + (p & 255)) / 3.0;
			}
		return sum / (im.getWidth() * im.getHeight());
	}

	@Test
	public void startOpensMainAndBuyWindowsAndLogsToOutputTxt() throws Exception {
		// Deleting output.txt in the working directory first means the existence check proves this
		// run created it.
		new File("output.txt").delete();
		SwingUtilities.invokeAndWait(() -> Main.main(new String[0]));
		Frame reducer = null;
		for (Frame f : Frame.getFrames()) if (f.isShowing() && f.getTitle().equals("Image Reducer")) reducer = f;
		assertNotNull(reducer);
		assertNotNull(reducer.getIconImage());
		assertEquals(1, showing("Buy Image Reducer"));
		assertTrue(new File("output.txt").exists());
	}

	@Test
	public void languageTxtHolding0BesideTheProgramGivesSlovakLabels() throws Exception {
		// language.txt is placed in the directory Main was loaded from.
		File language = new File(new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "language.txt");
		try {
			Files.write(language.toPath(), "0\n".getBytes());
			start();
			assertNotNull(find(main.panel, AbstractButton.class, "Vyber obrazok"));
			Files.write(language.toPath(), "1\n".getBytes());
			start();
			assertNotNull(find(main.panel, AbstractButton.class, "Choose image"));
			language.delete();
			start();
			assertNotNull(find(main.panel, AbstractButton.class, "Choose image"));
		} finally {
			language.delete();
			// Main.jazyk is static, so it is set back to 1 to keep later tests in this JVM from
			// starting with the value this test leaves.
			Main.jazyk = 1;
		}
	}

	@Test
	public void chooseImageShowsPreviewAndPathAndCancelChangesNothing() throws Exception {
		File photo = picture("photo.jpg", BufferedImage.TYPE_INT_RGB, "jpg");
		start();
		int before = main.panel.getComponentCount();
		choose(null);
		assertEquals(before, main.panel.getComponentCount());
		assertNull(main.img);
		choose(photo);
		assertNotNull(find(main.panel, JLabel.class, photo.getAbsolutePath()));
		assertTrue(main.panel.isAncestorOf(main.picprw));
		assertNotNull(main.picprw.getIcon());
	}

	@Test
	public void fastCompressWritesJpegBesideTheOriginal() throws Exception {
		File photo = picture("photo.jpg", BufferedImage.TYPE_INT_RGB, "jpg");
		// Output goes beside the input as the base name plus "c.jpg": photo.jpg becomes
		// photoc.jpg.
		File out = new File(tmp.getRoot(), "photoc.jpg");
		start();
		int before = main.panel.getComponentCount();
		click(main.panel, "Fast Compress");
		// With no image chosen, the click adds no component and writes no file.
		assertEquals(before, main.panel.getComponentCount());
		assertFalse(out.exists());

		choose(photo);
		click(main.panel, "Fast Compress");
		BufferedImage written = ImageIO.read(out);
		assertEquals(64, written.getWidth());
		assertEquals(48, written.getHeight());
		assertNotNull(find(main.panel, JLabel.class, "Success"));

		choose(picture("deep.png", BufferedImage.TYPE_USHORT_GRAY, "png")); // 16-bit: the JPEG writer fails
		click(main.panel, "Fast Compress");
		click(main.panel, "Advanced Compress");
		// No "Success" label remains after the failed writes.
		assertNull(find(main.panel, JLabel.class, "Success"));
	}

	@Test
	public void fastCompressWritesTransparentPngAsJpeg() throws Exception {
		File png = picture("clear.png", BufferedImage.TYPE_INT_ARGB, "png");
		start();
		choose(png);
		click(main.panel, "Fast Compress");
		assertNotNull(ImageIO.read(new File(tmp.getRoot(), "clearc.jpg")));
	}

	@Test
	public void advancedCompressAppliesSizeAndGrayscale() throws Exception {
		File png = picture("clear.png", BufferedImage.TYPE_INT_ARGB, "png");
		start();
		choose(png);
		// The size field starts at "100"; 50 halves 64x48 to 32x24.
		find(main.panel, JTextField.class, "100").setText("50");
		click(main.panel, "Grayscale");
		click(main.panel, "Advanced Compress");
		BufferedImage written = ImageIO.read(new File(tmp.getRoot(), "clearc.jpg"));
		assertEquals(32, written.getWidth());
		assertEquals(24, written.getHeight());
		// Sampled at (20,10), which maps near source (40,20) with channels 160, 100, 90, so equal
		// channels show the grayscale step ran.
		int p = written.getRGB(20, 10);
		assertTrue((p >> 16 & 255) == (p & 255) && (p >> 8 & 255) == (p & 255));
		assertNotNull(find(main.panel, JLabel.class, "Success"));
	}

	@Test
	public void brighterDarkerAndSliderMoveTheBrightness() throws Exception {
		File photo = picture("photo.jpg", BufferedImage.TYPE_INT_RGB, "jpg");
		File out = new File(tmp.getRoot(), "photoc.jpg");
		start();
		choose(photo);
		click(main.panel, "Advanced Compress");
		double plain = meanBrightness(ImageIO.read(out));

		click(main.panel, "Brighter");
		click(main.panel, "Advanced Compress");
		assertTrue(meanBrightness(ImageIO.read(out)) > plain + 20);
		// Clicked a second time before Darker is tried; the Darker check below expects the image
		// darker than plain.
		click(main.panel, "Brighter");

		click(main.panel, "Darker");
		click(main.panel, "Advanced Compress");
		assertTrue(meanBrightness(ImageIO.read(out)) < plain - 20);
		click(main.panel, "Darker");

		JSlider slider = find(main.panel, JSlider.class, null);
		SwingUtilities.invokeAndWait(() -> slider.setValue(20));
		// Moving the slider updates its label to the new value.
		assertNotNull(find(main.panel, JLabel.class, "Brightness: 20"));
		click(main.panel, "Advanced Compress");
		assertTrue(meanBrightness(ImageIO.read(out)) > plain + 20);
	}

	@Test
	public void advancedCompressLowerQualityGivesSmallerFile() throws Exception {
		File photo = picture("photo.jpg", BufferedImage.TYPE_INT_RGB, "jpg");
		File out = new File(tmp.getRoot(), "photoc.jpg");
		start();
		choose(photo);
		// The quality field starts at "80".
		JTextField quality = find(main.panel, JTextField.class, "80");
		quality.setText("95");
		click(main.panel, "Advanced Compress");
		long high = out.length();
		quality.setText("10");
		click(main.panel, "Advanced Compress");
		assertTrue(out.length() < high);
	}

	@Test
	public void buyButtonOpensBuyWindow() throws Exception {
		start();
		click(main.panel, "Buy");
		// Two Buy windows are expected on screen after one click on a fresh Main.
		assertEquals(2, showing("Buy Image Reducer"));
	}

	@Test
	public void resizeGivesRequestedSize() {
		// The requested 10x30 is returned exactly even though it does not keep the 40x20 aspect
		// ratio.
		BufferedImage resized = Main.resize(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), 10, 30);
		assertEquals(10, resized.getWidth());
		assertEquals(30, resized.getHeight());
	}
}
