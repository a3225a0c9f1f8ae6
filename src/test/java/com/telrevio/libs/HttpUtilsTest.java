/*
 * Tests xUtils HttpUtils downloads against an in-process JDK HttpServer on the loopback interface.
 * Each test gets a fresh server with two paths: one serves a fixed 20000-byte body, and the other
 * blocks until the test releases it, so a request can be cancelled while in flight. Result
 * captures the callback's outcome, and await idles the main looper where the callbacks arrive.
 */
package com.telrevio.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpUtilsTest {

	private HttpServer server;
	private String base;
	private final byte[] firmware = new byte[20000];
	private final CountDownLatch slowReleased = new CountDownLatch(1);
	private final CountDownLatch slowAsked = new CountDownLatch(1);

	/** Remembers the one answer the callback got. */
	static class Result extends RequestCallBack<File> {
		volatile Object answer;
		volatile boolean onMain;
		long loaded;

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			loaded = current;
		}

		@Override
		public void onSuccess(ResponseInfo<File> info) {
			onMain = Looper.myLooper() == Looper.getMainLooper();
			answer = info.result;
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			answer = error;
		}
	}

	@Before
	public void serve() throws IOException {
		for (int i = 0; i < firmware.length; i++) {
			// A varied pattern, so a misplaced or missing byte shows in the comparison. For
			// example, byte 37 is (byte) 259, which is 3.
			firmware[i] = (byte) (i * 7);
		}
		// Port 0 lets the system pick a free port, which is read back below into base.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/fw/V6.hex", ex -> {
			ex.sendResponseHeaders(200, firmware.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(firmware);
			}
		});
		server.createContext("/slow", ex -> {
			slowAsked.countDown();
			try {
				// Holds the response until the test or stop() releases the latch, at most 5
				// seconds, so the client can cancel before any body is sent.
				slowReleased.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ex.sendResponseHeaders(200, firmware.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(firmware);
			} catch (IOException gone) {
				// the client hung up
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// Releases a /slow handler still waiting in a test that never counted the latch down.
		slowReleased.countDown();
		server.stop(0);
	}

	private static void await(Result r) throws InterruptedException {
		// Up to 500 rounds of 10 ms, five seconds, stopping at the first answer of either kind.
		for (int i = 0; i < 500 && r.answer == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void downloadWritesTheServedFileAndTellsTheMainThread() throws Exception {
		File target = File.createTempFile("fw-V6", ".hex");
		Result r = new Result();
		new HttpUtils().download(base + "/fw/V6.hex", target.getPath(), null, false, true, r);
		await(r);
		assertEquals(target, r.answer);
		assertEquals(true, r.onMain);
		// The last progress report must equal the full body length.
		assertEquals(firmware.length, r.loaded);
		assertArrayEquals(firmware, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void missingFileFailsAndCancelSilences() throws Exception {
		File target = File.createTempFile("fw-V6", ".hex");
		Result missing = new Result();
		new HttpUtils().download(base + "/fw/none.hex", target.getPath(), null, false, true, missing);
		await(missing);
		// A missing path answers 404, which reaches onFailure as the exception code.
		assertEquals(404, ((HttpException) missing.answer).getExceptionCode());

		Result cancelled = new Result();
		HttpHandler handler = new HttpUtils().download(base + "/slow", target.getPath(), null, false, true, cancelled);
		// Waits until the server holds the request, so the cancel hits a request in flight rather
		// than one not yet sent.
		slowAsked.await(5, TimeUnit.SECONDS);
		handler.cancel();
		slowReleased.countDown();
		// Leaves time and idles the looper so any late callback would land; a cancelled request
		// must produce none.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(cancelled.answer);
	}
}
