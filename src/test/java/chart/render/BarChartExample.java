/*
 * Builds a BIRT bar chart from label=value strings and renders it through ChartRenderToImage. main
 * reads the image type, size and output path from the first four arguments and passes the rest to
 * barChart. It then writes the returned bytes to the file and, for PNG only, also hands them to
 * showIcon. barChart parses the pairs into parallel label and value arrays, and add attaches each
 * array as a one-series definition to the category axis and to its value axis.
 */
package chart.render;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.component.impl.SeriesImpl;
import org.eclipse.birt.chart.model.data.DataSet;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.model.data.impl.NumberDataSetImpl;
import org.eclipse.birt.chart.model.data.impl.SeriesDefinitionImpl;
import org.eclipse.birt.chart.model.data.impl.TextDataSetImpl;
import org.eclipse.birt.chart.model.impl.ChartWithAxesImpl;
import org.eclipse.birt.chart.model.type.impl.BarSeriesImpl;

/** Example: renders a bar chart of label=value pairs to a file. Arguments: type width height file pairs... */
public class BarChartExample {

	public static void main(String[] args) throws Exception {
		ChartRenderToImage renderer = new ChartRenderToImage();
		byte[] bytes = renderer.renderToImage(barChart(Arrays.copyOfRange(args, 4, args.length)), args[0],
				Double.parseDouble(args[1]), Double.parseDouble(args[2]));
		// A null result means the renderer produced no image, so no file is written and the
		// program ends normally instead of failing.
		if (bytes == null) {
			System.out.println("The chart could not be rendered; nothing written.");
			return;
		}
		Files.write(Path.of(args[3]), bytes);
		System.out.println(args[3] + ": " + bytes.length + " bytes");
		if (args[0].equalsIgnoreCase("png")) {
			renderer.showIcon(bytes);
		}
	}

	static Chart barChart(String... pairs) {
		String[] labels = new String[pairs.length];
		double[] values = new double[pairs.length];
		for (int i = 0; i < pairs.length; i++) {
			// The limit of 2 splits only at the first '=', so "a=b=c" gives label "a" and value
			// text "b=c", which fails to parse; a pair with no '=' throws
			// ArrayIndexOutOfBoundsException.
			String[] pair = pairs[i].split("=", 2);
			labels[i] = pair[0];
			values[i] = Double.parseDouble(pair[1]);
		}
		ChartWithAxes chart = ChartWithAxesImpl.create();
		Axis base = chart.getPrimaryBaseAxes()[0];
		add(base, SeriesImpl.create(), TextDataSetImpl.create(labels));
		// The numbers go on the axis orthogonal to the base axis as a bar series, and index i of
		// values lines up with index i of labels, so "Q2=5" draws a bar of height 5 at category
		// Q2.
		add(chart.getPrimaryOrthogonalAxis(base), BarSeriesImpl.create(), NumberDataSetImpl.create(values));
		return chart;
	}

	private static void add(Axis axis, Series series, DataSet data) {
		series.setDataSet(data);
		SeriesDefinition definition = SeriesDefinitionImpl.create();
		definition.getSeries().add(series);
		axis.getSeriesDefinitions().add(definition);
	}
}
