package com.ellabex.cn.adview;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ellabex.cn.config.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A host Activity, an in-process ad server on 127.0.0.1 that answers by path and records each
 * request, and a listener that records each event.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	HttpServer server;
	String url;
	/**
	 * The server thread writes these lists while the test thread reads them, hence the thread-safe
	 * types.
	 */
	final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * Keyed by path alone, ignoring the query; each value is {Integer status, byte[] body}.
	 */
	final Map<String, Object[]> answers = new ConcurrentHashMap<>();
	final List<String> events = new CopyOnWriteArrayList<>();
	/**
	 * Any call records its method name plus Arrays.toString of the arguments, so addPoints(10)
	 * gives "addPoints[10]"; a call with no arguments records only the name.
	 */
	final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { BannerListener.class, InterstitalListener.class, JifenListener.class },
			(proxy, method, args) -> events.add(method.getName() + (args == null ? "" : Arrays.toString(args))));
	Activity activity;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port; the url below reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Object[] { 200, new byte[0] });
			byte[] body = (byte[]) answer[1];
			// the JVM would read a typed picture as an image, where Android hands on the stream
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			// A length of -1 means no body at all, while 0 would mean a chunked body of any
			// length.
			exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		// Each URL gets its own path so that a test can tell ad requests, show, click and install
		// reports, and the wall page apart. These are static fields, so every test sets them
		// again.
		AppConfig.adServerUrl = url + "/ad";
		AppConfig.sdkServerUrl = url + "/show";
		AppConfig.configServerUrl = url + "/click";
		AppConfig.statServerUrl = url + "/install";
		AppConfig.adWebUrl = url + "/wall";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	void answer(String path, int status, byte[] body) {
		// A later answer for the same path replaces the earlier one.
		answers.put(path, new Object[] { status, body });
	}

	/** Serves an ad of this type with the SDK's logo as its picture. */
	void serveAd(int adType) throws Exception {
		// The picture and click URLs point back at this server, so fetching the picture and
		// downloading the app also go through answer().
		answer("/ad", 200, ("{\"id\":7,\"adType\":" + adType + ",\"pictureUrl\":\"" + url + "/pic.png\",\"clickUrl\":\""
				+ url + "/app.apk\",\"phone\":\"10086\",\"email\":\"a@b.cn\",\"message\":\"hi\",\"skipUrl\":\"subject\","
				+ "\"appName\":\"demo\",\"icon\":\"ic\"}").getBytes("UTF-8"));
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("assets/logo2.png")) {
			answer("/pic.png", 200, in.readAllBytes());
		}
	}

	/** Idles the main looper until done. */
	void waitUntil(BooleanSupplier done, String what) throws InterruptedException {
		// Gives up after 1000 tries, with a 20 ms sleep between them (about 20 s plus idle time),
		// and the failure message lists every request and event recorded so far.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("no " + what + " in " + requests + events);
	}

	void waitFor(String event) throws InterruptedException {
		// Matches the whole recorded string, for example "subPoints[3]".
		waitUntil(() -> events.contains(event), event);
	}

	/** Waits for the first request whose path and query start with the prefix. */
	String waitRequest(String prefix) throws InterruptedException {
		waitUntil(() -> requests.stream().anyMatch(request -> request.startsWith(prefix)), prefix);
		// Returns the earliest match in arrival order.
		return requests.stream().filter(request -> request.startsWith(prefix)).findFirst().get();
	}
}
