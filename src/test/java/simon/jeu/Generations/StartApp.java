package simon.jeu.Generations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does and saves each screen under target/ (start-screen.png,
 * game-screen.png). Not a test: surefire runs it only when named, mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The launcher activity is read from the manifest, so this keeps working if the launcher
		// changes.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity start = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		save(start, null, "target/start-screen.png");

		start.findViewById(R.id.Button01).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, next).setup();
		// Focus is given as it would be on a device before the frame is drawn.
		game.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		// The first-launch dialog is closed so that the screen shows the game.
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) dialog.dismiss();
		save(game.get(), MainActivity.surface, "target/game-screen.png");
	}

	/** Draws the window, then the grid at the panel's place (a SurfaceView draws on its own surface). */
	private static void save(Activity a, Panel panel, String file) throws Exception {
		View root = a.getWindow().getDecorView();
		// The decor view must already be laid out by setup; a width or height of 0 makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		// root.draw leaves a SurfaceView's area empty, so the grid is drawn here with the panel's
		// own onDraw.
		if (panel != null) {
			int[] at = new int[2], origin = new int[2];
			panel.getLocationInWindow(at);
			root.getLocationInWindow(origin);
			// This moves the canvas to the panel's offset within the root view, and the clip keeps
			// the grid inside the panel's bounds.
			canvas.translate(at[0] - origin[0], at[1] - origin[1]);
			canvas.clipRect(0, 0, panel.getWidth(), panel.getHeight());
			panel.onDraw(canvas);
		}
		// The path is relative to the working directory, so target/ must already exist there.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
