/*
 * Tests ChartRenderToImage by rendering the three-bar chart from BarChartExample at a size of 4 by
 * 3. The tests check the PNG's aspect ratio, the SVG text for the category labels, a null result
 * for a chart with no pairs, an exception for an unsupported type, and the modal dialog from
 * showIcon. The dialog test starts a Swing timer that finds the open modal dialog, keeps its icon
 * and disposes it, so the icon size can be compared with the decoded PNG.
 */
package chart.render;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.Timer;

import org.junit.Test;

public class ChartRenderToImageTest {

	private final ChartRenderToImage renderer = new ChartRenderToImage();

	private byte[] render(String type) {
		return renderer.renderToImage(BarChartExample.barChart("Q1=3", "Q2=5", "Q3=2"), type, 4, 3);
	}

	@Test
	public void rendersPngOfTheGivenRatio() throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(render("PNG")));
		// Only the ratio is checked, not the pixel size: 4 by 3 gives 1.333, and the tolerance of
		// 0.01 allows for rounding to whole pixels.
		assertEquals(4.0 / 3, (double) image.getWidth() / image.getHeight(), 0.01);
	}

	@Test
	public void rendersSvgWithTheLabels() {
		String svg = new String(render("svg"), StandardCharsets.UTF_8);
		assertTrue(svg.contains("<svg"));
		// The labels are matched with their surrounding angle brackets, so each one must appear as
		// the full text content of an SVG element.
		for (String label : new String[] { ">Q1<", ">Q2<", ">Q3<" }) {
			assertTrue(label, svg.contains(label));
		}
	}

	@Test
	public void refusedModelGivesNull() {
		// With no pairs, barChart builds a chart whose data sets are empty, and the renderer is
		// expected to return null for it rather than throw.
		assertNull(renderer.renderToImage(BarChartExample.barChart(), "png", 4, 3));
	}

	@Test(expected = RuntimeException.class)
	public void otherTypeThrows() {
		render("gif");
	}

	@Test(timeout = 60000)
	public void showsImageInModalDialog() throws Exception {
		// Invalid image bytes are expected to make showIcon return without opening a dialog,
		// because the closing timer is not running yet and a dialog here would block until the
		// test timeout.
		renderer.showIcon(new byte[] { 1, 2, 3 });
		byte[] png = render("png");
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		Icon[] shown = new Icon[1];
		// The Swing timer fires every 100 ms on the event thread while showIcon blocks. It closes
		// the modal dialog, and the captured icon is read after showIcon returns.
		Timer closer = new Timer(100, e -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isModal()) {
					shown[0] = icon(window);
					window.dispose();
				}
			}
		});
		closer.start();
		renderer.showIcon(png);
		closer.stop();
		assertEquals(image.getWidth(), shown[0].getIconWidth());
		assertEquals(image.getHeight(), shown[0].getIconHeight());
	}

	/**
	 * Searches depth first through nested containers and returns the first icon found on a JLabel,
	 * or null when there is none.
	 */
	private static Icon icon(Container container) {
		for (Component child : container.getComponents()) {
			Icon icon = child instanceof JLabel ? ((JLabel) child).getIcon()
					: child instanceof Container ? icon((Container) child) : null;
			if (icon != null) {
				return icon;
			}
		}
		return null;
	}
}
