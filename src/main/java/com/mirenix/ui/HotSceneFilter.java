package com.mirenix.ui;

/**
 * Paging counters for the activity. All three start at zero until set.
 */
class HotSceneFilter {
	final HotSceneMoreActivity activity;
	int pageNumber;
	int pageSize;
	int totalPages;

	HotSceneFilter(HotSceneMoreActivity activity) {
		this.activity = activity;
		
		this.pageNumber = 0;
		this.pageSize = 0;
		this.totalPages = 0;
	}
}
