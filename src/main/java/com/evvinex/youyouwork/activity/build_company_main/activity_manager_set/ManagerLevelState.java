/*
 * Holds the four manager levels as final instance fields numbered 0 to 3; the add-manager flow
 * grants level 3, ManagerNormal.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_manager_set;

/**
 * 管理者等级
 */
public class ManagerLevelState {
    public final int ManagerRegister;
    public final int ManagerCorporate;
    public final int ManagerAdmin;
    public final int ManagerNormal;

    public ManagerLevelState(){
        ManagerRegister=0;
        ManagerCorporate=1;
        ManagerAdmin=2;
        ManagerNormal=3;
    }
}
