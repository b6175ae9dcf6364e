package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/** Part of the GL device stand-in, like EGLImpl: the framework's one sets itself up natively. */
public class GLImpl implements GL {
}
