/*
 * Wraps an xUtils DbManager to store and query refusal reason labels, printing any caught
 * exception instead of throwing it.
 */
package com.evvinex.youyouwork.database;

import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.javabean.LabelReason;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 所有失败建议数据库
 */
public class LabelReasonSQL {
    private DbManager dbManager;
    public LabelReasonSQL(DbManager db){
        dbManager = db;
    }
    // 保存原因标签列表
    public  void saveList(List<LabelReason> l){
        try {
            dbManager.save(l);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 验证是否有数据
    public boolean isHaveData(){
        try {
            // Only DbException is caught here; the other methods catch any Exception.
            if(0 != dbManager.selector(LabelReason.class).count()){
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }
    // 删除所有原因标签
    public void deleteAll(){
        try {
            // Drops the table rather than deleting its rows.
            dbManager.dropTable(LabelReason.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Null from findAll becomes an empty list; a thrown exception returns null.
     */
    public List<LabelReason> selectorAll(){
        List<LabelReason> list = null;
        try {
            list = dbManager.selector(LabelReason.class).findAll();
            if(null == list){
                return new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    // 按角色查询标签，status不为空时只查詢status狀態對應的标签
    public List<LabelReason> selectorLabelReason(String status, boolean who){
        // The role filter always applies, and apply_state is added only when status is non-empty.
        // For example, ("", true) returns all reasons whose refused_role_boss is true. As in
        // selectorAll, a failed query returns null.
        WhereBuilder builder = WhereBuilder.b("refused_role_boss","=",who);
        if (StringUtil.isNotEmpty(status)) {
            builder.and("apply_state","=",status);
        }
        List<LabelReason> list = null;
        try {
            list = dbManager.selector(LabelReason.class)
                    .where(builder).findAll();
            if(null == list){
                return new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
