/*
 * Wi-Fi state reply with two flags, whether Wi-Fi exists and whether the device is already bound;
 * both stay false with the state-only constructor.
 */
package com.veldevan.link.telvelia.auth.message.bean;

public class WifiStateAck extends BaseAck {

	public boolean existWifi;
	public boolean alreadyBind;

	public WifiStateAck(byte state) {
		super(state);
	}

	public WifiStateAck(byte state, boolean existWifi, boolean alreadyBind) {
		super(state);
		this.existWifi = existWifi;
		this.alreadyBind = alreadyBind;
	}

	/**
	 * Prints only the two flags, not the inherited state or data.
	 */
	@Override
	public String toString() {
		return "WifiStateAck{" +
				"existWifi=" + existWifi +
				", alreadyBind=" + alreadyBind +
				'}';
	}
}
