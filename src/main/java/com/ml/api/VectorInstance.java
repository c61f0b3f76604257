package com.ml.api;

import java.util.regex.Pattern;

/**
 * The levels of a vector such as Tier1>Server1>Instance1: tier, server, instance, bt and method,
 * in that order. A level the vector lacks is "".
 */
public class VectorInstance {
	private String[] levels = { "", "", "", "", "" };

	public VectorInstance(String vector, String separator) {
		String[] parts = vector.split(Pattern.quote(separator));
		for (int i = 0; i < parts.length && i < levels.length; i++)
			levels[i] = parts[i];
	}

	public String getTier() {
		return levels[0];
	}

	public String getServer() {
		return levels[1];
	}

	public String getInstance() {
		return levels[2];
	}

	public String getBt() {
		return levels[3];
	}

	public String getMethod() {
		return levels[4];
	}
}
