/*
 * Stand-in for the monitoring product's tsdb global tag, which can't be had here.
 */
package com.cavisson.tsdb.dto.common;

public class GTag {
	private String key;
	private String value;
	private short mode;

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setMode(short mode) {
		this.mode = mode;
	}
}
