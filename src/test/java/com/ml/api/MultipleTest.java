/*
 * Checks Multiple's readers for check-graph and tsdb answers, its tsdb request builder and its
 * vector conversion. The request test needs PostgreSQL on localhost with the alert table and the
 * same defaults ExecuteQuery uses when no db system properties are set. It upserts an alert row,
 * then builds the request on a thread named after that alert, because the gTags are looked up by
 * thread name.
 */
package com.ml.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.junit.Test;

public class MultipleTest {

	private final Multiple multiple = new Multiple();

	@Test
	public void parsesCheckGraphAndTsdbAnswers() {
		LinkedHashMap<String, Double> samples = new LinkedHashMap<>();
		samples.put("t1", 2.0);
		samples.put("t2", 4.0);
		LinkedHashMap<String, LinkedHashMap<String, Double>> expected = new LinkedHashMap<>();
		expected.put("T>S1", samples);
		// Both readers produce the same shape: vector name to packet time to value.
		assertEquals(expected, multiple.Jsonparsing("{\"data\":[{\"vectorName\":\"T>S1\",\"Samples\":"
				+ "[{\"PacketTime\":\"t1\",\"graphValue\":2},{\"PacketTime\":\"t2\",\"graphValue\":4}]}]}"));
		assertEquals(expected, multiple.tsdbParser("{\"totalPacket\":2,\"sampleData\":[{\"vecName\":\"T>S1\",\"data\":"
				+ "[{\"packetTime\":\"t1\",\"graphValue\":2},{\"packetTime\":\"t2\",\"graphValue\":4}]}]}"));
		// An answer with only an error and no samples gives an empty map rather than null.
		assertTrue(multiple.tsdbParser("{\"totalPacket\":0,\"errorMsg\":\"no data\"}").isEmpty());
	}

	@Test
	public void tsdbRequestExpandsTheVectorAndCarriesTheAlertsGTags() throws Exception {
		String alert = "MultipleTest alert";
		try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/postgres", "postgres", "");
				PreparedStatement insert = connection.prepareStatement("INSERT INTO alert (alert_name, gtags) VALUES (?, ?)"
						+ " ON CONFLICT (alert_name) DO UPDATE SET gtags = EXCLUDED.gtags")) {
			insert.setString(1, alert);
			insert.setString(2, "env=prod,dc=east");
			insert.executeUpdate();
		}
		String[] json = new String[1];
		// The one-slot array carries the result out of the lambda, and join() makes it visible
		// before the assertion.
		Thread thread = new Thread(() -> json[0] = multiple.jsonify(multiple.Createrequestbody("12/16/2026 10:00:00",
				"12/16/2026 10:01:00", "10", "1", "Tier1>.*", "1234", "Tier>Server>Instance")), alert);
		thread.start();
		thread.join();
		// Compared as parsed JSON, so key order and spacing don't matter. The gTags string becomes
		// one inner list of mode 1 tags, and groupId and graphId become mgId and metricId. Each
		// literal level is a mode 1 tag and each wildcard is "*" with mode 2, with Instance padded
		// as "*" to match hComp's three levels.
		assertEquals(JsonParser.parseString("{\"testRun\":1234,\"startTime\":\"12/16/2026 10:00:00\","
				+ "\"endTime\":\"12/16/2026 10:01:00\",\"measure\":{\"mgType\":\"\",\"metric\":\"\",\"mg\":\"\",\"metricId\":1,\"mgId\":10},"
				+ "\"gTags\":{\"gTag\":[[{\"key\":\"env\",\"value\":\"prod\",\"mode\":1},{\"key\":\"dc\",\"value\":\"east\",\"mode\":1}]]},"
				+ "\"subject\":{\"tags\":[{\"key\":\"Tier\",\"value\":\"Tier1\",\"mode\":1},{\"key\":\"Server\",\"value\":\"*\",\"mode\":2},"
				+ "{\"key\":\"Instance\",\"value\":\"*\",\"mode\":2}]},\"viewBy\":0,\"token\":\"\","
				+ "\"cctx\":{\"cck\":\"\",\"pk\":\"\",\"u\":\"\",\"prodType\":\"\"}}"), JsonParser.parseString(json[0]));
	}

	@Test
	public void vectorConversionKeepsLevelsAroundTheWildcard() {
		String hComp = "Tier>Server>Instance";
		// Each .* becomes * in place, and the levels around it are kept.
		assertEquals("Tier1>*>Instance1", multiple.getHierarchialWiseConversionVector(hComp, "Tier1>.*>Instance1"));
		assertEquals("Tier1>Server1>Instance1", multiple.getHierarchialWiseConversionVector(hComp, "Tier1>Server1>Instance1"));
		// a leading wildcard adds no empty level of its own
		assertEquals("*>*>*", multiple.getHierarchialWiseConversionVector(hComp, ".*"));
		assertEquals("*>*>Instance1", multiple.getHierarchialWiseConversionVector(hComp, ".*>Instance1"));
		// Tier1>Server1 against a three-level hComp yields no tags at all, whereas Tier1>.* filled
		// all three in the request test.
		assertEquals(Collections.emptyList(), multiple.getSubjectWiseTags(hComp, "Tier1>Server1"));
	}
}
