package valrarix._engine30;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * Owns the EGL context and draws the renderer on the visible engine's surface, about 30 frames a
 * second, until shut down. Rendering starts paused; the engine resumes it when shown.
 */
public class RenderThread extends Thread {

	private static final long FRAME_MILLIS = 33;

	private final BaseRenderer renderer;

	// Guarded by this: what the engines ask for, and the surface EGL draws on.
	private SurfaceInfo surface;
	private SurfaceInfo owner;
	private boolean paused = true;
	private boolean done;

	// Render thread only.
	private boolean rendererPaused = true;
	private EGLDisplay display;
	private EGLConfig config;
	private EGLContext context;
	private EGLSurface eglSurface;
	private long lastFrame;

	public RenderThread(BaseRenderer renderer) {
		super("RenderThread");
		this.renderer = renderer;
	}

	public synchronized void setSurface(SurfaceInfo info) {
		surface = info;
		notifyAll();
	}

	/**
	 * Returns once the thread no longer draws on info, so the caller may let the surface go.
	 */
	public synchronized void surfaceDestroyed(SurfaceInfo info) {
		if (surface == info) {
			surface = null;
			notifyAll();
		}
		while (owner == info && info != null && isAlive()) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public synchronized void pauseRendering() {
		paused = true;
		notifyAll();
	}

	public synchronized void resumeRendering() {
		paused = false;
		notifyAll();
	}

	public void shutdown() {
		synchronized (this) {
			done = true;
			notifyAll();
		}
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// The requested surface once its holder exists.
	private SurfaceInfo usable() {
		return surface != null && surface.getHolder() != null ? surface : null;
	}

	@Override
	public void run() {
		initEgl();
		while (true) {
			SurfaceInfo target;
			boolean pause;
			synchronized (this) {
				while (!done && owner == usable() && paused == rendererPaused && (paused || surface == null)) {
					try {
						wait();
					} catch (InterruptedException e) {
						// keep waiting for done
					}
				}
				if (done) {
					break;
				}
				target = usable();
				pause = paused;
			}
			if (target != owner) {
				releaseSurface();
				if (target != null) {
					createSurface(target);
				}
			}
			if (pause != rendererPaused) {
				rendererPaused = pause;
				if (pause) {
					renderer.onPause();
				} else {
					lastFrame = System.nanoTime();
					renderer.onResume();
				}
			}
			if (!pause && eglSurface != null) {
				long start = System.nanoTime();
				drawFrame((start - lastFrame) / 1e9f);
				lastFrame = start;
				long left = FRAME_MILLIS - (System.nanoTime() - start) / 1000000L;
				if (left > 0) {
					try {
						Thread.sleep(left);
					} catch (InterruptedException e) {
						// next frame
					}
				}
			} else if (!pause) {
				// Shown but the holder is not there yet: look again next frame.
				try {
					Thread.sleep(FRAME_MILLIS);
				} catch (InterruptedException e) {
					// look again
				}
			}
		}
		releaseSurface();
		EGL14.eglDestroyContext(display, context);
		EGL14.eglTerminate(display);
	}

	private void initEgl() {
		display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		EGL14.eglInitialize(display, version, 0, version, 1);
		int[] attributes = {
				EGL14.EGL_RED_SIZE, 8,
				EGL14.EGL_GREEN_SIZE, 8,
				EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_DEPTH_SIZE, 16,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL14.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
		config = configs[0];
		int[] contextAttributes = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
		context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
	}

	/**
	 * A window surface on the holder, made current with the context. The renderer hears of it
	 * through onSurfaceCreated.
	 */
	private void createSurface(SurfaceInfo target) {
		EGLSurface created = EGL14.eglCreateWindowSurface(display, config, target.getHolder(), new int[] { EGL14.EGL_NONE }, 0);
		if (created == null || created.equals(EGL14.EGL_NO_SURFACE) || !EGL14.eglMakeCurrent(display, created, created, context)) {
			Log2.error("RenderThread: no EGL surface, error " + EGL14.eglGetError());
		} else {
			eglSurface = created;
			renderer.onSurfaceCreated();
		}
		synchronized (this) {
			owner = target;
		}
	}

	private void releaseSurface() {
		if (eglSurface != null) {
			EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(display, eglSurface);
			eglSurface = null;
		}
		synchronized (this) {
			owner = null;
			notifyAll();
		}
	}

	private void drawFrame(float secondsElapsed) {
		SurfaceInfo info = owner;
		renderer.onSurfaceChanged(info.getWidth(), info.getHeight());
		renderer.render();
		renderer.onUpdate(secondsElapsed);
		renderer.onDraw();
		EGL14.eglSwapBuffers(display, eglSurface);
	}
}
