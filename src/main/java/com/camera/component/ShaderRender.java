/*
 * Draws camera video frames, stored as I420 YUV, with OpenGL ES 2.0 on a GLSurfaceView. The stream
 * thread hands frames to onStreamFrame, which keeps only the newest buffer under the object lock
 * and asks for a redraw. onDrawFrame, on the GL thread, copies that reference under the same lock
 * and uploads the three planes as luminance textures. reset clears the buffer so the next frame
 * counts as the first and fires firstFrame. takeImage arms a one-shot copy of the next frame to
 * the listener.
 */
package com.camera.component;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.bluenet.camManager.StreamCallBack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 *@描述：OpenGL ES 2.0 渲染摄像头的 YUV420 (I420) 视频帧
 */
public class ShaderRender implements GLSurfaceView.Renderer, StreamCallBack {

    /**
     * 截图回调：下一帧的 YUV 数据
     */
    public interface RenderListener {
        void takeImage(byte[] yuv, int width, int height);

        /**
         * reset 之后的第一帧已到，画面有了视频
         */
        default void firstFrame(ShaderRender render) {
        }
    }

    private static final String VERTEX_SHADER = "attribute vec4 aPosition; attribute vec2 aTexCoord; varying vec2 vTexCoord;"
            + " void main() { gl_Position = aPosition; vTexCoord = aTexCoord; }";
    protected static final String FRAGMENT_SHADER = "precision mediump float; varying vec2 vTexCoord;"
            + " uniform sampler2D yTex; uniform sampler2D uTex; uniform sampler2D vTex;"
            + " void main() { float y = texture2D(yTex, vTexCoord).r; float u = texture2D(uTex, vTexCoord).r - 0.5;"
            + " float v = texture2D(vTex, vTexCoord).r - 0.5;"
            + " gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0); }";
    /**
     * Interleaved x, y, s, t for four corners in strip order. t is 1 at the bottom and 0 at the
     * top, so the first image row appears at the top of the screen.
     */
    private static final float[] VERTICES = {-1f, -1f, 0f, 1f, 1f, -1f, 1f, 1f, -1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};

    private final GLSurfaceView view;
    private RenderListener renderListener;
    private boolean takeImage;
    /**
     * Latest frame. It is null before the first frame and after reset, written by the stream
     * thread and read by the GL thread, both under this object's lock.
     */
    private byte[] yuv;
    private int width, height;
    private int program;
    private final int[] textures = new int[3];
    private FloatBuffer vertexBuffer;

    /**
     * The caller hands the render to view.setRenderer.
     */
    public ShaderRender(GLSurfaceView view) {
        this.view = view;
        // GLSurfaceView needs the client version set before setRenderer is called, so this must
        // happen first.
        view.setEGLContextClientVersion(2);
    }

    public void setListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    /**
     * 下一帧交给 RenderListener.takeImage
     */
    public synchronized void takeImage() {
        takeImage = true;
    }

    /**
     * 清除上一路视频的画面
     */
    public synchronized void reset() {
        yuv = null;
        width = 0;
        height = 0;
        view.requestRender();
    }

    @Override
    public void onStreamFrame(byte[] data, int w, int h) {
        RenderListener listener = null;
        RenderListener shown;
        synchronized (this) {
            // The listener is told about the first frame only when no frame was held, which means
            // after construction or after reset.
            shown = yuv == null ? renderListener : null;
            yuv = data;
            width = w;
            height = h;
            if (takeImage && renderListener != null) {
                takeImage = false;
                listener = renderListener;
            }
        }
        // Callbacks run after the lock is released, so listener work never blocks the GL thread
        // from reading the frame.
        if (listener != null) {
            listener.takeImage(data, w, h);
        }
        if (shown != null) {
            shown.firstFrame(this);
        }
        view.requestRender();
    }

    protected String fragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Frames are drawn only on requestRender, which is called once per received frame and once
        // per reset.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader()));
        GLES20.glLinkProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        for (int tex : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTICES).position(0);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        GLES20.glViewport(0, 0, w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        byte[] frame;
        int w, h;
        synchronized (this) {
            frame = yuv;
            w = width;
            h = height;
        }
        // With no frame, only the black clear is shown, which is how reset blanks the view.
        if (frame == null) {
            return;
        }
        GLES20.glUseProgram(program);
        // In I420 layout the Y plane takes w*h bytes, followed by U and V planes of w*h/4 each.
        // For 640x480, U starts at 307200 and V at 384000, each 320x240.
        int[] offsets = {0, w * h, w * h * 5 / 4};
        String[] names = {"yTex", "uTex", "vTex"};
        for (int i = 0; i < 3; i++) {
            int tw = i == 0 ? w : w / 2, th = i == 0 ? h : h / 2;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Rows of planes whose width is not a multiple of 4 are not 4-byte aligned, so
            // unpacking uses 1-byte alignment.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, tw, th, 0, GLES20.GL_LUMINANCE,
                    GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame, offsets[i], tw * th));
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, names[i]), i);
        }
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        vertexBuffer.position(0);
        // A stride of 16 bytes is four floats per vertex. Position reads the first two floats, and
        // texCoord starts at float 2.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        vertexBuffer.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
