/*
 * A Dragonfly that also carries an alpha texture handle; its constructor sets the same fields as
 * Dragonfly's three-argument constructor and starts in the Flying state.
 */
package org.nortavo.livewallpaperbamboo;

import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.Spline3D;

public class Butterfly extends Dragonfly {
	private int alphaTexture;

	public Butterfly(Spline3D spline, long rotationInterval, float scale) {
		this.currentRotation = new Point3D();
		
		this.spline = spline;
		this.rotationInterval = rotationInterval;
		this.scale = scale;
		this.currentState = Dragonfly.State.Flying;		
	}

	public int getAlphaTexture() {
		return alphaTexture;
	}

	public void setAlphaTexture(int alphaTexture) {
		this.alphaTexture = alphaTexture;
	}
}
