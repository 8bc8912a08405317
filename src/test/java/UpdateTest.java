/*
 * Serves 3000 seeded random bytes as a newer jar, first with the jar file removed so the download
 * fails, then restored. UPDATE is clicked both times, and the second click must install the bytes
 * as the sketch's lib/main_menu.jar and relabel the fourth button RESTART. The server is destroyed
 * in finally, so a failing assertion does not leave it running.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

/** Job 4: the UPDATE button downloads the served jar and installs it as the sketch's lib/main_menu.jar. */
public class UpdateTest {

	@Test
	public void updateInstallsTheServedJar() throws Exception {
		byte[] jar = new byte[3000];
		// A fixed seed gives the same bytes on every run.
		new Random(1).nextBytes(jar);
		int port = Sketch.freePort();
		File served = Sketch.serve(Files.createTempDirectory("served").toFile(), "v.2.0.0 ALPHA", jar);
		File servedJar = new File(served, "update/main_menu.jar");
		// With the jar gone, the server answers 404 for it while update.json is still served.
		servedJar.delete();
		Process server = Sketch.server(served, port);
		File folder = Sketch.folder(port, false);
		main_menu sketch = Sketch.start(folder, new main_menu());
		try {
			main_menu.dataFeed df = sketch.MS.df;
			Sketch.move(sketch, df.posX + 10, sketch.height - 2);
			// Waits until the panel has risen to within one cell of fully shown, so the click
			// lands on its UPDATE button.
			Sketch.waitFor(() -> df.posY <= sketch.height - df.sizeY + sketch.cellSize);
			Sketch.frames(sketch, 2);
			// a download that fails leaves UPDATE on offer, and the menu goes on drawing
			Sketch.click(sketch, df.update);
			Sketch.frames(sketch, 3);
			assertFalse(sketch.appup.downloading);
			Files.write(servedJar.toPath(), jar);
			Sketch.click(sketch, df.update);
			Sketch.waitFor(() -> sketch.appup.done);
			assertArrayEquals(jar, Files.readAllBytes(new File(folder, "lib/main_menu.jar").toPath()));
			Sketch.frames(sketch, 2);
			assertEquals("RESTART", sketch.MS.bttn.get(3).text);
		} finally {
			server.destroy();
		}
	}
}
