/*
 * Compiles and links a GLSL program on construction, in a fixed order. fillCode sets both sources,
 * createProgram compiles and links them, and fillUniformsAttributes looks up locations in the
 * linked program. Each step throws a RuntimeException on failure, so a broken shader ends
 * construction instead of leaving a half-built program.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;

/**
 * A GLSL program: the subclass fills in its source in fillCode and looks up its uniforms and
 * attributes in fillUniformsAttributes, both called while it is built. Needs a current GL context.
 */
public abstract class BaseShader {
	protected String vertexShaderCode;
	protected String fragmentShaderCode;
	protected int programID;

	/**
	 * These hooks run inside the super constructor, before subclass field initialisers run; a
	 * subclass field given an initialiser would be overwritten afterwards.
	 */
	public BaseShader() {
		fillCode();
		programID = createProgram(vertexShaderCode, fragmentShaderCode);
		fillUniformsAttributes();
	}

	protected abstract void fillCode();

	protected void fillUniformsAttributes() {
	}

	public int getProgramID() {
		return programID;
	}

	protected int getAttrib(String name) {
		int location = GLES20.glGetAttribLocation(programID, name);
		checkGlError("glGetAttribLocation " + name);
		// GL also returns -1 for names the compiler dropped as unused, so those names fail here
		// too.
		if (location == -1) {
			throw new RuntimeException("Could not get attrib location for " + name);
		}
		return location;
	}

	protected int getUniform(String name) {
		int location = GLES20.glGetUniformLocation(programID, name);
		checkGlError("glGetUniformLocation " + name);
		if (location == -1) {
			throw new RuntimeException("Could not get uniform location for " + name);
		}
		return location;
	}

	/**
	 * glGetError returns one queued error flag, so an earlier unchecked error can surface at this
	 * point.
	 */
	protected void checkGlError(String op) {
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			throw new RuntimeException(op + ": glError " + error);
		}
	}

	private int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		checkGlError("glAttachShader");
		GLES20.glAttachShader(program, fragmentShader);
		checkGlError("glAttachShader");
		GLES20.glLinkProgram(program);
		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] != GLES20.GL_TRUE) {
			String log = GLES20.glGetProgramInfoLog(program);
			GLES20.glDeleteProgram(program);
			throw new RuntimeException("Could not link program: " + log);
		}
		return program;
	}

	private int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		// 0 is GL_FALSE, meaning compilation failed.
		if (compiled[0] == 0) {
			String log = GLES20.glGetShaderInfoLog(shader);
			GLES20.glDeleteShader(shader);
			throw new RuntimeException("Could not compile shader " + type + ": " + log);
		}
		return shader;
	}
}
