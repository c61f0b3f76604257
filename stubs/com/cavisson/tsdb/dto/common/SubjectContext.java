/*
 * Stand-in for the monitoring product's tsdb subject, which can't be had here.
 */
package com.cavisson.tsdb.dto.common;

import java.util.List;

public class SubjectContext {
	private List<SubjectTags> tags;

	public void setTags(List<SubjectTags> tags) {
		this.tags = tags;
	}
}
