package com.android.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.android.base.entity.User;
import com.android.common.communication.http.Parameters;
import com.android.common.exception.AbstractException;
import com.android.common.exception.DataParseException;
import com.android.common.exception.HttpIOException;
import com.android.common.exception.Status;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's HTTP path: failures of HttpService end in the exception and Status code the app
 * turns into its messages.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			int code = 200;
			String body;
			if (path.endsWith("/broken")) {
				code = 500;
				body = "{\"status\":0}";
			} else {
				body = "<html>not json</html>";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void failuresEndInTheirStatus() throws Exception {
		int closedPort;
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		assertFailure(base + "broken?", HttpIOException.class, Status.NET_READ_WRITE_ERROR);
		assertFailure("http://127.0.0.1:" + closedPort + "/api/LOGIN?", HttpIOException.class,
				Status.CONNECT_REJECT_ERROR);
		assertFailure(base + "page?", DataParseException.class, Status.DATA_PARSE_ERROR);
	}

	private void assertFailure(String url, Class<? extends AbstractException> type, int status) {
		try {
			HttpService.instance().loadNetWorkData(new Parameters(url), new User());
			fail(url + " should fail");
		} catch (AbstractException e) {
			assertEquals(url, type, e.getClass());
			assertEquals(url, status, e.getStatus());
		}
	}
}
