/*
 * Checks three parts of DoNetAPIManager: its cookie store, its handling of a non-200 answer and
 * the helpers that build the Base64-encoded JSON w argument. The cookie test gives storeCookies a
 * fake HttpURLConnection whose headers come from a varargs list. It then reads the Cookie property
 * of a fresh, unconnected connection. The argument tests MIME-decode each helper's output and
 * inspect PageIndex, PageSize and the FieldValue object. Only the 404 test needs the stub server
 * running.
 */
package com.oblevel.credit.credit.model.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The session cookie store, failed answers and the Base64 JSON w argument of the app's requests. */
@RunWith(RobolectricTestRunner.class)
public class DoNetAPIManagerTest {
	private final DoNetAPIManager api = new DoNetAPIManager();

	/** A login answer carrying the given header name/value pairs (after the status line). */
	private static HttpURLConnection answer(String url, final String... h) throws IOException {
		// An anonymous connection that never opens a socket: connect and disconnect do nothing,
		// and only the indexed header accessors carry data.
		return new HttpURLConnection(new URL(url)) {
			public String getHeaderFieldKey(int i) {
				// Header index i maps to the pair h[2i-2], h[2i-1], so with four strings i=2
				// returns h[2], "Set-Cookie". Index 0, the status line, and any index past the
				// last pair return null, which ends a header walk.
				return i > 0 && i <= h.length / 2 ? h[2 * i - 2] : null;
			}
			public String getHeaderField(int i) {
				return i > 0 && i <= h.length / 2 ? h[2 * i - 1] : null;
			}
			public void connect() {
			}
			public void disconnect() {
			}
			public boolean usingProxy() {
				return false;
			}
		};
	}

	private String cookieFor(String url) throws IOException {
		// The connection is only created, not connected, so this reads what the manager attached
		// on creation, or null when no stored cookie matched.
		return api.newHttpURLConnection(url).getRequestProperty("Cookie");
	}

	@Test
	public void sessionCookieGoesBackToItsDomainOnly() throws IOException {
		assertNull(cookieFor("http://m.creditapp.example/home/UserMessage.aspx"));
		// Only the name=value part before the first ';' is kept and sent back, with the '=='
		// inside the value intact.
		api.storeCookies(answer("http://m.creditapp.example/Login.aspx?w=x",
				"Content-Type", "text/html", "Set-Cookie", "sid=ab==; path=/"));
		assertEquals("sid=ab==", cookieFor("http://m.creditapp.example/home/UserMessage.aspx?w=y"));
		// A different host gets no cookie, so stored cookies are matched by host rather than sent
		// everywhere.
		assertNull(cookieFor("http://m.search-service.example/Search.aspx"));
		// a later login replaces the session
		api.storeCookies(answer("http://m.creditapp.example/LoginUser/LoginWei.aspx", "Set-Cookie", "sid=cd; path=/"));
		assertEquals("sid=cd", cookieFor("http://m.creditapp.example/Monitor.aspx"));
	}

	@Test(expected = IOException.class)
	public void answerOtherThan200IsAnIOException() throws IOException {
		// The server must be up so that the request gets an HTTP 404 answer rather than a
		// connection error.
		StubServer.start();
		// the server's 404: callers take it as a network failure, as on any IOException
		api.getStringFromConn(api.newHttpURLConnection("http://m.creditapp.example/none.aspx"));
	}

	private static JSONObject w(String base64) throws Exception {
		// MIME decoding accepts line breaks inside the Base64 text, so wrapped output still
		// decodes; the bytes are read as UTF-8 to keep the Chinese values.
		return new JSONObject(new String(Base64.getMimeDecoder().decode(base64), "UTF-8"));
	}

	private static HashMap<String, Object> args(Object... kv) {
		// Keys and values alternate; an odd number of arguments throws
		// ArrayIndexOutOfBoundsException at kv[i + 1].
		HashMap<String, Object> d = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			d.put((String) kv[i], kv[i + 1]);
		return d;
	}

	private static Object value(JSONObject w, String field) throws Exception {
		// Each argument sits in FieldValue under its own name, as an object whose Value holds the
		// value.
		return w.getJSONObject("FieldValue").getJSONObject(field).get("Value");
	}

	@Test
	public void pagedArgumentsCountPagesAsEachEndpointExpects() throws Exception {
		// The plain paged helper adds one to the page, so page 2 gives PageIndex 3, with 20 rows a
		// page. Values keep their JSON types: MonitorId stays the integer 3, and each entry
		// repeats its own name in its FieldValue field.
		JSONObject w = w(api.formartArgsToStringValue(args("type", "7", "MonitorId", 3), 2));
		assertEquals(3, w.getInt("PageIndex"));
		assertEquals(20, w.getInt("PageSize"));
		assertEquals("7", value(w, "type"));
		assertEquals(3, value(w, "MonitorId"));
		assertEquals("type", w.getJSONObject("FieldValue").getJSONObject("type").getString("FieldValue"));
		// history pages are passed as they are, 15 a page
		w = w(api.formartArgsToStringHistoryReadValue(args("Serviceid", 5), 2));
		assertEquals(2, w.getInt("PageIndex"));
		assertEquals(15, w.getInt("PageSize"));
		assertEquals(5, value(w, "Serviceid"));
		// The M variant passes the page through, so 0 stays PageIndex 0.
		w = w(api.formartArgsToStringValueM(args("type", 3, "name", "张三"), 0));
		assertEquals(0, w.getInt("PageIndex"));
		assertEquals("张三", value(w, "name"));
		// The history helper takes no page argument and sends PageIndex 1.
		w = w(api.formartArgsToStringHistoryValue(args("projectcontentid", "1090")));
		assertEquals(1, w.getInt("PageIndex"));
		assertEquals("1090", value(w, "projectcontentid"));
	}

	@Test
	public void searchArgumentsMarkFuzzyNamesAndCarryTypes() throws Exception {
		// The fuzzy person search prefixes the name with '@', sends the type list under t and adds
		// one to the page, so 0 gives PageIndex 1.
		JSONObject w = w(api.formartArgsToStringPersonValueFuzzySearch(args("name", "张三"), 0, "41 42"));
		assertEquals("@张三", value(w, "name"));
		assertEquals("41 42", value(w, "t"));
		assertEquals(1, w.getInt("PageIndex"));
		// The precise search leaves the name bare and also carries id; page 1 gives PageIndex 2.
		w = w(api.formartArgsToStringPersonValuePreciseSearch(args("name", "张三", "id", "110"), 1, "41"));
		assertEquals("张三", value(w, "name"));
		assertEquals("110", value(w, "id"));
		assertEquals("41", value(w, "t"));
		assertEquals(2, w.getInt("PageIndex"));
		// An already percent-encoded q is passed through unchanged, not decoded.
		w = w(api.formartArgsToStringCompanyValue(args("q", "%E7%94%B2"), 1, "51"));
		assertEquals("%E7%94%B2", value(w, "q"));
		assertEquals("51", value(w, "t"));
		assertEquals(2, w.getInt("PageIndex"));
	}

	@Test
	public void feedbackAndPasswordArgumentsCarryTheirValues() throws Exception {
		// The feedback and password helpers take no page and copy each map entry into FieldValue
		// as given.
		JSONObject w = w(api.formartArgsToStringFeedBackValue(args("feedText", "很好", "contact", "13800000000")));
		assertEquals("很好", value(w, "feedText"));
		assertEquals("13800000000", value(w, "contact"));
		w = w(api.formartArgsToStringChangePasswordValue(args("pxpassword", "old111", "newpassword", "new222")));
		assertEquals("old111", value(w, "pxpassword"));
		assertEquals("new222", value(w, "newpassword"));
	}
}
