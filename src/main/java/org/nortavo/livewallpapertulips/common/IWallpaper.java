package org.nortavo.livewallpapertulips.common;

/**
 * The host a renderer draws for: the live wallpaper service or the daydream.
 */
public interface IWallpaper {
}
