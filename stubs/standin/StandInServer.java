/*
 * Stand-in for the remote services that the app calls by fixed http:// URLs (quotes, charts,
 * news, top-10 lists, currency rates, symbol search, company info, app metadata and push
 * messages). The real hosts can't be reached here: stubs/hosts maps their names to 127.0.0.1
 * (-Djdk.net.hosts.file) and this one small server answers on port 80 for all of them. Each
 * area computes its reply from the request and the small data set in StockData; none is canned.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StandInServer {

	/** One group of services; returns null for a request that is not its own. */
	public interface Area {
		Reply handle(Request request) throws Exception;
	}

	public static final class Request {
		public final String host;
		public final String path;
		/** The raw query text, for services that read it in their own way. */
		public final String rawQuery;
		public final Map<String, String> query = new LinkedHashMap<String, String>();

		Request(String host, String path, String rawQuery, String charset) {
			this.host = host;
			this.path = path;
			this.rawQuery = rawQuery == null ? "" : rawQuery;
			for (String pair : this.rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (pair.isEmpty()) {
					continue;
				}
				try {
					query.put(eq < 0 ? pair : pair.substring(0, eq),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
				} catch (Exception e) {
					query.put(pair.substring(0, Math.max(eq, 0)), pair.substring(eq + 1));
				}
			}
		}

		public String get(String name, String fallback) {
			String value = query.get(name);
			return value == null ? fallback : value;
		}
	}

	public static final class Reply {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Reply text(String contentType, String text, String charset) {
			return new Reply(200, contentType + "; charset=" + charset, text.getBytes(java.nio.charset.Charset.forName(charset)));
		}

		public static Reply json(String text) {
			return text("application/json", text, "UTF-8");
		}

		public static Reply notFound() {
			return new Reply(404, "text/plain", new byte[0]);
		}

		/** A PNG of the given ARGB pixels, row by row. */
		public static Reply png(int width, int height, int[] argb) {
			return new Reply(200, "image/png", encodePng(width, height, argb));
		}
	}

	/** Every area, asked in order. */
	static final Area[] AREAS = { new AppArea(), new QuoteArea(), new ChartArea(), new NewsArea(),
			new MarketArea(), new SearchArea() };

	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		int port = Integer.getInteger("standin.port", 80);
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		} catch (java.net.BindException e) {
			// Each Robolectric sandbox loads this class anew; the first one's server already
			// answers on the port.
			return;
		}
		s.createContext("/", StandInServer::serve);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		}));
		s.start();
		server = s;
	}

	/** Answers one request in-process, as the server would (for checks that need no socket). */
	public static Reply answer(String url) throws Exception {
		java.net.URI uri = java.net.URI.create(url);
		return dispatch(new Request(uri.getHost(), uri.getPath(), uri.getRawQuery(), "UTF-8"));
	}

	static Reply dispatch(Request request) throws Exception {
		for (Area area : AREAS) {
			Reply reply = area.handle(request);
			if (reply != null) {
				return reply;
			}
		}
		return Reply.notFound();
	}

	private static void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			if (host != null && host.indexOf(':') > 0) {
				host = host.substring(0, host.indexOf(':'));
			}
			String charset = host != null && host.endsWith("gtimg.cn") ? "GBK" : "UTF-8";
			reply = dispatch(new Request(host, exchange.getRequestURI().getPath(),
					exchange.getRequestURI().getRawQuery(), charset));
		} catch (Exception e) {
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(reply.body);
			out.close();
		}
		exchange.close();
	}

	static byte[] encodePng(int width, int height, int[] argb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < height; y++) {
				raw.write(0);
				for (int x = 0; x < width; x++) {
					int p = argb[y * width + x];
					raw.write(p >> 16);
					raw.write(p >> 8);
					raw.write(p);
					raw.write(p >>> 24);
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			while (!deflater.finished()) {
				zipped.write(buffer, 0, deflater.deflate(buffer));
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			writeInt(header, width);
			writeInt(header, height);
			header.write(new byte[] { 8, 6, 0, 0, 0 });
			chunk(png, "IHDR", header.toByteArray());
			chunk(png, "IDAT", zipped.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		out.write(name);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
