/*
 * Stand-in for the monitoring product's fetch API client, which can't be had here: collects the
 * metrics, filters and vectors of one request, sends it as JSON and parses the answer.
 */
package Cav.ML.Utility.fetch;

import Cav.ML.Utility.TimeMorpher;
import Cav.ML.Utility.OkhttpConnection.OkhttpConnections;
import Cav.ML.Utility.fetch.resJson.MultiMetricData;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.Proxy;

public class FetchApiParser {

	private static JsonArray metrics = new JsonArray();
	private static JsonArray filters = new JsonArray();
	private static JsonArray vectors = new JsonArray();

	public static void addMetric(String group, String graph, String type) {
		JsonObject metric = new JsonObject();
		metric.addProperty("group", group);
		metric.addProperty("graph", graph);
		metric.addProperty("type", type);
		metrics.add(metric);
	}

	public static void addFilter(String a, String b, String c) {
		JsonArray filter = new JsonArray();
		filter.add(a);
		filter.add(b);
		filter.add(c);
		filters.add(filter);
	}

	public static void addVector(String tier, String server, String instance, String bt, String method) {
		JsonObject vector = new JsonObject();
		vector.addProperty("tier", tier);
		vector.addProperty("server", server);
		vector.addProperty("instance", instance);
		vector.addProperty("bt", bt);
		vector.addProperty("method", method);
		vectors.add(vector);
	}

	/** POSTs what was collected, with the times in millis, clears it and returns the answer. */
	public static String sendFetchRequest(String url, String startTime, String endTime, String dateFormat,
			String operator, boolean flag, Integer timeout, Proxy proxy) throws Exception {
		JsonObject request = new JsonObject();
		request.add("metrics", metrics);
		request.add("filters", filters);
		request.add("vectors", vectors);
		metrics = new JsonArray();
		filters = new JsonArray();
		vectors = new JsonArray();
		request.addProperty("startTime", TimeMorpher.dateToMillis(startTime, dateFormat));
		request.addProperty("endTime", TimeMorpher.dateToMillis(endTime, dateFormat));
		request.addProperty("operator", operator);
		request.addProperty("flag", flag);
		return OkhttpConnections.sendPostRequest(url, request.toString(), timeout, timeout, timeout, proxy);
	}

	public static MultiMetricData parseData(String json) {
		return new Gson().fromJson(json, MultiMetricData.class);
	}
}
