// Stand-in for the ad server that the SDK talks to; not the real service. It answers ad requests
// with the ads in ads.txt beside it, serves the files beside it (pictures, app.apk, wall.html as
// the offer-wall page at /wall) and prints each show, click and install report it receives.
// Run: java stubs/AdServer.java [port] [folder], on 127.0.0.1.

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

public class AdServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		Path dir = Paths.get(args.length > 1 ? args[1] : "stubs").toAbsolutePath().normalize();
		String base = "http://127.0.0.1:" + port;
		// one line a space id: the id, a space, then the ad as JSON with Ad's field names
		Map<String, String> ads = new TreeMap<>();
		for (String line : Files.readAllLines(dir.resolve("ads.txt"))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				ads.put(line.substring(0, line.indexOf(' ')), line.substring(line.indexOf(' ') + 1).replace("$BASE", base));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = new TreeMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			byte[] body = new byte[0];
			int status = 200;
			if (path.equals("/ad")) {
				String ad = ads.get(query.get("spaceid"));
				System.out.println("ad request " + query + (ad == null ? ": no ad" : ""));
				if (ad == null) {
					status = 204;
				} else {
					body = ad.getBytes(StandardCharsets.UTF_8);
					exchange.getResponseHeaders().set("Content-Type", "application/json");
				}
			} else if (path.equals("/show") || path.equals("/click") || path.equals("/install")) {
				System.out.println(path.substring(1) + " report " + query);
			} else {
				Path file = dir.resolve(path.equals("/wall") ? "wall.html" : path.substring(1)).normalize();
				if (file.startsWith(dir) && Files.isRegularFile(file)) {
					body = Files.readAllBytes(file);
					String type = Files.probeContentType(file);
					exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
				} else {
					status = 404;
				}
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("stand-in ad server on " + base + ", ads for " + ads.keySet());
	}
}
