/*
 * Holds a railings model name and texture name, set once by the constructor and read back through
 * getters.
 */
package org.nortavo.livewallpaperbamboo;

public class RailingsConfig {
	
	private String modelName;
	private String textureName;

	public RailingsConfig(String modelName, String textureName) {
		this.modelName = modelName;
		this.textureName = textureName;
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

}
