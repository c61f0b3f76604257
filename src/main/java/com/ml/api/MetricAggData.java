/*
 * A plain holder for one vector's aggregated value over a window. It carries the metric's ids and
 * names, the window as both text and millis, whether the value came from the cache, and how long
 * the API call took. Instances carry no behaviour. The only shared state is the static stamp,
 * which every instance and thread reads and writes at once, and MetricThresholdTest shows that
 * overwriting it makes the next lookup miss the cache.
 */
package com.ml.api;

/**
 * The aggregated value of one metric vector over a time window, as MetricThreshold computes and
 * caches it.
 */
public class MetricAggData {
	/** Local midnight of the day the cache was last stamped; 0 before the first stamp. */
	public static long LastCacheUpdateTime = 0;

	/**
	 * Kept as the caller passed it, regular expression included, so a failed lookup still reports
	 * which vector it was for: MetricThresholdTest expects Tier1>.* back alongside a value of 0.
	 */
	private String vector;
	private String groupId;
	private String graphId;
	private String groupName;
	private String graphName;
	private String startTimeStr;
	private String endTimeStr;
	private long startTime;
	private long endTime;
	/**
	 * 0 when nothing could be fetched or aggregated, so a genuine average of 0 and a failure read
	 * alike to callers.
	 */
	private double metricAggregatedValue;
	private boolean cacheHit;
	private double apiTime;

	public String getVector() {
		return vector;
	}

	public void setVector(String vector) {
		this.vector = vector;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGraphId() {
		return graphId;
	}

	public void setGraphId(String graphId) {
		this.graphId = graphId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGraphName() {
		return graphName;
	}

	public void setGraphName(String graphName) {
		this.graphName = graphName;
	}

	public String getStartTimeStr() {
		return startTimeStr;
	}

	public void setStartTimeStr(String startTimeStr) {
		this.startTimeStr = startTimeStr;
	}

	public String getEndTimeStr() {
		return endTimeStr;
	}

	public void setEndTimeStr(String endTimeStr) {
		this.endTimeStr = endTimeStr;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public double getMetricAggregatedValue() {
		return metricAggregatedValue;
	}

	public void setMetricAggregatedValue(double metricAggregatedValue) {
		this.metricAggregatedValue = metricAggregatedValue;
	}

	public boolean isCacheHit() {
		return cacheHit;
	}

	public void setCacheHit(boolean cacheHit) {
		this.cacheHit = cacheHit;
	}

	public double getApiTime() {
		return apiTime;
	}

	public void setApiTime(double apiTime) {
		this.apiTime = apiTime;
	}
}
