/*
 * Robolectric tests that drive the game's dialogs through their buttons and check the effects on
 * MainActivity's static state and on the default preferences. They cover cell colours, background
 * modes, cell shapes, and the about and support screens. Each test launches the game with
 * MainActivityTest.launch, opens a dialog from a menu item, and fetches it with latest. pick
 * simulates a finger on a dialog's ColorPickerView.
 */
package simon.jeu.Generations;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static simon.jeu.Generations.MainActivityTest.launch;
import static simon.jeu.Generations.MainActivityTest.prefs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.PaintDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	static Dialog latest() {
		// Runs queued main-thread work first, so a dialog opened by the last click or menu item is
		// shown before the latest one is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** A touch near the top left of the picker's square: a pale colour. */
	static int pick(Dialog d) {
		ColorPickerView picker = (ColorPickerView) d.findViewById(R.id.color_picker_view);
		// Four pixels inside the square's top left corner gives saturation near 0 and value near
		// 1, which is a pale colour.
		float at = picker.getDrawingOffset() + 4;
		// A lone DOWN is enough, since ColorPickerView sets the colour and notifies its listener
		// on ACTION_DOWN.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, at, at, 0);
		picker.dispatchTouchEvent(e);
		return picker.getColor();
	}

	@Test
	public void aPickedCellColourGoesToItsSwatchAndValidateStoresTheGradient() {
		MainActivity a = launch().get();
		shadowOf(a).clickMenuItem(R.id.couleurs);
		Dialog colours = latest();
		colours.findViewById(R.id.b_first).performClick();
		Dialog picker = latest();
		int picked = pick(picker);
		assertNotEquals(Color.RED, picked);
		assertEquals(picked, ((ColorPickerPanelView) picker.findViewById(R.id.new_color_panel)).getColor());

		// Clicking the new-colour swatch confirms the choice: the picker closes, and both f_color
		// and the first-cell button's background take the picked colour.
		picker.findViewById(R.id.new_color_panel).performClick();
		assertFalse(picker.isShowing());
		assertEquals(picked, MainActivity.f_color);
		assertEquals(picked, ((PaintDrawable) colours.findViewById(R.id.b_first).getBackground()).getPaint().getColor());

		// Validating stores both ends of the gradient and rebuilds paintList; the first paint gets
		// the pick and the last gets yellow.
		colours.findViewById(R.id.button1).performClick();
		assertEquals(picked, prefs().getInt("start_color", 0));
		assertEquals(prefs().getInt("end_color", 0), Color.YELLOW);
		assertEquals(picked, MainActivity.paintList.get(0).getColor());
		assertEquals(Color.YELLOW, MainActivity.paintList.get(MainActivity.paintList.size() - 1).getColor());
	}

	@Test
	public void backgroundPlainStarsGradientAndBackToPlain() {
		MainActivity a = launch().get();
		shadowOf(a).clickMenuItem(R.id.background);
		Dialog d = latest();
		int picked = pick(d);
		d.findViewById(R.id.new_color_panel).performClick();
		// Mode 0 is a plain colour; the stars and gradient buttons below store 1 and 2.
		assertEquals(0, MainActivity.surface.background_modeCouleur);
		assertEquals(picked, MainActivity.surface.background.getColor());
		assertEquals(0, prefs().getInt("background_mode", -1));
		assertEquals(picked, prefs().getInt("background_color", 0));

		shadowOf(a).clickMenuItem(R.id.background);
		latest().findViewById(R.id.stars).performClick();
		assertEquals(1, prefs().getInt("background_mode", -1));

		shadowOf(a).clickMenuItem(R.id.background);
		latest().findViewById(R.id.gradient).performClick();
		assertEquals(2, prefs().getInt("background_mode", -1));
		assertNotNull(MainActivity.surface.background.getShader());

		shadowOf(a).clickMenuItem(R.id.background);
		// The old-colour swatch goes back to plain mode with the colour picked earlier and drops
		// the gradient shader.
		latest().findViewById(R.id.old_color_panel).performClick();
		assertEquals(0, prefs().getInt("background_mode", -1));
		assertEquals(picked, prefs().getInt("background_color", 0));
		assertNull(MainActivity.surface.background.getShader());
	}

	@Test
	public void aShapeIsSetAndStoredAndCancelSavesNothing() {
		MainActivity a = launch().get();
		shadowOf(a).clickMenuItem(R.id.formes);
		latest().findViewById(R.id.triangle_vide).performClick();
		// The hollow triangle is stored as shape 2 with the stroke style, which also reaches the
		// paints.
		assertEquals(Panel.TRIANGLE, MainActivity.surface.cell_forme);
		assertEquals(2, prefs().getInt("cell_shape", -1));
		assertEquals("stroke", prefs().getString("cell_style", ""));
		assertEquals(Paint.Style.STROKE, MainActivity.paintList.get(0).getStyle());

		shadowOf(a).clickMenuItem(R.id.formes);
		Dialog d = latest();
		d.findViewById(R.id.croix).performClick();
		assertEquals(Panel.CROIX, MainActivity.surface.cell_forme);
		shadowOf(a).clickMenuItem(R.id.formes);
		d = latest();
		// Cancel closes the dialog and keeps the cross chosen before, still stored as shape 3.
		d.findViewById(R.id.annuler).performClick();
		assertFalse(d.isShowing());
		assertEquals(Panel.CROIX, MainActivity.surface.cell_forme);
		assertEquals(3, prefs().getInt("cell_shape", -1));
	}

	@Test
	public void aboutOpensSupportWhichRatesSharesAndCloses() {
		MainActivity a = launch().get();
		shadowOf(a).clickMenuItem(R.id.propos);
		latest().findViewById(R.id.support).performClick();
		Dialog support = latest();
		assertTrue(support instanceof SupportDialog);

		// Rating sets the support preference and opens the store page for the app's package,
		// sharing starts a chooser, and next closes the dialog.
		support.findViewById(R.id.note).performClick();
		assertTrue(prefs().getBoolean("support", false));
		Intent store = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=simon.jeu.Generations", store.getDataString());

		support.findViewById(R.id.twitter).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a.getApplication()).getNextStartedActivity().getAction());

		support.findViewById(R.id.suivant).performClick();
		assertFalse(support.isShowing());
	}
}
