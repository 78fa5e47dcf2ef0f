package com.veldevan.vrlib.utils;

/**
 * 缩放相关常量值
 */
public class ScaleConstants {

	/**
	 * 横屏默认初始缩放值为1.0
	 */
	public static float DEFAULT_INIT_SCALE_L = 1.0f;

	/**
	 * 竖屏默认初始缩放值为1.0
	 */
	public static float DEFAULT_INIT_SCALE_P = 1.0f;

	/**
	 * 横屏默认中间缩放值为1.5
	 */
	public static final float DEFAULT_MID_SCALE_L = 1.5f;

	/**
	 * 横屏默认最小缩放值为1.0
	 */
	public static final float DEFAULT_MIN_SCALE_L = 1.0f;

	/**
	 * 默认最大的缩放值为3.0
	 */
	public static final float DEFAULT_MAX_SCALE = 3f;

}
