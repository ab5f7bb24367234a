/*
 * Integer status codes for user verification, company review and roles, registration and reward
 * type, kept as named constants so call sites compare against names instead of bare numbers.
 */
package com.evvinex.youyouwork;

public class StatusCodeUtils {

    /**
     * 用户状态码
     */
    public class PersonStatusCode {
        public static final int AuthNot = 0;//未提交认证
        public static final int AuthWait = 1;//待认证
        public static final int AuthSucceed = 2;//认证通过
        public static final int AuthFail = 3;//认证失败
        public static final int AuthBan = 4;//禁用
    }

    /**
     * 企业状态码
     */
    public class CompanyStatusCode {
        /**
         * Review states 0 to 4 reuse the same numbers as the manager roles below, so a value only
         * has meaning alongside the field it was read from.
         */
        public static final int AUTH_NOT = 0; //待审核
        public static final int AUTH_WAIT = 1;//审核中
        public static final int AUTH_SUCCEED = 2;//审核通过
        public static final int AUTH_FAIL = 3; //失败
        public static final int AUTH_BAN = 4;//禁用
        public static final int MANAGER_CORPORATE = 0;//法人
        public static final int MANAGER_ADMIN = 1;//管理员
        public static final int MANAGER_NORMAL = 2;//企业成员
    }

    /**
     * 注册设备
     */
    public class RegFrom {
        /**
         * Same numbers as the review states in CompanyStatusCode, so values from the two classes
         * compare equal as ints.
         */
        public static final int AUTH_NOT = 0; //待审核
        public static final int AUTH_WAIT = 1;//审核中
        public static final int AUTH_SUCCEED = 2;//审核通过
        public static final int AUTH_FAIL = 3; //失败
        public static final int AUTH_BAN = 4;//禁用
    }

    public class Reward{
        public static final int PHOMNE = 1; //话费
        public static final int VIP = 2;    //vip
    }
}
