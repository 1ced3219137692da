/*
 * Runs MapHttpHandler against StubServer's echo endpoint, whose reply lists the method, headers
 * and body as name=value lines. The run helper sets the URL and both listeners, calls execute and
 * blocks on a latch until downloadEnd. It returns the object that callback got. The second
 * listener appends each reported state to states, so indexes follow the order of runs within one
 * test. The tests cover GET versus POST results, cache hits, expiry of cached replies older than a
 * day and an unreachable host.
 */
package com.ellaza.android.pad.mapbarmap.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ellaza.android.net.HttpConnection;
import com.ellaza.android.net.HttpConnectionListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.HttpHandlerStateListener;
import com.ellaza.android.net.cache.HttpDataCache;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapHttpHandlerTest {
	private Context context;
	/**
	 * Thread-safe list, since the handler's callback adds to it while the test thread reads it; a
	 * new test instance starts it empty.
	 */
	private final List<Integer> states = new CopyOnWriteArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	/** Runs the request as the app does and returns what its listener got. */
	private Object run(MapHttpHandler http, String url) throws Exception {
		// One-element holder so the anonymous listener can hand its result back; the latch's
		// countDown makes the write visible after await returns.
		final Object[] got = new Object[1];
		final CountDownLatch done = new CountDownLatch(1);
		http.setRequestUrl(url);
		http.setHttpListener(new HttpConnectionListener() {
			public void downloadEnd(HttpHandler handler, Object o) {
				got[0] = o;
				done.countDown();
			}
		});
		http.setHttpHandlerListener(new HttpHandlerStateListener() {
			public void setHttpResponseState(HttpHandler handler, int state) {
				states.add(state);
			}
		});
		http.execute();
		// Fails if downloadEnd is not called within 30 s; a null result (an error) still counts as
		// done.
		assertTrue(done.await(30, TimeUnit.SECONDS));
		return got[0];
	}

	@Test
	public void getGivesStringAndPostGivesBytesWithTheAppsHeaders() throws Exception {
		// The GETSTRING type makes the listener receive a String; the GETBYTES type below gives a
		// byte[].
		String text = (String) run(new MapHttpHandler(context, HttpConnection.MAPBAR_HTTP_GETSTRING,
				HttpConnection.MAPBAR_HTTP_GET, false), "http://maps.example/echo/?a=1");
		assertTrue(text, text.contains("method=GET\n"));
		assertTrue(text, text.contains("Version=V1.0.84440\n"));
		assertTrue(text, text.contains("User-Agent=Android_PadMap_V1.0.84440;"));
		assertTrue(text, text.contains("s_n=Android_PadMap_V1.0.84440;"));

		MapHttpHandler post = new MapHttpHandler(context, HttpConnection.MAPBAR_HTTP_GETBYTES,
				HttpConnection.MAPBAR_HTTP_POST, false);
		// The parameter reaches the server as the form body "con=hello".
		post.addPostParamete("con", "hello");
		String bytes = new String((byte[]) run(post, "http://maps.example/echo/?a=2"), "UTF-8");
		assertTrue(bytes, bytes.contains("method=POST\n"));
		assertTrue(bytes, bytes.contains("body=con=hello\n"));
		assertTrue(bytes, bytes.contains("User-Agent=Android_PadMap_V1.0.84440;"));
	}

	@Test
	public void secondRequestWithCacheIsAnsweredFromCache() throws Exception {
		// nanoTime makes the URL new, so no cache entry from an earlier run can answer the first
		// request.
		String url = "http://maps.example/echo/?cache=" + System.nanoTime();
		Object first = run(new MapHttpHandler(context, 3, 1, true), url);
		Object second = run(new MapHttpHandler(context, 3, 1, true), url);
		assertEquals(first, second);
		// Index 1 is the second run's state: a reply served from the cache still reports 200.
		assertEquals(200, (int) states.get(1));
		// the server counted one request: without the cache its count differs
		assertNotEquals(first, run(new MapHttpHandler(context, 3, 1, false), url));
	}

	@Test
	public void cachedReplyOlderThanADayIsEjected() throws Exception {
		String url = "http://maps.example/echo/?old=" + System.nanoTime();
		Object first = run(new MapHttpHandler(context, 3, 1, true), url);
		// Called before the file's time is moved back, and the next cached request is expected to
		// see the aged file.
		HttpDataCache.destory();
		File file = HttpDataCache.buildCachedPath(new File(context.getCacheDir(), "net"), url);
		// 86400000 ms is 24 hours; one more minute makes the entry 1 day and 60 s old, past the
		// one-day limit.
		assertTrue(file.setLastModified(System.currentTimeMillis() - 86400000L - 60000L));
		// A reply different from the first one shows it came from the server, not from the expired
		// entry.
		assertNotEquals(first, run(new MapHttpHandler(context, 3, 1, true), url));
	}

	@Test
	public void unreachableHostReportsItsErrorState() throws Exception {
		// The listener gets null, and the first recorded state is 500.
		assertNull(run(new MapHttpHandler(context, 3, 1, false), "http://nohost.example/echo/"));
		assertEquals(500, (int) states.get(0));
	}
}
