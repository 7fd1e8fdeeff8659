/*
 * Robolectric tests of the game screen: first-launch defaults, stored preferences read back, the
 * start/stop thread, clearing and random filling, touch modes, the seek bars, minimising, save and
 * load, and rotation. Shared helpers, also used by the other test classes, launch the activity
 * with window focus, read the static grid through MainActivity.surface, count live cells, open the
 * default preferences, and turn a cell position into a touch on the panel. The touch mode is
 * static, so it is reset after every test.
 */
package simon.jeu.Generations;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Opens the game screen as the start screen does, and gives it window focus. */
	static ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// The world is filled when the window first gains focus, so focus is given before the
		// looper runs.
		c.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	static int[][] grid() {
		return MainActivity.surface.environment.grid;
	}

	static int live() {
		int n = 0;
		// Only state 1 counts; decaying states above 1 are not live.
		for (int[] row : grid()) for (int v : row) if (v == 1) n++;
		return n;
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A touch on the panel at the centre of a cell. */
	static void touch(int action, int col, int row) {
		// A column is the screen width divided by the column count, and a row is SCREEN_SIZE_WIDTH
		// × RATIO divided by the row count. For example, width 480 with 50 columns puts column 5
		// at x = 5.5 × 9.6 = 52.8.
		float x = (col + 0.5f) * MainActivity.SCREEN_SIZE_WIDTH / grid()[0].length;
		float y = (float) ((row + 0.5f) * MainActivity.SCREEN_SIZE_WIDTH * MainActivity.RATIO / grid().length);
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		MainActivity.surface.dispatchTouchEvent(e);
		// MotionEvent objects come from a shared pool, so each one is given back.
		e.recycle();
	}

	@After
	public void resetTouchMode() {
		// One test switches to move mode, and the static field would otherwise carry it into the
		// next test.
		MainActivity.touchMode = 0;
		MainActivity.touchModeId = -1;
	}

	@Test
	public void firstFocusFillsFiftyColumnsShowsTheDialogAndWritesEveryPreference() {
		launch();
		// The grid has 50 columns and its row count comes from RATIO; the first fill left live
		// cells, the first-launch alert is showing, and every listed key was written.
		assertEquals(50, grid()[0].length);
		assertEquals((int) (50 * MainActivity.RATIO), grid().length);
		assertTrue(live() > 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		for (String key : new String[] {"torus", "background_mode", "start_color", "middle_color", "end_color",
				"cell_shape", "background_color", "stay", "born", "states", "first_time_launched"})
			assertTrue(key, prefs().contains(key));
	}

	@Test
	public void storedPreferencesAreReadBackAndTheDialogShowsOnce() {
		// commit writes synchronously, so launch reads these values.
		prefs().edit().putBoolean("first_time_launched", false).putInt("states", 5).putString("born", "3")
				.putString("stay", "23").putInt("torus", 0).putInt("cell_shape", 3).commit();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(5, MainActivity.surface.environment.states);
		assertEquals(Arrays.asList(3), MainActivity.surface.environment.born);
		assertEquals(Arrays.asList(2, 3), MainActivity.surface.environment.stay);
		assertEquals(0, MainActivity.TorusWorld);
		assertEquals(3, MainActivity.surface.cell_forme);
		// Five states give four paints, one fewer than the state count.
		assertEquals(4, MainActivity.paintList.size());
	}

	@Test
	public void startStopRunsGenerationsAndStopsThem() throws Exception {
		MainActivity a = launch().get();
		// The system creates the surface: the drawing thread starts.
		SurfaceHolder holder = MainActivity.surface.getHolder();
		MainActivity.surface.surfaceCreated(holder);
		ImageButton startStop = (ImageButton) a.findViewById(R.id.Start_Stop);
		int[][] before = copy(grid());

		startStop.performClick();
		assertEquals("Stop", startStop.getTag());
		assertEquals(R.drawable.ic_stop, shadowOf(startStop.getDrawable()).getCreatedFromResId());
		long end = System.currentTimeMillis() + 5000;
		while (Arrays.deepEquals(before, grid()) && System.currentTimeMillis() < end) Thread.sleep(20);
		assertFalse(Arrays.deepEquals(before, grid()));

		// The minimised play button stops the same thread and sets the main button back to Start.
		a.findViewById(R.id.min_play).performClick();
		assertEquals("Start", startStop.getTag());
		assertEquals(R.drawable.ic_min_start, shadowOf(a.findViewById(R.id.min_play).getBackground()).getCreatedFromResId());
		assertFalse(MainActivity.surface.canvasthread.estEnMarche());
		// Ends the thread that surfaceCreated started.
		MainActivity.surface.surfaceDestroyed(holder);
	}

	static int[][] copy(int[][] g) {
		int[][] c = new int[g.length][];
		// Cloning each row gives a deep copy that later changes made in place cannot alter.
		for (int i = 0; i < g.length; i++) c[i] = g[i].clone();
		return c;
	}

	@Test
	public void clearEmptiesTheWorldAndRandomRefillsIt() {
		MainActivity a = launch().get();
		a.findViewById(R.id.Clear).performClick();
		assertEquals(0, live());
		a.findViewById(R.id.min_random).performClick();
		assertTrue(live() > 0);
		a.findViewById(R.id.min_clear).performClick();
		assertEquals(0, live());
		a.findViewById(R.id.Random).performClick();
		assertTrue(live() > 0);
	}

	@Test
	public void createModeDrawsAndADragFromALiveCellErases() {
		MainActivity a = launch().get();
		// After clearing, a drag that starts on a dead cell draws every cell it crosses. The same
		// drag started on a live cell erases instead, which empties both cells.
		a.findViewById(R.id.Clear).performClick();
		touch(MotionEvent.ACTION_DOWN, 5, 5);
		touch(MotionEvent.ACTION_MOVE, 6, 5);
		touch(MotionEvent.ACTION_UP, 6, 5);
		assertEquals(1, grid()[5][5]);
		assertEquals(1, grid()[5][6]);

		touch(MotionEvent.ACTION_DOWN, 5, 5);
		touch(MotionEvent.ACTION_MOVE, 6, 5);
		touch(MotionEvent.ACTION_UP, 6, 5);
		assertEquals(0, live());
	}

	@Test
	public void moveModeDragsTheWorldAndItsIconShowsOnTheMenu() {
		MainActivity a = launch().get();
		// The window's own menu, with the sub-menu, as the action bar builds it.
		Menu menu = new com.android.internal.view.menu.MenuBuilder(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(R.id.touchModeMove));
		a.onPrepareOptionsMenu(menu);
		// After prepare, the touch-mode sub-menu shows the selected mode's icon.
		assertSame(menu.findItem(R.id.touchModeMove).getIcon(), menu.findItem(R.id.touchMode).getIcon());

		a.findViewById(R.id.Clear).performClick();
		grid()[5][5] = 1;
		// In move mode, a drag of two columns and one row shifts the whole world: the lone cell
		// goes from 5,5 to 6,7 and nothing is drawn.
		touch(MotionEvent.ACTION_DOWN, 5, 5);
		touch(MotionEvent.ACTION_MOVE, 7, 6);
		touch(MotionEvent.ACTION_UP, 7, 6);
		assertEquals(1, live());
		assertEquals(1, grid()[6][7]);
	}

	@Test
	public void theSizeSeekbarResizesAroundTheCentreAndSpeedSetsTheDelay() {
		MainActivity a = launch().get();
		a.findViewById(R.id.Clear).performClick();
		int row = grid().length / 2;
		grid()[row][25] = 1;
		SeekBar size = (SeekBar) a.findViewById(R.id.Size);
		userMoves(size, 30);
		assertEquals(30, grid()[0].length);
		assertEquals((int) (30 * MainActivity.RATIO), grid().length);
		assertEquals(1, live());
		// Shrinking from 50 to 30 columns keeps the centre: column 25 becomes 25 - 20 / 2 = 15,
		// and the row rises by half the rows removed.
		assertEquals(1, grid()[row - ((int) (50 * MainActivity.RATIO) - grid().length) / 2][15]);
		// An odd step from an even width goes one further in the drag's direction.
		userMoves(size, 33);
		assertEquals(34, grid()[0].length);

		((SeekBar) a.findViewById(R.id.Speed)).setProgress(600);
		assertEquals(100, MainActivity.surface.canvasthread.DELAY_TIME);
	}

	static void userMoves(SeekBar bar, int progress) {
		bar.setProgress(progress);
		// setProgress reports fromUser as false, so the listener is called again with true, as a
		// drag would call it.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
	}

	@Test
	public void minimizeHidesTheBarAndRowsAndMaximizeBringsThemBack() {
		MainActivity a = launch().get();
		a.findViewById(R.id.minimize).performClick();
		assertFalse(a.getActionBar().isShowing());
		assertEquals(View.GONE, a.findViewById(R.id.TableRow01).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.TableRow02).getVisibility());
		for (int id : new int[] {R.id.min_play, R.id.min_clear, R.id.min_random, R.id.maximize})
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());

		a.findViewById(R.id.maximize).performClick();
		// Queued work from maximize is run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.getActionBar().isShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.TableRow01).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.minimize).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.min_play).getVisibility());
	}

	@Test
	public void loadBringsBackTheSavedWorldAndNeedsASave() {
		MainActivity a = launch().get();
		shadowOf(a).clickMenuItem(R.id.load);
		// With nothing saved yet, load only shows the error toast.
		assertEquals(a.getString(R.string.load_error_toast), ShadowToast.getTextOfLatestToast());

		int[][] saved = copy(grid());
		shadowOf(a).clickMenuItem(R.id.save);
		a.findViewById(R.id.Clear).performClick();
		shadowOf(a).clickMenuItem(R.id.load);
		assertArrayEquals(saved, grid());
		assertEquals(a.getString(R.string.load_toast), ShadowToast.getTextOfLatestToast());

		// Minimising gives the grid more rows; Load keeps the saved cells where they were
		double ratio = MainActivity.RATIO;
		shadowOf(a).clickMenuItem(R.id.save);
		a.findViewById(R.id.minimize).performClick();
		// Half a second of looper time lets the resize after minimising take place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(MainActivity.RATIO > ratio);
		shadowOf(a).clickMenuItem(R.id.load);
		assertTrue(grid().length > saved.length);
		for (int i = 0; i < grid().length; i++)
			assertArrayEquals(i < saved.length ? saved[i] : new int[saved[0].length], grid()[i]);
	}

	@Test
	public void aRotationSavesTheWorldAndRebuildsItForTheNewRatio() throws Exception {
		ActivityController<MainActivity> c = launch();
		int[][] before = copy(grid());
		// The landscape qualifier makes recreate a configuration change, which must write the
		// world and its size to the cache.
		RuntimeEnvironment.setQualifiers("+land");
		c.recreate();
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		assertArrayEquals(before, (int[][]) read(new File(dir, "temp_world")));
		// temp_size holds the column count, 50.
		assertEquals(50, read(new File(dir, "temp_size")));

		c.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		double ratio = MainActivity.RATIO;
		assertTrue(ratio < 1);
		// In landscape the grid has (int)(1 / RATIO × 30) columns; for example, a ratio of 0.5
		// gives 60.
		assertEquals((int) (1 / ratio * 30), grid()[0].length);
		assertTrue(live() > 0);

		// A real finish saves nothing.
		new File(dir, "temp_world").delete();
		c.get().finish();
		c.pause().stop().destroy();
		// After finish the destruction is final, so no temporary world is written.
		assertFalse(new File(dir, "temp_world").exists());
	}

	static Object read(File f) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			return in.readObject();
		}
	}
}
