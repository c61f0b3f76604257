/*
 * Stand-in for the monitoring product's fetch API answer, which can't be had here.
 */
package Cav.ML.Utility.fetch.resJson;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiMetricData {
	/** "group:graph" -> vector name -> samples */
	private HashMap<String, HashMap<String, ArrayList<SampleData>>> checkGraphData;

	public HashMap<String, HashMap<String, ArrayList<SampleData>>> getCheckGraphData() {
		return checkGraphData;
	}
}
