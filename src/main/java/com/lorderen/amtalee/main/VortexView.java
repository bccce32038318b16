package com.lorderen.amtalee.main;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The game screen's GL surface; Vortex installs the renderer and takes its input.
 */
public class VortexView extends GLSurfaceView {
	public VortexView(Context context) {
		super(context);
	}
}
