package com.tencent.connect.webview.utils;

import android.animation.ArgbEvaluator;

/**
 * 颜色渐变动画的估值器：按 ARGB 各通道插值
 */
public class ColorEvaluator extends ArgbEvaluator {
}
