/*
 * Keeps model, view and projection matrices for android.opengl.Matrix calls and combines them into
 * one MVP matrix. Model transforms can be saved and restored with a fixed-depth stack; camera and
 * projection setters overwrite their matrices outright, while rotate, scale and translate multiply
 * onto the current model matrix.
 */
package com.veldevan.vrlib.utils;

import android.opengl.Matrix;

public class MVPMatrix {

	// matrix
	private float[] modelMatrix = new float[16];
	private float[] projectionMatrix = new float[16];
	private float[] viewMatrix = new float[16];
	private float[] mvpMatrix = new float[16];
	private float[] tempMatrix = new float[16];

	// stack
	private float[][] matrixStack = new float[10][16];
	/**
	 * -1 means empty; pushMatrix raises it before writing, so at most 10 saves fit and an 11th
	 * push throws ArrayIndexOutOfBoundsException.
	 */
	private int stackIndex = -1;

	public MVPMatrix() {
		reset();
	}

	public float[] getMVPMatrix() {
		// Computes projection * view * model; the returned array is reused and overwritten by the
		// next call.
		Matrix.multiplyMM(tempMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, tempMatrix, 0);
		return mvpMatrix;
	}

	public float[] getModelMatrix() {
		return modelMatrix;
	}

	public float[] getProjectionMatrix() {
		return projectionMatrix;
	}

	public float[] getViewMatrix() {
		return viewMatrix;
	}

	public void orthoM(float l, float r, float b, float t, float n, float f) {
		Matrix.orthoM(projectionMatrix, 0, l, r, b, t, n, f);
	}

	public void perspectiveM(float fov, float aspect, float n, float f) {
		Matrix.perspectiveM(projectionMatrix, 0, fov, aspect, n, f);
	}

	/**
	 * Popping with nothing saved indexes row -1 and throws.
	 */
	public void popMatrix() {
		for (int i = 0; i < 16; i++) {
			modelMatrix[i] = matrixStack[stackIndex][i];
		}
		stackIndex--;
	}

	public void projectFrustum(float left, float right, float bottom, float top, float nearClip,
	                           float farClip) {
		Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, nearClip, farClip);
	}

	public void pushMatrix() {
		stackIndex++;
		for (int i = 0; i < 16; i++) {
			matrixStack[stackIndex][i] = modelMatrix[i];
		}
	}

	public void reset() {
		resetModelMatrix();
		resetViewMatrix();
		resetProjectMatrix();
	}

	public void resetModelMatrix() {
		Matrix.setIdentityM(modelMatrix, 0);
	}

	public void resetProjectMatrix() {
		Matrix.setIdentityM(projectionMatrix, 0);
	}

	public void resetViewMatrix() {
		Matrix.setIdentityM(viewMatrix, 0);
	}

	public void rotate(float angle, float x, float y, float z) {
		// rotateM multiplies on the right, so the last transform called is the first applied to
		// vertices.
		Matrix.rotateM(modelMatrix, 0, angle, x, y, z);
	}

	public void scale(float sx, float sy, float sz) {
		Matrix.scaleM(modelMatrix, 0, sx, sy, sz);
	}

	public void setCamera(float ex, float ey, float ez, float cx, float cy, float cz, float ux, float uy, float uz) {
		Matrix.setLookAtM(viewMatrix, 0, ex, ey, ez, cx, cy, cz, ux, uy, uz);
	}

	public void translate(float x, float y, float z) {
		Matrix.translateM(modelMatrix, 0, x, y, z);
	}
}
