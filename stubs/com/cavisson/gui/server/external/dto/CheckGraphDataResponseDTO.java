/*
 * Stand-in for the monitoring product's tsdb check-graph answer, which can't be had here: plain
 * fields that Gson reads under their names.
 */
package com.cavisson.gui.server.external.dto;

public class CheckGraphDataResponseDTO {
	private int totalPacket;
	private String errorMsg;
	private VectorData[] sampleData;

	public int getTotalPacket() {
		return totalPacket;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public VectorData[] getSampleData() {
		return sampleData;
	}

	public static class VectorData {
		private String vecName;
		private Packet[] data;

		public String getVecName() {
			return vecName;
		}

		public Packet[] getData() {
			return data;
		}
	}

	public static class Packet {
		private String packetTime;
		private Double graphValue;

		public String getPacketTime() {
			return packetTime;
		}

		public Double getGraphValue() {
			return graphValue;
		}
	}
}
