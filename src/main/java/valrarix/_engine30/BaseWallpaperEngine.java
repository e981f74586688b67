/*
 * Turns wallpaper system callbacks into calls on the service's shared renderer and render thread.
 * Surface creation and size changes are collected in a SurfaceInfo, which is passed to the render
 * thread when this engine becomes visible. Becoming hidden pauses rendering only if this engine is
 * the service's current one. Launcher offsets and horizontal touch drags both feed a scroll value
 * to onTouchMove, and the service's visible flag decides which of the two is in effect.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/***
 * 
 * this is the core thing for BaseWallpaper
 *
 */

public class BaseWallpaperEngine extends WallpaperService.Engine
{
	private AccelerometerListener sensorListener = null;
	private OrientationListener orientationListener = null;
	private final SurfaceInfo surfaceInfo = new SurfaceInfo();

	private float touchX;
	private float lastTouchX;
	private float offset = 0.5f;
	private boolean offsetInitialized = false;
	private boolean firstOffset = false;
	final BaseWallpaperService service;

	@SuppressLint("NewApi")
	public BaseWallpaperEngine(BaseWallpaperService service) {
		// Engine is an inner class of WallpaperService, so its superclass constructor has to be
		// called on the enclosing service instance.
		service.super();
		this.service = service;
		// Wallpaper engines get no touch events unless they ask for them.
		this.setTouchEventsEnabled(true);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			this.setOffsetNotificationsEnabled(true);
		}
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		if (!this.isPreview()) {
			// The first non-preview offset report becomes the reference touchX and the starting
			// drag offset.
			if (!offsetInitialized ) {
				this.touchX = xOffset;
				offsetInitialized = true;
				offset = this.touchX;
				service.renderer.onTouchMove(xOffset, yOffset);
			}
			// visible stays true only while the offsets keep matching that first value. Once one
			// differs it turns false, and while firstOffset is unset this expression cannot make
			// it true again; from then on every offset goes to onTouchMove.
			service.visible = service.firstRun && (firstOffset || (service.visible && xOffset == this.touchX));
	        if (!service.visible) {
	        	service.renderer.onTouchMove(xOffset, yOffset);
	        }
		}
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log2.log("BaseWallpaperEngine.onSurfaceChanged( " + width + ", " + height +" )");
		surfaceInfo.setSize(width, height);
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder)
	{
		Log2.log("BaseWallpaperEngine.onSurfaceCreated()");
		super.onSurfaceCreated(holder);
		surfaceInfo.setHolder(holder);
	}
	
	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		Log2.log("BaseWallpaperEngine.onSurfaceDestroyed()");
		service.renderThread.surfaceDestroyed(surfaceInfo);
		super.onSurfaceDestroyed(holder);
	}
	
	@Override
	public void onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (event == null) {
			return;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Setting lastTouchX here makes dx zero when the down event falls through into the
			// move case.
			lastTouchX = event.getX();
			// does not break, fall through
		case MotionEvent.ACTION_MOVE:
			float currentX = event.getX();
			// A full-width drag moves the offset by one third: 360 px left on a 1080 px surface
			// gives 360 / 1080 / 3 = 0.111. The result is clamped to 0..1.
			float dx = (lastTouchX - currentX) / (float) surfaceInfo.getWidth() / 3.0f;
			lastTouchX = currentX;
			offset = Math.min(offset + dx, 1.0f);
			offset = Math.max(offset, 0.0f);
			// Drags scroll only when launcher offsets are not in charge (visible is true) or in
			// preview.
			if ((service.visible || this.isPreview()) && service.firstRun) {
				service.renderer.onScroll(dx, 0);
				service.renderer.onTouchMove(offset, 0);
			}
			// does not break, fall through
		case MotionEvent.ACTION_UP:
			// Down, move and up all reach onTouch; any other action, cancel for example, is not
			// forwarded.
			service.renderer.onTouch(event.getX(), event.getY(), event.getAction());
			break;
		}
	}
	
	@Override 
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		Log2.log("BaseWallpaperEngine.onVisibilityChanged( " + (visible ? "true" : "false") + " )");
		if (visible) {
			service.currentEngine = this;
			service.renderThread.setSurface(surfaceInfo);
			if (this.isPreview()) {
				offset = 0.5f;
				service.renderer.onTouchMove(offset, 0);
			}
			service.renderThread.resumeRendering();
			service.renderer.setActive(this.isPreview());
			if (sensorListener != null && sensorListener.isEnabled()) {
				SensorManager sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
				sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
			}
		}
		else if (this == service.currentEngine) {
			// Only the current engine pauses, so hiding an engine that another engine has since
			// replaced leaves rendering running.
			service.renderThread.pauseRendering();
			SensorManager sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(sensorListener);
		}
	}
}
