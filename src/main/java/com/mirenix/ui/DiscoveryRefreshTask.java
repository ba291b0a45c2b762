/*
 * Each run makes one loadData attempt on DiscoveryFragment; the polling goes on only while
 * loadData keeps returning false, and the fragment does the scheduling.
 */
package com.mirenix.ui;

/**
 * Runs on the page: loads its data, and posts another refresh while none is shown, otherwise
 * stops refreshing.
 */
class DiscoveryRefreshTask implements Runnable
{
    final DiscoveryFragment page;

    DiscoveryRefreshTask(DiscoveryFragment discoveryPage)
    {
        page = discoveryPage;
    }

    @Override
    public void run()
    {
        if (! page.loadData())
        {
            page.startRefresh();
        }
        else
        {
            page.stopRefresh();
        }
    }
}
