/*
 * Shows a dialog for picking a work type by drilling down a tree taken from
 * LTYApplication.workType. A row of header views acts as a breadcrumb with one header per level,
 * and a ListView below shows the children of the current parent through FastChooseAdapter. Picking
 * an item stores its ids and labels the current header, and on levels one and two it opens the
 * next level. Tapping a header trims the breadcrumb back to that level and reloads its list. The
 * confirm button hands the last stored ids and the last level to the caller.
 */
package com.evvinex.youyouwork.help;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.adapter.FastChooseAdapter;
import com.evvinex.youyouwork.datamodle.WorkTypeContent;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;

/**
 * 用来选择工作类型的
 */

public class ChooseWorkType {
    private DialogCustom dialogcustom;
    /**
     * Bundles one breadcrumb header with its label, its image and the tree level it stands for.
     * That level decides how many earlier headers survive a tap on it.
     */
    public class TVAndIV {
        View view;
        TextView tv;
        ImageView iv;
        int level = 0;
        TVAndIV(View view, TextView tv, ImageView iv,int level) {
            setView(view);
            setIv(iv);
            setTv(tv);
            setLevel(level);
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public  View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public  TextView getTv() {
            return tv;
        }

        void setTv(TextView tv) {
            this.tv = tv;
        }

        public ImageView getIv() {
            return iv;
        }

        void setIv(ImageView iv) {
            this.iv = iv;
        }
    }

    /**
     * Breadcrumb headers in order, so index i holds the header for level i+1.
     */
    private ArrayList<TVAndIV> titleList=new ArrayList<>();
    /**
     * Depth of the list shown last, with 1 for the root. Each changeAdapter call sets it, and the
     * item callback and the confirm button read it.
     */
    private int level=0;
    /**
     * Ids reported by the most recent item pick. It is replaced, not merged, on each pick, and it
     * stays empty if nothing was picked.
     */
    private ArrayList<String> chooseResult=new ArrayList<>();
    /**
     * 选择工种的Dialog
     * @param activity
     * @param title
     * @param maxChoose
     * @param i
     */
    public void chooseWorkType(final Activity activity, String title, int maxChoose, final mInterFace.ClickWorkTypeItem i){
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_fast_work, null);
        TextView choose_type_title=(TextView)view.findViewById(R.id.choose_type_title);
        LinearLayout cancel_btn=(LinearLayout)view.findViewById(R.id.cancel_btn);
        LinearLayout sure_btn=(LinearLayout)view.findViewById(R.id.sure_btn);
        LinearLayout work_type_line=(LinearLayout)view.findViewById(R.id.work_type_line);
        View close_this_dialog=view.findViewById(R.id.close_this_dialog);
        ListView work_type_list=(ListView)view.findViewById(R.id.work_type_list);
        // The tree starts from parent id 0, which changeAdapter treats as the root.
        changeAdapter(activity,work_type_line,"0",maxChoose,work_type_list);
        title=StringUtil.isNotEmpty(title)? title:"";
        choose_type_title.setText(title);
       close_this_dialog.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               dialogcustom.dismiss();
           }
       });
        final mInterFace.ClickWorkTypeItem callback=i;
        // The callback always receives 0 as its first argument and the level as a string.
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogcustom.dismiss();
                callback.onclick(0,chooseResult, String.valueOf(level));
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogcustom.dismiss();
            }
        });
        dialogcustom=new DialogCustom(activity,view);
        dialogcustom.setCanceledOnTouchOutside(true);
        dialogcustom.show();
    }

    /**
     * 若parentId下有子项，添加一级标题并刷新列表
     */
    private void changeAdapter(final Activity activity, final LinearLayout work_line, final String parentId, int maxChoose, final ListView work_type_list){
        //刷新数据，LinearLayout和ListView
        final LinearLayout workLine=work_line;
        boolean isShow=false;
        // Only a parent with at least one child gets a header. For a leaf the method returns and
        // leaves the current list and breadcrumb as they are, which is how drilling stops.
        for (WorkTypeContent workTypeItem:LTYApplication.workType){
            if(workTypeItem.getParentId().equals(parentId)) {
                //判断当前路线是否有子项
                isShow = true;
                break;
            }
        }
        if(!isShow){
            return;
        }
        if(parentId.equals("0")){
            level=1;
        }else {
            // Below the root, the depth is the parent's own level as reported by YoyoDictDispose,
            // plus one.
            level = YoyoDictDispose.getWorkTypeLevel(parentId) + 1;
        }
        final int choose=maxChoose;
        if(isShow){
            final TVAndIV tvAndIV=getIvAndTv(activity,level);
            // The placeholder label stays until an item at this level is picked.
            tvAndIV.tv.setText("请选择");
            titleList.add(tvAndIV);
            work_line.addView(tvAndIV.getView());
            tvAndIV.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<TVAndIV> addList=new ArrayList<>();
                    // Keeps only the headers above the tapped one. Example: a tap on the level-2
                    // header of a three-level breadcrumb keeps index 0 and drops the rest. The
                    // recursive call then adds a fresh level-2 header and reloads that level's
                    // list.
                    for(int i=0;i<tvAndIV.getLevel()-1;i++){
                        addList.add(titleList.get(i));
                    }
                    if(titleList!=null){
                        titleList.clear();
                    }else{
                        titleList=new ArrayList<TVAndIV>();
                    }
                    workLine.removeAllViews();
                    for(int i=0;i<addList.size();i++){
                        workLine.addView(addList.get(i).getView());
                    }
                    titleList.addAll(addList);
                    changeAdapter(activity,workLine,parentId,choose,work_type_list);
                }
            });
            FastChooseAdapter fc=new FastChooseAdapter(activity, parentId, choose, new mInterFace.ClickWorkTypeItem() {
                @Override
                public void onclick(int id, ArrayList<String> workId, String workName) {

                    chooseResult=workId;
                    tvAndIV.getTv().setText(workName);
                    //刷新布局
                    if(level==1||level==2){
                        // The level tested here is the field as last set, so a pick at level 3
                        // only relabels the header and never opens a deeper list.
                        changeAdapter(activity,workLine,String.valueOf(id),choose,work_type_list);
                    }
                }
            });
            work_type_list.setAdapter(fc);
        }
    }
    private TVAndIV getIvAndTv(Context context,int level){
        View view = LayoutInflater.from(context).inflate(R.layout.fast_work_type, null);
        TextView work_type_name = (TextView)view.findViewById(R.id.work_type_name);
        ImageView work_type_line = (ImageView)view.findViewById(R.id.work_type_line);
        TVAndIV tvAndIV=new TVAndIV(view,work_type_name,work_type_line,level);
        return tvAndIV;
    }
}
