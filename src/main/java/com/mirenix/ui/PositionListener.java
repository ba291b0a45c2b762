/*
 * Callback that receives a new integer position through onPositionChanged.
 */
package com.mirenix.ui;

public interface PositionListener {
	void onPositionChanged(int p);
}
