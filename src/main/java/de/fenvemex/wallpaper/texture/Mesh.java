/*
 * Holds a unit quad in direct, native-order buffers that GL reads from: enableAttribute points a
 * shader position attribute at the vertices, draw renders the two triangles, and disableAttribute
 * switches the attribute off again.
 */
package de.fenvemex.wallpaper.texture;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Mesh {
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;

    /**
     * Four corners of the unit square at z = 0, three floats each.
     */
    static float vertices[] =
            {0.0f, 1.0f, 0.0f,
             0.0f, 0.0f, 0.0f,
             1.0f, 0.0f, 0.0f,
             1.0f, 1.0f, 0.0f};

    /**
     * Two triangles, (0,1,2) and (0,2,3), share the diagonal from corner 0 to corner 2 and
     * together cover the square.
     */
    private short[] indices = new short[]{0, 1, 2, 0, 2, 3};

    //Bytes per vertex
    private final int stride = 12;

    public Mesh() {
        // Four bytes per float, so the 12 floats need 48 bytes; GL reads client arrays from direct
        // memory in native byte order.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);

        ByteBuffer bb = ByteBuffer.allocateDirect(indices.length * 2);
        bb.order(ByteOrder.nativeOrder());
        indexBuffer = bb.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);
    }

    public void draw() {
        // Draw the mesh
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }

    public void enableAttribute(int handle) {
        GLES20.glEnableVertexAttribArray(handle);
        GLES20.glVertexAttribPointer(handle, 3, GLES20.GL_FLOAT, false, stride, vertexBuffer);
    }

    public void disableAttribute(int handle) {
        GLES20.glDisableVertexAttribArray(handle);
    }
}
