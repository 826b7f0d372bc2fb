/*
 * A stand-in for the Reporting Dashboard and TAAS web services, which can't be had here; not the
 * real services. It serves on this machine the calls that the listeners' ApiUtil classes make,
 * answers from what it was told (the builds it created, the cobrands and app suites of
 * stand-in.properties) and keeps what it gets in a folder: one folder per plan, with the received
 * files and build.json, and taas/<jobName>/ for TAAS uploads.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.UploadContext;
import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StandInServer implements HttpHandler {

	private final File store;
	private final Set<String> cobrands = new HashSet<String>();
	private final Set<String> appSuites = new HashSet<String>();
	private final Map<Integer, JSONObject> builds = new HashMap<Integer, JSONObject>();

	StandInServer(File store) throws IOException {
		this.store = store;
		Properties known = new Properties();
		try (InputStream in = StandInServer.class.getResourceAsStream("/stand-in.properties")) {
			known.load(in);
		}
		cobrands.addAll(Arrays.asList(known.getProperty("cobrands", "").toUpperCase().split(",")));
		appSuites.addAll(Arrays.asList(known.getProperty("appSuites", "").toUpperCase().split(",")));
	}

	/** Starts the stand-in on loopback; port 0 takes a free one (see getAddress()). */
	public static HttpServer start(int port, File store) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new StandInServer(store));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
		File store = new File(args.length > 1 ? args[1] : "stand-in-store").getAbsoluteFile();
		start(port, store);
		System.out.println("Stand-in dashboard and TAAS on http://localhost:" + port + "/ keeping to " + store);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String endpoint = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		System.out.println("Stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
		try {
			switch (endpoint) {
			case "createBuild":
				if (exchange.getRequestMethod().equals("GET")) {
					JSONObject build = newBuild(new JSONObject(query));
					reply(exchange, 200, new JSONArray().put(build).toString());
				} else {
					JSONObject build = newBuild(new JSONObject(body(exchange)));
					reply(exchange, 200, build.get("executionPlanId") + "," + build.get("token_key"));
				}
				break;
			case "iscobrand":
				reply(exchange, 200, status(cobrands.contains(String.valueOf(query.get("cobName")).toUpperCase())));
				break;
			case "isAppSuite":
				reply(exchange, 200, status(appSuites.contains(String.valueOf(query.get("suiteName")).toUpperCase())));
				break;
			case "fileupload":
			case "uploadfailedimage":
			case "uploadVideo":
				if (known(exchange, query.get("executionPlanId"))) {
					reply(exchange, 200, "kept " + keepFiles(exchange, new File(store, query.get("executionPlanId"))));
				}
				break;
			case "upload":
				reply(exchange, 200, "kept " + keepFiles(exchange, new File(store, "taas/" + query.get("jobName"))));
				break;
			case "addTaasToRdVel":
			case "updateJobName":
			case "populateCobFeatureDetails":
			case "updateExecResultJson":
				JSONObject record = new JSONObject(body(exchange));
				String plan = String.valueOf(endpoint.equals("addTaasToRdVel")
						? record.getJSONObject("executionPlan").get("executionPlanId") : record.get("execId"));
				if (known(exchange, plan)) {
					builds.get(Integer.valueOf(plan)).append(endpoint, record);
					save(Integer.valueOf(plan));
					reply(exchange, 200, "recorded");
				}
				break;
			default:
				reply(exchange, 404, "No such endpoint: " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, e.toString());
		}
	}

	private JSONObject newBuild(JSONObject received) throws IOException {
		int plan = builds.size() + 1;
		JSONObject build = new JSONObject().put("createBuild", received).put("executionPlanId", plan)
				.put("token_key", UUID.randomUUID().toString());
		builds.put(plan, build);
		save(plan);
		return new JSONObject().put("executionPlanId", plan).put("token_key", build.get("token_key"));
	}

	private boolean known(HttpExchange exchange, String plan) throws IOException {
		if (plan != null && plan.matches("\\d+") && builds.containsKey(Integer.valueOf(plan))) {
			return true;
		}
		reply(exchange, 404, "No build with execution plan id " + plan);
		return false;
	}

	private void save(int plan) throws IOException {
		File dir = new File(store, String.valueOf(plan));
		dir.mkdirs();
		Files.write(new File(dir, "build.json").toPath(), builds.get(plan).toString(2).getBytes(StandardCharsets.UTF_8));
	}

	private static int keepFiles(final HttpExchange exchange, File dir) throws Exception {
		dir.mkdirs();
		FileItemIterator items = new FileUpload().getItemIterator(new UploadContext() {
			public String getCharacterEncoding() {
				return null;
			}

			public String getContentType() {
				return exchange.getRequestHeaders().getFirst("Content-Type");
			}

			public int getContentLength() {
				return (int) contentLength();
			}

			public long contentLength() {
				String length = exchange.getRequestHeaders().getFirst("Content-Length");
				return length == null ? -1 : Long.parseLong(length);
			}

			public InputStream getInputStream() {
				return exchange.getRequestBody();
			}
		});
		int kept = 0;
		while (items.hasNext()) {
			FileItemStream item = items.next();
			if (item.getName() != null) {
				File target = new File(dir, new File(item.getName()).getName());
				Files.copy(item.openStream(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				kept++;
			}
		}
		return kept;
	}

	private static String body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		InputStream in = exchange.getRequestBody();
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String status(boolean status) {
		return new JSONObject().put("status", status).toString();
	}

	private static void reply(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
