/*
 * Stand-in for the monitoring controller, which can't be had here: an HTTPS server on localhost
 * that answers the check-graph, tsdb check-graph, test run details and fetch API calls of com.ml.api
 * from the rows of a CSV file (test run, group id, group name, graph id, graph name, vector, time as
 * MM/dd/yyyy HH:mm:ss, value; one header line). Its certificate is stubs/localhost.p12, password
 * changeit. Run: StandInController [port, default 8443] [data file, default stubs/samples.csv]
 */
package controller;

import Cav.ML.Utility.TimeMorpher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInController {

	private static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
	private static final char[] PASSWORD = "changeit".toCharArray();

	/** test run, group id, group name, graph id, graph name, vector, time, value */
	private final List<String[]> rows = new ArrayList<>();

	private interface Answer {
		JsonObject of(HttpExchange exchange) throws Exception;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		start(port, args.length > 1 ? args[1] : "stubs/samples.csv");
		System.out.println("Stand-in controller on https://localhost:" + port);
	}

	/** Starts the stand-in on the port (0 takes a free one) over the rows of the data file. */
	public static HttpsServer start(int port, String dataFile) throws Exception {
		StandInController controller = new StandInController();
		List<String> lines = Files.readAllLines(Paths.get(dataFile));
		for (String line : lines.subList(1, lines.size()))
			controller.rows.add(line.split(","));
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/localhost.p12")) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		serve(server, "/checkgraph", exchange -> controller.checkGraph(query(exchange)));
		serve(server, "/tsdb/checkgraph", exchange -> controller.tsdbCheckGraph(body(exchange)));
		serve(server, "/DashboardServer/v2/web/common/testRunDetails",
				exchange -> controller.testRunDetails(query(exchange).get("tr")));
		serve(server, "/fetch", exchange -> controller.fetch(query(exchange).get("tr"), body(exchange)));
		server.start();
		return server;
	}

	private static void serve(HttpsServer server, String path, Answer answer) {
		server.createContext(path, exchange -> {
			int status = 200;
			JsonObject json;
			try {
				json = answer.of(exchange);
			} catch (Exception e) {
				status = 400;
				json = new JsonObject();
				json.addProperty("errorMsg", e.toString());
			}
			byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				String[] keyValue = pair.split("=", 2);
				params.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
		return params;
	}

	private static JsonObject body(HttpExchange exchange) {
		return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}

	/**
	 * Rows of the test run and metric, by vector, whose vector matches the regular expression and
	 * whose time lies in [from, to]. The metric is named by ids (column 1) or by names (column 2).
	 */
	private Map<String, List<String[]>> select(String testRun, int column, String group, String graph, String vector,
			long from, long to) throws ParseException {
		Pattern pattern = Pattern.compile(vector);
		Map<String, List<String[]>> byVector = new LinkedHashMap<>();
		for (String[] row : rows) {
			long time = TimeMorpher.dateToMillis(row[6], DATE_FORMAT);
			if (row[0].equals(testRun) && row[column].equals(group) && row[column + 2].equals(graph)
					&& pattern.matcher(row[5]).matches() && time >= from && time <= to)
				byVector.computeIfAbsent(row[5], v -> new ArrayList<>()).add(row);
		}
		return byVector;
	}

	private static JsonArray samples(List<String[]> rows, String timeName, String valueName, boolean millis)
			throws ParseException {
		JsonArray samples = new JsonArray();
		for (String[] row : rows) {
			JsonObject sample = new JsonObject();
			if (millis)
				sample.addProperty(timeName, TimeMorpher.dateToMillis(row[6], DATE_FORMAT));
			else
				sample.addProperty(timeName, row[6]);
			sample.addProperty(valueName, Double.parseDouble(row[7]));
			samples.add(sample);
		}
		return samples;
	}

	private static JsonArray series(Map<String, List<String[]>> byVector, String nameKey, String samplesKey,
			String timeName) throws ParseException {
		JsonArray series = new JsonArray();
		for (Map.Entry<String, List<String[]>> entry : byVector.entrySet()) {
			JsonObject vector = new JsonObject();
			vector.addProperty(nameKey, entry.getKey());
			vector.add(samplesKey, samples(entry.getValue(), timeName, "graphValue", false));
			series.add(vector);
		}
		return series;
	}

	/** GET ?tr=&group=&graph=&vector=&st=&et=, the vector a regular expression, the times as DATE_FORMAT. */
	private JsonObject checkGraph(Map<String, String> params) throws ParseException {
		JsonObject answer = new JsonObject();
		answer.add("data", series(select(params.get("tr"), 1, params.get("group"), params.get("graph"),
				params.get("vector"), TimeMorpher.dateToMillis(params.get("st"), DATE_FORMAT),
				TimeMorpher.dateToMillis(params.get("et"), DATE_FORMAT)), "vectorName", "Samples", "PacketTime"));
		return answer;
	}

	/** POST of the tsdb request: its subject tags' values are the vector's levels, "*" any one. */
	private JsonObject tsdbCheckGraph(JsonObject request) throws ParseException {
		List<String> levels = new ArrayList<>();
		for (JsonElement tag : request.getAsJsonObject("subject").getAsJsonArray("tags")) {
			String value = tag.getAsJsonObject().get("value").getAsString();
			levels.add(value.equals("*") ? "[^>]*" : Pattern.quote(value));
		}
		JsonObject measure = request.getAsJsonObject("measure");
		Map<String, List<String[]>> byVector = select(request.get("testRun").getAsString(), 1,
				measure.get("mgId").getAsString(), measure.get("metricId").getAsString(), String.join(">", levels),
				TimeMorpher.dateToMillis(request.get("startTime").getAsString(), DATE_FORMAT),
				TimeMorpher.dateToMillis(request.get("endTime").getAsString(), DATE_FORMAT));
		int totalPacket = 0;
		for (List<String[]> vectorRows : byVector.values())
			totalPacket += vectorRows.size();
		JsonObject answer = new JsonObject();
		answer.addProperty("totalPacket", totalPacket);
		answer.add("sampleData", series(byVector, "vecName", "data", "packetTime"));
		return answer;
	}

	/** The start of the test run: the millis of its earliest row. */
	private JsonObject testRunDetails(String testRun) throws ParseException {
		JsonObject answer = new JsonObject();
		for (String[] row : rows) {
			long time = TimeMorpher.dateToMillis(row[6], DATE_FORMAT);
			if (row[0].equals(testRun) && (!answer.has("st") || time < answer.get("st").getAsLong()))
				answer.addProperty("st", time);
		}
		return answer;
	}

	/**
	 * POST ?tr= of the fetch request: metrics by group and graph name, and vectors by their levels,
	 * each a regular expression and the empty ones left out; a row may match any of the vectors.
	 */
	private JsonObject fetch(String testRun, JsonObject request) throws ParseException {
		List<String> vectors = new ArrayList<>();
		for (JsonElement vector : request.getAsJsonArray("vectors")) {
			List<String> levels = new ArrayList<>();
			for (String level : new String[] { "tier", "server", "instance", "bt", "method" }) {
				String value = vector.getAsJsonObject().get(level).getAsString();
				if (!value.isEmpty())
					levels.add(value);
			}
			vectors.add("(?:" + String.join(">", levels) + ")");
		}
		JsonObject checkGraphData = new JsonObject();
		for (JsonElement element : request.getAsJsonArray("metrics")) {
			JsonObject metric = element.getAsJsonObject();
			String group = metric.get("group").getAsString(), graph = metric.get("graph").getAsString();
			JsonObject byVector = new JsonObject();
			for (Map.Entry<String, List<String[]>> entry : select(testRun, 2, group, graph, String.join("|", vectors),
					request.get("startTime").getAsLong(), request.get("endTime").getAsLong()).entrySet())
				byVector.add(entry.getKey(), samples(entry.getValue(), "timeStampMillis", "graphVal", true));
			checkGraphData.add(group + ":" + graph, byVector);
		}
		JsonObject answer = new JsonObject();
		answer.add("checkGraphData", checkGraphData);
		return answer;
	}
}
