/*
 * Keeps FogShader's vertex stage and swaps in an alpha-tested fragment stage. Pixels whose sAlpha
 * red channel is below 0.5 are discarded, and the rest get the usual fog blend of sTexture.
 */
package org.nortavo.livewallpaperbamboo.shaders;

import android.opengl.GLES20;

@SuppressWarnings("unused")
public class FogEATShader extends FogShader {


	private int sAlpha;

	@Override
	protected void fillCode() {
		super.fillCode();

		fragmentShaderCode = "precision mediump float;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "uniform sampler2D sTexture;\n"
				+ "uniform sampler2D sAlpha;\n"
				+ "varying float vFogAmount;\n"
				+ "uniform vec4 fogColor;// = vec4(0.51, 0.63, 0.83, 1.0);"+
				"\nvoid main() {\n"
				+ "  vec4 base = texture2D(sTexture, vTextureCoord);\n"
				+ "  if(texture2D(sAlpha, vTextureCoord).r < 0.5) { discard; }\n"
				+ "  else { gl_FragColor = mix(base, fogColor, vFogAmount); }\n"
				+ "}";
	}

	@Override
	protected void fillUniformsAttributes() {
		super.fillUniformsAttributes();

		// Looked up after the parent's names. GLES returns -1 when sAlpha is not an active uniform
		// of the linked program, and that case becomes an exception.
		sAlpha = GLES20.glGetUniformLocation(programID, "sAlpha");
		checkGlError("glGetUniformLocation sAlpha");
		if (sAlpha == -1) {
			throw new RuntimeException("Could not get uniform location for sAlpha");
		}

	}

	public int getsAlpha() {
		return sAlpha;
	}

}
