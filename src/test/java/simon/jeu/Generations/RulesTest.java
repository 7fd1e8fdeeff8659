/*
 * Drives the rules editor opened from the main game screen, the examples list it opens, and voting
 * against a local ratings server on port 18463. Each test starts a fresh server, clears
 * Util.ratings, launches MainActivity, taps its Rules button and builds RulesActivity from the
 * intent that tap started. The editor therefore changes the static
 * MainActivity.surface.environment that the assertions read. Voting results come from worker
 * threads that post to the main looper, so the helpers drain it until a toast or the ratings cache
 * reaches the expected state.
 */
package simon.jeu.Generations;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static simon.jeu.Generations.MainActivityTest.launch;
import static simon.jeu.Generations.MainActivityTest.live;
import static simon.jeu.Generations.MainActivityTest.prefs;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubs.RatingsServer;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	RatingsServer server;
	MainActivity main;
	RulesActivity editor;

	@Before
	public void openTheEditor() throws Exception {
		server = RatingsServer.start(18463);
		// Util.ratings is static and would otherwise carry over between tests; clearing it lets
		// the vote test wait for exactly one entry.
		Util.ratings = null;
		main = launch().get();
		main.findViewById(R.id.Rules).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		editor = Robolectric.buildActivity(RulesActivity.class, i).setup().get();
	}

	@After
	public void stopTheServer() {
		// Stopping with no delay frees the port, so the next test can bind the same port.
		server.stop();
	}

	static boolean on(View b) {
		// Selection toggles are read from the view tag, not from a checked state.
		return "selected".equals(b.getTag());
	}

	/** Runs what the worker threads post, until done or ten seconds. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Gives up silently after ten seconds; callers assert afterwards, so a timeout fails with
		// the real value instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// Posted callbacks run only when the paused main looper is idled; the sleep gives the
			// worker thread time to post.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	static void waitForToast(String text) throws InterruptedException {
		// The assertion after the wait turns a timeout into a failure that shows the last toast
		// text.
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void validateAppliesStoresAndRefillsTheWorld() {
		// Defaults: birth 2 and 3, survival 2, torus on.
		assertTrue(on(editor.findViewById(R.id.b2)) && on(editor.findViewById(R.id.b3)) && on(editor.findViewById(R.id.s2)));
		assertFalse(on(editor.findViewById(R.id.s3)));
		assertTrue(((android.widget.CheckBox) editor.findViewById(R.id.tore)).isChecked());
		// The grid is cleared first so that live() > 0 below proves validate refilled the world.
		main.findViewById(R.id.Clear).performClick();

		// Each tap toggles: b2 off leaves birth {3}, s3 on makes survival {2,3}, and the torus box
		// becomes unchecked.
		editor.findViewById(R.id.b2).performClick();
		editor.findViewById(R.id.s3).performClick();
		editor.findViewById(R.id.tore).performClick();
		((EditText) editor.findViewById(R.id.statesNumber)).setText("4");
		editor.findViewById(R.id.validate).performClick();

		Environment env = MainActivity.surface.environment;
		assertEquals(Arrays.asList(3), env.born);
		assertEquals(Arrays.asList(2, 3), env.stay);
		// The stored state count is one more than the field, so typing 4 gives 5.
		assertEquals(5, env.states);
		assertEquals(0, MainActivity.TorusWorld);
		// Rules are saved as digit strings: birth {3} as "3" and survival {2,3} as "23".
		assertEquals("3", prefs().getString("born", ""));
		assertEquals("23", prefs().getString("stay", ""));
		assertEquals(5, prefs().getInt("states", 0));
		assertEquals(0, prefs().getInt("torus", -1));
		assertTrue(live() > 0);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void upLeavesTheRuleAnEmptyStatesFieldGivesThreeAndAnInvalidOneKeepsIt() {
		editor.findViewById(R.id.b2).performClick();
		// Up finishes without applying, so the b2 toggle is dropped and birth stays {2,3}.
		editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(editor.isFinishing());
		assertEquals(Arrays.asList(2, 3), MainActivity.surface.environment.born);

		editor = Robolectric.buildActivity(RulesActivity.class).setup().get();
		((EditText) editor.findViewById(R.id.statesNumber)).setText("");
		editor.findViewById(R.id.validate).performClick();
		assertEquals(3, MainActivity.surface.environment.states);

		editor = Robolectric.buildActivity(RulesActivity.class).setup().get();
		editor.findViewById(R.id.b2).performClick();
		((EditText) editor.findViewById(R.id.statesNumber)).setText("99999999999");
		editor.findViewById(R.id.validate).performClick();
		assertEquals(3, MainActivity.surface.environment.states);
		assertEquals(Arrays.asList(3), MainActivity.surface.environment.born);
		assertTrue(editor.isFinishing());
	}

	ListeRules openExamples() {
		editor.findViewById(R.id.Rules_Examples).performClick();
		Intent i = shadowOf(editor).getNextStartedActivity();
		ListeRules list = Robolectric.buildActivity(ListeRules.class, i).setup().get();
		// Runs what the new list posted to the main looper before its rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** Taps a row; returns the popup's item views: launch, like, dislike, share. */
	static ViewGroup tap(ListeRules list, int position) {
		((ListView) list.findViewById(R.id.liste_rules)).performItemClick(row(list, position), position, position);
		// Tapping a row opens a popup window; its tracks container holds the four action rows.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
	}

	static View row(ListeRules list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.liste_rules);
		// A fresh row view is built from the adapter on each call, so it reflects ratings that
		// arrived after earlier reads.
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void theListShowsTheRulesAndLaunchFillsTheEditor() {
		ListeRules list = openExamples();
		ListView lv = (ListView) list.findViewById(R.id.liste_rules);
		// There are 44 example rules; the last one, at index 43, is Xtasy.
		assertEquals(44, lv.getAdapter().getCount());
		View row = row(list, 43);
		assertEquals("Xtasy", ((TextView) row.findViewById(R.id.titre)).getText().toString());
		assertEquals(R.drawable.xtasy, shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());

		ViewGroup items = tap(list, 27);
		String[] titles = {"Launch", "Like", "Dislike", "Share"};
		for (int k = 0; k < 4; k++)
			assertEquals(titles[k], ((TextView) items.getChildAt(k).findViewById(R.id.title)).getText().toString());
		// OrthoGo: survival 3, birth 2, 4 states.
		items.getChildAt(0).performClick();
		assertTrue(list.isFinishing());
		// Launch finishes the list and loads the rule into the editor's toggles; the states field
		// shows 3, one less than the rule's count.
		assertTrue(on(editor.findViewById(R.id.s3)) && on(editor.findViewById(R.id.b2)));
		assertFalse(on(editor.findViewById(R.id.s2)) || on(editor.findViewById(R.id.b3)));
		assertEquals("3", ((EditText) editor.findViewById(R.id.statesNumber)).getText().toString());

		// Validating applies the rule: field 3 plus one gives 4 states.
		editor.findViewById(R.id.validate).performClick();
		assertEquals(Arrays.asList(2), MainActivity.surface.environment.born);
		assertEquals(Arrays.asList(3), MainActivity.surface.environment.stay);
		assertEquals(4, MainActivity.surface.environment.states);
	}

	@Test
	public void shareStartsAChooserNamingTheRule() {
		ListeRules list = openExamples();
		// Child 3 of the popup is Share; its chooser wraps a send intent whose text names the rule
		// in quotes.
		tap(list, 0).getChildAt(3).performClick();
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"Banners\""));
	}

	@Test
	public void votesAreSentCountedAndShown() throws Exception {
		ListeRules list = openExamples();
		// Child 1 is Like; a single like shows as one vote rated 5.
		tap(list, 4).getChildAt(1).performClick();
		waitForToast(list.getString(R.string.avis_merci));
		// The toast can come before the ratings refresh, so the cache is awaited separately.
		idleUntil(() -> Util.ratings != null && Util.ratings.size() == 1);
		View row = row(list, 4);
		assertEquals("1", ((TextView) row.findViewById(R.id.number)).getText().toString());
		assertEquals(5f, ((RatingBar) row.findViewById(R.id.rating)).getRating(), 0f);

		// The server keeps only the first vote per user and rule, and a second like on row 4 gets
		// the already-voted toast.
		tap(list, 4).getChildAt(1).performClick();
		waitForToast(list.getString(R.string.avis_deja));

		// Child 2 is Dislike; a single dislike averages to 0, and the cache then holds two rules.
		tap(list, 6).getChildAt(2).performClick();
		waitForToast(list.getString(R.string.avis_merci));
		idleUntil(() -> Util.ratings.size() == 2);
		row = row(list, 6);
		assertEquals("1", ((TextView) row.findViewById(R.id.number)).getText().toString());
		assertEquals(0f, ((RatingBar) row.findViewById(R.id.rating)).getRating(), 0f);

		// With the server stopped the vote cannot be sent, which gives the connection toast.
		server.stop();
		tap(list, 8).getChildAt(1).performClick();
		waitForToast(list.getString(R.string.avis_connexion));
	}
}
