/*
 * One polling step for WordLookupListener: it refreshes the popup, then reposts the listener's
 * refreshTask after 200 ms.
 */
package com.mirenix.ui;

class LookupRunnable implements Runnable{

	final WordLookupListener lookup;
	
	LookupRunnable(WordLookupListener lookup){
		this.lookup = lookup;
	}
	
	@Override
	public void run() {
		lookup.refreshDefinition();
		lookup.handler.postDelayed(lookup.refreshTask, 200);
	}
	
}
