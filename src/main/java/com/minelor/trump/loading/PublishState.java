/*
 * Stages of PracticePublisher, in the order its replies advance it.
 */
package com.minelor.trump.loading;

enum PublishState {
	IDLE, MYSCORE, PUBLISH, RANKING, DONE
}
