package com.veldevan.opuscodeclib;

@SuppressWarnings("all")
public final class R {

	private R() {}
}
