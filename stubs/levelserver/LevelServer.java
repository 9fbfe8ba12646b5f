/*
 * Stand-in for the level server and the custom-level server, which can't be had here. It listens
 * on 127.0.0.1 and serves real files from one folder: the level packs there (each a .zip and a
 * .plist) with a level list built from them, and the custom levels of each device from the
 * folder's custom/<deviceID>/.
 *
 * Start: java stubs/levelserver/LevelServer.java [port] [folder]   (defaults 8080, stubs/levels)
 */
package levelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class LevelServer {
	private final HttpServer server;
	private final File folder;

	public LevelServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 1 ? args[1] : "stubs/levels");
		LevelServer levelServer = new LevelServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, folder);
		System.out.println("Serving " + folder + " on http://127.0.0.1:" + levelServer.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		File custom = plainName(query.get("deviceID")) ? new File(folder, "custom/" + query.get("deviceID")) : null;
		byte[] body = null;
		try {
			if (path.equals("/levels/remoteLevelPacksAndroid.xml")) {
				body = levelList();
			} else if (path.startsWith("/levels/")) {
				body = read(folder, path.substring("/levels/".length()));
			} else if (path.equals("/levellist") && custom != null) {
				body = customList(custom);
			} else if ((path.equals("/plist") || path.equals("/zip")) && custom != null) {
				body = read(custom, query.get("filename"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	// Each pack id maps to its file name, author and name, read from the pack's .plist; one
	// element a line, as the app's parser counts the text between elements.
	private byte[] levelList() throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n");
		String[] names = folder.list();
		Arrays.sort(names);
		for (String name : names) {
			File plist = new File(folder, name.replaceAll("\\.zip$", ".plist"));
			if (!name.endsWith(".zip") || !plist.isFile())
				continue;
			Map<String, String> pack = plist(plist);
			xml.append("<key>").append(escape(pack.get("id"))).append("</key>\n<dict>\n")
					.append("<key>filename</key>\n<string>").append(escape(name)).append("</string>\n")
					.append("<key>Autor</key>\n<string>").append(escape(pack.get("author"))).append("</string>\n")
					.append("<key>Name</key>\n<string>").append(escape(pack.get("name"))).append("</string>\n")
					.append("</dict>\n");
		}
		return xml.append("</dict>\n</plist>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	// The custom level list names the device's zip after a filename key.
	private static byte[] customList(File custom) {
		String[] zips = custom.list((dir, name) -> name.endsWith(".zip"));
		if (zips == null || zips.length == 0)
			return null;
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n<key>filename</key>\n<string>"
				+ escape(zips[0]) + "</string>\n</dict>\n</plist>\n").getBytes(StandardCharsets.UTF_8);
	}

	// A pack's .plist holds key and string pairs.
	private static Map<String, String> plist(File file) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		NodeList keys = doc.getElementsByTagName("key");
		NodeList strings = doc.getElementsByTagName("string");
		Map<String, String> values = new HashMap<>();
		for (int i = 0; i < keys.getLength() && i < strings.getLength(); i++) {
			values.put(keys.item(i).getTextContent().toLowerCase(), strings.item(i).getTextContent());
		}
		return values;
	}

	private static byte[] read(File dir, String name) throws IOException {
		File file = new File(dir, String.valueOf(name));
		return plainName(name) && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	private static boolean plainName(String name) {
		return name != null && !name.isEmpty() && !name.startsWith(".") && !name.contains("/") && !name.contains("\\");
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static String escape(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
