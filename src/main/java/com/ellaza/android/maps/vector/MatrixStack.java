/*
 * Keeps a stack of 4x4 float matrices for OpenGL-style transforms, stored back to back in one
 * array, with offset marking the first of the 16 floats of the top matrix. Every transform and
 * load acts in place on that top matrix through android.opengl.Matrix, and the Fixed variants
 * first convert 16.16 fixed-point ints to floats. push copies the top into the next slot and
 * advances offset, pop steps back, and both check bounds before moving. temp is shared scratch:
 * its first 16 floats hold a copy of the top or a rotation, and its last 16 hold an incoming
 * operand.
 */
package com.ellaza.android.maps.vector;

import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public final class MatrixStack {
	private float[] temp;
	private int offset;
	private float[] stack;

	public MatrixStack(String name) {
		// Room for 32 matrices, which is 512 floats.
		allocate(32);
	}

	private void allocate(int depth) {
		this.stack = new float[depth << 4];
		this.temp = new float[32];
		loadIdentity();
	}

	public final void scale(float x, float y,
			float z) {
		Matrix.scaleM(this.stack, this.offset, x, y, z);
	}

	public final void rotate(float angle, float x,
			float y, float z) {
		Matrix.setRotateM(this.temp, 0, angle, x, y, z);
		// The top is copied out and multiplied as top times rotation, so the rotation applies
		// before the existing transform; the copy keeps multiplyMM from writing over an operand it
		// is reading.
		System.arraycopy(this.stack, this.offset, this.temp, 16, 16);
		Matrix.multiplyMM(this.stack, this.offset, this.temp, 16, this.temp, 0);
	}

	public final void frustum(float left, float right,
			float bottom, float top, float near,
			float far) {
		Matrix.frustumM(this.stack, this.offset, left, right, bottom,
				top, near, far);
	}

	public final void scaleFixed(int x, int y, int z) {
		scale(fixedToFloat(x), fixedToFloat(y),
				fixedToFloat(z));
	}

	// Converts a 16.16 fixed-point value to float.
	private static float fixedToFloat(int value) {
		// For example, 65536 becomes 1.0 and 98304 becomes 1.5.
		return 1.5258789e-05F * value;
	}

	public final void rotateFixed(int angle, int x, int y,
			int z) {
		rotate(fixedToFloat(angle), fixedToFloat(x),
				fixedToFloat(y), fixedToFloat(z));
	}

	public final void frustumFixed(int left, int right, int bottom,
			int top, int near, int far) {
		frustum(fixedToFloat(left), fixedToFloat(right),
				fixedToFloat(bottom), fixedToFloat(top),
				fixedToFloat(near), fixedToFloat(far));
	}

	public final void loadIdentity() {
		Matrix.setIdentityM(this.stack, this.offset);
	}

	public final void loadFloatBuffer(FloatBuffer buffer) {
		// Reads the next 16 floats from the buffer's position and advances it; if fewer than 16
		// remain, it raises BufferUnderflowException.
		buffer.get(this.stack, this.offset, 16);
	}

	public final void loadFixedBuffer(IntBuffer buffer) {
		for (int i = 0; i < 16; ++i)
			this.stack[(this.offset + i)] = fixedToFloat(buffer.get());
	}

	public final void load(float[] values, int start) {
		System.arraycopy(values, start, this.stack, this.offset, 16);
	}

	public final void loadFixed(int[] values, int start) {
		for (int i = 0; i < 16; ++i)
			this.stack[(this.offset + i)] = fixedToFloat(values[(start + i)]);
	}

	public final void pop() {
		// Checking first leaves offset unchanged when the pop would underflow.
		checkStack(-1);
		moveOffset(-1);
	}

	private void checkStack(int delta) {
		// For example, at offset 0 a pop gives -16 and underflows; at offset 496, the last of 32
		// slots, a push gives 512, and 512+16 exceeds the 512-float array.
		int i = this.offset + (delta << 4);
		if (i < 0)
			throw new IllegalArgumentException("stack underflow");
		if (i + 16 <= this.stack.length)
			return;
		throw new IllegalArgumentException("stack overflow");
	}

	private void moveOffset(int delta) {
		this.offset += (delta << 4);
	}

	public final void multiplyFloatBuffer(FloatBuffer buffer) {
		// The operand goes into the upper half of temp because multiply uses the lower half for
		// its copy of the top.
		buffer.get(this.temp, 16, 16);
		multiply(this.temp, 16);
	}

	public final void multiplyFixedBuffer(IntBuffer buffer) {
		for (int i = 0; i < 16; ++i)
			this.temp[(16 + i)] = fixedToFloat(buffer.get());
		multiply(this.temp, 16);
	}

	public final void translate(float x, float y,
			float z) {
		Matrix.translateM(this.stack, this.offset, x, y, z);
	}

	public final void ortho(float left, float right,
			float bottom, float top, float near,
			float far) {
		Matrix.orthoM(this.stack, this.offset, left, right, bottom,
				top, near, far);
	}

	public final void translateFixed(int x, int y, int z) {
		translate(fixedToFloat(x), fixedToFloat(y),
				fixedToFloat(z));
	}

	public final void orthoFixed(int left, int right, int bottom,
			int top, int near, int far) {
		ortho(fixedToFloat(left), fixedToFloat(right), fixedToFloat(bottom),
				fixedToFloat(top), fixedToFloat(near), fixedToFloat(far));
	}

	public final void multiply(float[] values, int start) {
		// Sets top = top × values; values must not point at temp[0..15], which this copy
		// overwrites.
		System.arraycopy(this.stack, this.offset, this.temp, 0, 16);
		Matrix.multiplyMM(this.stack, this.offset, this.temp, 0, values, start);
	}

	public final void multiplyFixed(int[] values, int start) {
		for (int i = 0; i < 16; ++i)
			this.temp[(16 + i)] = fixedToFloat(values[(start + i)]);
		multiply(this.temp, 16);
	}

	public final void push() {
		checkStack(1);
		// The new top starts as a duplicate, so the matching pop discards any changes made after
		// push.
		System.arraycopy(this.stack, this.offset, this.stack, this.offset + 16, 16);
		moveOffset(1);
	}
}
