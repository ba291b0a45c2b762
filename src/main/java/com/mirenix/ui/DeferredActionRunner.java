package com.mirenix.ui;

/**
 * Runs on the page: starts a refresh while it has no data, otherwise stops any refresh.
 */
class DeferredActionRunner implements Runnable
{
    final DiscoveryFragment page;

    DeferredActionRunner(DiscoveryFragment discoveryPage)
    {
        page = discoveryPage;
    }

    @Override
    public void run()
    {
        if (! page.hasData())
        {
            page.startRefresh();
        }
        else
        {
            page.stopRefresh();
        }
    }
}
