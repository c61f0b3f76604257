/*
 * Pins Utils' statistics, file and JSON readers and date helpers with small hand-checked inputs.
 * The threshold tests share noisy(), whose valid values are 1 to 10 once NaN, the negative and the
 * over-limit value are dropped. Those values have mean 5.5 and population variance 8.25. Each
 * expected threshold follows as the sorted value at index xfactor times count, plus yfactor
 * standard deviations: 0.9 gives index 9, value 10, and 10 + 2.872.
 */
package com.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 1 to 10 among noise: NaN, a negative value and one over the sane upper limit. */
	private static ArrayList<Double> noisy() {
		return new ArrayList<Double>(Arrays.asList(5.0, Double.NaN, 1.0, 2.0, 3.0, 4.0, -5.0, 6.0, 7.0, 8.0, 9.0, 10.0, 2e6));
	}

	@Test
	public void thresholdAndCommentCleanTheValuesFirst() {
		// index 0.2 * 10 of the sorted values is 3, the standard deviation sqrt(8.25), so 5.872
		ArrayList<Double> values = noisy();
		assertEquals("Range : (1.0 -> 10.0)|Threshold = 5.872|Number of outliers according to Threshold : 5 out of 10 = 50.0%",
				Utils.getThresholdComment(values, 0.2, 1));
		// getThresholdComment drops the noise from and sorts the very list it is given, so a
		// caller that still needs the raw values must pass a copy.
		assertEquals(Arrays.asList(1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0), values);
		// the bounds keep 2 to 9: 6 + sqrt(5.25)
		assertEquals("Range : (2.0 -> 9.0)|Threshold = 8.291|Number of outliers according to Threshold : 1 out of 8 = 12.5%",
				Utils.getThresholdComment(noisy(), 0.5, 1, 2, 9));
		// negatives go whatever the lower bound
		assertEquals(4.0, Utils.getThreshold(new ArrayList<Double>(Arrays.asList(-3.0, 4.0)), 0, 0, -10, 100), 0);
		ArrayList<Double> noise = new ArrayList<Double>(Arrays.asList(Double.NaN, -1.0, 2e6));
		// With no valid value left, the threshold is -1 and the comment NA, rather than an
		// exception.
		assertEquals(-1, Utils.getThreshold(noise, 0.9, 1), 0);
		assertEquals("NA", Utils.getThresholdComment(noise, 0.9, 1));
	}

	@Test
	public void thresholdOutlierHoldsTheStatistics() {
		Outliers outliers = Utils.getThresholdOutlier(noisy(), 0.9, 1);
		assertEquals(5.5, outliers.getMean(), 1e-9);
		assertEquals(8.25, outliers.getVariance(), 1e-9);
		assertEquals(12.872, outliers.getThreshold(), 1e-9);
		assertEquals(10.0, outliers.getXfactorValue(), 0);
		// This text uses = where getThresholdComment uses :, and it appends both factors.
		assertEquals("Range = (1.0 -> 10.0)|Threshold = 12.872|Number of outliers according to Threshold = 0 out of 10 = 0.0%"
				+ "|xfactor=0.9|yfactor=1", outliers.getRange());
		// Nothing valid still yields an Outliers object, only with no range.
		assertNull(Utils.getThresholdOutlier(new ArrayList<Double>(Arrays.asList(-1.0)), 0.9, 1).getRange());
	}

	@Test
	public void meanVarianceAndPercCountSkipNaN() {
		ArrayList<Double> data = new ArrayList<Double>(Arrays.asList(1.0, 2.0, 2.0, Double.NaN));
		assertEquals(5.0 / 3, Utils.getMean(data), 1e-9);
		// Population variance: the squares 4/9, 1/9 and 1/9 summed over 3 values.
		assertEquals(2.0 / 9, Utils.getVariance(data), 1e-9);
		assertEquals(200.0 / 3, Utils.percCountOf(data, 2), 1e-9);
		assertEquals(0, Utils.getMean(new ArrayList<Double>()), 0);
		// Empty input gives 0 rather than NaN from a division by zero.
		assertEquals(0, Utils.percCountOf(new ArrayList<Double>(), 2), 0);
	}

	@Test
	public void readsNumbersAndKeyValues() throws Exception {
		File numbers = folder.newFile();
		Files.write(numbers.toPath(), "1.5\n NaN\n2\n".getBytes());
		// A NaN line is dropped even with leading blanks.
		assertEquals(Arrays.asList(1.5, 2.0), Utils.getDataFromFile(numbers));
		File properties = folder.newFile();
		Files.write(properties.toPath(), "url=https://host/a?b=c\nk=v\nk=w\n".getBytes());
		HashMap<String, String> map = Utils.readProperties(properties.getPath(), "=");
		// Only the first separator splits a line, and a repeated key keeps its last value.
		assertEquals("https://host/a?b=c", map.get("url"));
		assertEquals("w", map.get("k"));
	}

	@Test
	public void mapJsonToObjIgnoresUnknownPropertiesAndGivesNullOnBadJson() {
		assertEquals(2.5, Utils.mapJsonToObj("{\"mean\":2.5,\"unknown\":1}", Outliers.class).getMean(), 0);
		assertNull(Utils.mapJsonToObj("{\"mean\":", Outliers.class));
	}

	@Test
	public void convertsDatesBothWays() {
		long millis = Utils.DatetoMillis("12/16/2026 10:00:00", null);
		// A null format means MM/dd/yyyy HH:mm:ss, as both parses land on the same millis.
		assertEquals(millis, Utils.DatetoMillis("2026-12-16 10:00", "yyyy-MM-dd HH:mm"));
		assertEquals("12/16/2026 10:00:00", Utils.MillistoDate(millis, null));
		assertEquals("2026-12-16", Utils.MillistoDate(millis, "yyyy-MM-dd"));
	}
}
