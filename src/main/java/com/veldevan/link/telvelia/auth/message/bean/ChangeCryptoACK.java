/*
 * Crypto-change reply carrying a state and a dn string, which stays null with the one-argument
 * constructor.
 */
package com.veldevan.link.telvelia.auth.message.bean;

public class ChangeCryptoACK extends BaseAck {
	public String dn;

	public ChangeCryptoACK(byte state) {
		super(state);
	}

	public ChangeCryptoACK(byte state, String dn) {
		super(state);
		this.dn = dn;
	}
}
