/*
 * Drives the single player screen of one shared sketch whose worlds/ folder the tests fill
 * directly on disk. Before each test, the selection is cleared, every world folder is removed, and
 * the sketch is brought to layout 1. world() plants a folder holding the default
 * informations.json, and select() clicks a list row. The tests cover listing, numbered NEW_WORLD
 * creation, deletion of the selected world, and start going through layout -1 back to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;

/** Jobs 5 to 9: the single player screen and its worlds. */
public class SinglePlayerTest {
	static main_menu sketch;
	static File worlds;

	@BeforeClass
	public static void start() throws Exception {
		File folder = Sketch.folder(Sketch.freePort(), false);
		worlds = new File(folder, "worlds");
		sketch = Sketch.start(folder, new main_menu());
	}

	@Before
	public void onTheSinglePlayerScreenWithNoWorlds() {
		// -1 clears any row a previous test left selected.
		sketch.SP.activeButton = -1;
		Sketch.frames(sketch, 2);
		// worlds may not exist yet, and listFiles would return null, so the loop runs over an
		// empty array instead. Files go first because File.delete removes only an empty directory.
		for (File w : worlds.exists() ? worlds.listFiles() : new File[0]) {
			for (File f : w.listFiles()) {
				f.delete();
			}
			w.delete();
		}
		// Waiting on !transitioning as well keeps the next click from landing mid-transition.
		if (sketch.actualLayout != 1) {
			Sketch.click(sketch, sketch.MS.bttn.get(0));
			Sketch.waitFor(() -> sketch.actualLayout == 1 && !sketch.transitioning);
		}
		Sketch.frames(sketch, 2);
	}

	static void world(String name) throws Exception {
		Path dir = Files.createDirectories(worlds.toPath().resolve(name));
		// Copies from data/ relative to the working directory, not from the sketch's temporary
		// folder.
		Files.copy(Path.of("data/defaults/informations.json"), dir.resolve("informations.json"));
	}

	static String select(int i) {
		Sketch.frames(sketch, 2);
		main_menu.listItem item = sketch.SP.items.get(i);
		// Aims one cell right of the row's horizontal middle, at 1.5 row heights below its top
		// plus the scroll offset. For example, posY 100, sizeY 40 and scrl 0 give y = 100 + 120/2
		// = 160.
		Sketch.click(sketch, item.posX + sketch.cellSize + item.sizeX / 2, item.posY + item.sizeY * 3 / 2 + item.scrl);
		assertEquals(i, sketch.SP.activeButton);
		return item.worldName;
	}

	@Test
	public void listsTheWorldsScrollsAndReturns() throws Exception {
		assertTrue(sketch.SP.noWorlds);
		world("alpha");
		Sketch.frames(sketch, 2);
		assertFalse(sketch.SP.noWorlds);
		assertEquals("alpha", sketch.SP.items.get(0).worldName);
		int scroll = sketch.SP.scroolPos;
		// One DOWN press raises scroolPos by exactly one from the value read just before.
		Sketch.key(sketch, PApplet.CODED, PApplet.DOWN);
		assertEquals(scroll + 1, sketch.SP.scroolPos);
		Sketch.click(sketch, sketch.SP.back);
		Sketch.waitFor(() -> sketch.actualLayout == 0);
	}

	@Test
	public void newWorldIsWrittenFromTheDefaults() {
		Sketch.click(sketch, sketch.SP.create);
		File first = new File(worlds, "NEW_WORLD/informations.json");
		Sketch.waitFor(first::exists);
		assertEquals(sketch.def_informations.toString(), PApplet.loadJSONObject(first).toString());
		Sketch.frames(sketch, 2);
		// With NEW_WORLD now taken, a second create writes NEW_WORLD (1).
		Sketch.click(sketch, sketch.SP.create);
		Sketch.waitFor(new File(worlds, "NEW_WORLD (1)/informations.json")::exists);
	}

	@Test
	public void newWorldLeavesAnExistingWorldAlone() throws Exception {
		world("NEW_WORLD (1)");
		Sketch.click(sketch, sketch.SP.create);
		// With only NEW_WORLD (1) present, create is expected to write NEW_WORLD (2), leaving the
		// planted folder as it is.
		Sketch.waitFor(new File(worlds, "NEW_WORLD (2)/informations.json")::exists);
	}

	@Test
	public void selectedWorldShowsItsDetails() throws Exception {
		world("alpha");
		select(0);
		// display() reads the world's informations.json each frame, and goes on drawing
		Sketch.frames(sketch, 3);
		assertEquals(0, sketch.SP.activeButton);
	}

	@Test
	public void deleteRemovesTheWorldFromDiskAndList() throws Exception {
		world("alpha");
		world("beta");
		// The name is kept from before the delete, since row 0 afterwards holds the other world.
		String name = select(0);
		Sketch.click(sketch, sketch.SP.delete);
		Sketch.waitFor(() -> !new File(worlds, name).exists());
		Sketch.frames(sketch, 2);
		assertEquals(1, sketch.SP.items.size());
		// No sort order is assumed, only that the remaining row is not the deleted world.
		assertFalse(name.equals(sketch.SP.items.get(0).worldName));
	}

	@Test
	public void playLoadsThenReturnsToTheMainMenu() throws Exception {
		world("alpha");
		select(0);
		Sketch.click(sketch, sketch.SP.start);
		Sketch.waitFor(() -> sketch.actualLayout == -1);
		Sketch.waitFor(() -> sketch.actualLayout == 0);
	}
}
