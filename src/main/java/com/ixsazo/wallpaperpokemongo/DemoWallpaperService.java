/*
 * Draws a live wallpaper: a scaled background image with twelve bubbles that rise up the screen
 * and reappear at the bottom. The engine reads its settings once, in its constructor, from the
 * "MyPref" preferences that SettingActivity writes: the background resource, a speed index and an
 * optional Base64 bubble photo. Each drawFrame call paints the background and every bubble, moves
 * the bubbles, then reposts itself on the handler about every 30 ms, so the handler is the
 * animation loop. The visibility and surface callbacks remove the pending post.
 */
package com.ixsazo.wallpaperpokemongo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Base64;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Random;

public class DemoWallpaperService extends WallpaperService {

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public Engine onCreateEngine() {
		
		return new WallpaperSerEngine();
	}

	class WallpaperSerEngine extends Engine
	{
		private boolean visible = true;
		private final Handler handler = new Handler();
		Bitmap imgbit;
		/**
		 * Shared with drawFrame, which changes each bubble's y in place every frame.
		 */
		ArrayList<Bubble> blist = new ArrayList<Bubble>();
		int speed=5;
		private final Runnable drawRunner = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		public Bitmap image2;
		Display display;
		/**
		 * Screen height, the y that a bubble jumps back to after leaving the top.
		 */
		int y;
		SharedPreferences pref;

		WallpaperSerEngine()
		{

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
			y=display.getHeight();

			pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
			
			Bitmap imgbit=BitmapFactory.decodeResource(getResources(), pref.getInt("bakeimage", R.drawable.livewallpaper1));
			image2 = Bitmap.createScaledBitmap(imgbit, display.getWidth(),display.getHeight(), true);
			
			
			// Maps the stored index to the top bubble speed: 0 gives 5, 1 gives 10 and 2 gives 20;
			// any other value keeps the default 5.
			switch (pref.getInt("radio", 0)) {
			case 0:
				speed=5;
				break;
			case 1:
				speed=10;
				break;
			case 2:
				speed=20;
				break;
			default:
				break;
			}
			
			Bitmap bubbles = BitmapFactory.decodeResource(getResources(), R.drawable.a3);
			for(int i=0;i<12;i++)
			{
			    Random r=new Random();
			    int size=0;
				Bubble b =new Bubble();
				
				// Even-indexed bubbles grow by 0–19 pixels and odd ones by 0–49, giving two size
				// ranges.
				if(i%2==0)
				 size=r.nextInt(20);
				else 
				{
				  size=r.nextInt(50);	
				}
				
				 b.imgbit=Bitmap.createScaledBitmap(bubbles, bubbles.getWidth()+size, bubbles.getHeight()+size, true);
				 // Random left edge from 0 to width-51; the screen must be wider than 50 pixels or
				 // nextInt throws.
				 b.x=r.nextInt(display.getWidth()-50);
				 // Each bubble starts 50 pixels below the bottom, so it rises into view.
				 b.y=display.getHeight()+50;
				 // Yields 1 to speed-1. With speed 5, a bubble rises 1–4 pixels per frame.
				 b.speed=r.nextInt(speed-1)+1;
				 // A photo is built only when the user has stored one, sized to match this
				 // bubble's scaled bitmap.
				 if(!pref.getString("bubbleimage", "").equals(""))
				 b.photobit=getRoundedShape(b.imgbit.getHeight(),b.imgbit.getWidth());
				 else b.photobit=null;
						blist.add(b);
				
			}
			handler.post(drawRunner);
		}



		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;

			if (visible) {
				handler.post(drawRunner);
			} else {
				// Stops the loop by dropping the pending frame.
				handler.removeCallbacks(drawRunner);
			}

		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// The surface can no longer be locked, so the pending frame is removed.
			this.visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Redraws at once; because drawFrame reposts itself, this also restarts the loop.
			drawFrame();
		}
		
		/**
		 * Returns a width×height bitmap holding the stored photo, stretched to that size and
		 * clipped to a circle. It needs a decodable "bubbleimage" preference, which the
		 * constructor checks is non-empty before calling.
		 */
		public Bitmap getRoundedShape(int height,int width) {

			Bitmap scaleBitmapImage=null;
			String bimagebyte = pref.getString("bubbleimage", "");
			
			
			if(!bimagebyte.equals(""))
			{
				byte[] b = Base64.decode(bimagebyte, Base64.DEFAULT);
				 scaleBitmapImage = BitmapFactory.decodeByteArray(b, 0, b.length);
				
			}
			
			
			Bitmap targetBitmap = Bitmap.createBitmap(width,
					height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(targetBitmap);
			Path path = new Path();
			// The circle is centred on the bitmap with a radius of half the shorter side; for
			// 60×60 the centre is (29.5, 29.5) and the radius is 30.
			path.addCircle(((float) width - 1) / 2,
					((float) height - 1) / 2,
					(Math.min(((float) width),
							((float) height)) / 2),Path.Direction.CCW);

			canvas.clipPath(path);
			canvas.drawBitmap(scaleBitmapImage, new Rect(0, 0, scaleBitmapImage.getWidth(),
					scaleBitmapImage.getHeight()), new Rect(0, 0, width,
					height), null);
			return targetBitmap;
		}

		/**
		 * If the canvas can't be locked, nothing is drawn and no bubble moves, but the next frame
		 * is still scheduled.
		 */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
				// Black goes down first so transparent parts of the background don't show the
				// previous frame.
				c.drawColor(Color.BLACK);
				c.drawBitmap(image2, 0, 0, null);
				}
				for(int i=0;i<blist.size();i++)
				{
				if ( c != null) {
					// The photo is drawn at the same position before the bubble bitmap, so the
					// bubble lies over it.
					if(blist.get(i).photobit!=null)
					c.drawBitmap(blist.get(i).photobit,blist.get(i).x,blist.get(i).y, null);
					c.drawBitmap(blist.get(i).imgbit,blist.get(i).x,blist.get(i).y, null);
					
				    // Once a bubble reaches y -10 or above the top, it wraps to the screen height.
				    // For example, at y -8 with speed 4 it moves to -12, then jumps back on the
				    // next frame.
				    if(blist.get(i).y > -10)
				    blist.get(i).y=blist.get(i).y-blist.get(i).speed;
				    else blist.get(i).y=y;
				}
				}

			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}

			// Removing first keeps a single pending frame even when drawFrame was called directly.
			handler.removeCallbacks(drawRunner);
			handler.postDelayed(drawRunner, 30);
		}

	}

}
