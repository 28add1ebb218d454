package com.assets;

import app.graphics.ImageBuffer;

/**
 * Images shared by the loading screens: the progress bar, the loading backdrop and the minimap
 * base image.
 */
public final class Assets {
	public static ImageBuffer barBack;
	public static ImageBuffer barFill;
	public static ImageBuffer loadingBackground;
	public static ImageBuffer miniMap;
}
