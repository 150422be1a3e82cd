/*
 * Holds one rising bubble's position, per-frame speed, bubble bitmap and optional photo.
 */
package com.ixsazo.wallpaperpokemongo;

import android.graphics.Bitmap;

public class Bubble {
	public int x=0,y=0,speed=0;
	
	public Bitmap imgbit;
	public Bitmap photobit;

}
