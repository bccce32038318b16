package com.lorderen.amtalee.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorderen.amtalee.block.CameraManager;
import com.lorderen.amtalee.block.SmartPrism;
import com.lorderen.amtalee.block.SoundManager;
import com.lorderen.amtalee.block.World;
import com.lorderen.amtalee.main.MainActivity;
import com.lorderen.amtalee.main.PersistentData;
import com.lorderen.amtalee.main.Vortex;
import com.lorderen.amtalee.sprite.Bridge2;
import com.lorderen.amtalee.sprite.StatsManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the device and the person holding it. Robolectric plays the Android host; this class
 * does the rest: it keeps the activity stack as the host does, does the GL thread's part (calls the
 * game's renderer with NullGL), turns play commands into taps, drags, keys and menu picks, and after
 * each command tells what a person would see. Run a play file (commands in README.md):
 * mvn -q test -Dtest=Device -Dplay=stubs/example.play
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Device {

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Set<Activity> surfaces = new HashSet<>();
	private final GL10 gl = NullGL.create();
	private int toasts;

	@Test
	public void play() throws Exception {
		String file = System.getProperty("play");
		if (file == null) return;
		System.out.print(start());
		for (String line : Files.readAllLines(Paths.get(file))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			try {
				System.out.print(run(line));
			} catch (Refused e) {
				System.out.println("  ! " + e.getMessage());
			}
		}
	}

	/** A command that cannot be done on the screen as it is; the play goes on. */
	public static class Refused extends RuntimeException {
		Refused(String why) {
			super(why);
		}
	}

	/** Describes the sounds to the media stand-in and launches the app. */
	public String start() throws Exception {
		// Long sounds: Robolectric's media stand-in spins the looper once a short looping sound (the
		// music) has looped a few dozen times. This class never moves the looper's clock itself.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Robolectric gives each run a new app, and new preferences, but keeps the classes loaded:
		// PersistentData's handle on the old preferences goes, as in a new process.
		field(PersistentData.class, "instance").set(null, null);
		launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		settle();
		return screen();
	}

	/** Runs one play command and returns the screen after it. */
	public String run(String command) throws Exception {
		String[] w = command.trim().split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		String said = "";
		if (top() == null && !w[0].matches("open|show")) throw new Refused("the app is closed");
		switch (w[0]) {
		case "tap": tap(arg); break;
		case "drag": String[] d = arg.split("\\s+"); drag(Float.parseFloat(d[0]), Float.parseFloat(d[1])); break;
		case "doubletap": doubletap(); break;
		case "key": key(KeyEvent.class.getField("KEYCODE_" + arg.replaceFirst("^KEYCODE_", "")).getInt(null)); break;
		case "back": key(KeyEvent.KEYCODE_BACK); break;
		case "menu": said = menu(arg); break;
		case "open": launch(new Intent(RuntimeEnvironment.getApplication(), Class.forName(MainActivity.class.getPackage().getName() + "." + arg))); break;
		case "frames": frames(Integer.parseInt(arg)); break;
		case "show": break;
		default: throw new Refused("unknown command");
		}
		settle();
		return said + screen();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	public static World world(Activity vortex) throws Exception {
		return (World) field(Vortex.class, "world").get(vortex);
	}

	/** What a person sees: activity, its texts, an open dialog, a new toast, and the game's state. */
	public String screen() throws Exception {
		Activity a = top();
		if (a == null) return "(app closed)\n";
		StringBuilder s = new StringBuilder("[" + a.getClass().getSimpleName() + "] " + texts(a.getWindow().getDecorView()));
		Dialog d = dialog();
		if (d != null) s.append("\n  dialog: ").append(texts(d.getWindow().getDecorView()));
		if (ShadowToast.shownToastCount() > toasts) s.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
		toasts = ShadowToast.shownToastCount();
		if (a instanceof Vortex) {
			World world = world(a);
			String cells = "";
			for (PointF p : ((SmartPrism) field(World.class, "smart").get(world)).getPositions()) cells += String.format(" (%.0f,%.0f)", p.x, p.y);
			s.append(String.format("\n  stats: %s\n  block:%s %s  mode: %s  bridges: %s  music: %s  camera: %.1f %.1f",
					StatsManager.getDrawStats() ? world.stats.getText() : "(hidden)", cells, world.getState(), field(Vortex.class, "status").get(null),
					Arrays.toString(((Bridge2) field(World.class, "bridge").get(world)).getStates()), SoundManager.isMusicOn() ? "on" : "off",
					CameraManager.getAzimuth(), CameraManager.getPhase()));
		}
		return s.append('\n').toString();
	}

	/** The host's part: starts what the top activity started, closes what finished, idles. */
	private void settle() throws Exception {
		for (boolean busy = true; busy && !stack.isEmpty();) {
			idle();
			Intent next = shadowOf(top()).getNextStartedActivity();
			ActivityController<? extends Activity> done = null;
			for (var c : stack) if (done == null && c.get().isFinishing()) done = c;
			busy = next != null || done != null;
			if (next != null) launch(next);
			else if (done != null) {
				boolean wasTop = done == stack.peek();
				stack.remove(done);
				(wasTop ? done.pause().stop() : done).destroy();
				if (wasTop && !stack.isEmpty()) stack.peek().restart().resume();
			}
		}
	}

	private void launch(Intent intent) throws Exception {
		if (!stack.isEmpty()) stack.peek().pause().stop();
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.push(Robolectric.buildActivity(cls, intent).setup());
		if (top() instanceof Vortex) {
			// The level loads on the AsyncTask's thread; onPostExecute then closes the progress dialog.
			World world = world(top());
			for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
				idle();
				if (world.isWorldReady && !(dialog() instanceof ProgressDialog)) break;
			}
		}
	}

	/** The GL thread's part: surface created and sized once per game screen, then n frames. */
	public void frames(int n) throws Exception {
		if (!(top() instanceof Vortex)) throw new Refused("the game screen is not showing");
		GLSurfaceView view = (GLSurfaceView) ((ViewGroup) top().findViewById(android.R.id.content)).getChildAt(0);
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field(GLSurfaceView.class, "mRenderer").get(view);
		if (surfaces.add(top())) {
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, metrics().widthPixels, metrics().heightPixels);
		}
		for (int i = 0; i < n; i++) renderer.onDrawFrame(gl);
	}

	/** Taps the view that reads the text, or its list row or grid tile, in the window in front. */
	public void tap(String text) {
		View v = find(window(), text.trim());
		if (v == null) throw new Refused("nothing on screen reads \"" + text + "\"");
		while (!v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) v = (View) v.getParent();
		if (v.isClickable() || !(v.getParent() instanceof AdapterView)) v.performClick();
		else {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		}
	}

	/** A drag from the screen's centre: DOWN, four MOVEs 20 ms apart, UP. */
	public void drag(float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		touch(t, t, MotionEvent.ACTION_DOWN, 0, 0);
		for (int i = 1; i <= 4; i++) touch(t, t + 20 * i, MotionEvent.ACTION_MOVE, dx * i / 4, dy * i / 4);
		touch(t, t + 100, MotionEvent.ACTION_UP, dx, dy);
	}

	/** Two 50 ms taps at the centre, 100 ms apart: within the double-tap timeout. */
	public void doubletap() {
		for (long t = SystemClock.uptimeMillis(), i = 0; i < 2; i++, t += 150) {
			touch(t, t, MotionEvent.ACTION_DOWN, 0, 0);
			touch(t, t + 50, MotionEvent.ACTION_UP, 0, 0);
		}
	}

	/** A key pressed and released, handed to the focused window's root view as the host does. */
	public void key(int code) {
		long t = SystemClock.uptimeMillis();
		window().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
		window().dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, code, 0));
		idle();
	}

	/** Opens the options menu, picks the item titled so (if any) as the host does; tells the items. */
	public String menu(String title) {
		Activity a = top();
		key(KeyEvent.KEYCODE_MENU);
		Menu menu = shadowOf(a).getOptionsMenu();
		if (menu == null || menu.size() == 0) throw new Refused("this screen has no menu");
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(String.valueOf(menu.getItem(i).getTitle()));
			if (titles.get(i).equals(title.trim())) a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
		}
		a.closeOptionsMenu();
		return "  menu: " + String.join(" | ", titles) + "\n";
	}

	/** A touch event at (dx, dy) from the screen's centre, to the window in front. */
	private void touch(long down, long at, int action, float dx, float dy) {
		MotionEvent e = MotionEvent.obtain(down, at, action, metrics().widthPixels / 2f + dx, metrics().heightPixels / 2f + dy, 0);
		window().dispatchTouchEvent(e);
		e.recycle();
	}

	/** The root view of the window in front: a showing dialog's, else the activity's. */
	private View window() {
		return (dialog() != null ? dialog().getWindow() : top().getWindow()).getDecorView();
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The view showing the text; a list is scrolled through as a person would to find it. */
	private static View find(View v, String text) {
		if (!v.isShown()) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return v;
		for (int row = -1; row < (v instanceof AdapterView ? ((AdapterView<?>) v).getCount() : 0); row++) {
			if (row >= 0) {
				((AdapterView<?>) v).setSelection(row);
				idle();
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The texts shown in the view and its children, in order. */
	private static String texts(View root) {
		return String.join(" | ", collect(root, new ArrayList<>()));
	}

	private static List<String> collect(View v, List<String> out) {
		if (!v.isShown()) return out;
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().trim().replaceAll("\\s*\n\\s*", " / ");
			if (v instanceof CompoundButton) t += ((CompoundButton) v).isChecked() ? "[x]" : "[ ]";
			if (!t.isEmpty()) out.add(v.isEnabled() ? t : t + " (locked)");
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		if (v instanceof AdapterView && ((AdapterView<?>) v).getLastVisiblePosition() < ((AdapterView<?>) v).getCount() - 1) out.add("(more below)");
		return out;
	}

	private static DisplayMetrics metrics() {
		return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Field field(Class<?> owner, String name) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
