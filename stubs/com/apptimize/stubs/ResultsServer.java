package com.apptimize.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the results server, which can't be had here: an HTTP server on a loopback port
 * that accepts POSTs on /results, keeps each body that it received and answers 200.
 */
public class ResultsServer {
	private final HttpServer server;
	private final List<String> received = new CopyOnWriteArrayList<String>();

	public ResultsServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/results", exchange -> {
			int status = 405;
			if ("POST".equals(exchange.getRequestMethod())) {
				received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				status = 200;
			}
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
	}

	/** The URL that results are posted to. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/results";
	}

	/** The bodies received so far, in the order they came. */
	public List<String> received() {
		return received;
	}

	public void stop() {
		server.stop(0);
	}
}
