package syvavo.spidermanlwp_nomarket;

import valrarix._engine30.AnimPlayer;

class AnimationSpec {
	public final String name;
	public final String fallback;
	public final AnimPlayer player;
	/**
	 * Each spec builds its own AnimPlayer from start, end and hold.
	 */
	public AnimationSpec (String name, String fallback, int start, int end, float hold){
		this.name = name;
		this.fallback = fallback;
		player = new AnimPlayer(start,end,hold,false);
	}
}
