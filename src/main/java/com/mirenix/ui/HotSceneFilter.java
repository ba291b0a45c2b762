/*
 * Plain holder for HotSceneMoreActivity with no methods; the explicit zeroing in the constructor
 * matches the int defaults.
 */
package com.mirenix.ui;

/**
 * The level, type and sort chosen in the activity's filter bar. All three start at zero until set.
 */
class HotSceneFilter {
	final HotSceneMoreActivity activity;
	int level;
	int type;
	int sort;

	HotSceneFilter(HotSceneMoreActivity activity) {
		this.activity = activity;
		
		this.level = 0;
		this.type = 0;
		this.sort = 0;
	}
}
