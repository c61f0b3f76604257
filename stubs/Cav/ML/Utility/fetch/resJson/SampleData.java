/*
 * Stand-in for one sample of the monitoring product's fetch API answer, which can't be had here.
 */
package Cav.ML.Utility.fetch.resJson;

public class SampleData {
	private long timeStampMillis;
	private Double graphVal;

	public long getTimeStampMillis() {
		return timeStampMillis;
	}

	public Double getGraphVal() {
		return graphVal;
	}
}
