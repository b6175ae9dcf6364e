/*
 * Wraps a GLES 2.0 program object: callers attach compiled shaders, link, then use it and look up
 * attribute and uniform locations by name, which GL resolves against the linked program.
 */
package de.fenvemex.wallpaper.gl;

import android.opengl.GLES20;

public class ShaderProgram {
    private int handle;

    public ShaderProgram(){
        handle = GLES20.glCreateProgram();
    }

    public int getAttribLocation(String name){
        return GLES20.glGetAttribLocation(handle, name);
    }

    public void link(){
        GLES20.glLinkProgram(handle);
    }

    public void attachShader(Shader shader){
        GLES20.glAttachShader(handle, shader.getHandle());
    }

    public int getUniformLocation(String name){
        return GLES20.glGetUniformLocation(handle, name);
    }

    public void use() {
        GLES20.glUseProgram(handle);
    }
}
