/*
 * Wraps an xUtils DbManager to store and query evaluation label records. Every method catches and
 * prints exceptions instead of throwing them, so failures show up as no-ops or as false, empty or
 * null results. The public constants name the columns used in the where clauses.
 */
package com.evvinex.youyouwork.database;

import com.evvinex.youyouwork.javabean.JobEstimateLabel;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;

/**
 * 评价标签数据库
 */
public class JobEstimateLabelSQL {
    public final String EVALUATE_LEVEL = "evaluate_level";
    public final String EVALUATE_CONTENT = "evaluate_content";
    public final String EVALUATE_ID = "evaluate_level_id";
    public final String EVALUATE_TYPE = "evaluate_role_boss";

    private DbManager dbManager;
    public JobEstimateLabelSQL(DbManager db){
        dbManager = db;
    }

    // 评价标准标签
    public void save(JobEstimateLabel info){
        try {
            dbManager.save(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 保存标签列表
    public  void saveList(List<JobEstimateLabel> l){
        try {
            dbManager.save(l);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 删除评价表所有标签
    public void deleteAll(){
        try {
            // Drops the whole table rather than deleting its rows.
            dbManager.dropTable(JobEstimateLabel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 验证是否有数据
    public boolean isHaveData(){
        try {
            // Returns false both for an empty table and when the count fails.
            if(0 != dbManager.selector(JobEstimateLabel.class).count()){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null result from findAll becomes an empty list, but if the query throws, null is returned.
     */
    public List<JobEstimateLabel> selectorAll(){
        List<JobEstimateLabel> list = null;
        try {
            list = dbManager.selector(JobEstimateLabel.class).findAll();
            if(null == list){
                return new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    // 根據评价等级选择评价标签
    public List<JobEstimateLabel> selectorLabelFrom(int level, boolean boss){
        // Starts as an empty list, so an exception before the assignment still yields an empty
        // list. The query matches rows whose level equals level and whose role flag equals boss.
        List<JobEstimateLabel> infos = new ArrayList<>();
        try {
            infos = dbManager.selector(JobEstimateLabel.class)
                    .where(EVALUATE_LEVEL,"=",level)
                    .and(EVALUATE_TYPE,"=",boss).findAll();
            if(null == infos){
                return new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infos;
    }
    //通过ID来查询对应的标签实体类
    public JobEstimateLabel selectorLabel(int id){
        // Returns null when no label has the given id or when the query fails.
        JobEstimateLabel info = null;
        try {
            info = dbManager.selector(JobEstimateLabel.class).where(EVALUATE_ID,"=",id).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
