/*
 * Token-notification reply that pairs the state with a token string, which can also be set after
 * construction.
 */
package com.veldevan.link.telvelia.auth.message.bean;

public class NotifyTokenDevACK extends BaseAck {
	public NotifyTokenDevACK(byte state) {
		super(state);
	}
	public String token;

	public NotifyTokenDevACK(byte state, String token) {
		super(state);
		this.token = token;
	}

	/**
	 * Returns an empty string instead of null, so callers never get a null token; toString still
	 * prints the raw field.
	 */
	public String getToken() {
		if (token == null)
			return "";
		else
			return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String toString() {
		return "NotifyTokenDevACK{" +
				"token='" + token + '\'' +
				"state='" + getState() + '\'' +
				'}';
	}
}
