/*
 * Rebuilds the chip row of focused work types. The container is cleared, then each FocusModel gets
 * an inflated item showing the name of its deepest nonzero work type, looked up in the
 * application's work-type list. Tapping the item or its delete button reports the entry's index
 * and that type id through the callback, leaving the deletion itself to the caller.
 */
package com.evvinex.youyouwork.activity.build_focus_workType;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.datamodle.WorkTypeContent;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.view.ItAutoLinearlayout;

import java.util.ArrayList;

public class FocusUtils {

    /**
     * 创建focusList
     */
    public void initFocusList(final Context context, ArrayList<FocusModel> focusList, ItAutoLinearlayout choose_work_type, final mInterFace.ClickWorkTypeItem result){
        // Clearing first keeps the chips in step with focusList when this is called again after an
        // add or a delete.
        choose_work_type.removeAllViews();
        for (int i=0;i<focusList.size();i++) {
            View view= LayoutInflater.from(context).inflate(R.layout.view_focus_item,null);
            TextView work_type_tv=view.findViewById(R.id.work_type_tv);
            RelativeLayout delete_btn=view.findViewById(R.id.delete_btn);

            String workTypeId="";
            //判断这个worktype是几级type
            if (!(focusList.get(i).getWork_type3()==0)){
                //是3级
                workTypeId=""+focusList.get(i).getWork_type3();
            }else if(!(focusList.get(i).getWork_type2()==0)){
                //是2级
                workTypeId=""+focusList.get(i).getWork_type2();
            }else{
                //是1级
                workTypeId=""+focusList.get(i).getWork_type1();
            }



            // Stays empty if no WorkTypeContent has a matching id; with several matches the last
            // one wins, since the loop does not stop early.
            String workTypeName="";
            //找出这个id对应的name
            for (WorkTypeContent workTypeContent : LTYApplication.workType) {
                if (workTypeContent.getTypeId().equals(workTypeId)){
                    workTypeName= workTypeContent.getType();
                }
            }

            work_type_tv.setText(workTypeName);

            choose_work_type.addView(view);
            // Copied into finals so each listener keeps its own index and id; the empty list only
            // fills the callback's key-word parameter.
            final int finalI = i;
            final String finalWorkTypeId = workTypeId;
            //点击删除
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    result.onclick(finalI,new ArrayList<String>(), finalWorkTypeId);
                }
            });
            //点击删除按钮
            delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    result.onclick(finalI,new ArrayList<String>(), finalWorkTypeId);
                }
            });
        }
    }
}
