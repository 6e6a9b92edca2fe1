/*
 * One chart point: x and y, the creation time in milliseconds since the epoch, and a Path and a
 * Region that stay null until set.
 */
package make.more.r2d2.cellular_z.view;

import android.graphics.Path;
import android.graphics.Region;

public class PlotPoint {
	public float x = 0, y = 0;
	public long timestamp;
	private Path path;
	private Region region;
	
	public PlotPoint(float x, float y) {
		this.x = x;
		this.y = y;
		timestamp = System.currentTimeMillis();
	}
	
	/**
	 * x and y stay 0 until assigned directly.
	 */
	public PlotPoint() {
		timestamp = System.currentTimeMillis();
	}

	public Path getPath() {
		return path;
	}

	public Region getRegion() {
		return region;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public void setRegion(Region region) {
		this.region = region;
	}
	
	
}
