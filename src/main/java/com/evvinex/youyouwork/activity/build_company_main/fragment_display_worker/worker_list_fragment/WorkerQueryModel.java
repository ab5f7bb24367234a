/*
 * Carries the worker-list filters plus two page counters, page for the Yoyo source and zhjsPage
 * for the ZHJS source; being Serializable, it can be put in a Bundle.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker.worker_list_fragment;

import java.io.Serializable;

public class WorkerQueryModel implements Serializable {
    public int work_type=0;
    public int work_type_level=0;
    public int gender=0;
    public String area_id = "";
    public int page = 0;
    public int zhjsPage = 0;

    /**
     * gender comes third but is stored after area and page, so callers must follow this parameter
     * order.
     */
    public WorkerQueryModel(int work_t, int work_t_l, int g, String area, int p, int zhjsP) {
        this.work_type = work_t;
        this.work_type_level = work_t_l;
        this.area_id = area;
        this.page = p;
        this.gender=g;
        this.zhjsPage=zhjsP;
    }
}
