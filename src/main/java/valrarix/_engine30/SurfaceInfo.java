package valrarix._engine30;

import android.view.SurfaceHolder;

/**
 * An engine's surface as the render thread reads it: holder and size.
 */
public class SurfaceInfo {

	private SurfaceHolder holder;
	private int width;
	private int height;

	public synchronized void setHolder(SurfaceHolder holder) {
		this.holder = holder;
	}

	public synchronized SurfaceHolder getHolder() {
		return holder;
	}

	public synchronized void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public synchronized int getWidth() {
		return width;
	}

	public synchronized int getHeight() {
		return height;
	}
}
