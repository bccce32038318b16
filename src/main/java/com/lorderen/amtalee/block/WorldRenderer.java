/*
 * Connects World to a GLSurfaceView. When the surface is created it sets fixed GL state and binds
 * the listed drawables as textures. On each size change it passes the size to GLUtil and the
 * world, sets up the stats display, lights and camera. Each frame it draws the world, or only
 * clears the screen while the world is not ready. Lights 1 to 4 are configured here and switched
 * on and off by World.draw.
 */
package com.lorderen.amtalee.block;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.lorderen.amtalee.main.R;
import com.lorderen.amtalee.util.GLUtil;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that sets up OpenGL state and lights and draws the world.
 * 
 */
public class WorldRenderer implements GLSurfaceView.Renderer {
	
	int counter = 0;

	/**
	 * Bound again on each onSurfaceCreated, because a newly created GL context holds none of the
	 * earlier textures.
	 */
	private int [] bitmaps={
			R.drawable.graysquare,R.drawable.edge, R.drawable.edge_2,
			R.drawable.but_l,R.drawable.but_h,R.drawable.but_t,
			R.drawable.trap02,R.drawable.tmp_prsm_sfbw,R.drawable.tmp_prsm_sf,
			R.drawable.tmp_prsm_sbw,R.drawable.tmp_prsm_s,R.drawable.tmp_prsm_rf,
			R.drawable.tmp_prsm_r,R.drawable.arrows_4
	};
	private World world;
	private Context context;
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public WorldRenderer(World world) {
		this.world =   world;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// setContext must have been called before the surface is created, since the textures are
		// loaded through this context.
		GLUtil.bindTextures(gl, bitmaps, getContext());
	}

	/*
	 * This method will get called whenever configuration changes (e.g., screen
	 * size or proportion changes, etc.)
	 */
	@SuppressWarnings("unchecked")
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		counter++;
		gl.glViewport(0, 0, width, height);

		GLUtil.screenWidth = width;
		GLUtil.screenHeight = height;
		// Very important. We never reload level. We just reload camera view

		world.width = width;
		// Width and height must reach the world before initStatsManager, which copies them into
		// the stats display.
		world.height = height;

		world.initStatsManager(gl);

		/*
		 * Here we setup the initial light parameters
		 */
	
		Lights.getInstance().set(1,
				new LightSource( new float[] { 0.000f, 0.000f, 0.00f, 1f }, new float[] { 0.50f, 0.50f, 0.50f, 1.0f }));
		Lights.getInstance().set(2,
				new LightSource( new float[] { 0.0f, 0.0f, 0.0f, 1f }, new float[] { 1.70f, 1.70f, 1.70f, 1.0f }));
		Lights.getInstance().set(3,
				new LightSource( new float[] { 15f, 15.0f, 15.0f, 1.0f }, new float[] { 0f, 0f, 0f, 1f }));
		Lights.getInstance().set(4,
				new LightSource( new float[] { 1.000f, 1.000f, 1.000f, 1.0f }, new float[] { 0f, 0f, 0f, 1f }));

		// Global ambient light
		FloatBuffer fb = FloatBuffer.wrap(new float[] { 2.25f, 2.25f, 2.25f,
				1.f });
		// OpenGL accepts ambient values above 1 and clamps the lit colour to 1 per channel, so
		// this brightens every lit surface strongly.
		gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, fb);
		// With the default constant factor 1 and linear factor 0, GL_LIGHT3 at distance 5 is
		// scaled by 1 / (1 + 0.2 * 25) = 1/6.
		gl.glLightf(GL10.GL_LIGHT3, GL10.GL_QUADRATIC_ATTENUATION, 0.2f);

		// Each light gets its position before its setup call, and lights 3 and 4 share one
		// position.
		Lights.getInstance().get(1)
				.setPosition(new float[] { 0, -1, 0, 0 });
		Lights.getInstance().setup(gl, 1);

		Lights.getInstance().get(3)
				.setPosition(new float[] { 12f, 2*1.f, 2*3.f, 1.f });
		Lights.getInstance().setup(gl, 3);
		
		Lights.getInstance().get(4)
				.setPosition(new float[] { 12f, 2*1.f, 2*3.f, 1.f });
		Lights.getInstance().setup(gl, 4);
	
		
		CameraManager.process();
	}

	/**
	 * Draws the world once it is ready.
	 */
	public void onDrawFrame(GL10 gl) {
		if (world.isWorldReady){
			world.draw(gl);
		} else {
			// A loading or resetting world therefore shows an empty frame rather than a
			// half-initialised scene.
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		}

	}

}
