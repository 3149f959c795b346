package de.zalnenia.frontend.activities.rowing.visualization;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Represents a curve drawn with OpenGL
 */
public class Curve {
    private final short SIZE;
    /**
     * Passed to glUniform4fv, so it must hold at least four floats (RGBA) from index 0.
     */
    private final float[] color;

    // Buffers
    private float[] data;
    private ShortBuffer drawListBuffer;
    private FloatBuffer vertexBuffer;

    // Program & stuff
    private int mProgram;
    private int lastTime;

    /**
     * Creates a curve
     *
     * @param data_size     size of array
     * @param color color of the curve
     */
    public Curve(short data_size, float[] color) {
        // Indices are drawn as GL_UNSIGNED_SHORT and counted with short loops, so the size must
        // fit in a positive short.
        this.SIZE = data_size;
        this.color = color;
        this.initializeBuffers();
        // Creates GL objects, so the curve must be constructed on the thread that owns the GL
        // context.
        this.initializeOpenGLProgramm();
    }

    /**
     * Generates an FloatBuffer which contains needed data and an short buffer with indices.
     */
    private void initializeBuffers() {
        data = new float[SIZE];
        // Three floats per vertex; only x is set here, y is rewritten on every draw, z stays 0.
        float[] coordinates = new float[SIZE * Constants.COORDS_PER_VERTEX];
        short[] drawOrder = new short[SIZE];
        short i = 0;

        //Generating coordinates
        while (i < SIZE) {
            // Slot i has a fixed x of i * SCALING_FACTOR, e.g. slot 10 sits at 0.14444.
            coordinates[i * Constants.COORDS_PER_VERTEX + 0] = i * Constants.SCALING_FACTOR;
            drawOrder[i] = i;
            i++;
        }

        //Initialize a new buffer and place coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(SIZE * Constants.VERTEXSTRIDE);
        // GL reads the raw bytes, so the buffer must use the platform's native byte order.
        bb.order(ByteOrder.nativeOrder());

        this.vertexBuffer = bb.asFloatBuffer();
        this.vertexBuffer.put(coordinates);
        // Rewind after the bulk put; glVertexAttribPointer reads from the buffer's current
        // position.
        this.vertexBuffer.position(0);

        //Initialize a new buffer and place indices
        ByteBuffer dlb = ByteBuffer.allocateDirect(SIZE * 2);
        dlb.order(ByteOrder.nativeOrder());

        this.drawListBuffer = dlb.asShortBuffer();
        this.drawListBuffer.put(drawOrder);
        this.drawListBuffer.position(0);
    }

    /**
     * This initializes the shaders and the OpenGL-Programm
     */
    private void initializeOpenGLProgramm() {
        int vertexShader = Constants.loadShader(GLES20.GL_VERTEX_SHADER, Constants.vertexShaderCode);
        int fragmentShader = Constants.loadShader(GLES20.GL_FRAGMENT_SHADER, Constants.fragmentShaderCode);

        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vertexShader);
        GLES20.glAttachShader(mProgram, fragmentShader);
        GLES20.glLinkProgram(mProgram);
    }

    /**
     * Adds data to the buffer
     *
     * @param time  time
     * @param value value
     */
    public synchronized void addData(int time, float value) {
        lastTime = time;
        // Ring buffer: with SIZE 100, time 250 writes slot 50 and overwrites the value from time
        // 150. A negative time gives a negative index and throws.
        data[time % SIZE] = value;
    }

    /**
     * Draws the curve on the OpenGL scene
     *
     * @param mvpMatrix mvpMatrix
     */
    public void draw(float[] mvpMatrix) {
        // refreshBuffer is synchronized with addData, so the copy never sees a half-written slot;
        // drawing itself runs outside the lock.
        refreshBuffer();
        drawBuffers(mvpMatrix);
    }

    /**
     * Copies the ring buffer data into the FloatBuffer, oldest value first
     */
    private synchronized void refreshBuffer() {
        short index;

        // The slot after the latest time (the oldest) goes to x = 0 and the others follow in slot
        // order, wrapping. With SIZE 4 and lastTime 6, slots 3, 0, 1, 2 land on vertices 0 to 3.
        index = (short) ((lastTime % SIZE + 1) % SIZE);
        short j = 0;

        for (short i = index; i < SIZE; i++) {
            // Absolute put at offset j*3+1 writes only the y of vertex j and leaves the buffer
            // position at 0 for drawing.
            vertexBuffer.put((j) * 3 + 1, data[i]);
            j++;
        }

        for (short i = 0; i < index; i++) {
            vertexBuffer.put((j) * 3 + 1, data[i]);
            j++;
        }

    }

    /**
     * Called to draw the curve on the OpenGL scene.
     *
     * @param mvpMatrix The MVP-Matrix
     */
    private void drawBuffers(float[] mvpMatrix) {
        // Add program to OpenGL environment
        GLES20.glUseProgram(mProgram);

        // Get handle to vertex shader's vPosition member
        int mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

        // Enable a handle to the curve vertices
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Prepare the curve coordinate data
        GLES20.glVertexAttribPointer(mPositionHandle, Constants.COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, Constants.VERTEXSTRIDE, vertexBuffer);

        // Get handle to fragment shader's vColor member
        int mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");

        // Set color for drawing the curve
        GLES20.glUniform4fv(mColorHandle, 1, color, 0);

        // get handle to shape's transformation matrix
        int mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");

        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);

        // Draw the curve as a line strip
        GLES20.glDrawElements(GLES20.GL_LINE_STRIP, SIZE, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }

}
