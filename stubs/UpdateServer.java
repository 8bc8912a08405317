/*
 * Stand-in for SPACER's update server (the game's own server was http://updates.example).
 * It answers GET with the files of one folder over HTTP, nothing else, so that
 * {server}/update/update.json and {server}/update/main_menu.jar are what Developer mode
 * wrote into data/update/.
 *
 * Start it from the project root:  java stubs/UpdateServer.java [folder] [port]
 * (default: data 8765, the address that data/defaults/settings.json names in "UpdateServer")
 */
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class UpdateServer {
	public static void main(String[] args) throws Exception {
		Path folder = Path.of(args.length > 0 ? args[0] : "data").toAbsolutePath().normalize();
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			Path file = folder.resolve("." + exchange.getRequestURI().getPath()).normalize();
			if (exchange.getRequestMethod().equals("GET") && file.startsWith(folder) && Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("serving " + folder + " at http://localhost:" + port);
	}
}
