package jp.quarotia.divinglog.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowPath;

import java.util.List;

import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.LogListActivity;
import jp.quarotia.divinglog.NewActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.graph.MyGraph;
import jp.quarotia.divinglog.tools.Dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile graph of a log with depth and temperature samples, and MyGraph's scales
 * (read from the lines the chart draws: a legacy-graphics canvas keeps each drawn path).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ProfileGraphTest {

	@Rule
	public final AppRun.Phone phone = new AppRun.Phone().agreed().tasksOnCallingThread();

	private static final int DEPTH_COLOR = Color.rgb(253, 0, 117);
	private static final int TEMP_COLOR = Color.rgb(255, 241, 0);

	@Test
	public void graphCellOfALogWithSamplesShowsDepthAndTemperatureLines() throws Exception {
		LogData data = MapFlow.log("Osezaki", 3, null, 0, 0, false);
		data.depthCSVstr = "0.0,6.0,18.0,22.0,15.0,5.0,0.0";
		data.tempCSVstr = "24.0,23.5,21.0,20.5,21.0,23.0,24.0";
		assertTrue(new Dao(AppRun.app()).updateLogData(data));

		LogListActivity list = AppRun.fromHome(R.string.home_log, LogListActivity.class).get();
		shadowOf((ListView) list.findViewById(R.id.activity_log_listview)).performItemClick(0);
		NewActivity log = AppRun.follow(list, NewActivity.class).get();

		ViewGroup area = log.findViewById(R.id.new_graph_cell_graphView);
		assertEquals(1, area.getChildCount());
		View graph = area.getChildAt(0);
		assertTrue(graph.isShown() && graph.getWidth() > 0 && graph.getHeight() > 0);
		List<ShadowPath.Point> depth = line(graph, DEPTH_COLOR);
		List<ShadowPath.Point> temp = line(graph, TEMP_COLOR);
		assertEquals(7, depth.size());
		assertEquals(7, temp.size());
		// The deepest sample is the lowest point of the depth line.
		for (ShadowPath.Point p : depth) {
			assertTrue(p.getY() <= depth.get(3).getY());
		}
	}

	/**
	 * X runs over the depth samples' indexes, with no margins. Depth (scale 0) runs from 0 at the
	 * top to 1.1 times the deepest sample at the bottom; temperature (scale 1) from 30 at the top to
	 * 0 at the bottom whatever the data. Temperature samples beyond the depth samples fall outside.
	 */
	@Test
	public void depthScaleFollowsTheDeepestSampleAndTemperatureIsZeroToThirty() {
		View graph = new MyGraph().createGraphView(
				new double[]{0, -10, -20, -5},
				new double[]{30, 15, 0, 45, 20},
				AppRun.app());
		graph.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY));
		graph.layout(0, 0, 300, 220);

		assertLine(new float[][]{{0, 0}, {100, 100}, {200, 200}, {300, 50}}, line(graph, DEPTH_COLOR));
		assertLine(new float[][]{{0, 0}, {100, 110}, {200, 220}, {300, -110}, {400, 73.33f}}, line(graph, TEMP_COLOR));
	}

	/** The points of the one line drawn in the colour. */
	private static List<ShadowPath.Point> line(View graph, int color) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888));
		graph.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		List<ShadowPath.Point> found = null;
		for (int i = 0; i < drawn.getPathPaintHistoryCount(); i++) {
			if (drawn.getDrawnPathPaint(i).getColor() == color) {
				assertEquals("one line in that colour", null, found);
				found = ((ShadowLegacyPath) Shadow.extract(drawn.getDrawnPath(i))).getPoints();
			}
		}
		assertTrue("no line in that colour", found != null);
		return found;
	}

	private static void assertLine(float[][] expected, List<ShadowPath.Point> points) {
		assertEquals(expected.length, points.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals("x of point " + i, expected[i][0], points.get(i).getX(), 0.01f);
			assertEquals("y of point " + i, expected[i][1], points.get(i).getY(), 0.01f);
		}
	}
}
