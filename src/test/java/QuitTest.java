/*
 * Runs QUIT GAME in Developer mode with a settings file that already records 7 minutes played. It
 * then checks what the quit wrote: the minutes total grown by the whole minutes of runtime, and
 * data/update/ holding update.json plus a copy of lib/main_menu.jar whose version, size and bytes
 * match.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import processing.core.PApplet;
import processing.data.JSONObject;

/** Job 11: QUIT GAME in Developer mode. */
public class QuitTest {

	@Test
	public void quitInDeveloperModeSavesSettingsAndWritesTheReleaseFiles() throws Exception {
		File folder = Sketch.folder(Sketch.freePort(), true);
		File settingsFile = new File(folder, "data/defaults/settings.json");
		JSONObject settings = PApplet.loadJSONObject(settingsFile);
		settings.setInt("MinutesPlayed", 7);
		settings.save(settingsFile, null);
		boolean[] ended = { false };
		// exitActual is overridden so that quitting sets a flag instead of ending the JVM; the
		// one-element array lets both the anonymous class and the lambda reach it.
		main_menu sketch = Sketch.start(folder, new main_menu() {
			@Override
			public void exitActual() {
				// here exit() would end the test's JVM (System.exit)
				ended[0] = true;
			}
		});
		Sketch.click(sketch, sketch.MS.bttn.get(3));
		Sketch.waitFor(() -> ended[0]);

		// Integer division truncates, so 90000 ms is 90 s and adds 1 to 7, giving 8.
		assertEquals(7 + sketch.millis() / 1000 / 60, PApplet.loadJSONObject(settingsFile).getInt("MinutesPlayed"));
		byte[] jar = Files.readAllBytes(new File(folder, "lib/main_menu.jar").toPath());
		JSONObject update = PApplet.loadJSONObject(new File(folder, "data/update/update.json"));
		assertEquals(sketch.version, update.getString("NewestVersion"));
		assertEquals(jar.length, update.getInt("fileSize"));
		assertArrayEquals(jar, Files.readAllBytes(new File(folder, "data/update/main_menu.jar").toPath()));
	}
}
