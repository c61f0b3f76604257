/*
 * Stand-in for the monitoring product's tsdb measure, which can't be had here.
 */
package com.cavisson.tsdb.dto.common;

public class MeasureCtx {
	private String mgType;
	private String metric;
	private String mg;
	private int metricId;
	private int mgId;

	public void setMgType(String mgType) {
		this.mgType = mgType;
	}

	public void setMetric(String metric) {
		this.metric = metric;
	}

	public void setMg(String mg) {
		this.mg = mg;
	}

	public void setMetricId(int metricId) {
		this.metricId = metricId;
	}

	public void setMgId(int mgId) {
		this.mgId = mgId;
	}
}
