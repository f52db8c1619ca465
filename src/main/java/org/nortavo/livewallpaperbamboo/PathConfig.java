/*
 * Holds the settings for one path option: model and texture names, a shadow texture name and a
 * shadow flag. Values are set only by the constructor and read back through getters, since there
 * are no setters. getShadow returns the boxed Boolean as passed, so a null given to the
 * constructor comes back null.
 */
package org.nortavo.livewallpaperbamboo;

public class PathConfig {

	private String modelName;
	private String textureName;
	private String shadowTextureName;
	private Boolean shadow;

	public PathConfig(String modelName, String textureName, String shadowTextureName, Boolean shadow) {
		this.modelName = modelName;
		this.textureName = textureName;
		this.shadowTextureName = shadowTextureName;
		this.shadow = shadow;
	}

	/**
	 * @return the modelName
	 */
	public String getModelName() {
		return modelName;
	}

	/**
	 * @return the textureName
	 */
	public String getTextureName() {
		return textureName;
	}


	/**
	 * @return the shadow
	 */
	public Boolean getShadow() {
		return shadow;
	}

	/**
	 * @return the shadowTextureName
	 */
	public String getShadowTextureName() {
		return shadowTextureName;
	}

}
