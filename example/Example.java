/*
 * Example: reads its settings and numbers from the files beside it, prints their threshold, then
 * the aggregated value of one vector from the controller (the stand-in in stubs/) on the
 * check-graph, fetch and tsdb paths. Run: Example [folder of example.properties and values.txt]
 */
import com.ml.Outliers;
import com.ml.Utils;
import com.ml.api.MetricAggData;
import com.ml.api.MetricThreshold;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Example {

	public static void main(String[] args) throws Exception {
		String folder = args.length > 0 ? args[0] : "example";
		HashMap<String, String> p = Utils.readProperties(folder + "/example.properties", "=");
		ArrayList<Double> values = Utils.getDataFromFile(new File(folder + "/values.txt"));
		System.out.println(Utils.getThresholdComment(new ArrayList<Double>(values), 0.8, 1));
		Outliers outliers = Utils.getThresholdOutlier(values, 0.8, 1);
		System.out.println("mean " + outliers.getMean() + ", variance " + outliers.getVariance() + ", threshold "
				+ outliers.getThreshold() + ": " + outliers.getRange());

		int timeout = Integer.parseInt(p.get("timeout"));
		System.out.println("check-graph " + p.get("vector") + ": " + MetricThreshold.getMetricThreshold(p.get("checkGraphApi"),
				p.get("fetchApi"), p.get("IP"), p.get("startDate"), p.get("endDate"), p.get("groupId"), p.get("graphId"),
				p.get("groupName"), p.get("graphName"), p.get("vector"), p.get("testRun"), "2", false, p.get("dateFormat"),
				null, timeout));
		System.out.println("fetch " + p.get("fetchVector") + ": " + MetricThreshold.getMetricThreshold(p.get("checkGraphApi"),
				p.get("fetchApi"), p.get("IP"), p.get("startDate"), p.get("endDate"), p.get("groupId"), p.get("graphId"),
				p.get("groupName"), p.get("graphName"), p.get("fetchVector"), p.get("testRun"), "2", true,
				p.get("dateFormat"), null, timeout));
		// The thread is named after the alert, whose gTags go into the tsdb request.
		Thread alert = new Thread(() -> {
			MetricAggData data = MetricThreshold.MetricThresholdmonitor(p.get("checkGraphApi"), p.get("fetchApi"),
					p.get("IP"), p.get("tsdbStartDate"), p.get("tsdbEndDate"), p.get("groupId"), p.get("graphId"),
					p.get("groupName"), p.get("graphName"), p.get("vector"), p.get("testRun"), "2", false,
					p.get("dateFormat"), null, timeout, p.get("tsdbCheckGraphApi"), "tsdb", p.get("hComp"), p.get("rcaTime"));
			System.out.println("tsdb " + p.get("vector") + ": " + data.getMetricAggregatedValue() + ", cacheHit "
					+ data.isCacheHit() + ", apiTime " + data.getApiTime() + " ms");
		}, p.get("alert"));
		alert.start();
		alert.join();
	}
}
