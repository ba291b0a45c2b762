package com.mirenix.utils;

class IndicatorRefreshTask implements Runnable
{
    final UnderlinePageIndicatorEx indicator;

    IndicatorRefreshTask(UnderlinePageIndicatorEx underlinePageIndicatorEx)
    {
        indicator = underlinePageIndicatorEx;
    }

    @Override
    public void run()
    {
        // Posts indicator.c only while indicator.a is true.
        if (indicator.a)
        {
            indicator.post(indicator.c);
        }
    }
}
