package com.android.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.base.entity.Data;
import com.android.base.entity.ResourceEntity;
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's HTTP path: HttpService posts the parameters as JSON in the URL to a server on
 * 127.0.0.1 and fills entities from the answer through JsonParser; failures end in the
 * exception and Status code the app turns into its messages.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

	private HttpServer server;
	private String base;
	private String lastQuery;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", exchange -> {
			lastQuery = exchange.getRequestURI().getRawQuery();
			String path = exchange.getRequestURI().getPath();
			int code = 200;
			String body;
			if (path.endsWith("/LOGIN")) {
				body = "{\"status\":0,\"message\":\"\",\"regUserStatus\":\"0\",\"token\":\"T42\","
						+ "\"user_name\":\"张三\",\"user_id\":7,\"unknownKey\":\"x\"}";
			} else if (path.endsWith("/list")) {
				body = "{\"status\":\"0\",\"resource\":[{\"id\":\"1\",\"resourceUrl\":\"http://h/1.xml\"},"
						+ "{\"id\":\"2\",\"resourceUrl\":null}]}";
			} else if (path.endsWith("/broken")) {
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
	public void answersFillEntitiesThroughJsonParser() throws Exception {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("userName", "张三");
		paras.put("password", "{a b}#100%");
		User user = new User();
		HttpService.instance().loadNetWorkData(new Parameters(base + "LOGIN?", paras), user);

		// the raw JSON in the URL reached the server intact
		String json = URLDecoder.decode(lastQuery.substring(lastQuery.indexOf("json=") + 5), "UTF-8");
		assertTrue(json, json.contains("\"userName\":\"张三\"") && json.contains("\"password\":\"{a b}#100%\""));
		// private fields through setters, the status of the superclass, numbers as text
		assertEquals("0", user.getStatus());
		assertEquals("T42", user.getToken());
		assertEquals("张三", user.getUser_name());
		assertEquals("7", user.getUser_id());
		assertEquals("0", user.getRegUserStatus());

		Data data = new Data();
		List<ResourceEntity> list = new ArrayList<ResourceEntity>();
		HttpService.instance().loadNetWorkData(new Parameters(base + "list?&token=T42"), data, "resource",
				new ResourceEntity(), list);
		assertEquals("0", data.status);
		assertEquals(2, list.size());
		assertEquals("1", list.get(0).id);
		assertEquals("http://h/1.xml", list.get(0).getResourceUrl());
		assertEquals(null, list.get(1).getResourceUrl());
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
