/*
 * Sets up and tears down EGL for one display, config, context and window surface. initialize gets
 * the default display, picks a config matching the spec and creates a context, leaving the surface
 * for the caller to create. destroy releases surface, context and display in that order, nulling
 * each so a repeated call skips what is already gone.
 */
package labyrinth.game;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class EglHelper {
	EGL10 egl;
	EGLDisplay display;
	EGLConfig config;
	EGLContext context;
	EGLSurface surface;

	final public void destroy() {
		if (surface != null) {
			// The surface is unbound from the current thread before it is destroyed.
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, surface);
			surface = null;
		}

		if (context != null) {
			egl.eglDestroyContext(display, context);
			context = null;
		}
		if (display != null) {
			egl.eglTerminate(display);
			display = null;
		}
	}

	/**
	 * @param configSpec
	 *            EGL configuration attributes for eglChooseConfig;
	 *            {@link EGL10#EGL_NONE} indicates the end of the specification
	 */
	public final void initialize(int[] configSpec) {
		egl = (EGL10) EGLContext.getEGL();
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		int[] version = new int[2];
		egl.eglInitialize(display, version);
		EGLConfig[] configs = new EGLConfig[1];
		int[] num_config = new int[1];
		// At most one matching config is requested, and configs[0] becomes the chosen config.
		egl.eglChooseConfig(display, configSpec, configs, 1, num_config);
		config = configs[0];
		context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
				null);

		surface = null;
	}
}
