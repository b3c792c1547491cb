package com.dorrabex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrabex.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the phone's screen and touch (Robolectric launches nothing by itself): keeps the
 * stack of activities the app starts and finishes, runs the main looper with the clock following
 * real time, and touches views by id name.
 */
public final class Phone {
	private static final long STEP_MS = 20;

	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final Screen parent;
		final int requestCode;
		boolean stopped;

		Screen(ActivityController<? extends Activity> controller, Screen parent, int requestCode) {
			this.controller = controller;
			this.parent = parent;
			this.requestCode = requestCode;
		}
	}

	private final List<Screen> stack = new ArrayList<Screen>();
	private final HeadUnit unit;

	private Phone(HeadUnit unit) {
		this.unit = unit;
	}

	/** Launches the app, picks the unit from the bonded devices and waits for the handshake. */
	public static Phone start(HeadUnit unit) {
		Phone phone = new Phone(unit);
		phone.stack.add(new Screen(Robolectric.buildActivity(MainActivity.class).setup(), null, -1));
		phone.settle();
		ListView list = (ListView) phone.view("device_list");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (String.valueOf(list.getAdapter().getItem(i)).contains(HeadUnit.ADDRESS)) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		phone.waitMs(300);
		return phone;
	}

	public Activity current() {
		return stack.get(stack.size() - 1).controller.get();
	}

	/** Lets the link deliver and the main looper run, following the activities, until all is quiet. */
	public void settle() {
		int quiet = 0;
		int traffic = unit.traffic();
		while (quiet < 4) {
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			boolean idle = main.isIdle();
			sleep(STEP_MS);
			main.idleFor(Duration.ofMillis(STEP_MS));
			boolean moved = follow();
			int now = unit.traffic();
			quiet = idle && !moved && now == traffic ? quiet + 1 : 0;
			traffic = now;
		}
	}

	/** Time passes: the clock runs {@code ms} on, in step with real time. */
	public void waitMs(long ms) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (long t = 0; t < ms; t += STEP_MS) {
			sleep(STEP_MS);
			main.idleFor(Duration.ofMillis(STEP_MS));
			follow();
		}
		settle();
	}

	public View view(String idName) {
		int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
		View v = id == 0 ? null : current().findViewById(id);
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + current().getClass().getSimpleName());
		}
		return v;
	}

	public void tap(String idName) {
		touch(view(idName), 50);
	}

	/** A tap on row {@code row} of a list. */
	public void tapRow(String idName, int row) {
		AdapterView<?> list = (AdapterView<?>) view(idName);
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
		settle();
	}

	public void longTap(String idName) {
		touch(view(idName), ViewConfiguration.getLongPressTimeout() + 100);
	}

	/** A user drag of a SeekBar (or a view with the same progress listener) to {@code value}. */
	public void drag(String idName, int value) {
		View v = view(idName);
		try {
			Object listener = v instanceof SeekBar ? field(v, "mOnSeekBarChangeListener").get(v) : null;
			Class<?> type = SeekBar.class.isInstance(v) ? SeekBar.class : v.getClass();
			if (listener != null) {
				method(listener.getClass(), "onStartTrackingTouch", type).invoke(listener, v);
			}
			Method set = method(v.getClass(), "setProgressInternal", int.class, boolean.class, boolean.class);
			set.invoke(v, value, true, false);
			if (listener != null) {
				method(listener.getClass(), "onStopTrackingTouch", type).invoke(listener, v);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		settle();
	}

	/** The phone turns between portrait and landscape; the screen in front handles the change itself. */
	public void rotate() {
		boolean land = current().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
		stack.get(stack.size() - 1).controller.configurationChange();
		settle();
	}

	public void back() {
		Activity a = current();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** The current activity and the text of each visible TextView and Button, by id name. */
	public String show() {
		StringBuilder sb = new StringBuilder(current().getClass().getSimpleName()).append('\n');
		texts(current().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** A picture of the screen (needs Robolectric's native graphics mode). */
	public void shot(File png) throws IOException {
		View root = current().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void touch(View v, long holdMs) {
		long down = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
		long up = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** Starts what the app started, finishes what it finished; true if anything changed. */
	private boolean follow() {
		boolean moved = false;
		ShadowActivity top = shadowOf(current());
		List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
		ShadowActivity.IntentForResult next;
		while ((next = top.getNextStartedActivityForResult()) != null) {
			started.add(0, next);
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		Screen parent = stack.get(stack.size() - 1);
		for (ShadowActivity.IntentForResult s : started) {
			Class<? extends Activity> cls = activityClass(s.intent);
			if (cls == MainActivity.class) {
				continue; // the start screen is already below the others
			}
			Screen below = stack.get(stack.size() - 1);
			if (!below.stopped) {
				below.controller.pause().stop();
				below.stopped = true;
			}
			stack.add(new Screen(Robolectric.buildActivity(cls, s.intent).setup(), parent, s.requestCode));
			moved = true;
		}
		for (int i = stack.size() - 1; i > 0; i--) {
			Screen s = stack.get(i);
			Activity a = s.controller.get();
			if (a.isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				if (!s.stopped) {
					s.controller.pause().stop();
				}
				s.controller.destroy();
				stack.remove(i);
				if (s.requestCode >= 0 && stack.contains(s.parent)) {
					shadowOf(s.parent.controller.get()).callOnActivityResult(s.requestCode,
							shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
				Screen under = stack.get(stack.size() - 1);
				if (wasTop && under.stopped) {
					under.controller.restart().resume();
					under.stopped = false;
				}
				moved = true;
			}
		}
		return moved;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && v.getId() != View.NO_ID) {
			String name;
			try {
				name = v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				name = "#" + Integer.toHexString(v.getId());
			}
			sb.append("  ").append(name).append(": ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb);
			}
		}
	}

	private static Field field(Object o, String name) throws NoSuchFieldException {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static Method method(Class<?> c, String name, Class<?>... types) throws NoSuchMethodException {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, types);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
