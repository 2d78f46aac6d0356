/*
 * Sends stored result logs over HTTP. loadPendingLogs copies every entry from ABTDataStore into
 * one static queue shared by all posting threads, and startDispatching drains that queue, each
 * entry being taken by one thread only. A 2xx answer removes the entry's key from the store. Any
 * other status, or an I/O error, only logs a warning, so the entry stays stored and the next
 * loadPendingLogs queues it again.
 */
package com.apptimize.api;

import com.apptimize.ABTDataStore;
import com.apptimize.ABTLogger;
import com.apptimize.support.properties.ABTConfigProperties;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Posts the result logs that ABTDataStore holds to the results URL. A log leaves the store once
 * the server accepts it; a failed one stays for the next launch.
 */
public class ABTApiResultsPost {
	/**
	 * Each entry maps a store key to a JSON body; post removes that key once the server accepts
	 * the body.
	 */
	private static final ConcurrentLinkedQueue<Map.Entry<String, String>> pendingLogs = new ConcurrentLinkedQueue<Map.Entry<String, String>>();

	public static void loadPendingLogs() {
		pendingLogs.addAll(ABTDataStore.getPendingLogs().entrySet());
	}

	/**
	 * Starts threadCount threads, each posting logs from the queue until it is empty.
	 */
	public static void startDispatching(int threadCount) {
		// Read at each call, so a URL set through setProperty before setup is the one used; a
		// malformed URL throws here, before any thread starts.
		URI resultsUrl = URI.create(haxe.lang.Runtime.toString(ABTConfigProperties.sharedInstance().valueForProperty(ABTConfigProperties.RESULTS_URL_KEY)));
		HttpClient client = HttpClient.newHttpClient();
		for (int index = 0; index < threadCount; index++) {
			new Thread(() -> {
				Map.Entry<String, String> log;
				// A thread ends as soon as it finds the queue empty, so entries queued after that
				// wait for the next start.
				while ((log = pendingLogs.poll()) != null) {
					post(client, resultsUrl, log);
				}
			}, "ABTApiResultsPost-" + index).start();
		}
	}

	private static void post(HttpClient client, URI resultsUrl, Map.Entry<String, String> log) {
		HttpRequest request = HttpRequest.newBuilder(resultsUrl).header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(log.getValue())).build();
		String failure;
		try {
			int status = client.send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
			// For example, 204 removes the log, while 500 becomes the failure text "HTTP 500".
			if (status >= 200 && status < 300) {
				ABTDataStore.removePendingLog(log.getKey());
				return;
			}
			failure = "HTTP " + status;
		} catch (java.io.IOException | InterruptedException e) {
			failure = e.toString();
		}
		ABTLogger.w("Failed to post results to " + resultsUrl + " (" + failure + "); kept for the next launch.", new haxe.lang.DynamicObject(new String[]{"className", "fileName", "methodName"}, new java.lang.Object[]{"com.apptimize.api.ABTApiResultsPost", "src/apptimize/api/ABTApiResultsPost.hx", "post"}, new String[]{"lineNumber"}, new double[]{0.0}));
	}
}
