/*
 * Stand-in for the monitoring product's tsdb global tags, which can't be had here.
 */
package com.cavisson.tsdb.dto.common;

import java.util.ArrayList;
import java.util.List;

public class GTagsContext {
	private List<List<GTag>> gTag = new ArrayList<>();

	public List<List<GTag>> getgTag() {
		return gTag;
	}
}
