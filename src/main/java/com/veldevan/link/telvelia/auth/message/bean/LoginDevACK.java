/*
 * Login reply: a state plus dn, pda and dsign strings; the state-only constructor leaves all three
 * null.
 */
package com.veldevan.link.telvelia.auth.message.bean;

public class LoginDevACK extends BaseAck {
	public String dn;
	public String pda;
	public String dsign;

	public LoginDevACK(byte state)
	{
		super(state);
	}
	public LoginDevACK(byte state, String dn, String pda,String dsign)
	{
		super(state);
		this.dn = dn;
		this.pda = pda;
		this.dsign = dsign;
	}

}
