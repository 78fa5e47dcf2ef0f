/*
 * Reads GLSL source text from raw resources or assets and builds GL programs from it.
 * readRawTextFile or readAssetsTextFile supply the source, or null when reading fails.
 * createProgram compiles both shaders with loadShader and links them. checkGlError drains and logs
 * the GL error queue. Every failure becomes a null or 0 result rather than an exception, and
 * createProgram accepts null sources, so a missing file flows through as program 0. The GL calls
 * act on whichever GL context is current on the calling thread.
 */
package com.veldevan.vrlib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Loading, compiling and linking GLSL shaders, and GL error checks.
 */
public class ShaderUtils {
    private static final String TAG = "ShaderUtils";

    /**
     * reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is 2.0 and a 3.x
     * device also passes. A missing service or configuration counts as unsupported.
     */
    public static boolean isSupportOpenGLES2(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        ConfigurationInfo info = manager.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= 0x20000;
    }

    public static String readRawTextFile(Context context, int resId) {
        try (InputStream input = context.getResources().openRawResource(resId)) {
            return readText(input);
        } catch (IOException e) {
            Log.e(TAG, "readRawTextFile failed " + resId + " " + e);
            return null;
        }
    }

    public static String readAssetsTextFile(Context context, String path) {
        try (InputStream input = context.getAssets().open(path)) {
            return readText(input);
        } catch (IOException e) {
            Log.e(TAG, "readAssetsTextFile failed " + path + " " + e);
            return null;
        }
    }

    /**
     * Rebuilds the text line by line and ends every line with '\n', so '\r\n' becomes '\n' and an
     * empty stream gives "". The line breaks keep a GLSL // comment or #version line from
     * swallowing the line after it. The caller owns and closes the stream.
     */
    private static String readText(InputStream input) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line).append('\n');
        }
        return builder.toString();
    }

    /**
     * @return the shader handle, or 0 when it does not compile
     */
    public static int loadShader(int type, String source) {
        // A 0 handle means GL could not create the shader object, so there is nothing to delete.
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            // The failed shader object is deleted so that only a usable handle ever leaves this
            // method.
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Needs a current GL context.
     *
     * @return the linked program, or 0 when a shader is missing, does not compile or the link fails
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        if (vertexSource == null || fragmentSource == null) {
            return 0;
        }
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            // The vertex shader compiled but is useless without its partner, so it is deleted
            // before giving up.
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            return 0;
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader vertex");
        GLES20.glAttachShader(program, fragmentShader);
        checkGlError("glAttachShader fragment");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // A failed link shows only through GL_LINK_STATUS. The info log names the reason, then the
        // program is deleted and 0 returned.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Logs every pending GL error with the operation it followed.
     *
     * @return true when there was none
     */
    public static boolean checkGlError(String op) {
        boolean ok = true;
        int error;
        // glGetError returns and clears one flag per call, and GL may hold several. The loop runs
        // until GL_NO_ERROR so the next check starts with an empty queue.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
            ok = false;
        }
        return ok;
    }
}
