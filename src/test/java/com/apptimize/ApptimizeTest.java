/*
 * Runs setup three times against a local results server to check what survives a change of app key
 * and what happens to pending logs. Switching from key A to B drops A's anonymous ID and its
 * unsent logs. Repeating setup under B keeps the ID and posts both logs. An unreachable URL leaves
 * the log stored. awaitDispatch joins the posting threads so that the assertions see their
 * effects.
 */
package com.apptimize;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apptimize.stubs.ResultsServer;
import com.apptimize.support.properties.ABTConfigProperties;

import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Test;

class ApptimizeTest {
	/** Waits for the result posting threads that setup started. */
	private static void awaitDispatch() throws InterruptedException {
		// Only live threads are listed, so threads that already finished are skipped; each join
		// waits at most 10 seconds.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("ABTApiResultsPost")) {
				thread.join(10000);
			}
		}
	}

	@Test
	void setupKeepsDataPerAppKeyAndSendsPendingLogs() throws Exception {
		ResultsServer server = new ResultsServer();
		try {
			ABTConfigProperties.sharedInstance().setProperty(ABTConfigProperties.RESULTS_URL_KEY, server.url());
			ABTDataStore.clear();
			ABTDataStore.setAppKey("A");
			ABTDataStore.setAnonUserId("anon-of-A");
			ABTDataStore.addPendingLog("{\"n\": 1}");
			ABTDataStore.addPendingLog("{\"n\": 2}");
			Apptimize.setup("B");
			awaitDispatch();
			assertEquals("B", ABTDataStore.getAppKey());
			String anonUserId = ABTDataStore.getAnonUserId();
			assertNotEquals("anon-of-A", anonUserId);
			assertEquals(List.of(), server.received());

			ABTDataStore.addPendingLog("{\"n\": 1}");
			ABTDataStore.addPendingLog("{\"n\": 2}");
			Apptimize.setup("B");
			awaitDispatch();
			assertEquals(anonUserId, ABTDataStore.getAnonUserId());
			assertEquals(2, server.received().size());
			assertTrue(server.received().containsAll(List.of("{\"n\": 1}", "{\"n\": 2}")));
			assertTrue(ABTDataStore.getPendingLogs().isEmpty());

			int closedPort;
			// Binds a free port and closes it at once, so a post to it should find no listener and
			// fail.
			try (ServerSocket socket = new ServerSocket(0)) {
				closedPort = socket.getLocalPort();
			}
			ABTConfigProperties.sharedInstance().setProperty(ABTConfigProperties.RESULTS_URL_KEY, "http://127.0.0.1:" + closedPort + "/results");
			ABTDataStore.addPendingLog("{\"n\": 3}");
			Apptimize.setup("B");
			awaitDispatch();
			assertEquals(List.of("{\"n\": 3}"), List.copyOf(ABTDataStore.getPendingLogs().values()));
		} finally {
			server.stop();
			// Restores the shared store and the default results URL, since both outlast this test.
			ABTDataStore.clear();
			ABTConfigProperties.sharedInstance().setProperty(ABTConfigProperties.RESULTS_URL_KEY, "http://localhost:8080/results");
		}
	}
}
