/*
 * Serves a newer version from a temporary folder on a free port and starts one shared sketch
 * pointed at it. The tests check the main menu's button labels, the update panel filled from the
 * served update.json, and the keys that move the planet and its light. The server process is
 * started before the sketch so the check at startup reaches it, and it is destroyed once all tests
 * have run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;

/** Jobs 1, 2 and 12: the game started with the update server's stand-in serving a newer version. */
public class StartTest {
	static main_menu sketch;
	static File served;
	static Process server;

	@BeforeClass
	public static void start() throws Exception {
		int port = Sketch.freePort();
		// The served version differs from sketch.version, which makes UPDATE true below.
		served = Sketch.serve(Files.createTempDirectory("served").toFile(), "v.2.0.0 ALPHA", "new".getBytes());
		server = Sketch.server(served, port);
		sketch = Sketch.start(Sketch.folder(port, false), new main_menu());
	}

	@AfterClass
	public static void stop() {
		server.destroy();
	}

	@Test
	public void opensTheMainMenu() {
		assertEquals(0, sketch.actualLayout);
		String[] names = { "SINGLEPLAYER", "MULTIPLAYER", "OPTIONS", "QUIT GAME" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], sketch.MS.bttn.get(i).text);
		}
		Sketch.frames(sketch, 3);
	}

	@Test
	public void updateCheckFillsThePanel() throws Exception {
		assertTrue(sketch.CONECTIVITY);
		assertTrue(sketch.UPDATE);
		main_menu.dataFeed df = sketch.MS.df;
		assertEquals("nebula", df.nameOfUpdate);
		assertEquals("1.2.2027", df.dateOfUpdate);
		assertEquals("v.2.0.0 ALPHA", df.versionOfUpdate);
		assertEquals(3, df.numOfNews);
		assertEquals(4, df.numOfImprovements);
		assertEquals(5, df.numOfBugs);
		// the panel slides up under the mouse
		int down = df.posY;
		// Moving to two pixels above the bottom edge makes the panel rise, seen as posY dropping
		// below its earlier value.
		Sketch.move(sketch, df.posX + 10, sketch.height - 2);
		Sketch.waitFor(() -> df.posY < down);

		// Rewriting update.json with the running version and calling tryDownload directly leaves
		// connectivity on but no update on offer.
		Sketch.serve(served, sketch.version, "new".getBytes());
		sketch.tryDownload();
		assertTrue(sketch.CONECTIVITY);
		assertFalse(sketch.UPDATE);
	}

	@Test
	public void arrowsSpaceOAndPMoveThePlanetAndItsLight() {
		main_menu.background_view bw = sketch.MS.bw;
		Sketch.key(sketch, PApplet.CODED, PApplet.LEFT);
		// Each press moves by 100: LEFT sets the light's x to -100, o raises z to 100, and p
		// brings it back to 0.
		assertEquals(-100, bw.li_posX);
		Sketch.key(sketch, 'o', 0);
		assertEquals(100, bw.li_posZ);
		Sketch.key(sketch, 'p', 0);
		assertEquals(0, bw.li_posZ);
		Sketch.key(sketch, ' ', 0);
		// After space, the arrows move the planet, so UP changes pl_posY while li_posX stays at
		// -100.
		assertTrue(bw.movingpl);
		Sketch.key(sketch, PApplet.CODED, PApplet.UP);
		assertEquals(-100, bw.pl_posY);
		assertEquals(-100, bw.li_posX);
	}
}
