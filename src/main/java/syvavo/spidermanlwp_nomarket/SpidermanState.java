/*
 * A state machine over named animation clips. The subclass fills states in initStates, which the
 * constructor calls before looking up the default. update advances the current clip and, once it
 * has played through, switches to the next one and rewinds it. The volatile field makes a request
 * from another thread visible to update.
 */
package syvavo.spidermanlwp_nomarket;

import java.util.HashMap;

import valrarix._engine30.SceneObject;

/**
 * Plays one AnimationSpec at a time. When its clip ends, the requested state plays next, else the
 * spec's fallback, else defaultStateName().
 */
public abstract class SpidermanState extends SceneObject {

	protected HashMap<String, AnimationSpec> states;
	protected AnimationSpec currentState;
	private volatile String requestedState = null;

	public SpidermanState() {
		// This runs before subclass field initializers, so an overriding initStates can't rely on
		// the subclass's own fields.
		initStates();
		currentState = states.get(defaultStateName());
	}

	protected abstract String defaultStateName();

	protected void initStates() {
		states = new HashMap<String, AnimationSpec>();
	}

	public void requestState(String name) {
		requestedState = name;
	}

	@Override
	public void update(float dts) {
		super.update(dts);
		currentState.player.update(dts);
		// A clip never loops, so a loop count above 0 means it has ended
		if (currentState.player.getLoopCount() > 0) {
			String next = requestedState;
			requestedState = null;
			if (next == null) {
				next = currentState.fallback;
			}
			if (next == null) {
				next = defaultStateName();
			}
			// Every name reached here must be a key in states, or the next line throws.
			currentState = states.get(next);
			currentState.player.reset();
		}
	}
}
