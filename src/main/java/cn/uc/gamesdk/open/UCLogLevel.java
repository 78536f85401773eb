/*
 * By ordinal, DEBUG is 0, WARN 1 and ERROR 2.
 */
package cn.uc.gamesdk.open;

/**
 * 日志级别，以序号传给加载模块
 * */
public enum UCLogLevel {
	DEBUG, WARN, ERROR
}
