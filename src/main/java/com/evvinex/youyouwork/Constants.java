/*
 * Central string constants shared across the app, grouped into nested classes by use: push and
 * Bundle keys, stored-value keys, and broadcast action names with an intent data key. Callers
 * reach them through the nested class, as in Constants.Push.APPLY_ID, which the attendance screen
 * uses as the Bundle key for an apply id. Nothing here holds state or needs any order of calls.
 */
package com.evvinex.youyouwork;

public class Constants {
    /**
     * This is a non-static inner class, so under language levels before Java 16 its members
     * compile only because each is a static final compile-time constant; any member added here
     * must stay a constant String or primitive.
     */
    public class Push {
        final public static String APPLY_ID = "apply_id";
        /**
         * 存放PUSH消息
         */
        public final static String PUSH_MSG = "push_message";
    }

    /**
     * The values themselves are the stored names, so changing one leaves anything saved under the
     * old string unreachable through the new key.
     */
    public class SPre {
        final public static String LOCATION_CITY_NAME = "location_city_name";
        final public static String LOCATION_CITY_ID = "location_city_id";
        /**
         * 返聘，招聘圆点数据存储表
         */
        final public static String SHOW_PUSH_RED_DOT = "show_red_dot";
        /**
         * 返聘，招聘圆点数据存储表,1返聘 2 招聘
         */
        final public static String SHOW_PUSH_RED_DOT_TYPE = "show_red_dot_type";
        /**
         * 招聘弹出圆点提醒文字表
         */
        final public static String MAIN_NOT_LIST_HINT = "main_not_list_hint";

        /**
         * 锁屏弹出圆点提醒文字表
         */
        final public static String LOCK_SCREEN_MSG_HINT = "lock_screen_msg_hint";

        /**
         * 弹出圆点数据存储表
         */
        final public static String DIALOG_SHOW_SET = "dialog_show_set_table";
        /**
         * 当发布时的配置表
         */
        public final static String SELECT_DATA = "select_work_data";
        /**
         * 位置配置文件
         */
        public final static String LOCATION_TABLE_NAME = "location_table";
        /**
         * 当选择工作类型后存放的父类id
         */
        public final static String WORK_SELECTED_PARENT_ID = "work_selected_parent_id";
        /**
         * 当选择工作类型后存放的子类id
         */
        public final static String WORK_SELECTED_CHILD_ID = "work_selected_child_id";
        /**
         * 当选择工作类型后存放的子类名称
         */
        public final static String WORK_SELECTED_CHILD_NAME = "work_selected_child_name";

        /**
         * 当发布招聘时，用户是否为开通
         */
        public final static String WORKER_IF_TEAM = "worker_if_team";
        /**
         * 当选择招聘类型后存放的父类id
         */
        public final static String WORKER_SELECTED_PARENT_ID = "worker_selected_parent_id";
        /**
         * 当选择招聘类型后存放的子类id
         */
        public final static String WORKER_SELECTED_CHILD_ID = "worker_selected_child_id";
        /**
         * 当选择招聘类型后存放的子类名称
         */
        public final static String WORKER_SELECTED_CHILD_NAME = "worker_selected_child_name";
    }

    /**
     * Sender and receiver must use the identical action string; these are plain dotted names and
     * are not derived from the package name.
     */
    public class ReceiverType {
        //接收点击后的消息跳页面
        public static final String BC_MAIN_LEFT_MENU = "com.main.left.menu";
        //轮询后接收到的消息
        public static final String BC_PUSH_WORK_AND_WORKER_MSG = "com.push.work.worker.msg";
        //信息页面与职位及返聘页面刷新
        public static final String BC_WORK_BOTH_MSG = "com.work.both.msg";
        //公司列表页面刷新
        public static final String BC_COMPANY_LIST_UPDATE = "com.company.list.update";
        //推荐列表选择城市后刷新接收
        public static final String BC_RECOMMEND_SELECT_CITY = "com.recommend.select.city";

        public static final String INTENT_DATA_KEY = "com.intent.data";
    }
}
