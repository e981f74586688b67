/*
 * Owns the single renderer and render thread, which onCreate creates and starts after
 * AppContext.init and which every engine it creates shares. Engines read and write firstRun and
 * visible and record which engine is current; onDestroy shuts the thread down.
 */
package valrarix._engine30;

import android.service.wallpaper.WallpaperService;

public abstract class BaseWallpaperService extends WallpaperService {

	RenderThread	renderThread;
	BaseWallpaperEngine currentEngine;
	
	protected boolean firstRun = true;
	boolean visible = true;


	protected abstract BaseRenderer createRenderer();
	protected BaseRenderer renderer;
	
	@Override
	public void onCreate() {
		AppContext.init(this);
		Log2.log("BaseWallpaperService.onCreate()");
		super.onCreate();
		if (renderer == null) {
			renderer = createRenderer();
		}
		if (renderThread == null) {
			renderThread = new RenderThread(renderer);
		}
		renderThread.start();
	}

	@Override
	public Engine onCreateEngine() {
		return new BaseWallpaperEngine(this);
	}

	@Override
	public void onDestroy() {
		Log2.log("BaseWallpaperService.onDestroy()");
		renderThread.shutdown();
		super.onDestroy();
	}

}
