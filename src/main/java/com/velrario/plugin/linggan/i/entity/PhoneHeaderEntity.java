package com.velrario.plugin.linggan.i.entity;

/**
 * One row of phone_header: a number segment (the first seven digits), its area and its operator.
 */
public class PhoneHeaderEntity {
	private String header;
	private String local;
	private String op;

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}
}
