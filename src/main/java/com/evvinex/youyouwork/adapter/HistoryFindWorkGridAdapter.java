/*
 * Turns a list of work type ids into a grid of type names and reports the tapped type through a
 * selectResult callback. Each id is matched against LTYApplication.workType by getTypeId, and the
 * matching WorkTypeContent entries are kept in id order. setData repeats the lookup on a fresh
 * list and refreshes the grid. A tap sends a JSONObject whose "choose" key holds the type id as
 * text.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.datamodle.WorkTypeContent;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;

import org.json.JSONObject;

public class HistoryFindWorkGridAdapter extends BaseAdapter {
    private ArrayList<WorkTypeContent> data = new ArrayList<WorkTypeContent>();
    private Context context;
    private LayoutInflater infl = null;
    private mInterFace.selectResult result;

    public HistoryFindWorkGridAdapter(Context context, ArrayList<String> data, mInterFace.selectResult result) {
        this.context = context;
        this.result = result;
        infl = LayoutInflater.from(context);
        // Every id is checked against the whole type list. For ids ["3","9"] where only "3" is
        // known, one cell results, and a repeated id gives a repeated cell.
        for (int i = 0; i < data.size(); i++) {
            for (WorkTypeContent typeContent : LTYApplication.workType) {
                if (typeContent.getTypeId().equals(data.get(i))) {
                    this.data.add(typeContent);
                }
            }
        }
    }

    public void setData(ArrayList<String> data1) {
        // Builds a fresh list, so types from the previous call do not remain.
        this.data = new ArrayList<WorkTypeContent>();
        for (int i = 0; i < data1.size(); i++) {
            for (WorkTypeContent typeContent : LTYApplication.workType) {
                if (typeContent.getTypeId().equals(data1.get(i))) {
                    data.add(typeContent);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return data.size();

    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    class addview {
        TextView history_find_tv;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final addview view;
            if (convertView == null) {

                view = new addview();
                convertView = infl.inflate(R.layout.historyfindworkitem, null);
                view.history_find_tv = (TextView) convertView.findViewById(R.id.history_find_tv);

                convertView.setTag(view);
            } else

                view = (addview) convertView.getTag();
            try {
                view.history_find_tv.setText(data.get(position).getType());

                // Set on each bind, so a recycled cell reports the position it shows now and not
                // the one it was first made for.
                view.history_find_tv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // put can throw JSONException, hence the inner try; appending ""
                            // stores the id as a String.
                            result.result(new JSONObject().put("choose", data.get(position).getTypeId() + ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

}
