/*
 * List adapter over Help items, where each row shows the question in tv_question and the answer in
 * tv_answer.
 */
package com.renrenia.dayshow.test.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.bean.Help;

import java.util.List;

public class HelpLvAdapter extends BaseAdapter {

    private Context context;
    private List<Help> list;

    public HelpLvAdapter(Context context, List<Help> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is its position, not anything stored in Help.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when no recycled view is passed in. A recycled row has both
            // texts overwritten, so no earlier values remain.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_help, parent, false);
        }
        // Reads fields straight from the item, so list must not hold null entries.
        Help help = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_question)).setText(help.question);
        ((TextView) convertView.findViewById(R.id.tv_answer)).setText(help.answer);
        return convertView;
    }
}
