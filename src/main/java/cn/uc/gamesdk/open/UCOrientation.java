/*
 * By ordinal, PORTRAIT is 0 and LANDSCAPE 1.
 */
package cn.uc.gamesdk.open;

/**
 * 屏幕方向，以序号传给加载模块
 * */
public enum UCOrientation {
	PORTRAIT, LANDSCAPE
}
