/*
 * Stand-in for the monitoring product's tsdb check-graph request, which can't be had here: plain
 * fields that Gson writes under their names.
 */
package com.cavisson.gui.server.external.dto;

import com.cavisson.tsdb.dto.common.GTagsContext;
import com.cavisson.tsdb.dto.common.MeasureCtx;
import com.cavisson.tsdb.dto.common.SubjectContext;
import com.cavisson.tsdb.dto.data.Cctx;

public class CheckGraphDataRequestDTO {
	private int testRun;
	private String startTime;
	private String endTime;
	private MeasureCtx measure;
	private GTagsContext gTags;
	private SubjectContext subject;
	private int viewBy;
	private String token;
	private Cctx cctx;

	public void setTestRun(int testRun) {
		this.testRun = testRun;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setMeasure(MeasureCtx measure) {
		this.measure = measure;
	}

	public void setgTags(GTagsContext gTags) {
		this.gTags = gTags;
	}

	public void setSubject(SubjectContext subject) {
		this.subject = subject;
	}

	public void setViewBy(int viewBy) {
		this.viewBy = viewBy;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setCctx(Cctx cctx) {
		this.cctx = cctx;
	}
}
