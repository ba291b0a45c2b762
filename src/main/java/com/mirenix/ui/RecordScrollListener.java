/*
 * Shows and hides practice tips as the record list scrolls. Tips are shown only when scrolling
 * stops and four conditions all hold: the list is idle, the score tip is already seen, the list is
 * at its top, and the first row is still mostly in view. In that case a tip inflated from
 * popup_down_tip, with the list-head text, is anchored to the first row under the switch-role tip
 * type. Starting a touch scroll dismisses the start-practice and switch-role tips. Flings and
 * onScroll do nothing.
 */
package com.mirenix.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.TextView;

import com.mirenix.utils.TipPopupManager;
import com.mirenix.utils.TipType;

class RecordScrollListener implements OnScrollListener {
    final PracticeFragment owner;

    RecordScrollListener(PracticeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                TipPopupManager util = TipPopupManager.getInstance();
                // The first row counts as in view when its top plus 20% of its height is above
                // zero. For example, a 200 px row scrolled up 30 px gives -30 + 40 = 10 > 0.
                if (util.isTipShown(TipType.SCORE) && owner.listView.getFirstVisiblePosition() == 0 && owner.listView.getChildAt(0).getTop() + owner.listView.getChildAt(0).getHeight() * 0.2 > 0) {
                    LayoutInflater layoutInflate = LayoutInflater.from(owner.context);
                    TextView tip = (TextView) layoutInflate.inflate(R.layout.popup_down_tip, null);
                    tip.setText(owner.context.getResources().getString(R.string.tip_practice_head));
                    View view2 = owner.listView.getChildAt(0);
                    util.showTip(tip, view2, 0, -2, TipType.SWITCH_ROLE);
                }
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                TipPopupManager utils = TipPopupManager.getInstance();
                utils.dismissTips(TipType.START_PRACTICE, TipType.SWITCH_ROLE);
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                break;
        }
    }
}
