/*
 * Source-retained int annotation naming six ways to fit video into its parent view; the values are
 * plain int constants.
 */
package com.veldevan.decoder.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AspectRatio {
    int ASPECT_FIT_PARENT = 1; //默认(按屏幕比例缩放适应父容器，以窗口适应视频尺寸为目标，窗口会被撑大所以下面可能会有黑边)
    int ASPECT_FILL_HEIGHT_PARENT = 2; //适应高度，上下与父容器刚好贴边，左右可能会被裁减
    int ASPECT_WRAP_CONTENT = 3; //窗口尺寸由视频内容尺寸决定（要首先知道视频尺寸）
    int MATCH_PARENT = 4; //窗口尺寸跟父布局保持一致，不关心视频尺寸，画面显示可能不全（或者被放大，或者被压缩）
    int I_16_9_FIT_PARENT = 5; //以16:9适应窗口
    int I_4_3_FIT_PARENT = 6;  //以4:3适应窗口
}
