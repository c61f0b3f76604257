/*
 * Stand-in for the monitoring product's tsdb client context, which can't be had here.
 */
package com.cavisson.tsdb.dto.data;

public class Cctx {
	private String cck;
	private String pk;
	private String u;
	private String prodType;

	public void setCck(String cck) {
		this.cck = cck;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public void setU(String u) {
		this.u = u;
	}

	public void setProdType(String prodType) {
		this.prodType = prodType;
	}
}
