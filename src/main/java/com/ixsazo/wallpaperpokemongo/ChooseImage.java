/*
 * Callback through which a chosen drawable resource id becomes the wallpaper background.
 */
package com.ixsazo.wallpaperpokemongo;

public interface ChooseImage {

	public void setimagebak(int resid);
}
