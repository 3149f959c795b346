/*
 * Holds the drawing settings and GLSL source for a flat-colored renderer, plus a helper that turns
 * shader source into a compiled GL shader handle. The vertex shader multiplies each position by a
 * uniform MVP matrix, and the fragment shader paints every fragment one uniform color.
 */
package de.zalnenia.frontend.activities.rowing.visualization;

import android.opengl.GLES20;

public class Constants {

    // View switches
    public static final boolean SHOW_ACCELERATED_VIEWS = false;
    public static final boolean SHOW_PID_VIEWS = false;

    // Settings
    public static final byte FLOAT_LENGTH = 4;
    public static final byte SHORT_LENGTH = 2;
    public static final byte COORDS_PER_VERTEX = 3;
    /**
     * Three coordinates of four bytes each give 12 bytes between consecutive vertices.
     */
    public static final int VERTEXSTRIDE = COORDS_PER_VERTEX * FLOAT_LENGTH;
    public static final float SCALING_FACTOR = 0.014444f;

    // Shader code
    public static final String vertexShaderCode =
            "uniform mat4 uMVPMatrix;" +
                    "attribute vec4 vPosition;" +
                    "void main() {" +
                    "  gl_Position = uMVPMatrix * vPosition;" +
                    "}";
    /**
     * GLSL ES fragment shaders need a default float precision declared, hence the mediump line.
     */
    public static final String fragmentShaderCode =
            "precision mediump float;" +
                    "uniform vec4 vColor;" +
                    "void main() {" +
                    "  gl_FragColor = vColor;" +
                    "}";

    /**
     * Creates and compiles a shader
     *
     * @param type type
     * @param shaderCode shaderCode
     * @return handle of the compiled shader
     */
    public static int loadShader(int type, String shaderCode) {
        // These GL calls need a current GL context on the calling thread.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }

}
