/*
 * Starts the menu sketch with the update server set to a free port that had nothing listening when
 * chosen, so the update check finds no server. Both tests share the one sketch, and the second
 * ends back on layout 0, which the first expects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3 and 10: the game started with nothing listening at the update server's address. */
public class OfflineTest {
	static main_menu sketch;

	@BeforeClass
	public static void start() throws Exception {
		// The false argument keeps Developer mode off.
		sketch = Sketch.start(Sketch.folder(Sketch.freePort(), false), new main_menu());
	}

	@Test
	public void startsAndRunsTheMainMenuOffline() {
		assertFalse(sketch.CONECTIVITY);
		assertFalse(sketch.UPDATE);
		assertEquals(0, sketch.actualLayout);
		Sketch.frames(sketch, 3);
	}

	@Test
	public void multiplayerIsEmptyAndOptionsLoadsBackToTheMenu() {
		Sketch.click(sketch, sketch.MS.bttn.get(1));
		// Button 1 leads to layout 2, and the 'r' key takes it back to 0.
		Sketch.waitFor(() -> sketch.actualLayout == 2);
		Sketch.key(sketch, 'r', 0);
		Sketch.waitFor(() -> sketch.actualLayout == 0);
		Sketch.frames(sketch, 2);
		assertFalse(sketch.transitioning);

		Sketch.click(sketch, sketch.MS.bttn.get(2));
		Sketch.waitFor(() -> sketch.actualLayout == 3);
		// Options passes through layout 3 and returns to 0 with no further input.
		Sketch.waitFor(() -> sketch.actualLayout == 0);
	}
}
