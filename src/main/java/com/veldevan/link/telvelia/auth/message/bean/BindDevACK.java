/*
 * Bind reply: a BaseAck state plus four public string fields, all left null when built from the
 * state alone.
 */
package com.veldevan.link.telvelia.auth.message.bean;

public class BindDevACK extends BaseAck {
	public String dn;
	public String pda;
	public String pdc;
	public String dsign;

	public BindDevACK(byte state) {
		super(state);
	}
	public BindDevACK(byte state, String dn,String pda,String pdc,String dsign) {
		super(state);
		this.dn = dn;
		this.pda= pda;
		this.pdc = pdc;
		this.dsign = dsign;
	}

}
