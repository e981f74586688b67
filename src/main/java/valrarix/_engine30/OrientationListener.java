package valrarix._engine30;

import android.view.OrientationEventListener;

/**
 * Forwards the orientation in degrees to renderer.onUpdate, with an unknown orientation passed as
 * 0. engine must be set before any event arrives, and AppContext.init must run before it is made.
 */
class OrientationListener extends OrientationEventListener
{
	BaseWallpaperEngine engine;
	
	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
			engine.service.renderer.onUpdate(0.0f);
			return;
		}
		if(OrientationEventListener.ORIENTATION_UNKNOWN != orientation) {
			engine.service.renderer.onUpdate((float) orientation);
		}
	}
	
	protected OrientationListener() {
		super(AppContext.getContext());
	}
}
