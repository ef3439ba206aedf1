/*
 * Renders a chart model into PNG or SVG bytes through the charting engine, and shows image bytes
 * in a dialog. renderToImage picks a renderer for the format and points it at an in-memory stream.
 * It sizes the area from the display resolution, then builds and renders the chart into that
 * stream. The showIcon pair decodes bytes and displays the image.
 */
package chart.render;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.eclipse.birt.chart.api.ChartEngine;
import org.eclipse.birt.chart.device.EmptyUpdateNotifier;
import org.eclipse.birt.chart.device.IDeviceRenderer;
import org.eclipse.birt.chart.exception.ChartException;
import org.eclipse.birt.chart.factory.GeneratedChartState;
import org.eclipse.birt.chart.factory.Generator;
import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.attribute.Bounds;
import org.eclipse.birt.chart.model.attribute.impl.BoundsImpl;
import org.eclipse.birt.core.framework.PlatformConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartRenderToImage {

	private static final Logger logger = LoggerFactory.getLogger(ChartRenderToImage.class.getName());
	private static final String TYPE_SVG = "dv.SVG";
	private static final String TYPE_PNG = "dv.PNG";

	/**
	 * Returns null if the engine throws ChartException; an unsupported type throws an unchecked
	 * exception out of this method instead.
	 */
	public byte[] renderToImage(Chart chart, String type, double w, double h) {
		byte [] byteArray = null;
		PlatformConfig config = new PlatformConfig();
		try {
			String renderType = getRenderType(type);
			IDeviceRenderer deviceRender = ChartEngine.instance(config)
					.getRenderer(renderType);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The stream must be registered before rendering so output lands in it; its bytes are
			// read only after render returns.
			deviceRender.setProperty(
					IDeviceRenderer.FILE_IDENTIFIER, baos);
			Bounds bounds = createBounds(w, h, deviceRender);
			render(chart, deviceRender, bounds);

			byteArray = baos.toByteArray();

		} catch (ChartException e) {
			logger.error("Chart could not be rendered to " + type, e);
		}
		return byteArray;
	}

	private void render(Chart chart, IDeviceRenderer deviceRender, Bounds bounds) throws ChartException {
		Generator generator = Generator.instance();
		GeneratedChartState chartState = generator.build(deviceRender
				.getDisplayServer(), chart, bounds, null, null, null);
		// The notifier needs the model produced by build, so it is set between build and render.
		deviceRender.setProperty(IDeviceRenderer.UPDATE_NOTIFIER, new EmptyUpdateNotifier(chart, chartState.getChartModel()));
		generator.render(deviceRender, chartState);
	}

	private Bounds createBounds(double width, double height, IDeviceRenderer deviceRender) {
		Bounds bounds = BoundsImpl.create(0, 0, width, height);
		int scale = deviceRender.getDisplayServer().getDpiResolution();
		// Width and height are multiplied by the resolution, so w=4, h=3 at resolution 96 gives
		// 384 by 288.
		bounds.scale(scale);
		return bounds;
	}

	private String getRenderType(String type) {
		// Case is ignored, so "PNG" and "Png" both select the PNG renderer.
		if (type.equalsIgnoreCase("png")) {
			return TYPE_PNG;
		} else if (type.equalsIgnoreCase("svg")) {
			return TYPE_SVG;
		} else {
			throw new RuntimeException("Image type: " + type + " not supported!");
		}
	}

	public static void showIcon(BufferedImage image) {
		ImageIcon icon = new ImageIcon(image);
	    JLabel label = new JLabel(icon, JLabel.CENTER);
	    // The dialog is modal, so this call blocks until it is closed.
	    JOptionPane.showMessageDialog(null, label, "icon", JOptionPane.PLAIN_MESSAGE);
	}

	public void showIcon(byte[] imageData) {
		InputStream in = new ByteArrayInputStream(imageData);
		BufferedImage img = null;
		try {
			img = ImageIO.read(in);
			// ImageIO.read returns null when no reader recognises the data, so that case is logged
			// like a read error and nothing is shown.
			if (img == null) {
				throw new IOException("No image reader for these bytes");
			}
		} catch (IOException e) {
			logger.error("byte[] could not be converted to BufferedImage!", e);
			return;
		}
		showIcon(img);
	}
}
