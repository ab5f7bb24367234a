/*
 * Backs the search-result ListView of work types, where each row is a map read through its "Id",
 * "Type" and "Parent" entries and shown as a name plus a level label. setData swaps in the latest
 * search results and setChoose supplies the focus entries already picked; each call is followed by
 * a redraw. While binding, a row whose "Id" matches the deepest nonzero work type of any chosen
 * entry is drawn in the highlight color and its tap is ignored. A tap on any other row reports its
 * position and id through the click callback.
 */
package com.evvinex.youyouwork.activity.build_focus_workType;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;
import java.util.HashMap;

public class FocusAdapter extends BaseAdapter {
    /**
     * Starts empty but is replaced by the constructor argument, so the adapter holds the caller's
     * list reference rather than a copy.
     */
    private ArrayList<HashMap<String,String>> data_list=new ArrayList<HashMap<String,String>>();
    private mInterFace.AdapterClickItem click_item;
    private LayoutInflater infl = null;
    private Context context;
    /**
     * Empty until setChoose is called, so before that no row is highlighted and every row accepts
     * taps.
     */
    private ArrayList<FocusModel> chooseList=new ArrayList<>();


    public FocusAdapter(Context context, ArrayList<HashMap<String,String>> data_list, final mInterFace.AdapterClickItem click_item){
        this.context=context;
        this.click_item=click_item;
        this.data_list=data_list;

        infl = LayoutInflater.from(this.context);
    }

    /**
    * @Description:把数据传给BaseAdapter
    * @param: 数据
    */
    public void setData(ArrayList<HashMap<String,String>> data_list){
        this.data_list=data_list;
        notifyDataSetChanged();
    }
    /**
     *
     * @Description: 把选过的传给BaseAdapter，来判断是否创建过
     *
     */
    public void setChoose(ArrayList<FocusModel> chooseList){
        this.chooseList=chooseList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data_list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the row map.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        try {
            addview v;
            // Set to true below when this row matches a chosen entry, and reset on every bind
            // because a recycled view carries no such state.
            final boolean[] chooseBoolean = {false};
            if (view==null){
                v=new addview();
                view= infl.inflate(R.layout.adapter_search_worktype_item,null);
                v.work_type_lay=view.findViewById(R.id.work_type_lay);
                v.work_type_name=view.findViewById(R.id.work_type_name);
                v.work_type_level=view.findViewById(R.id.work_type_level);


                view.setTag(v);
            }else {
                v=(addview)view.getTag();
            }


                // Reset to the default color first, since a recycled view may still show the
                // highlight from the row it held before.
                v.work_type_name.setTextColor(Color.parseColor("#333333"));
                //判断是不是已经添加过了，如果添加过就不能再添加了
                    for (int j=0;j<chooseList.size();j++) {
                        //判断keyWord是哪一级type
                        String key_word="";
                        // The deepest nonzero level wins, so an entry {work_type1=12,
                        // work_type2=40, work_type3=0} yields the key "40", which is compared as a
                        // string with the row's "Id".
                        if (!(chooseList.get(j).getWork_type3()==0)){
                            //3级
                            key_word=""+chooseList.get(j).getWork_type3();
                        }else  if(!(chooseList.get(j).getWork_type2()==0)){
                            //2级
                            key_word=""+chooseList.get(j).getWork_type2();
                        }
                        else{
                            //1级
                            key_word=""+chooseList.get(j).getWork_type1();
                        }
                        if (key_word.equals(data_list.get(i).get("Id"))) {

                            v.work_type_name.setTextColor(Color.parseColor("#378ff3"));
                            chooseBoolean[0] =true;
                        }
                    }



            v.work_type_name.setText(""+data_list.get(i).get("Type"));

            v.work_type_level.setText(""+data_list.get(i).get("Parent"));
            final boolean finalChooseBoolean = chooseBoolean[0];
            // A new listener is set on every bind so the captured position and chosen flag match
            // the row now shown.
            v.work_type_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!finalChooseBoolean) {
                        click_item.onclick(i,data_list.get(i).get("Id"));
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    /**
     * View holder kept in the row's tag, so findViewById runs only when a row is first inflated.
     */
    class addview{
        LinearLayout work_type_lay;
        TextView work_type_name;
        TextView work_type_level;
    }
}
