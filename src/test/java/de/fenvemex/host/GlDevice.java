package de.fenvemex.host;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.lang.reflect.Proxy;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * Plain stand-in for the GL device, for Robolectric runs only (Robolectric has no EGL, and
 * GLSurfaceView's GL thread dies at its first surface). In place of that thread it makes the view's
 * own EGLContextFactory and Renderer calls in order on the calling thread, one call at a time as
 * on the one GL thread (a frame requested meanwhile is drawn after it), with an EGL10 whose calls
 * succeed and hand back placeholder objects. It is not a renderer: nothing is drawn.
 */
@Implements(GLSurfaceView.class)
public class GlDevice extends ShadowGLSurfaceView {
	private static final EGLDisplay DISPLAY = new EGLDisplay() {
	};
	private static final EGLConfig CONFIG = new EGLConfig() {
	};
	/** Every call succeeds: handles are placeholders, booleans true, errors EGL_SUCCESS. */
	public static final EGL10 EGL = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
			new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				if (type == EGLContext.class) {
					return new EGLContext() {
						@Override
						public GL getGL() {
							return null;
						}
					};
				}
				if (type == EGLSurface.class) {
					return new EGLSurface() {
					};
				}
				if (type == EGLDisplay.class) {
					return DISPLAY;
				}
				if (type == int.class) {
					return EGL10.EGL_SUCCESS;
				}
				return type == boolean.class ? Boolean.TRUE : null;
			});

	private GLSurfaceView.Renderer renderer;
	private GLSurfaceView.EGLContextFactory contextFactory;
	private final ReentrantLock glThread = new ReentrantLock();
	private volatile boolean dirty;

	@Implementation
	protected void setEGLContextFactory(GLSurfaceView.EGLContextFactory factory) {
		contextFactory = factory;
	}

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
	}

	/** A frame asked for while another call is on the GL thread is drawn when that call ends. */
	@Implementation
	protected void requestRender() {
		dirty = true;
		drawIfDirty();
	}

	private void drawIfDirty() {
		while (dirty && glThread.tryLock()) {
			try {
				dirty = false;
				renderer.onDrawFrame(null);
			} finally {
				glThread.unlock();
			}
		}
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		onGlThread(r);
	}

	private void onGlThread(Runnable r) {
		glThread.lock();
		try {
			r.run();
		} finally {
			glThread.unlock();
		}
		drawIfDirty();
	}

	@Implementation
	protected void onAttachedToWindow() {
	}

	@Implementation
	protected void onDetachedFromWindow() {
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
		onGlThread(() -> {
			if (contextFactory != null) {
				contextFactory.createContext(EGL, DISPLAY, CONFIG);
			}
			renderer.onSurfaceCreated(null, CONFIG);
		});
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		onGlThread(() -> renderer.onSurfaceChanged(null, w, h));
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** The host's GLES20 stays, but for what only a device answers: its largest texture size. */
	@Implements(GLES20.class)
	public static class Gles extends ShadowGLES20 {
		@Implementation
		protected static void glGetIntegerv(int pname, int[] params, int offset) {
			if (pname == GLES20.GL_MAX_TEXTURE_SIZE) {
				params[offset] = 4096;
			}
		}
	}
}
