package com.mirenix.ui;

/**
 * Paging counters for the activity. All three start at zero until set.
 */
class HotSceneCounters {
	final HotSceneMoreActivity activity;
	int pageNumber;
	int pageSize;
	int totalPages;

	HotSceneCounters(HotSceneMoreActivity activity) {
		this.activity = activity;
		
		this.pageNumber = 0;
		this.pageSize = 0;
		this.totalPages = 0;
	}
}
