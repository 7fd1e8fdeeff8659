/*
 * Checks both ways the start screen's Button01 behaves. Launched plainly, it starts MainActivity
 * and finishes; opened with the fromMain extra set to true, it only finishes and starts nothing.
 */
package simon.jeu.Generations;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void button01OpensTheGameAndClosesTheStartScreen() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		start.findViewById(R.id.Button01).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void fromTheGameItOnlyReturns() {
		// The fromMain extra marks the start screen as opened from the game, so the button returns
		// without starting another activity.
		Intent i = new Intent().putExtra("fromMain", true);
		StartActivity start = Robolectric.buildActivity(StartActivity.class, i).setup().get();
		start.findViewById(R.id.Button01).performClick();
		assertNull(shadowOf(start).getNextStartedActivity());
		assertTrue(start.isFinishing());
	}
}
