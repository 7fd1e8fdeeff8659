/*
 * Tests Environment's rules: birth and survival counts, decaying states, neighbour counting, torus
 * versus bordered edges, and shifting the world. One test also checks that erasing by touch
 * sticks. world builds a small grid directly, and digits turns a rule string such as "23" into the
 * list [2, 3].
 */
package simon.jeu.Generations;

import static org.junit.Assert.*;
import static simon.jeu.Generations.MainActivityTest.grid;
import static simon.jeu.Generations.MainActivityTest.launch;
import static simon.jeu.Generations.MainActivityTest.touch;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {

	static Environment world(int rows, int cols, String born, String stay, int states) {
		// The row count follows RATIO times the columns passed to modifierEnvironment, so the
		// ratio is set first; 6 by 6 gives a ratio of 1.
		MainActivity.RATIO = (double) rows / cols;
		Environment e = new Environment(0);
		e.modifierEnvironment(cols, 1);
		e.born = digits(born);
		e.stay = digits(stay);
		e.states = states;
		return e;
	}

	static ArrayList<Integer> digits(String s) {
		ArrayList<Integer> l = new ArrayList<Integer>();
		for (char c : s.toCharArray()) l.add(c - '0');
		return l;
	}

	@Test
	public void anErasedCellStaysDead() {
		launch();
		Environment env = MainActivity.surface.environment;
		env.born = digits("3");
		env.stay = digits("23");
		env.states = 2;
		env.Raz();
		int r = 10, c = 10;
		// This is a horizontal blinker of three cells. One generation turns it vertical, so the
		// cell above its centre is born.
		env.grid[r][c - 1] = env.grid[r][c] = env.grid[r][c + 1] = 1;
		env.nextGeneration();
		assertEquals(1, env.grid[r - 1][c]);

		// The touch erases that newly born cell, and it must still be dead after the next
		// generation.
		touch(MotionEvent.ACTION_DOWN, c, r - 1);
		touch(MotionEvent.ACTION_UP, c, r - 1);
		assertEquals(0, grid()[r - 1][c]);
		env.nextGeneration();
		assertEquals(0, env.grid[r - 1][c]);
	}

	@Test
	public void aCellFailingToStayDecaysThroughTheStatesThenDies() {
		Environment e = world(5, 5, "3", "23", 4);
		e.grid[2][2] = 1;
		int[] seen = new int[4];
		for (int k = 0; k < 4; k++) {
			seen[k] = e.grid[2][2];
			e.nextGeneration();
		}
		// With four states, a lone cell fails to stay and steps from 1 to 2 to 3, then to 0, one
		// state per generation.
		assertArrayEquals(new int[] {1, 2, 3, 0}, seen);
		assertEquals(0, e.grid[2][2]);
	}

	@Test
	public void onlyLiveCellsAreNeighbours() {
		Environment e = world(5, 5, "3", "23", 8);
		e.grid[1][1] = e.grid[1][2] = 1;
		// The cell at 2,2 touches two live cells and one decaying cell in state 2. Only the two
		// live cells count, so birth rule 3 is not met.
		e.grid[1][3] = 2;
		e.nextGeneration();
		assertEquals(0, e.grid[2][2]);
	}

	@Test
	public void theTorusWrapsTheEdgesAndTheBordersDoNot() {
		Environment torus = world(6, 6, "3", "23", 2);
		Environment borders = world(6, 6, "3", "23", 2);
		for (Environment e : Arrays.asList(torus, borders))
			e.grid[0][2] = e.grid[0][3] = e.grid[0][4] = 1;
		torus.nextGeneration();
		borders.nextGenerationNoTorus();
		assertEquals(1, torus.grid[5][3]);
		assertEquals(0, borders.grid[5][3]);
		assertEquals(1, borders.grid[1][3]);
	}

	@Test
	public void movingWrapsCellsAroundTheWorld() {
		Environment e = world(4, 4, "3", "23", 2);
		e.grid[3][3] = 1;
		// The cell at row 3, column 3 ends at row 1, column 0, crossing both edges of the 4 by 4
		// grid.
		e.deplacer(1, 2);
		assertEquals(1, e.grid[1][0]);
		assertEquals(0, e.grid[3][3]);
	}
}
