/*
 * Single-method listener that receives an integer scroll offset through onScrollChanged.
 */
package com.mirenix.ui;

/**
 * 定义获得最新的滚动坐标的接口
 * 
 */
public interface ScrollListener {
	public void onScrollChanged(int t);
}
