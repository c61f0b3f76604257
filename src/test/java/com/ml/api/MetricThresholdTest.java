/*
 * Drives MetricThreshold end to end against a StandInController started once for the class on a
 * free port. The tests share that server and whatever MetricThreshold caches, including the stamp
 * that one test overwrites. Calls aimed at DOWN can only fail over the network, so any nonzero
 * value they return proves it came from the cache.
 */
package com.ml.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import controller.StandInController;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Through the stand-in controller over stubs/samples.csv, on a free port. */
public class MetricThresholdTest {

	private static final String CHECK_GRAPH = "https://<IP>/checkgraph?tr=<TestRun>&group=<groupIdvalue>"
			+ "&graph=<graphIdvalue>&vector=<vectorNamevalue>&st=<RangeStartTime>&et=<RangeEndTime>&mode=2";
	private static final String FETCH = "https://<IP>/fetch?tr=<TestRun>";
	private static final String TSDB = "https://<IP>/tsdb/checkgraph";
	/** Nothing listens there. */
	private static final String DOWN = "localhost:1";
	private static HttpsServer controller;
	private static String ip;

	@BeforeClass
	public static void startController() throws Exception {
		controller = StandInController.start(0, "stubs/samples.csv");
		ip = "localhost:" + controller.getAddress().getPort();
	}

	@AfterClass
	public static void stopController() {
		controller.stop(0);
	}

	/**
	 * Only the address, the window and the fetch flag vary; group 10, graph 1, test run 1234 and
	 * the vector Tier1>.* stay fixed.
	 */
	private static double threshold(String ip, String start, String end, boolean fetchApi) {
		return MetricThreshold.getMetricThreshold(CHECK_GRAPH, FETCH, ip, "12/16/2026 " + start, "12/16/2026 " + end,
				"10", "1", "Tier Stats", "Requests/sec", "Tier1>.*", "1234", "2", fetchApi, "MM/dd/yyyy HH:mm:ss", null, 5000);
	}

	private static MetricAggData monitor(String ip, String start, String end) {
		return MetricThreshold.MetricThresholdmonitor(CHECK_GRAPH, FETCH, ip, "12/16/2026 " + start, "12/16/2026 " + end,
				"10", "1", "Tier Stats", "Requests/sec", "Tier1>.*", "1234", "2", false, "MM/dd/yyyy HH:mm:ss", null, 5000,
				TSDB, "tsdb", "Tier>Server", "12/16/2026 11:30:00");
	}

	@Test
	public void checkGraphAveragesServersAndCachesForTheDay() {
		// Server1 [2, 4] and Server2 [-1, 6], the negative sample skipped
		assertEquals(4.5, threshold(ip, "10:00:00", "10:01:00", false), 1e-9);
		// Same window, unreachable address: the value comes from the entry cached by the call
		// above.
		assertEquals(4.5, threshold(DOWN, "10:00:00", "10:01:00", false), 1e-9);
		// another window whose millis add up to the same sum is not that entry
		assertEquals(0, threshold(DOWN, "09:59:00", "10:02:00", false), 0);
		// A stamp other than today's midnight makes the cached entry stale, so the lookup goes to
		// the network and fails with 0.
		MetricAggData.LastCacheUpdateTime = 1;
		assertEquals(0, threshold(DOWN, "10:00:00", "10:01:00", false), 0);
	}

	@Test
	public void fetchApiAveragesServersByGroupAndGraphName() {
		assertEquals(4.5, threshold(ip, "10:00:00", "10:02:00", true), 1e-9);
	}

	@Test
	public void tsdbDropsServersWithFewValidSamplesAndRetriesFromTheTestRunStart() {
		// Server1 [1, 2, 3, 6]; Server3 has 1 valid sample of 4, not over 25%
		MetricAggData direct = monitor(ip, "11:00:00", "11:03:00");
		assertEquals(3, direct.getMetricAggregatedValue(), 1e-9);
		assertFalse(direct.isCacheHit());
		// nothing in the window: again from 10:00:00, the test run's first row, to rcaTime 11:30:00
		MetricAggData retried = monitor(ip, "09:00:00", "09:30:00");
		assertEquals(4.5, retried.getMetricAggregatedValue(), 1e-9);
		// A real call was made, so time was measured.
		assertTrue(retried.getApiTime() > 0);
		// The retried value was stored under the requested 09:00 to 09:30 window, not under the
		// retry's window, so this call hits the cache.
		MetricAggData cached = monitor(DOWN, "09:00:00", "09:30:00");
		assertTrue(cached.isCacheHit());
		assertEquals(4.5, cached.getMetricAggregatedValue(), 1e-9);
		// A window that is neither cached nor reachable yields 0.
		MetricAggData failed = monitor(DOWN, "13:00:00", "13:01:00");
		assertEquals(0, failed.getMetricAggregatedValue(), 0);
		assertEquals("Tier1>.*", failed.getVector());
	}
}
