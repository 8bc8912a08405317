import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import processing.core.PApplet;
import processing.data.JSONObject;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/** Starts the real sketch on a sketch folder of the test's own, and drives it with the events a player's mouse and keys post. */
class Sketch {

	/** A sketch folder with the shipped data/, its settings pointing the update server at the port. */
	static File folder(int port, boolean developer) throws Exception {
		// Each sketch gets its own temporary folder, so tests never write into the project's data/
		// or share worlds and settings.
		Path dir = Files.createTempDirectory("spacer");
		for (String f : new String[] { "defaults/informations.json", "img/earth-map.jpg", "img/ground.jpg",
				"img/cloudimage_2.png", "img/starfield.jpg", "img/hex.png", "img/spacer.png" }) {
			Files.createDirectories(dir.resolve("data/" + f).getParent());
			Files.copy(Path.of("data", f), dir.resolve("data/" + f));
		}
		JSONObject settings = PApplet.loadJSONObject(new File("data/defaults/settings.json"));
		settings.setString("UpdateServer", "http://localhost:" + port);
		settings.setBoolean("Developer", developer);
		settings.save(dir.resolve("data/defaults/settings.json").toFile(), null);
		Files.createDirectories(dir.resolve("lib"));
		// These known bytes let tests tell whether quit copied this jar or update replaced it.
		Files.write(dir.resolve("lib/main_menu.jar"), "the installed version".getBytes());
		return dir.toFile();
	}

	static int freePort() throws Exception {
		// Port 0 lets the system choose a free port. The socket closes before returning, so the
		// port is not reserved afterwards.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The update server's stand-in, serving the folder. */
	static Process server(File served, int port) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/UpdateServer.java",
				served.getPath(), "" + port).inheritIO().start();
		// Returns only once the server accepts connections, so a sketch started afterwards does
		// not run its update check too early.
		waitFor(() -> {
			try (Socket s = new Socket("localhost", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		return p;
	}

	/** Writes into the served folder update/update.json for the version and update/main_menu.jar holding the bytes. */
	static File serve(File dir, String version, byte[] jar) throws Exception {
		new File(dir, "update").mkdirs();
		Files.write(new File(dir, "update/main_menu.jar").toPath(), jar);
		JSONObject update = new JSONObject();
		update.setString("NewestVersion", version);
		update.setString("updateName", "nebula");
		update.setString("date", "1.2.2027");
		update.setInt("fileSize", jar.length);
		update.setInt("news", 3);
		update.setInt("imps", 4);
		update.setInt("bugs", 5);
		update.save(new File(dir, "update/update.json"), null);
		return dir;
	}

	static <T extends main_menu> T start(File folder, T sketch) {
		PApplet.runSketch(new String[] { "--sketch-path=" + folder, "main_menu" }, sketch);
		// Tests start only once MS exists and more than three frames have been drawn.
		waitFor(() -> sketch.MS != null && sketch.frameCount > 3);
		return sketch;
	}

	static void move(main_menu s, int x, int y) {
		s.postEvent(new MouseEvent(null, 0, MouseEvent.MOVE, 0, x, y, 0, 0));
	}

	/** Holds the left button down at x, y for a frame at least, then lets it go. */
	static void click(main_menu s, int x, int y) {
		move(s, x, y);
		// The move must be seen in a frame before the press, so the button already knows the mouse
		// is over it.
		frames(s, 1);
		s.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, x, y, PApplet.LEFT, 1));
		waitFor(() -> s.mousePressed);
		// Two frames with mousePressed true give draw a chance to see the press before the
		// release.
		frames(s, 2);
		s.postEvent(new MouseEvent(null, 0, MouseEvent.RELEASE, 0, x, y, PApplet.LEFT, 1));
	}

	static void click(main_menu s, main_menu.button b) {
		click(s, b.positionX, b.positionY);
	}

	/** Holds a key down for one frame. */
	static void key(main_menu s, int key, int keyCode) {
		s.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, (char) key, keyCode, false));
		// Each wait makes sure the sketch handled the event before the next one is posted.
		waitFor(() -> s.keyPressed);
		s.postEvent(new KeyEvent(null, 0, KeyEvent.RELEASE, 0, (char) key, keyCode, false));
		waitFor(() -> !s.keyPressed);
	}

	static void frames(main_menu s, int n) {
		// Counts from the current frame, so n means n more draws.
		int end = s.frameCount + n;
		waitFor(() -> s.frameCount >= end);
	}

	static void waitFor(BooleanSupplier condition) {
		// Each wait allows two minutes, then fails with "timed out" instead of hanging the build.
		long end = System.currentTimeMillis() + 120_000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
