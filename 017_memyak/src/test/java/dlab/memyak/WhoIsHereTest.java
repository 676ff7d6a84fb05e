package dlab.memyak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program as started by Memyak.main (Jetty on 8081 with web.xml), reached over HTTP: the login page, the
 * not-found page and the who-is-here resource.
 */
public class WhoIsHereTest extends MemyakTestBase {

	private static final String BASE = "http://127.0.0.1:8081/memyak/";
	private static final String RESOURCE = BASE + "rs/whoishere/";
	/**
	 * The client is static, so cookies set by one test are still sent by the next.
	 */
	private static final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NORMAL).build();

	@BeforeClass
	public static void startProgram() throws Exception {
		startStandIns();
		// A daemon thread lets the JVM exit when the tests end without stopping Jetty.
		Thread program = new Thread(() -> Memyak.main(new String[0]));
		program.setDaemon(true);
		program.start();
		// Up to 120 tries 500 ms apart, about a minute in all. An IOException just means the
		// server is not listening yet. If it never answers 200, the method returns quietly and the
		// tests fail on their own requests.
		for (int i = 0; i < 120; i++) {
			try {
				if (get(BASE).statusCode() == 200) return;
			} catch (java.io.IOException notYet) {
			}
			Thread.sleep(500);
		}
	}

	private static HttpResponse<String> get(String url) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
	}

	private static HttpResponse<String> put(String url) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create(url)).PUT(HttpRequest.BodyPublishers.noBody()).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	@Test
	public void theStartedProgramAnswersWithTheLoginPage() throws Exception {
		HttpResponse<String> response = get(BASE);
		// Because redirects are followed, uri() is the address of the final response, so the path
		// shows where the base address redirected to.
		assertTrue(response.uri().getPath(), response.uri().getPath().endsWith("/login"));
		assertTrue(response.body().contains("type=\"password\""));
	}

	@Test
	public void anUnknownAddressAnswersWithTheNotFoundPage() throws Exception {
		HttpResponse<String> response = get(BASE + "no/such/page");
		assertEquals(404, response.statusCode());
		assertTrue(response.body().contains("<title>Page not found</title>"));
	}

	@Test
	public void helpPageAndOnlineUsersOfARoom() throws Exception {
		assertTrue(get(RESOURCE).body().contains("online?roomid={roomid}"));
		get(RESOURCE + "online?roomid=r1&userid=anna&username=Anna");
		String online = get(RESOURCE + "online?roomid=r1&userid=bert&username=Bert").body();
		assertTrue(online, online.contains("<userid>anna</userid>") && online.contains("<userid>bert</userid>"));
		// A request without roomid is refused with 400.
		assertEquals(400, get(RESOURCE + "online?userid=anna").statusCode());
	}

	@Test
	public void mostRecentUserActionOfARoom() throws Exception {
		HttpResponse<String> stored = put(RESOURCE
				+ "updateuseraction?roomid=r3&userid=anna&username=Anna&updatetime=2026.12.01T10:00:00.000%20%2B0000");
		assertEquals(202, stored.statusCode());
		String action = get(RESOURCE + "getuseraction?roomid=r3").body();
		assertTrue(action, action.contains("<userid>anna</userid>") && action.contains("2026.12.01"));
		// The same call without username and updatetime is refused with 400.
		assertEquals(400, put(RESOURCE + "updateuseraction?roomid=r3&userid=anna").statusCode());
	}
}
