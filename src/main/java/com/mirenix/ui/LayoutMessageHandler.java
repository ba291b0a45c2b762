package com.mirenix.ui;

import android.os.Handler;
import android.os.Message;

class LayoutMessageHandler extends Handler
{
    final HotDialogueLayout layout;

    LayoutMessageHandler(HotDialogueLayout hotDialogueLayout)
    {
        layout = hotDialogueLayout;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Code 1 passes the whole Message on to openDetail, and code 5 calls refresh. Any other
        // code is ignored. Code 1 matches what RecommendedDialogueAdapter rows send.
        switch (msg.what)
        {
            case 1:
                layout.openDetail(msg);
                break;

            case 5:
                layout.refresh();
                break;

            default:
                break;
        }
    }
}
