/*
 * Turns the map screen's search settings into model calls and reshapes the returned objects into
 * string maps the view can draw as markers. Work, person and team results all use the same keys,
 * with a "type" entry telling them apart. The constructor registers the presenter with the view.
 * initData must run before any request because it creates the model. Failures reach the view with
 * isSuccess false and a message, but no data.
 */
package com.evvinex.youyouwork.fragment.main_page_filtrate_show;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.activity.build_main_page.UnfinishWorkModel;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.base.HandlerListener;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.javabean.WorkInfo;
import com.evvinex.youyouwork.javabean.WorkTeam;
import com.evvinex.youyouwork.javabean.WorkUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainMapFiltratePresenter implements MainMapFiltrateContract.Presenter{
    private MainMapFiltrateContract.View view;
    private MainMapFiltrateModel model;
    public MainMapFiltratePresenter(MainMapFiltrateContract.View view) {
        this.view = view;
        // Registers this presenter with the view, so the view can call back into it.
        view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle savedInstanceState) {
        // model stays null until this runs; updateMapData and requestUnfinishedWorkMsgHint both
        // use it.
        model = new MainMapFiltrateModel(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void updateMapData(boolean isearchWork, double lng, double lat, int radius, int workType, final int personSearchType) {
        if(isearchWork){//获取工作信息
            model.SearchNearByWork(lng, lat, radius, workType, new HandlerListener<List<WorkInfo>>() {
                @Override
                public void onSuccess(List<WorkInfo> data) {
                    // Stays null when the search returns no items, so the view gets isSuccess true
                    // with a null list and must treat that as no markers.
                    ArrayList<HashMap<String,String>> listinfo = null;
                    if(data!=null&& data.size()>0){
                        listinfo = new ArrayList<>();
                        for(int i=0;i<data.size();i++){
                            HashMap<String,String> workdata=new HashMap<String, String>();
                            WorkInfo workInfo = data.get(i);
                            // "hiring_id" holds the id tied to a marker; person entries put the
                            // user ID and team entries the project ID under this same key.
                            workdata.put("hiring_id", workInfo.getHiring_id());
                            workdata.put("title",workInfo.getTitle());
                            workdata.put("desc",workInfo.getIntro());
                            workdata.put("pay", workInfo.getPay());
                            workdata.put("work_lat",String.valueOf(workInfo.getWork_lat()));
                            workdata.put("work_lng",String.valueOf(workInfo.getWork_lng()));
                            workdata.put("work_experience",workInfo.getWork_experience());
                            workdata.put("credit", workInfo.getCredit());
                            workdata.put("company_name", workInfo.getCompany_name());
                            workdata.put("avatar", workInfo.getAvatar());
                            workdata.put("type","work");//类型为招工type
                            listinfo.add(workdata);
                        }
                    }
                    view.onShowUpdateMapData(true,"success",listinfo);
                }

                @Override
                public void onError(List<WorkInfo> data) {
                    view.onShowUpdateMapData(false,"搜索失败",null);
                }
            });
        }
        else{//獲取人信息
            model.SearchNearbyPerson(lng, lat, radius, personSearchType, workType, new HandlerListener<List<Object>>() {
                @Override
                public void onSuccess(List<Object> data) {
                    ArrayList<HashMap<String,String>> listinfo = null;
                    if(data!=null&&data.size()>0){
                        listinfo = new ArrayList<>();
                        // Both the requested type and the first element's class are checked, and
                        // only the first element is tested because the model fills a list with one
                        // class. For example, personSearchType 2 makes the model build WorkTeam
                        // items, so the team branch is taken. If neither branch matches, listinfo
                        // stays an empty non-null list.
                        if (1 == personSearchType&&data.get(0) instanceof WorkUser) {
                            for(int i=0;i<data.size();i++){
                                HashMap<String,String> workUserData=new HashMap<String, String>();
                                WorkUser workUser = (WorkUser) data.get(i);
                                workUserData.put("hiring_id",workUser.getUser_id());
                                workUserData.put("title",workUser.getJob_title());
                                workUserData.put("desc",workUser.getJob_content());
                                workUserData.put("work_lat",String.valueOf(workUser.getUser_lat()));
                                workUserData.put("work_lng",String.valueOf(workUser.getUser_lng()));
                                // The person's real name goes under company_name, so the view can
                                // show it in the same slot as a work's company name.
                                workUserData.put("company_name",workUser.getReal_name());
                                workUserData.put("avatar",workUser.getUser_avatar());
                                workUserData.put("user_sex",String.valueOf(workUser.getUser_sex()));
                                workUserData.put("join_count",String.valueOf(workUser.getJoin_count()));
                                workUserData.put("type","person");//类型为个人
                                listinfo.add(workUserData);
                            }
                        }else if(data.get(0) instanceof WorkTeam){
                            for(int i=0;i<data.size();i++){
                                HashMap<String,String> workTeamData=new HashMap<String, String>();
                                WorkTeam workTeam = (WorkTeam) data.get(i);
                                workTeamData.put("hiring_id",workTeam.getProject_id());
                                workTeamData.put("title",workTeam.getProject_name());
                                workTeamData.put("work_lat",String.valueOf(workTeam.getLat()));
                                workTeamData.put("work_lng",String.valueOf(workTeam.getLng()));
                                // Team entries carry only ID, name, position and inwork; keys such
                                // as desc or avatar are absent, so get returns null for them.
                                workTeamData.put("inwork",workTeam.getInwork());
                                workTeamData.put("type","team");//类型为招工团队
                                listinfo.add(workTeamData);
                            }
                        }
                    }
                    view.onShowUpdateMapData(true,"success",listinfo);
                }

                @Override
                public void onError(List<Object> data) {
                    // Every failure gets the same fixed text, because the model passes null here.
                    view.onShowUpdateMapData(false,"搜索失败",null);
                }
            });
        }
    }

    @Override
    public void requestUnfinishedWorkMsgHint() {
        model.requestUnfinishedWorkMsgHint(new ComHandlerListener<ArrayList<UnfinishWorkModel>>() {
            @Override
            public void onSuccess(ArrayList<UnfinishWorkModel> data) {
                // No message on success; data may be an empty list if the response had no usable
                // items.
                view.onUnfinishedWorkMsgHint(true,null,data);
            }

            @Override
            public void onError(String message) {
                // A null or empty server message is replaced by a default text, so the view always
                // has something to show.
                view.onUnfinishedWorkMsgHint(false,StringUtil.isNotEmpty(message)?message:"获取当前等待处理的订单失败！",null);
            }
        });
    }
}
