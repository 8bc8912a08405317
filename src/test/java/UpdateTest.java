import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

/** Job 4: the UPDATE button downloads the served jar and installs it as the sketch's lib/main_menu.jar. */
public class UpdateTest {

	@Test
	public void updateInstallsTheServedJar() throws Exception {
		byte[] jar = new byte[3000];
		new Random(1).nextBytes(jar);
		int port = Sketch.freePort();
		Process server = Sketch.server(Sketch.serve(Files.createTempDirectory("served").toFile(), "v.2.0.0 ALPHA", jar), port);
		File folder = Sketch.folder(port, false);
		main_menu sketch = Sketch.start(folder, new main_menu());
		try {
			main_menu.dataFeed df = sketch.MS.df;
			Sketch.move(sketch, df.posX + 10, sketch.height - 2);
			Sketch.waitFor(() -> df.posY <= sketch.height - df.sizeY + sketch.cellSize);
			Sketch.frames(sketch, 2);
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
