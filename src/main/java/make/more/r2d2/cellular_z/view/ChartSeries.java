/*
 * Holds one plotted series: an ordered list of PlotPoint plus display settings (title, color, line
 * type, and whether point markers are drawn), all read back through getters.
 */
package make.more.r2d2.cellular_z.view;

import java.util.ArrayList;

public class ChartSeries {
	public static final int LINE_TYPE_1 = 1;
	public static final int LINE_TYPE_2 = 2;
	public static final int LINE_TYPE_3 = 3;
	
	private ArrayList<PlotPoint> points = new ArrayList<PlotPoint>();
	
	private String title;
	
	private int color;
	
	/**
	 * A new series draws with LINE_TYPE_2 and no point markers. Its color stays 0 until setColor
	 * is called.
	 */
	private int lineType = LINE_TYPE_2;
	
	private boolean showPoints = false;
	
	public void addPoint(PlotPoint pp) {
		points.add(pp);
	}
	
	public int getColor() {
		return color;
	}

	public int getLineType() {
		return lineType;
	}

	public PlotPoint getPoint(int index) {
		return points.get(index);
	}
	
	/**
	 * Returns the live list, not a copy, so points added or removed through it change this series.
	 */
	public ArrayList<PlotPoint> getPoints() {
		return points;
	}

	public int getPointCount() {
		return points.size();
	}

	public String getTitle() {
		return title;
	}
	
	public boolean isShowPoints() {
		return showPoints;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setLineType(int lineType) {
		this.lineType = lineType;
	}

	public void setPoints(ArrayList<PlotPoint> points) {
		this.points = points;
	}
	
	public void setShowPoints(boolean showPoints) {
		this.showPoints = showPoints;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
