package com.welritix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the maker's servers, on this machine: the analytics collector and the in-app
 * message rules server.
 * <ul>
 * <li>{@code POST /g/d?crc=<hex>}: checks the CRC32 of the gzip'd body against the query, unzips
 * it and prints the JSON it received; 200 when the CRC matches, else 400.</li>
 * <li>{@code GET /api/inappMsg/<appId>/<version>}: the rules file given at start, gzip'd; 404
 * when none was given.</li>
 * </ul>
 * Usage: {@code CollectorServer <port> [rules.json]}.
 */
public final class CollectorServer {

	private final HttpServer server;
	private final PrintStream out;
	private final String rulesFile;

	public CollectorServer(int port, String rulesFile, PrintStream out) throws IOException {
		this.out = out;
		this.rulesFile = rulesFile;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/g/d", this::upload);
		server.createContext("/api/inappMsg/", this::rules);
	}

	public CollectorServer start() {
		server.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void upload(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		String query = ex.getRequestURI().getQuery();
		CRC32 crc = new CRC32();
		crc.update(body);
		if (query == null || !query.equals("crc=" + Long.toHexString(crc.getValue()))) {
			out.println("collector: CRC mismatch, query " + query);
			reply(ex, 400, new byte[0]);
			return;
		}
		String json = new String(readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body))), "UTF-8");
		out.println("collector received: " + json);
		out.flush();
		reply(ex, 200, new byte[0]);
	}

	private void rules(HttpExchange ex) throws IOException {
		out.println("collector: rules asked at " + ex.getRequestURI().getPath());
		if (rulesFile == null) {
			reply(ex, 404, new byte[0]);
			return;
		}
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		GZIPOutputStream gzos = new GZIPOutputStream(gz);
		gzos.write(Files.readAllBytes(Paths.get(rulesFile)));
		gzos.close();
		reply(ex, 200, gz.toByteArray());
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		CollectorServer server = new CollectorServer(port, args.length > 1 ? args[1] : null, System.out).start();
		System.out.println("collector listening on 127.0.0.1:" + server.port());
	}
}
