/*
 * Binds a fixed string array to list rows and keeps one row selected, drawn in orange red while
 * the others are black. The selection is held both as a position and as the row view showing it.
 * getView records that view when it binds the selected position, and setSelectedItem moves both on
 * a click. getItemOffset uses the view's width to turn a position into a horizontal distance.
 */
package com.mirenix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirenix.R;

/**
 * Create views for an option list.
 */
public class OptionAdapter extends BaseAdapter {

    private String[] items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is drawn selected until another is chosen.
     */
    private int selectedPosition;
    private View selectedView;
    /**
     * -1 means not yet measured; getItemOffset fills it once from the selected row and reuses it
     * after that.
     */
    private int itemWidth;

    public OptionAdapter(Context context, String[] items) {
        super();
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        selectedPosition = 0;
        itemWidth = -1;
    }

    /**
     * Get drawing offset of a view.
     */
    public int getItemOffset(int level) {
        // selectedView must already be set by getView or setSelectedItem. Example: selected
        // position 2, level 5 and width 120 give 360, and level 0 gives -240.
        if(itemWidth==-1){
            itemWidth = selectedView.getWidth();
        }
        return (level-selectedPosition) * itemWidth;
    }

    public void setSelectedItem(View view, int position) {
        LevelViewHolder holder = new LevelViewHolder();
        holder.textView = (TextView) view.findViewById(R.id.text);

        // Skipped on the first selection, when no row view has been recorded yet.
        if(selectedView!=null){
            LevelViewHolder previousHolder = new LevelViewHolder();
            previousHolder.textView = (TextView) selectedView.findViewById(R.id.text);
            previousHolder.textView.setTextColor(context.getResources().getColor(R.color.black));
        }

        selectedView = view;
        selectedPosition = position;
        holder.textView.setTextColor(context.getResources().getColor(R.color.orange_red));
    }

    public void setSelectedPosition(int position){
        // Moves only the position; the colors change the next time the list calls getView.
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        LevelViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_select, null);
            holder = new LevelViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.text);
            view.setTag(holder);
        } else {
            holder = (LevelViewHolder) view.getTag();
        }

        holder.textView.setText(items[index]);

        if(index==selectedPosition){
            holder.textView.setTextColor(context.getResources().getColor(R.color.orange_red));
            // Recycling can bind the selected position to a different view, so the reference
            // follows it here.
            if(selectedView!=view){
                selectedView = view;
            }
        }else{
            holder.textView.setTextColor(context.getResources().getColor(R.color.black));
        }

        return view;
    }
}
