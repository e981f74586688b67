/*
 * Supplies the base wallpaper service with the renderer that draws this wallpaper's scene.
 */
package syvavo.spidermanlwp_nomarket;

import valrarix._engine30.BaseRenderer;
import valrarix._engine30.BaseWallpaperService;

public class SpidermanWallpaperService extends BaseWallpaperService {

	@Override
	protected BaseRenderer createRenderer() {
		return new SpidermanRenderer(this);
	}
}
