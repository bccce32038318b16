package com.lorderen.amtalee.block;

import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.lorderen.amtalee.sprite.StatsManager;
import com.lorderen.amtalee.stubs.Device;
import com.lorderen.amtalee.util.GLUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Drawing on level 1. That frames run through WorldRenderer without error on every level,
 * during rolls, falls, a sinking weak tile and a split, GamePlayTest's plays show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class DrawingTest {

	private final Device d = new Device();

	@Before
	public void openLevel1() throws Exception {
		CameraManager.getInstance().reset();
		d.start();
		d.run("tap Play");
	}

	@After
	public void showStats() {
		StatsManager.setDrawStats(true);
	}

	@Test
	public void texturesAreBoundOncePerSurface() throws Exception {
		// a GL that names the textures it is asked for 1, 2, ...
		int[] names = { 0 };
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			if (m.getName().equals("glGenTextures"))
				for (int i = 0; i < (Integer) a[0]; i++) ((int[]) a[1])[(Integer) a[2] + i] = ++names[0];
			return m.getReturnType() == int.class ? 0 : null;
		});
		GLSurfaceView view = (GLSurfaceView) ((ViewGroup) d.top().findViewById(android.R.id.content)).getChildAt(0);
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);

		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 470, 320);
		d.run("drag 100 -50");
		for (int i = 0; i < 20; i++) renderer.onDrawFrame(gl);
		// the 14 textures, each its own, and the stats overlay's
		assertEquals(15, names[0]);
		assertEquals(14, Arrays.stream(GLUtil.textures).filter(t -> t > 0).distinct().count());
		// a new surface (the old context is lost) binds them again
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 470, 320);
		renderer.onDrawFrame(gl);
		assertEquals(30, names[0]);
		assertEquals(14, Arrays.stream(GLUtil.textures).filter(t -> t > 15).distinct().count());
	}

	@Test
	public void theStatsOverlayShowsTheLevelAndMovesAsTheyChange() throws Exception {
		World world = Device.world(d.top());
		d.run("frames 1");
		assertEquals("Level: 1   Moves: 0", world.stats.getText());
		// hidden meanwhile, it shows the moves made meanwhile once it is back
		StatsManager.setDrawStats(false);
		d.run("drag 100 -50");
		d.run("frames 12");
		StatsManager.setDrawStats(true);
		d.run("frames 1");
		assertEquals("Level: 1   Moves: 1", world.stats.getText());
	}
}
