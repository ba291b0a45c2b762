/*
 * Three horizontal option rows for filtering the hot lists, each backed by an adapter that tracks
 * a selected position. Item clicks go through the level, type and sort click listeners. updateItem
 * lets the owner set a selection from outside without a callback. The type adapter gets this
 * view's own SelectHandler rather than callback. getLevel, getType and getSort turn a position
 * back into the label shown.
 */
package com.mirenix.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Filter bar of the hot lists: a level row ("all" and the scene levels), a type row ("all" and
 * the tags) and a sort row. A click sends callback a message with what = messageWhat, arg1 = 101
 * (level), 102 (type) or 103 (sort) and arg2 = the clicked position.
 */
public class SelectLayout extends LinearLayout {

    /**
     * The owner's handler and message code, fixed at construction. The click listeners report
     * through both.
     */
    final Handler callback;
    final int messageWhat;
    OptionAdapter levelAdapter;
    TypeListAdapter typeAdapter;
    OptionAdapter sortAdapter;

    private MyHorizontialListView levelList;
    private MyHorizontialListView typeList;
    private MyHorizontialListView sortList;
    private String[] levels;
    private String[] sorts;
    @SuppressLint("HandlerLeak")
    private Handler handler = new SelectHandler(this);

    public SelectLayout(Context context, Handler callback, int messageWhat) {
        super(context);
        this.callback = callback;
        this.messageWhat = messageWhat;
        LayoutInflater.from(context).inflate(R.layout.layout_select, this);
        levelList = (MyHorizontialListView) findViewById(R.id.select_level);
        typeList = (MyHorizontialListView) findViewById(R.id.select_type);
        sortList = (MyHorizontialListView) findViewById(R.id.select_sort);

        // Level 0 is "all"; position n is scene level n, as SceneCache filters it.
        String[] sceneLevels = context.getResources().getStringArray(R.array.scene_level);
        // For example, three scene levels give four entries: "all" followed by the three levels,
        // so each position equals its scene level.
        levels = new String[sceneLevels.length + 1];
        levels[0] = context.getResources().getString(R.string.all);
        System.arraycopy(sceneLevels, 0, levels, 1, sceneLevels.length);
        // Sort 0 orders by time, 1 by count.
        sorts = context.getResources().getStringArray(R.array.select_sort);

        levelAdapter = new OptionAdapter(context, levels);
        // getType asks this adapter for the label, so the type row's content comes from the
        // adapter rather than a stored array.
        typeAdapter = new TypeListAdapter(context, handler);
        sortAdapter = new OptionAdapter(context, sorts);
        levelList.setAdapter(levelAdapter);
        typeList.setAdapter(typeAdapter);
        sortList.setAdapter(sortAdapter);
        levelList.setOnItemClickListener(new LevelItemClickListener(this));
        typeList.setOnItemClickListener(new TypeItemClickListener(this));
        sortList.setOnItemClickListener(new SortItemClickListener(this));
    }

    /**
     * Redraws the rows, e.g. once the tags are loaded.
     */
    public void refresh() {
        levelAdapter.notifyDataSetChanged();
        typeAdapter.notifyDataSetChanged();
        sortAdapter.notifyDataSetChanged();
    }

    /**
     * Selects position in the row of group (101 level, 102 type, 103 sort) without telling
     * callback, and drags the row as far as the selection moves. Other groups change nothing.
     */
    public void updateItem(int position, int group) {
        if (group == 101) {
            select(levelList, levelAdapter, position);
        } else if (group == 102) {
            // Same order as select(): scroll by the offset taken before the selection moves, then
            // move the selection.
            if (typeList.getChildCount() > 0) {
                typeList.scrollItems(typeAdapter.getItemOffset(position));
            }
            typeAdapter.setSelectedPosition(position);
            typeAdapter.notifyDataSetChanged();
        } else if (group == 103) {
            select(sortList, sortAdapter, position);
        }
    }

    private void select(MyHorizontialListView list, OptionAdapter adapter, int position) {
        // The offset is read before the selection moves; it needs a row that was laid out.
        if (list.getChildCount() > 0) {
            list.scrollItems(adapter.getItemOffset(position));
        }
        // notifyDataSetChanged redraws the rows so that the new selection's look replaces the old
        // one.
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    public String getLevel(int position) {
        // Position must lie within the level array, 0 through the number of scene levels.
        return levels[position];
    }

    public String getType(int position) {
        // Returns whatever label the type adapter holds at that position, cast to String.
        return (String) typeAdapter.getItem(position);
    }

    public String getSort(int position) {
        return sorts[position];
    }

    /**
     * Shows msg.obj as a short toast.
     */
    public void showMessage(Message msg) {
        // String.valueOf turns a null obj into the text "null" instead of throwing.
        Toast.makeText(getContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
    }
}
