/*
 * Robolectric tests of the live wallpaper engine: each creates a DemoWallpaperService, takes its
 * WallpaperSerEngine and checks how the stored background and speed are applied, the bubble list,
 * one drawn frame and the scheduling of frames on the main looper. Preference and bitmap helpers
 * come from SettingActivityTest. Native graphics mode makes bitmaps hold real pixels, so colours
 * can be compared.
 */
package com.ixsazo.wallpaperpokemongo;

import static com.ixsazo.wallpaperpokemongo.SettingActivityTest.centre;
import static com.ixsazo.wallpaperpokemongo.SettingActivityTest.drawableColour;
import static com.ixsazo.wallpaperpokemongo.SettingActivityTest.pref;
import static com.ixsazo.wallpaperpokemongo.SettingActivityTest.storeBubble;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoWallpaperServiceTest {

	/**
	 * Builds a fresh service on each call, so the engine reads whatever preferences the test
	 * stored before calling it.
	 */
	static DemoWallpaperService.WallpaperSerEngine engine() {
		return (DemoWallpaperService.WallpaperSerEngine) Robolectric.setupService(DemoWallpaperService.class).onCreateEngine();
	}

	/** Delay of the next task on the main looper, or null when none is queued. */
	static Long nextFrameIn() {
		// The shadow looper reports an absolute uptime, or a zero Duration when its queue is
		// empty; subtracting the current uptime gives the delay, such as 30 ms.
		Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
		return next.isZero() ? null : next.toMillis() - SystemClock.uptimeMillis();
	}

	@Test
	public void framesDrawTheChosenBackgroundAndRaiseTheBubbles() {
		// Background livewallpaper3 and speed index 2 must be stored before the service is set up,
		// because the engine has already applied them by the time it is constructed.
		pref().edit().putInt("bakeimage", R.drawable.livewallpaper3).putInt("radio", 2).commit();
		final Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		// The device's surface: here its canvas draws into a bitmap.
		final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(screen) : null);
		// An anonymous subclass, because the engine draws through getSurfaceHolder; overriding
		// that method points the drawing at the bitmap.
		DemoWallpaperService.WallpaperSerEngine engine = Robolectric.setupService(DemoWallpaperService.class).new WallpaperSerEngine() {
			@Override
			public SurfaceHolder getSurfaceHolder() {
				return holder;
			}
		};
		// The background is scaled to the display, and all 12 bubbles start 50 pixels below its
		// bottom edge with speeds from 0 to 19.
		int height = engine.display.getHeight();
		assertEquals(engine.display.getWidth(), engine.image2.getWidth());
		assertEquals(height, engine.image2.getHeight());
		int background = drawableColour(R.drawable.livewallpaper3);
		assertEquals(background, centre(engine.image2));
		assertEquals(12, engine.blist.size());
		int[] before = new int[12];
		for (int i = 0; i < 12; i++) {
			Bubble b = engine.blist.get(i);
			assertEquals(height + 50, b.y);
			assertTrue(b.speed >= 0 && b.speed < 20);
			before[i] = b.y;
		}
		// Bubble 0 is moved to the top-left corner so that its image can be checked on screen;
		// bubble 1 is placed above the top edge to test the wrap-around.
		Bubble top = engine.blist.get(0), gone = engine.blist.get(1);
		top.x = 0;
		top.y = before[0] = 0;
		gone.y = -10;

		engine.drawFrame();

		// The bottom-right pixel still shows the background, while the centre of bubble 0's image,
		// drawn at the origin, does not.
		assertEquals(background, screen.getPixel(screen.getWidth() - 1, screen.getHeight() - 1));
		assertNotEquals(background, screen.getPixel(top.imgbit.getWidth() / 2, top.imgbit.getHeight() / 2));
		// A bubble already above the top (y of -10) goes back to the display's bottom edge instead
		// of moving; every other bubble's y drops by its speed, so bubble 0 ends at minus its
		// speed.
		assertEquals(height, gone.y);
		for (int i = 2; i < 12; i++)
			assertEquals(before[i] - engine.blist.get(i).speed, engine.blist.get(i).y);
		assertEquals(0 - top.speed, top.y);
	}

	@Test
	public void bubblesCarryTheStoredPhotoClippedToACircle() {
		// With no photo stored, a bubble carries no photo bitmap.
		assertNull(engine().blist.get(0).photobit);

		storeBubble(Color.RED, 200);
		// A new engine is needed to read the photo just stored; each bubble's photo is scaled to
		// its image size, keeps red at the centre and is transparent at the corner, which is what
		// clipping to a circle leaves.
		for (Bubble b : engine().blist) {
			assertEquals(b.imgbit.getWidth(), b.photobit.getWidth());
			assertEquals(b.imgbit.getHeight(), b.photobit.getHeight());
			assertEquals(Color.RED, centre(b.photobit));
			assertEquals(0, Color.alpha(b.photobit.getPixel(0, 0)));
		}
	}

	@Test
	public void theFrameLoopRunsOnlyWhileShownAndTheSurfaceLives() {
		DemoWallpaperService.WallpaperSerEngine engine = engine();
		// Once the queued tasks have run, the next frame is due 30 ms later.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Long.valueOf(30), nextFrameIn());

		// Hiding the wallpaper removes the pending frame and showing it again restarts the loop;
		// destroying the surface also stops it.
		engine.onVisibilityChanged(false);
		assertNull(nextFrameIn());

		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Long.valueOf(30), nextFrameIn());

		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertNull(nextFrameIn());
	}
}
