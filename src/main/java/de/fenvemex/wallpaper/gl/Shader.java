/*
 * Wraps one GLES 2.0 shader object created for a vertex or fragment type; setSource and then
 * compile must run before its handle is attached to a ShaderProgram.
 */
package de.fenvemex.wallpaper.gl;

import android.opengl.GLES20;

public class Shader {
    private int handle;
    public Shader(ShaderType type) {
        handle = GLES20.glCreateShader(type.value);
    }

    /**
     * Throws an unchecked exception carrying the driver's info log when the compile status is not
     * GL_TRUE.
     */
    public void compile() {
        GLES20.glCompileShader(handle);
        final int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(handle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] != GLES20.GL_TRUE) {
            throw new RuntimeException("Unable to compile shader: " + GLES20.glGetShaderInfoLog(handle));
        }
    }

    public void setSource(String source){
        GLES20.glShaderSource(handle, source);
    }

    public int getHandle(){
        return handle;
    }

    public enum ShaderType {
        GL_VERTEX_SHADER(GLES20.GL_VERTEX_SHADER),
        GL_FRAGMENT_SHADER(GLES20.GL_FRAGMENT_SHADER);

        private int value;

        ShaderType(int value) {
            this.value = value;
        }
    }
}
