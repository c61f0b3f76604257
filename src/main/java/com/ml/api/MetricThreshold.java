package com.ml.api;

import Cav.ML.Utility.TimeMorpher;
import Cav.ML.Utility.fetch.FetchApiParser;
import Cav.ML.Utility.fetch.resJson.MultiMetricData;
import Cav.ML.Utility.fetch.resJson.SampleData;

import java.net.Proxy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class MetricThreshold {
	/**
	 * Shared by all threads and by both lookup methods. Entries last until CheckRefreshCache sees
	 * the local day change.
	 */
	private static ConcurrentHashMap<String, MetricAggData> aggregatedMetricCache = new ConcurrentHashMap<String, MetricAggData>();
	
	/**
	 * To read data for a vector from the check-graph api or the fetch api
	 * 
	 * @param checkGraphApitemplate Check-graph API URL template
	 * @param fetchApiTemplate      Fetch API URL template
	 * @param IP           Controller IP
	 * @param StartDate    Start Date
	 * @param EndDate      End Date
	 * @param GroupId      From Grouping info
	 * @param GraphId      From Grouping info
	 * @param Vector       Vector for which data is to be fetched
	 * @param TestRun      TestRun for which data is to be fetched
	 * @param Mode         Mode
	 * @param dateFormat   Date format of the dates
	 * @return				Metric Aggregated value
	 */
	public static double getMetricThreshold(String checkGraphApitemplate,String fetchApiTemplate, String IP, String StartDate, String EndDate, String GroupId, String GraphId, String GroupName, String GraphName, String Vector, String TestRun, String Mode, boolean fetchApiBool, String dateFormat, Proxy proxy, Integer connectionTimeout) {
		long startMillis = 0, endMillis = 0;
		try {
			startMillis = TimeMorpher.dateToMillis(StartDate, dateFormat);
			endMillis = TimeMorpher.dateToMillis(EndDate, dateFormat);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If a date fails to parse, its millis stay 0 and the lookup still goes ahead.
		String cacheKey = startMillis + "-" + endMillis + "#" + GroupId + ":" + GraphId + ":" + Vector;
		// A vector with ".*" and the same vector without it share one entry.
		cacheKey = cacheKey.replace(".*", ""); // to manage vectors with wildcard in them. 
		LinkedHashMap<String, LinkedHashMap<String, Double>> metricData = new LinkedHashMap<String, LinkedHashMap<String, Double>>();
		Multiple dataCollector = new Multiple();
		// Any exception in the lookup or the fetch returns 0 and caches nothing, so the next call
		// for this vector tries again.
		try {
			// Must run before the lookup so an entry from a previous day is never returned.
			CheckRefreshCache();
			//check whether cache contains aggregated data for the given vector. If so, return that. 
			if(aggregatedMetricCache.containsKey(cacheKey)) {
				MetricAggData metricAggData = aggregatedMetricCache.get(cacheKey);
				return metricAggData.getMetricAggregatedValue();
			}
			if(fetchApiBool) {
				metricData = callFetchApi4Agg(fetchApiTemplate, IP, StartDate, EndDate, GroupName, GraphName, Vector, TestRun, Mode , 
						dateFormat,  proxy,  connectionTimeout);
				
			}else {
				metricData = dataCollector.run(checkGraphApitemplate, IP, StartDate, EndDate, GroupId, GraphId, Vector,
						TestRun, Mode , proxy,  connectionTimeout, "", "", "", "");
			}
		} catch (Exception e) {
			//rejecting a vector and moving to the next.
			return 0;
		}
		double VectorAvgVal = 0;
		int serverCount = 0;
		// vector has multiple servers. So summing the average of all servers.
		for (String server : metricData.keySet()) {
			LinkedHashMap<String, Double> graphVals = metricData.get(server);
			double serverAvgVal = 0;
			int serverSamples = 0;
			for (String timeStamp : graphVals.keySet()) {
				// Negative, NaN and infinite samples are skipped. Each server contributes its own
				// mean, and the result is the mean over servers with at least one valid sample.
				// Example: A [2, 4] gives 3 and B [-1, 6] gives 6, so the result is 4.5.
				if (graphVals.get(timeStamp) < 0 || graphVals.get(timeStamp).isNaN()
						|| graphVals.get(timeStamp).isInfinite())
					continue;
				serverAvgVal += graphVals.get(timeStamp);
				serverSamples++;
			}
			if (serverSamples == 0)
				continue;
			serverAvgVal /= serverSamples;
			VectorAvgVal += serverAvgVal;
			serverCount++;
		}
		// With no valid server this returns 0 without caching.
		if(serverCount == 0)
			return VectorAvgVal;
		VectorAvgVal /= serverCount;
		MetricAggData metricAggData = new MetricAggData();
		metricAggData.setEndTimeStr(EndDate);
		metricAggData.setGraphId(GraphId);
		metricAggData.setGraphName(GraphName);
		metricAggData.setGroupId(GroupId);
		metricAggData.setGroupName(GroupName);
		metricAggData.setMetricAggregatedValue(VectorAvgVal);
		metricAggData.setStartTimeStr(StartDate);
		metricAggData.setVector(Vector);
		metricAggData.setStartTime(startMillis);
		metricAggData.setEndTime(endMillis);
		aggregatedMetricCache.put(cacheKey, metricAggData);
		return VectorAvgVal;
	}
	
	public static void CheckRefreshCache() {
		// Local midnight is formatted and parsed back, so LastCacheUpdateTime holds the current
		// day's midnight in millis.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		Calendar calendar= Calendar.getInstance(); // gets a calendar using the default time zone and locale.
		calendar.set(Calendar.MILLISECOND,0);
		calendar.set(Calendar.SECOND,0);
		calendar.set(Calendar.MINUTE,0);
		calendar.set(Calendar.HOUR_OF_DAY,0);
		String currDate = sdf.format(calendar.getTime());
		long currDateMillis = 0;
		try {
			currDateMillis = TimeMorpher.dateToMillis(currDate, "MM/dd/yyyy HH:mm:ss");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long checkDateMillis = MetricAggData.LastCacheUpdateTime;
		// 0 means the cache was never stamped. Either that or a new day clears every entry.
		if(checkDateMillis == 0) {
			aggregatedMetricCache.clear();
			MetricAggData.LastCacheUpdateTime = currDateMillis;
		}else if(checkDateMillis != currDateMillis) {
			MetricAggData.LastCacheUpdateTime = currDateMillis;
			aggregatedMetricCache.clear();
		}
	}

	private static LinkedHashMap<String, LinkedHashMap<String, Double>> callFetchApi4Agg(
			String baseUrl, String IP, String startDate, String endDate, String groupName, 
			String graphName, String vector, String testRun, String mode, String dateFormat, Proxy proxy,Integer connectionTimeout) {
		String jsonRes;
		// ">" is passed as the separator for the vector string.
		VectorInstance vectorInstance = new VectorInstance(vector, ">");
		ArrayList<String> metricList = new ArrayList<String>();
		// This "groupName:graphName" key both names the requested metric and looks up the
		// response. If the response lacks it, get returns null and the loop throws, which the
		// caller catches.
		String metric = groupName + ":" + graphName; 
		metricList.add(metric);
		jsonRes = getFetchApiResponse(baseUrl, metricList, vectorInstance.getTier(), vectorInstance.getServer(),  
				vectorInstance.getInstance(),  vectorInstance.getBt(),  vectorInstance.getMethod(), IP,  testRun, startDate,
				endDate, 0, dateFormat, proxy,connectionTimeout);
		MultiMetricData multiMetricData = FetchApiParser.parseData(jsonRes);
		HashMap<String, HashMap<String, ArrayList<SampleData>>> checkGraphData = multiMetricData.getCheckGraphData();
		LinkedHashMap<String, LinkedHashMap<String, Double>> metricData = new LinkedHashMap<String, LinkedHashMap<String, Double>>();
		for(String vec: checkGraphData.get(metric).keySet()) {
			LinkedHashMap<String, Double> sampleData = new LinkedHashMap<String, Double>();
			for(SampleData data: checkGraphData.get(metric).get(vec))
				sampleData.put(TimeMorpher.millisToDate(data.getTimeStampMillis(), dateFormat), data.getGraphVal());
			metricData.put(vec, sampleData);
		}
		return metricData;
	}

	
	/**
	 * Get Fetch API Response 
	 * @param baseUrl
	 * @param metricsList
	 * @param tier
	 * @param server
	 * @param instance
	 * @param bt
	 * @param method
	 * @param ip
	 * @param testRun
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static String getFetchApiResponse(String baseUrl, ArrayList<String> metricsList, String tier, String server, String instance, 
			String bt, String method, String ip, String testRun, String startTime, String endTime, int count, String dateformat, Proxy proxy, Integer connectionTimeout ) {
		String type = "avg";
		for(String metric : metricsList) {
			// Each entry must contain ":"; text after a second ":" is ignored.
			String[] strName = metric.split(":");
			String groupName = strName[0];
			String graphName = strName[1];
			FetchApiParser.addMetric(groupName, graphName, type);
		}
		FetchApiParser.addFilter("","","");
		FetchApiParser.addVector(tier, server, instance, bt, method);
		// String.replace swaps every "<IP>" and "<TestRun>" placeholder.
		String url = baseUrl.replace("<IP>", ip).replace("<TestRun>", testRun);
		String jsonRes = "";
		try {
			// On failure the exception is printed and "" is returned.
			jsonRes = FetchApiParser.sendFetchRequest(url, startTime, endTime, dateformat, "OR", true, connectionTimeout, proxy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonRes;
	}


/**
 * To read data for a vector from the check-graph api or the fetch api
 * 
 * @param checkGraphApitemplate Check-graph API URL template
 * @param fetchApiTemplate      Fetch API URL template
 * @param IP           Controller IP
 * @param StartDate    Start Date
 * @param EndDate      End Date
 * @param GroupId      From Grouping info
 * @param GraphId      From Grouping info
 * @param Vector       Vector for which data is to be fetched
 * @param TestRun      TestRun for which data is to be fetched
 * @param Mode         Mode
 * @param dateFormat   Date format of the dates
 * @return MetricAggData
 */
public static MetricAggData MetricThresholdmonitor(String checkGraphApitemplate, String fetchApiTemplate,String IP, 
		String StartDate, String EndDate, String GroupId, String GraphId, String GroupName, String GraphName,
		String Vector, String TestRun, String Mode, boolean fetchApiBool, String dateFormat, Proxy proxy, Integer connectionTimeout,
		String tsdbcheckGraphApitemplate, String alertInterface, String hComp, String rcaTime) {
	MetricAggData aggData = new MetricAggData();
	aggData.setVector(Vector);
	long startMillis = 0, endMillis = 0;
	try {
		startMillis = TimeMorpher.dateToMillis(StartDate, dateFormat);
		endMillis = TimeMorpher.dateToMillis(EndDate, dateFormat);
	} catch (ParseException e) {
		e.printStackTrace();
	}
	String cacheKey = startMillis + "-" + endMillis + "#" + GroupId + ":" + GraphId + ":" + Vector;
	cacheKey = cacheKey.replace(".*", ""); // to manage vectors with wildcard in them. 
	LinkedHashMap<String, LinkedHashMap<String, Double>> metricData = new LinkedHashMap<String, LinkedHashMap<String, Double>>();
	Multiple dataCollector = new Multiple();
	try {
		CheckRefreshCache();
		//check whether cache contains aggregated data for the given vector. If so, return that. 
		if(aggregatedMetricCache.containsKey(cacheKey)) {
			// Returns the cached instance itself, so cacheHit is set on the shared entry and stays
			// true for every later caller.
			aggData = aggregatedMetricCache.get(cacheKey);
			aggData.setCacheHit(true);
			return aggData;
		}
		if(fetchApiBool) {
			metricData = callFetchApi4Agg(fetchApiTemplate, IP, StartDate, EndDate, GroupName, GraphName, 
					Vector, TestRun, Mode , dateFormat,  proxy,  connectionTimeout);
			
		}else {
			// Unlike getMetricThreshold, this passes the tsdb template, alertInterface, hComp and
			// rcaTime to the check-graph fetch.
			metricData = dataCollector.run(checkGraphApitemplate, IP, StartDate, EndDate, GroupId, GraphId, 
					Vector, TestRun, Mode , proxy,  connectionTimeout, tsdbcheckGraphApitemplate
					, alertInterface, hComp, rcaTime);
			
			
		}
	} catch (Exception e) {
		//rejecting a vector and moving to the next.
		aggData.setApiTime(dataCollector.getApiTime());
		// Failures return aggData, with the vector and api time, and cache nothing.
		return aggData;
	}
	double VectorAvgVal = 0;
	int serverCount = 0;
	// vector has multiple servers. So summing the average of all servers.
	for (String server : metricData.keySet()) {
		LinkedHashMap<String, Double> graphVals = metricData.get(server);
		double serverAvgVal = 0;
		int serverSamples = 0;
		for (String timeStamp : graphVals.keySet()) {
			if (graphVals.get(timeStamp) < 0 || graphVals.get(timeStamp).isNaN()
					|| graphVals.get(timeStamp).isInfinite())
				continue;
			serverAvgVal += graphVals.get(timeStamp);
			serverSamples++;
		}
		// A server counts only when its valid samples exceed a quarter of its timestamps. With 8
		// timestamps it needs 3, since 2 is not above 2.0.
		if (serverSamples == 0)
			continue;
		//only accept data from servers with valid samples for more than 25% of the timestamps
		if(serverSamples > graphVals.keySet().size()*0.25) {
			serverAvgVal /= serverSamples;
			VectorAvgVal += serverAvgVal;
			serverCount++;
		}
		
	}
	if(serverCount == 0) {
		aggData.setMetricAggregatedValue(VectorAvgVal);
		aggData.setApiTime(dataCollector.getApiTime());
		return aggData;
	}
	VectorAvgVal /= serverCount;
	MetricAggData metricAggData = new MetricAggData();
	metricAggData.setEndTimeStr(EndDate);
	metricAggData.setGraphId(GraphId);
	metricAggData.setGraphName(GraphName);
	metricAggData.setGroupId(GroupId);
	metricAggData.setGroupName(GroupName);
	metricAggData.setMetricAggregatedValue(VectorAvgVal);
	metricAggData.setStartTimeStr(StartDate);
	metricAggData.setVector(Vector);
	metricAggData.setStartTime(startMillis);
	metricAggData.setEndTime(endMillis);
	aggregatedMetricCache.put(cacheKey, metricAggData);
	metricAggData.setApiTime(dataCollector.getApiTime());
	// This is the same object stored in the cache, so later changes to it show up in cache hits.
	return metricAggData;
}
}
