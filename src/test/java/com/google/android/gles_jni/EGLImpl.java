package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL;

/**
 * Part of the GL device stand-in (de.fenvemex.host.GlDevice), for Robolectric runs only: the
 * framework's EGL, which javax.microedition's EGL classes build when first used, sets itself up in
 * native code that the host lacks. This empty one takes its place on the test class path; the
 * stand-in's own EGL10 answers the calls.
 */
public class EGLImpl implements EGL {
}
