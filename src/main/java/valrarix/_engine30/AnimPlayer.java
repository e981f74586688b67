/*
 * Plays a frame range over a span of time. update adds elapsed time, maps it to a current frame,
 * the frame after it and the fraction between them, and callers read these back through the
 * getters. The constructor works out the range and a half-frame allowance, then calls reset, which
 * puts the player on the first frame, or on the last when reverse is set. A looping player wraps
 * its elapsed time and counts loops. A non-looping one stops on its final frame and sets loopCount
 * to 1. While paused, update does nothing.
 */
package valrarix._engine30;

public class AnimPlayer {

	private int startFrame = 0;
	private int currentFrame = 0;
	private int nextFrame = 0;
	private int endFrame = 20 - 1;
	
	private float fraction = 0.0f;
	private int frameRange = 20;
	
	private float elapsed = 0.0f;
	
	private float duration = 1.0f;
	private boolean looping = true;
	private int loopCount = 0;
	
	private boolean reverse = false;
	
	private boolean paused = false;

	/**
	 * Half of one frame's share of duration. The end-of-loop test waits this long past duration,
	 * so the last frame is held before the wrap.
	 */
	private float halfFrameTime;
	
	public AnimPlayer(int startFrame, int endFrame, float duration, boolean looping) {
		this(startFrame, endFrame, duration, looping, false);
	}
	
	public AnimPlayer(int startFrame, int endFrame, float duration, boolean looping, boolean reverse) {
		this.startFrame = startFrame;
		this.endFrame = endFrame;
		this.duration = duration;
		this.looping = looping;
		this.reverse = reverse;
		// frameRange counts steps between frames, not frames, so 0..19 gives 19. When start equals
		// end it is raised to 1, which keeps the divisions below off zero. With duration 1 and a
		// range of 19, halfFrameTime is about 0.026 s.
		frameRange = this.endFrame - this.startFrame;
		if (frameRange == 0) {
			frameRange = 1;
		}
		
		// Compensate for the halfframe at the end
		halfFrameTime = (this.duration / frameRange) * 0.5f;
		
		// Duration must be positive
		if (this.duration <= 0.0f) {
			Log2.info("AnimPlayer WARNING: Duration shouldn't be zero, setting to 0.01f");
			this.duration = 0.01f;
		}
		
		// reset also serves to restart a player: it clears time, fraction and loopCount, and puts
		// both frames on the starting end.
		reset();
	}
	
	public void reset() {
		elapsed = 0.0f;
		loopCount = 0;
		fraction = 0.0f;
		
		if (reverse) {
			currentFrame = endFrame;
			nextFrame = endFrame;
		} else {
			currentFrame = startFrame;
			nextFrame = startFrame;
		}
	}
	
	public void update(float dt) {
		if (paused) return;
		
		// Track elapsed time
		elapsed += dt;
		
		// Loop logic
		if (elapsed >= duration + halfFrameTime) {
			// With the numbers above, the end is reached once elapsed hits about 1.026.
			if (!looping) {
				// Halt it
				if (reverse) {
					currentFrame = startFrame;
				} else {
					currentFrame = endFrame;			
				}
				loopCount = 1;
				nextFrame = 0;
				fraction = 0.0f;
				return;
			} else {
				// Wrap
				elapsed -= duration + halfFrameTime * 2.0f;
				// Wrapping subtracts duration plus a whole frame (two halves) and keeps the
				// overshoot. Elapsed 1.03 becomes about -0.023, which gives a slightly negative
				// nf; the clamp below then puts currentFrame on startFrame.
				loopCount++;
			}
		}
		
		// nf is the fractional frame offset from the starting end. Elapsed 0.5 of a 1 s duration
		// over a range of 19 gives 9.5. In reverse the same offset counts down from endFrame.
		float nf = elapsed / duration * frameRange;
		int baseFrame = Utility.floor(nf);
		
		// Current frame
		if (reverse) {
			currentFrame = endFrame - baseFrame;
		} else {
			currentFrame = startFrame + baseFrame;
		}
		// The half-frame overshoot and post-wrap negative time can both push currentFrame past an
		// end, so it is clamped back into startFrame..endFrame.
		if (currentFrame > endFrame) {
			currentFrame = endFrame;
		} else if (currentFrame < startFrame) {
			currentFrame = startFrame;
		}
		
		// Next frame and fraction
		if (nf > baseFrame && !reverse) {
			// Forward play between two frames blends toward the frame after currentFrame, and
			// fraction is the part past the whole frame. Past endFrame, nextFrame wraps to
			// startFrame when looping, and otherwise holds on endFrame.
			fraction = nf - baseFrame;
			nextFrame = currentFrame + 1;
			if (nextFrame > endFrame) {
				if (looping) {
					nextFrame = startFrame;
				} else {
					nextFrame = endFrame;
				}
			}
		} else {
			// Reverse play, or a whole nf, targets the frame below currentFrame. Below startFrame
			// it wraps to endFrame when looping.
			fraction = baseFrame - nf;
			nextFrame = currentFrame - 1;
			if (nextFrame < startFrame) {
				if (looping) {
					nextFrame = endFrame;
				} else {
					nextFrame = startFrame;
				}
			}
		}
		// Last bound check, so getNextFrame stays inside the range.
		if (nextFrame > endFrame) {
			nextFrame = endFrame;
		} else if (nextFrame < startFrame) {
			nextFrame = startFrame;
		}
	}
	
	public int getLoopCount() {
		return loopCount;
	}
	
	public int getCurrentFrame() {
		return currentFrame;
	}
	
	public int getNextFrame() {
		return nextFrame;
	}
	
	public float getFraction() {
		return fraction;
	}
	
}
