/*
 * An alpha-tested version of GroundShader. It keeps that class's vertex stage and replaces the
 * fragment stage, so the mask texture sAlpha cuts out pixels and the highlight also lifts the
 * ambient tint.
 */
package org.nortavo.livewallpaperbamboo.shaders;

@SuppressWarnings("unused")
public class GroundShaderEAT extends GroundShader {
	private int sAlpha;


	@Override
	protected void fillCode() {
		super.fillCode();

		// The highlight is clamp((n0 + n1 - 0.8) * lightCoef, 0, 1), and the texture is tinted by
		// mix(ambientColor, white, highlight). A highlight of 0 gives plain ambient lighting; a
		// highlight of 1 gives the untinted texture plus a full highlight. Fragments whose sAlpha
		// red channel is below 0.5 are discarded.
		fragmentShaderCode = "precision mediump float;\r\n"+
	"\r\n"+
	"uniform sampler2D sTexture;\r\n"+
	"uniform sampler2D sAlpha;\r\n"+
	"uniform sampler2D normal;\r\n"+
	"uniform vec4 fogColor;\r\n"+
	"uniform vec4 ambientColor;\r\n"+
	"uniform float lightCoef;\r\n"+
	"\r\n"+
	"varying vec2 vTextureCoord;\r\n"+
	"varying float vFogAmount;\r\n"+
	"\r\n"+
	"varying vec2 vTextureCoord0;\r\n"+
	"varying vec2 vTextureCoord1;\r\n"+
	"\r\n"+
	"void main( void )\r\n"+
	"{\r\n"+
	"  vec4 base = texture2D(sTexture, vTextureCoord);\r\n"+
	"  float fAlpha = texture2D(sAlpha, vTextureCoord).r;\r\n"+
	"\r\n"+
	"  float vAccumulatedNormal = texture2D(normal, vTextureCoord0).r;\r\n"+
	"  vAccumulatedNormal += texture2D(normal, vTextureCoord1).r;\r\n"+
	"  vAccumulatedNormal -= 0.8; // Same as * 2.0 - 2.0\r\n"+
	"  vAccumulatedNormal = clamp(vAccumulatedNormal * lightCoef, 0.0, 1.0);\r\n"+
	"\r\n"+
	"  base *= mix(ambientColor, vec4(1.0, 1.0, 1.0, 1.0), vAccumulatedNormal);\r\n"+
	"  base += vec4(vAccumulatedNormal,vAccumulatedNormal,vAccumulatedNormal, 1.0);\r\n"+
	"\r\n"+
	"  base = mix(base, fogColor, vFogAmount);\r\n"+
	"  if(fAlpha < 0.5) {\r\n"+
	"     discard;\r\n"+
	"  }\r\n"+
	"  else { gl_FragColor = base; }\r\n"+
	"}";
	}

	@Override
	protected  void fillUniformsAttributes() {
		super.fillUniformsAttributes();

		// Looked up after all of GroundShader's and FogShader's names.
		sAlpha = getUniform("sAlpha");

	}

	public int getsAlpha() {
		return sAlpha;
	}
}
