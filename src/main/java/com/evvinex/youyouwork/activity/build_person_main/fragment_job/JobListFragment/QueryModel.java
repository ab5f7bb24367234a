/*
 * Filter and paging state for one job search, serializable so it can be stored in the fragment's
 * argument Bundle and survive recreation.
 */
package com.evvinex.youyouwork.activity.build_person_main.fragment_job.JobListFragment;

import java.io.Serializable;

/**
 * 查询条件
 */

public class QueryModel implements Serializable {
    public int work_type=0;
    public int work_type_level=0;
    public int salary_start=0;
    public int salary_end=0;
    public String area_id="0";
    /**
     * Zero-based page index sent with the request; the list fragment changes it in place while
     * paging.
     */
    public int page=0;

    public String chooseSalary="0";
    public String chooseSalaryRang="不限";

    public QueryModel(int work_type,int work_type_level,int salary_start,int salary_end,String area_id,int page,String chooseSalary,String chooseSalaryRang){
        this.work_type=work_type;
        this.work_type_level=work_type_level;
        this.salary_end=salary_end;
        this.salary_start=salary_start;
        this.area_id=area_id;
        this.page=page;

        this.chooseSalary=chooseSalary;
        this.chooseSalaryRang=chooseSalaryRang;
    }
}
