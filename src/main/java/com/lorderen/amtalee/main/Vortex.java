/*
 * Runs the game screen, but only in landscape. In landscape, onCreate links a VortexView, a
 * WorldRenderer and a World, restores the camera angles and swipe sensitivity from PersistentData,
 * and loads the saved level on a background Task behind a progress dialog. Touches are routed by
 * the static status. In PLAY they pass a gesture detector, where a double tap publishes an action,
 * and then reach the MovePublisher, whose listener is the world. In CONTROL, swipes rotate the
 * camera and each new angle is saved. The options menu switches between these modes, resets the
 * camera and toggles sound and statistics drawing, while onPause and onResume stop and restart the
 * view and music.
 */
package com.lorderen.amtalee.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.lorderen.amtalee.block.CameraManager;
import com.lorderen.amtalee.block.Direction;
import com.lorderen.amtalee.block.MovePublisher;
import com.lorderen.amtalee.block.SoundManager;
import com.lorderen.amtalee.block.World;
import com.lorderen.amtalee.block.WorldRenderer;
import com.lorderen.amtalee.sprite.Arrows2;
import com.lorderen.amtalee.sprite.Controls;
import com.lorderen.amtalee.sprite.StatsManager;
import com.lorderen.amtalee.util.Config;
import com.lorderen.amtalee.util.Util;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class Vortex extends Activity implements OnDoubleTapListener, OnGestureListener, GLSurfaceView.EGLConfigChooser
{
	
	/**
	 * Static, so the mode outlives a recreated activity in the same process. The menu and the Back
	 * key switch between PLAY and CONTROL, and a release while in WAIT moves to CONTROL.
	 */
	private static enum Status {PLAY, CONTROL, WAIT, EXITING};
	private static Status status = Status.PLAY;
	
	/**
	 * These ids are also used as indexes into menu.getItem in onMenuOpened, so each must match the
	 * position its item takes in the menu built by onCreateOptionsMenu.
	 */
	private static final int MENUITEM_MODE_SWITCH = 0;
	private static final int MENUITEM_RESET_VIEW = 1;
	private static final int MENUITEM_SOUND_SWITCH = 2;
	private static final int MENUITEM_STATS_VIEW = 3;
 

	
	/**
	 * Loads a level without blocking the UI thread. The progress dialog is shown before init runs
	 * on a worker thread and is dismissed after it returns. Because it cannot be cancelled, the
	 * player cannot act until loading ends.
	 */
	private class Task extends AsyncTask<Void, Void, Void>
    {
	    /**
	     * Built when the Task is constructed, which happens on the UI thread in onCreate, so the
	     * dialog gets the activity as its context.
	     */
	    final ProgressDialog myProgressDialog = new ProgressDialog(Vortex.this);

        int level;
        
        public Task(int level)
        {
            this.level = level;
        }

        @Override
        protected void onPreExecute()
        {
	        myProgressDialog.setMessage(getString(R.string.dialog_loading));
	        myProgressDialog.setCancelable(false);
	        myProgressDialog.show();
        }
        
        @Override
        protected Void doInBackground(Void... unused)
        {
            init(level);
            return null;
        }
        
        protected void onPostExecute(Void unused)
        {
            // Any exception from dismiss is swallowed, so the end of loading cannot throw on the
            // UI thread.
            try
            {
                if(myProgressDialog != null)
                {
	                myProgressDialog.dismiss();
                }
            }
            catch (Exception e)
            {
            }
        }
    }


	private VortexView _vortexView;

	private static final String LOG_TAG = Vortex.class.getSimpleName();

	private int level = 1;
	/**
	 * Turns touch and key events into moves for its listeners; the world is registered as one in
	 * onCreate.
	 */
	private MovePublisher publisher = new MovePublisher();
	/**
	 * Ids passed to showDialog and handled by onCreateDialog, which also knows id 0.
	 */
	public static final int DIALOG_BLOCK_ONFALL = 1;
	public static final int DIALOG_BLOCK_ONGOAL = 2;
	public static final int DIALOG_WINNER = 3;
	public static final int DIALOG_HINT_ONSPLIT = 4;


	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The hardware volume keys then adjust the music stream the game plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// SoundManager keeps a static context, so the player is set up once per process rather
		// than once per activity.
		if (SoundManager.context == null) SoundManager.initPlayer(this);

		// Outside landscape nothing is built and _vortexView stays null, so onResume and onPause
		// skip their view steps.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			_vortexView = new VortexView(this);
			world.setContext(this);
			world.view = _vortexView;
			this.gestureScanner = new GestureDetector(this);
			// This local shadows the field; the saved level, or 1 when none is stored, is handed
			// to the loading task.
			int level = PersistentData.getInstance(this).getPreferenceInt("level", 1);
			setContentView(_vortexView);
			// The camera angles are restored before the renderer is attached, so the first frames
			// use the saved view. The swipe handler writes these same keys.
			CameraManager.setAzimuth(PersistentData.getInstance(this).getPreferenceFloat("azimuth", CameraManager.getAzimuth()));
			CameraManager.setPhase(PersistentData.getInstance(this).getPreferenceFloat("phase", CameraManager.getPhase()));
			WorldRenderer worldRenderer = new WorldRenderer(world);
			worldRenderer.setContext(this);
			_vortexView.setRenderer(worldRenderer);
			world.mrview = _vortexView;
			MovePublisher.setScreenSensitivity(PersistentData.getInstance(this).getPreferenceInt("sensitivity", 80));
			publisher.addListener(world);
			world.activity = this;
			// Started only after the view, renderer and publisher listener are wired to the world.
			new Task(level).execute();
			Util.initPlayer(this);
		}
	}


	/**
	 * Runs on the Task's worker thread. isWorldReady is set last, after the level data and saved
	 * state are in place, and onPause checks it before saving.
	 */
	private void init(int level)
	{
		world.readData(level);
		world.restoreState();
		world.isWorldReady = true;
	}


	protected void initLevel()
	{

	}


	Direction direction;
	float x, y, dx, dy;

	public boolean onTouchEventPerspective(MotionEvent event)
	{
		CameraManager.getInstance();
		double xx = Math.cos(Math.toRadians(-CameraManager.getAzimuth() - 90));
		double xy = Math.sin(Math.toRadians(-CameraManager.getAzimuth() - 90)) * Math.sin(Math.toRadians(CameraManager.getPhase()));
		double yx = Math.cos(Math.toRadians(-CameraManager.getAzimuth()));
		double yy = Math.sin(Math.toRadians(-CameraManager.getAzimuth())) * Math.sin(Math.toRadians(CameraManager.getPhase()));
		float xangle = (float) Math.toDegrees(Math.atan2(xy, xx));
		float yangle = (float) Math.toDegrees(Math.atan2(yy, yx));
		float mangle;
		direction = null;
		x = event.getX();
		y = event.getY();

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mDownPoint.set(event.getX(), event.getY());
				direction = null;
				break;

			case MotionEvent.ACTION_UP:
				break;

			case MotionEvent.ACTION_MOVE:
				float delta, delta1, delta2, delta3;
				delta = 360;
				dx = x - mDownPoint.x;
				dy = mDownPoint.y - y;
				if (Math.abs(dx) + Math.abs(dy) > 50f)
				{
					mangle = (float) Math.toDegrees(Math.atan2(dy, dx));
					delta1 = Math.min(Math.abs(mangle - xangle), Math.abs(mangle - xangle + 360));
					delta = delta1;
					direction = Direction.RIGHT;
					delta2 = Math.min(Math.abs(mangle - yangle), Math.abs(mangle - yangle + 360));
					if (delta2 < delta)
					{
						delta = delta2;
						direction = Direction.UP;
					}
					delta3 = Math.min(Math.abs(mangle - yangle - 180), Math.abs(360 + mangle - yangle - 180));
					if (delta3 < delta)
					{
						delta = delta3;
						direction = Direction.DOWN;
					}
					if (Math.min(Math.abs(mangle - xangle - 180), Math.abs(360 + mangle - xangle - 180)) < delta) direction = Direction.LEFT;
				}

				if (direction != null)
				{
					switch (direction)
					{
						case UP:
							CameraManager.incPhase(-2f);
							break;
						case DOWN:
							CameraManager.incPhase(2f);
							break;
						case LEFT:
							CameraManager.incAzimuth(4f);
							break;
						case RIGHT:
							CameraManager.incAzimuth(-4f);
							break;
					}
					CameraManager.process();
					mDownPoint.set(x, y);
					direction = null;
				}
				break;
		}

		return true;

	}
	
	/**
	 * Rotates the camera in steps of 5 degrees, choosing the axis the finger moved along most. The
	 * anchor point moves after each step, so a long drag gives repeated steps. For example, a
	 * press at (100,100) followed by a move to (130,110) gives dx=30 and dy=10. That exceeds 20 on
	 * x with the x-axis dominant, so the azimuth drops by 5 and the anchor becomes (130,110). It
	 * returns true only for a move that rotated, and onTouchEvent returns that result directly.
	 */
	public boolean onTouchEventPerspective2(MotionEvent event)
	{
		x = event.getX();
		y = event.getY();

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mDownPoint.set(event.getX(), event.getY());
				direction = null;
				break;

			case MotionEvent.ACTION_UP:
				break;

			case MotionEvent.ACTION_MOVE:
				dx = x - mDownPoint.x;
				// Screen y grows downward, so a positive dy is a drag toward the bottom and maps
				// to DOWN, which raises the phase.
				dy = y - mDownPoint.y;
				// Below 20 pixels on both axes the direction is left as it was. It was cleared on
				// the press and after the last step, so a small move does nothing.
				if (Math.abs(dx) > 20f || Math.abs(dy) > 20f)
				{
					if (Math.abs(dx) > Math.abs(dy))
					{
						if (dx > 0) direction = Direction.RIGHT; else direction = Direction.LEFT;
					}
					else if (dy > 0) direction = Direction.DOWN; else direction = Direction.UP;
				}

				if (direction != null)
				{
					switch (direction)
					{
						case UP:
							CameraManager.incPhase(-5f);
							break;
						case DOWN:
							CameraManager.incPhase(5f);
							break;
						case LEFT:
							CameraManager.incAzimuth(5f);
							break;
						case RIGHT:
							CameraManager.incAzimuth(-5f);
							break;
					}

					CameraManager.process();
					// Each step is saved at once, so onCreate restores the latest camera angle
					// even if the process ends mid-drag.
					PersistentData.getInstance(this).setPreferenceFloat("azimuth", CameraManager.getAzimuth());
					PersistentData.getInstance(this).setPreferenceFloat("phase", CameraManager.getPhase());
					mDownPoint.set(x, y);
					direction = null;
					return true;
				}
				break;
		}

		return false;

	}

	/**
	 * The drag anchor, set on each press and moved after each camera step.
	 */
	PointF mDownPoint = new PointF();
	float mPreviousX = 0, mPreviousY = 0;
	boolean flag = false;
	private GestureDetector gestureScanner;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The default handling runs first, but its result is ignored; the value returned comes
		// from the mode below.
		super.onTouchEvent(event);

		switch (status)
		{
			case PLAY:
				// Only the double tap does anything here; it publishes an action. The event still
				// reaches the publisher below. Outside landscape no detector was built.
				if (gestureScanner != null) gestureScanner.onTouchEvent(event);
				break;
			case CONTROL:
				// In CONTROL the event goes only to the camera handler and never reaches the
				// publisher.
				return onTouchEventPerspective2(event);
			case WAIT:
				// In WAIT each event goes to Controls and then to the publisher. The release also
				// ends WAIT, so later touches rotate the camera.
				if (event.getAction() == MotionEvent.ACTION_UP) status = Status.CONTROL;
				Controls.onTouch(event);
				break;
		}
		// For PLAY and WAIT, the publisher's result decides whether the event counts as consumed.
		return publisher.onTouchEvent(event);
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// In CONTROL, Back returns to PLAY and hides the arrows instead of leaving the game.
			// Returning true keeps the default Back handling from running.
			if (keyCode == KeyEvent.KEYCODE_BACK && status == Status.CONTROL){
				status = Status.PLAY;
				Arrows2.shouldDraw = false;
				return true;  
			}
			// The default handling tracks Back, whose release then leaves the game, only when
			// this reports true.
			else if (super.onKeyDown(keyCode, event) && keyCode == KeyEvent.KEYCODE_BACK) return true;
			// Other keys get the default handling first and then go to the publisher. Their result
			// is always false.
			publisher.onKey(null, keyCode, event);
		}
		return false;
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// The view exists only in landscape, so rendering and music restart only there.
		if (_vortexView != null)
		{
			level = PersistentData.getInstance(this).getPreferenceInt("level", 0);
			_vortexView.onResume();
			SoundManager.playMusic();
		}
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		level = world.getLevel();
		if (_vortexView != null)
		{
			_vortexView.onPause();
			SoundManager.playMusic(false);
			// Saving waits until the background load has finished, so a pause during loading never
			// writes a half-read world.
			if (world.isWorldReady) world.saveState();
		}
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
		{

		}
	}

	/**
	 * Created with the activity, before onCreate links it to the view, renderer and publisher, so
	 * every one of them shares this instance.
	 */
	World world = new World();

	// Code for screen-only controls and events
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	public void onLongPress(MotionEvent e)
	{
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	public void onShowPress(MotionEvent e)
	{
	}

	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	/**
	 * The only gesture callback that acts. Returning true marks the double tap as consumed by the
	 * detector.
	 */
	public boolean onDoubleTap(MotionEvent e)
	{
		publisher.publishAction();
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}

	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		return false;
	}

	/**
	 * Builds the dialog for a showDialog id; an unknown id yields null. Every dialog is built
	 * non-cancelable, so only its buttons close it.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alert;

		switch (id)
		{
			case 0:
				builder.setMessage("Are you sure you want to exit?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
				alert = builder.create();
				break;

			case DIALOG_BLOCK_ONFALL:
				builder.setMessage(R.string.dialog_onfall).setCancelable(false).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
				alert = builder.create();
				break;

			case DIALOG_BLOCK_ONGOAL:
				builder.setMessage(R.string.dialog_ongoal).setCancelable(false).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
				alert = builder.create();
				break;

			case DIALOG_WINNER:
				// The winner text depends on Config.version. In LITE the positive button opens a
				// store page through an ACTION_VIEW intent, and the neutral button ends the whole
				// process.
				switch (Config.version)
				{
					case LITE:
						builder.setMessage(R.string.dialog_winner_lite).setTitle(R.string.app_name).setIcon(R.drawable.icon7).setCancelable(false).setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lorderen.amtalee.main"));
								startActivity(updateIntent);
							}
						}).setNeutralButton(R.string.dialog_no, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								System.exit(0);
							}
						});
						break;

					case FULL:
						builder.setMessage(R.string.dialog_winner_full).setCancelable(false).setIcon(R.drawable.icon7).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
							}
						});
						break;
				}

				alert = builder.create();
				break;

			case DIALOG_HINT_ONSPLIT:
				builder.setMessage(R.string.dialog_onsplit).setTitle(R.string.dialog_title_hint).setIcon(R.drawable.icon7).setCancelable(false).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
				alert = builder.create();
				break;

			default:
				alert = null;
		}

		return alert;
	}


	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{

		int[] num_config = new int[1];
		int configSize = 100;
		EGLConfig[] configs = new EGLConfig[configSize];
		egl.eglGetConfigs(display, configs, configSize, num_config);
		int configCount = num_config[0];

		for (int i = 0; i < configCount; i++)
		{
			EGLConfig config = configs[i];

			int[] value = new int[1];
			egl.eglGetConfigAttrib(display, config, EGL10.EGL_STENCIL_SIZE, value);
			Log.v("BLOX", "Stencil size: " + value[0]);
			egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, value);
			System.out.println("Depth Size : " + value[0]);
			Log.v("BLOX", "Depth size: " + value[0]);
		}

		return null;
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onMenuOpened(int, android.view.Menu)
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		if (status == Status.PLAY) menu.getItem(MENUITEM_MODE_SWITCH).setTitle(R.string.menuitem_mode_play);
		else menu.getItem(MENUITEM_MODE_SWITCH).setTitle(R.string.menuitem_mode_control);

		if (SoundManager.isSoundsOn()) menu.getItem(MENUITEM_SOUND_SWITCH).setTitle(R.string.menuitem_sound_on); else menu.getItem(MENUITEM_SOUND_SWITCH).setTitle(R.string.menuitem_sound_off);


		if (StatsManager.getDrawStats()) menu.getItem(MENUITEM_STATS_VIEW).setTitle(R.string.menuitem_stats_on); else menu.getItem(MENUITEM_STATS_VIEW).setTitle(R.string.menuitem_stats_off);

		return true;
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENUITEM_MODE_SWITCH, 0, R.string.menuitem_mode_play);
		menu.add(0, MENUITEM_RESET_VIEW, 1, R.string.menuitem_reset_view);
		menu.add(0, MENUITEM_SOUND_SWITCH, 2, R.string.menuitem_sound_on);
		menu.add(1, MENUITEM_STATS_VIEW, 2, R.string.menuitem_stats_on);


		return true;
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onMenuItemSelected(int, android.view.MenuItem)
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENUITEM_MODE_SWITCH:
				if (status == Status.PLAY)
				{
					status = Status.CONTROL;
					// Arrows2.shouldDraw follows the mode: on in CONTROL, off in PLAY, as the Back
					// key also sets it.
					Arrows2.shouldDraw = true;
				} else
				{
					status = Status.PLAY;
					Arrows2.shouldDraw = false;
				}
				break;

			case MENUITEM_RESET_VIEW:
				// After the reset, the new angles are saved, so the default view is also what the
				// next onCreate restores.
				CameraManager.getInstance().reset();
				PersistentData.getInstance(this).setPreferenceFloat("azimuth", CameraManager.getAzimuth());
				PersistentData.getInstance(this).setPreferenceFloat("phase", CameraManager.getPhase());
				break;

			case MENUITEM_SOUND_SWITCH:
				// The sound state lives in SoundManager, so the toggle and the title shown in
				// onMenuOpened read the same value.
				if (SoundManager.isSoundsOn()) SoundManager.setSoundsOn(false); else SoundManager.setSoundsOn(true);
				break;
			
			case MENUITEM_STATS_VIEW:
				if (StatsManager.getDrawStats()) StatsManager.setDrawStats(false); else StatsManager.setDrawStats(true);
				break;
		}

		return true;
	}

}
