package com.ml;

/**
 * The threshold of a list of values and the statistics it is built on, filled by
 * Utils.getThresholdOutlier.
 */
public class Outliers {
	private double mean;
	private double variance;
	private double threshold;
	private double xfactorValue;
	private String range;

	public double getMean() {
		return mean;
	}

	public void setMean(double mean) {
		this.mean = mean;
	}

	public double getVariance() {
		return variance;
	}

	public void setVariance(double variance) {
		this.variance = variance;
	}

	public double getThreshold() {
		return threshold;
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	public double getXfactorValue() {
		return xfactorValue;
	}

	public void setXfactorValue(double xfactorValue) {
		this.xfactorValue = xfactorValue;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}
}
