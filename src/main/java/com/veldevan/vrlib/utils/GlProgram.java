/*
 * Wraps a GL shader program: shader sources come from strings, assets or raw resources, then
 * compile links them into a handle that the other calls use. compile, the handle lookups and use
 * issue GLES20 calls, so they need a current GL context, and lookups are only meaningful after
 * compile succeeds. createInstance picks the shader pair for a texture source type.
 */
package com.veldevan.vrlib.utils;

import android.content.Context;
import android.opengl.GLES20;

import com.veldevan.vrlib.R;
import com.veldevan.vrlib.TextureSourceType;

public class GlProgram {

	private String vertexSource;
	private String fragmentSource;
	/**
	 * -1 before compile; 0 after a failed compile or after release.
	 */
	private int programHandle = -1;
	private boolean compiled = false;

	public GlProgram(String vertSrc, String fragSrc) {
		vertexSource = vertSrc;
		fragmentSource = fragSrc;
	}

	public GlProgram(Context context, String vertSrcAsset, String fragSrcAsset) {
		this(
				ShaderUtils.readAssetsTextFile(context, vertSrcAsset),
				ShaderUtils.readAssetsTextFile(context, fragSrcAsset));
	}

	public GlProgram(Context context, int vertRes, int fragRes) {
		this(
				ShaderUtils.readRawTextFile(context, vertRes),
				ShaderUtils.readRawTextFile(context, fragRes));
	}

	public static GlProgram createInstance(Context context, TextureSourceType type) {
		GlProgram program;
		switch (type) {
			case YUVTexture:
				program = new GlProgram(context, R.raw.vertex_yuv_tex,
						R.raw.fragment_yuv_tex_bt709);
				break;
			case SurfaceTexture:
				program = new GlProgram(context, R.raw.vertex_surface_texture,
						R.raw.fragment_surface_texture);
				break;
			default:
				program = new GlProgram(context, R.raw.vertex_image, R.raw.fragment_image);
				break;
		}
		return program;
	}

	public void compile() {
		programHandle = ShaderUtils.createProgram(vertexSource, fragmentSource);
		// A zero handle from createProgram is treated as failure, leaving compiled false.
		if (programHandle == 0) {
			return;
		}
		compiled = true;
	}

	public int getAttributeHandle(String name) {
		// GL returns -1 when the name is not an active attribute in the linked program.
		int h = GLES20.glGetAttribLocation(programHandle, name);
		ShaderUtils.checkGlError("glGetAttribLocation: " + name);
		return h;
	}

	public int getUniformHandle(String name) {
		int h = GLES20.glGetUniformLocation(programHandle, name);
		ShaderUtils.checkGlError("glGetUniformLocation " + name);
		return h;
	}

	public boolean isCompiled() {
		return compiled;
	}

	public void release() {
		if (programHandle > 0) {
			GLES20.glDeleteProgram(programHandle);
			programHandle = 0;
		}
	}

	public void use() {
		GLES20.glUseProgram(programHandle);
		ShaderUtils.checkGlError("glUseProgram");
	}
}
