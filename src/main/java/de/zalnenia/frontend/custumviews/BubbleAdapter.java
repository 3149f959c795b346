/*
 * Serves a fixed array of prebuilt views to an AdapterView: the count is the array length and each
 * position returns its own view.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class BubbleAdapter extends BaseAdapter {

    private final View[] bubbleView;

    public BubbleAdapter (Context mContext, View[] bubbleView){
        this.bubbleView = bubbleView;
    }

    @Override
    public int getCount(){
        return bubbleView.length;
    }

    @Override
    public Object getItem(int position){

        return null;
    }

    @Override
    public long getItemId(int position){
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, since each position already owns a distinct view.
        return bubbleView[position];
    }

}
