/*
 * Builds and shows the app's pop-up dialogs: simple confirm, notice, input and two-button prompts
 * on a styled Dialog, and wider filter, company, payment and publish-result panels inflated into
 * YoYoDialogDefault. Each show method inflates a layout and fills its views from the arguments. It
 * wires click handlers that report back through a listener the caller supplies, shows the dialog
 * and usually returns it so the caller can close it later. The chip grids for areas, salary,
 * gender, companies and broadcast cities redraw themselves on every tap by calling their builder
 * again with the new selection. The payment panels keep the chosen method only as which check
 * image is visible, and the publish-result countdown is driven by the static timeOut field.
 */
package com.evvinex.youyouwork.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.build_main_page.UnfinishWorkAdapter;
import com.evvinex.youyouwork.activity.build_main_page.UnfinishWorkModel;
import com.evvinex.youyouwork.activity.build_person_main.gragment_my.UserManageCompany;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.dialog_help.YoYoDialogDefault;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.evvinex.yoyolib.lib.view.ItAutoLinearlayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state except timeOut: every method is static and builds fresh views on each call, so
 * the only thing that carries over between dialogs is that countdown counter.
 */
public class DialogUtils {

    /**
     * 设置dialog的宽度为屏幕的百分比
     * @param powerOfScreen 0.到1.0
     */
    public static void setDialogWide( Dialog dialog , Context context , double powerOfScreen){
        // Reads the window's current attributes, replaces only the width with a fraction of the
        // default display's width, and writes them back. The cast truncates, e.g. 1080 px × 0.8 =
        // 864 px. This method also turns off cancel-on-outside-touch, so a caller that wants that
        // behaviour must call setCanceledOnTouchOutside after it.
        Window dialogWindow = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        lp.width = (int)(display.getWidth() * powerOfScreen); //设置宽度
        // The attributes have to be set back on the window for the new size to take effect.
        dialogWindow.setAttributes(lp);
    }

    /**
     * Height version of setDialogWide, using the same read, modify and write of the window
     * attributes, e.g. 1920 px × 0.5 = 960 px. It forces outside-touch cancel to false in the same
     * way.
     */
    public static void setDialogHigh(Dialog dialog , Context context , double powerOfScreen ){
        Window dialogWindow = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        lp.height = (int)(display.getHeight() * powerOfScreen); //设置高度
        dialogWindow.setAttributes(lp);
    }


    /**
     * 确认 dialog
     * @param isCanceledHit 点击背景是否取消
     * @param isCenter 文本是否居中
     * @param title 标题
     * @param titleColor 标题文字颜色
     * @param message 中间内容
     * @param messageColor 文字颜色
     * @param leftText 左边按钮的文字
     * @param leftColor 左边按钮的文字颜色
     * @param rightText 右边按钮的文字
     * @param rightColor 右边按钮的文字颜色
     */
    public static Dialog showCommonDialog( Context context,boolean isCanceledHit ,boolean isCenter ,
                                           String title ,int titleColor,
                                           String message ,int messageColor ,
                                           String leftText ,int leftColor ,
                                           String rightText, int rightColor,
                                           DialogHintBtnClickListener listener ){
        // Two-button confirm dialog at 80% of the screen width. The int colour arguments are color
        // resource ids, and -1 means the built-in default. An empty title or message hides that
        // view, and empty button labels fall back to 取消 (cancel) and 确定 (confirm).
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setContentView(R.layout.dialog_layout_common);
        dialog.setCanceledOnTouchOutside(isCanceledHit);
        DialogUtils.setDialogWide(dialog, context , 0.8);

        TextView titleTv = dialog.findViewById(R.id.dialog_title_textView);
        TextView messageTv = dialog.findViewById(R.id.dialog_content_textView);
        TextView leftTv = dialog.findViewById(R.id.dialog_cancel_textView);
        TextView rightTv = dialog.findViewById(R.id.dialog_enter_textView);

        // isCenter centres the message in both directions. Otherwise it is centred only vertically
        // and keeps the default horizontal alignment.
        if (isCenter){
            messageTv.setGravity(Gravity.CENTER);
        }else {
            messageTv.setGravity(Gravity.CENTER_VERTICAL);
        }

        if (StringUtil.isNotEmpty(title)){
            titleTv.setText(title);
            // -1 is the sentinel for no custom colour. Any other value is looked up as a color
            // resource, so a raw ARGB int must not be passed here.
            if (-1 != titleColor){
                titleTv.setTextColor(context.getResources().getColor(titleColor));
            }else{
                titleTv.setTextColor(Color.BLACK);
            }
        }else{
            titleTv.setVisibility(View.GONE);
        }

        if (StringUtil.isNotEmpty(message)){
            messageTv.setText(message);
            if (-1 != messageColor){
                messageTv.setTextColor(context.getResources().getColor(messageColor));
            }else{
                messageTv.setTextColor(Color.parseColor("#666666"));
            }
        }else{
            messageTv.setVisibility(View.GONE);
        }

        if (StringUtil.isNotEmpty(leftText)){
            leftTv.setText(leftText);
        }else{
            leftTv.setText("取消");
        }
        // Button colours are applied whether or not a label was given. The title and message
        // colours, by contrast, are set only when those views are shown.
        if (-1 != leftColor){
            leftTv.setTextColor(context.getResources().getColor(leftColor));
        }else{
            leftTv.setTextColor(Color.parseColor("#666666"));
        }

        if (StringUtil.isNotEmpty(rightText)){
            rightTv.setText(rightText);
        }else{
            rightTv.setText("确定");
        }
        if (-1 != rightColor){
            rightTv.setTextColor(context.getResources().getColor(rightColor));
        }else{
            rightTv.setTextColor(Color.parseColor("#157efb"));
        }

        // Both handlers call the listener without a null check, so callers must pass one. The
        // callback runs before dismiss, so it still sees the dialog showing.
        leftTv.setOnClickListener(v -> {
            listener.leftBtnClick();
            dialog.dismiss();
        });
        rightTv.setOnClickListener(v -> {
            listener.rightBtnClick();
            dialog.dismiss();
        });

        dialog.show();
        return dialog;
    }

    /**
     * 只有一个text和一个button
     */
    public static Dialog showOnlyBtnMsg(Context context , String text , int textColor , String btnStr , int bgId , boolean isCancel , View.OnClickListener clickListener){
        // One message and one button at 80% width. A value of -1 for textColor or bgId keeps the
        // layout's own styling. The colour and background are applied only when the matching text
        // is non-empty, so bgId is ignored when btnStr is empty.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setContentView(R.layout.dialog_only_btn_hint);
        DialogUtils.setDialogWide(dialog , context ,0.8);

        TextView contentTV = dialog.findViewById(R.id.dialog_only_content);
        Button enterBtn = dialog.findViewById(R.id.dialog_only_enter_btn);

        if (StringUtil.isNotEmpty(text)){
            contentTV.setText(text);
            if (-1 != textColor){
                contentTV.setTextColor(context.getResources().getColor(textColor));
            }
        }

        if (StringUtil.isNotEmpty(btnStr)){
            enterBtn.setText(btnStr);
            if (-1 != bgId){
                enterBtn.setBackgroundDrawable(context.getResources().getDrawable(bgId));
            }
        }

        // The button dismisses the dialog in every case, even when no listener was given.
        enterBtn.setOnClickListener(v -> {
            if (clickListener != null){
                clickListener.onClick(v);
            }
            dialog.dismiss();
        });

        dialog.show();
        // This runs after setDialogWide, which forces the flag to false, so isCancel is the value
        // that finally holds.
        dialog.setCanceledOnTouchOutside(isCancel);
        return dialog;
    }

    /**
     * 正上方有图标和一个 提示只有按钮的弹窗
     */
    public static Dialog showTopImgOnlyBtnMsg(Context context, int topImgId , String text , int textColor , String btnStr , int bgId , View.OnClickListener clickListener ){
        // Like showOnlyBtnMsg, with an image above the text and a close icon below it. An empty
        // btnStr hides the button entirely, which leaves the close icon as the only on-screen way
        // out, because outside touches are turned off.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setContentView(R.layout.dialog_top_img_hint_only_btn);
        DialogUtils.setDialogWide(dialog , context ,0.8);

        ImageView topImgIV = dialog.findViewById(R.id.dialog01_top_img);
        ImageView closeIV = dialog.findViewById(R.id.dialog01_bottom_x_img);
        TextView contentTV = dialog.findViewById(R.id.dialog01_only_content);
        Button enterBtn = dialog.findViewById(R.id.dialog01_only_enter_btn);

        // A topImgId of -1 keeps the layout's default image.
        if (-1 != topImgId){
            topImgIV.setImageDrawable(context.getResources().getDrawable(topImgId));
        }

        if (StringUtil.isNotEmpty(text)){
            contentTV.setText(text);
            if (-1 != textColor){
                contentTV.setTextColor(context.getResources().getColor(textColor));
            }
        }

        if (StringUtil.isNotEmpty(btnStr)){
            enterBtn.setVisibility(View.VISIBLE);
            enterBtn.setText(btnStr);
            if (-1 != bgId){
                enterBtn.setBackgroundDrawable(context.getResources().getDrawable(bgId));
            }
            enterBtn.setOnClickListener(v -> {
                if (clickListener != null){
                    clickListener.onClick(v);
                }
                dialog.dismiss();
            });

        }else{
            enterBtn.setVisibility(View.GONE);
        }

        closeIV.setOnClickListener(v -> {
            dialog.dismiss();
        });


        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 正上方有图标和提示文字的弹窗（不显示按钮）
     */
    public static Dialog showTopImgAndTextMsg(Context context, int topImgId , String text , int textColor ){
        // Reuses the top-image layout of showTopImgOnlyBtnMsg but always hides its button, so the
        // close icon is the only on-screen way to dismiss the dialog.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setContentView(R.layout.dialog_top_img_hint_only_btn);
        DialogUtils.setDialogWide(dialog , context ,0.8);

        ImageView topImgIV = dialog.findViewById(R.id.dialog01_top_img);
        ImageView closeIV = dialog.findViewById(R.id.dialog01_bottom_x_img);
        TextView contentTV = dialog.findViewById(R.id.dialog01_only_content);
        Button enterBtn = dialog.findViewById(R.id.dialog01_only_enter_btn);

        enterBtn.setVisibility(View.GONE);
        if (-1 != topImgId){
            topImgIV.setImageDrawable(context.getResources().getDrawable(topImgId));
        }

        if (StringUtil.isNotEmpty(text)){
            contentTV.setText(text);
            if (-1 != textColor){
                contentTV.setTextColor(context.getResources().getColor(textColor));
            }
        }

        closeIV.setOnClickListener(v -> {
            dialog.dismiss();
        });


        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    /**
     * 选择搜索工作的方式
     * @param context 上下文
     */
    public static Dialog showSelectCityNearby( Context context , final OnCityNearbySelectListener selectListener ){
        // Bottom-sheet choice between searching by city and searching nearby. The window is pinned
        // to the bottom, stretched to full width and given a height that follows its content,
        // instead of being sized with setDialogWide.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setContentView(R.layout.dialog_city_nearby_select);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); //可设置dialog的位置
        WindowManager.LayoutParams ll = window.getAttributes();
        ll.width = ViewGroup.LayoutParams.MATCH_PARENT;
        ll.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(ll);

        Button cancelBtn = dialog.findViewById(R.id.dialog_city_nearby_cancel);
        Button cityBtn = dialog.findViewById(R.id.dialog_city_btn);
        Button nearbyBtn = dialog.findViewById(R.id.dialog_nearby_btn);
        cancelBtn.setOnClickListener(v -> {
            dialog.dismiss();
        });
        cityBtn.setOnClickListener(v -> {
            // With no listener, the two choice buttons do nothing and the dialog stays open; only
            // cancel closes it.
            if (null == selectListener){
                return;
            }
            selectListener.clickCity();
            dialog.dismiss();
        });
        nearbyBtn.setOnClickListener(v -> {
            if (null == selectListener){
                return;
            }
            selectListener.clickNearby();
            dialog.dismiss();
        });

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    /*
     * 提示标题和新消息的dialog
     */
    public static Dialog showHintTitleAndContent(Context context, String hintTitle, String hintContent){
        // Title-and-text notice that only its close icon dismisses. Strings that
        // StringUtil.isNotEmpty rejects are shown as blank text rather than hiding their views.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setContentView(R.layout.dialog_hint_title_content);
        DialogUtils.setDialogWide(dialog , context , 0.8);

        TextView titleTV = dialog.findViewById(R.id.dialog_hint_title);
        TextView contentTV = dialog.findViewById(R.id.dialog_hint_content);
        ImageView closeBtn = dialog.findViewById(R.id.dialog_hint_bottom_x_img);

        titleTV.setText(StringUtil.isNotEmpty(hintTitle) ? hintTitle : "");
        contentTV.setText(StringUtil.isNotEmpty(hintContent) ? hintContent : "");

        closeBtn.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }





    /**
     * 编辑输入框和按钮的对话框
     */
    public static Dialog showEditAndEnterDialog(Context context, String title, String hint, String content, String btnStr,  final OnEditListener onEditListener){
        // Single-field input dialog at 80% width. Title, hint, content and btnStr each replace the
        // layout's text only when non-empty, so a blank content leaves the field as the layout
        // defines it. The confirm button hands back the field text with surrounding whitespace
        // trimmed, e.g. "  abc " becomes "abc".
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setContentView(R.layout.dialog_hint_edit_enter);
        DialogUtils.setDialogWide(dialog, context , 0.8);

        TextView titleTV = dialog.findViewById(R.id.dialog_edit_title);
        EditText contentET = dialog.findViewById(R.id.dialog_edit_content);
        Button enterBtn = dialog.findViewById(R.id.dialog_edit_enter_btn);

        if (StringUtil.isNotEmpty(title)){
            titleTV.setText(title);
        }

        if (StringUtil.isNotEmpty(hint)){
            contentET.setHint(hint);
        }

        if (StringUtil.isNotEmpty(content)){
            contentET.setText(content);
        }

        if (StringUtil.isNotEmpty(btnStr)){
            enterBtn.setText(btnStr);
        }

        enterBtn.setOnClickListener(v -> {
            if (null != onEditListener){
                onEditListener.enter(contentET.getText().toString().trim());
            }
            dialog.dismiss();
        });

        dialog.show();
        // Unlike most dialogs here, a tap outside closes this one, and that path dismisses without
        // calling the listener.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }


    /**
     * One-button notice with no width adjustment, so its size comes from the layout and style. The
     * strings are set as given without emptiness checks. The listener's enter always receives an
     * empty string, so it serves only as a confirm signal.
     */
    public static Dialog showDefaultDialog(Context context, String title, String content, String btnStr,  final OnEditListener onEditListener){
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setContentView(R.layout.dialog_default);

        TextView titleTV = dialog.findViewById(R.id.title);
        TextView contentTV = dialog.findViewById(R.id.content);
        Button enterBtn = dialog.findViewById(R.id.btn);



        titleTV.setText(title);

        contentTV.setText(content);

        enterBtn.setText(btnStr);

        enterBtn.setOnClickListener(v -> {
            if (null != onEditListener){
                onEditListener.enter("");
            }
            dialog.dismiss();
        });

        dialog.show();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }


    /**
     * Two-button prompt that reports which button was pressed by passing that button's own label
     * to enter. Callers tell the buttons apart by comparing the result with btnStr1 or btnStr2, so
     * two equal labels cannot be told apart.
     */
    public static Dialog showDoubleBtnDialog(Context context, String title, String content, String btnStr1,String btnStr2 , final OnEditListener onEditListener){
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setContentView(R.layout.dialog_double_btn_default);

        TextView titleTV = dialog.findViewById(R.id.title);
        TextView contentTV = dialog.findViewById(R.id.content);
        Button enterBtn1 = dialog.findViewById(R.id.btn1);
        Button enterBtn2 = dialog.findViewById(R.id.btn2);


        titleTV.setText(title);

        contentTV.setText(content);

        enterBtn1.setText(btnStr1);
        enterBtn2.setText(btnStr2);

        enterBtn1.setOnClickListener(v -> {
            if (null != onEditListener){
                onEditListener.enter(btnStr1);
            }
            dialog.dismiss();
        });
        enterBtn2.setOnClickListener(v -> {
            if (null != onEditListener){
                onEditListener.enter(btnStr2);
            }
            dialog.dismiss();
        });

        dialog.show();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }


    /**
     * 选择工作的筛选条件（地区和薪资）
     * @param salaryList 薪资的list
     */
    public static YoYoDialogDefault showWorkTypeCondition(Activity context, ArrayList<HashMap<String,String>> salaryList, String provinceId, String defaultSalaryId, String defaultCompanyId, final mInterFace.AdapterClickItem listener ){
        // Full-width filter panel with an area grid and a salary grid. Listener codes are 1 with
        // an area_id when an area is tapped, 2 with a salary id when a salary is tapped, and 3
        // with an empty string for the confirm button, which also closes the panel. Tapping a chip
        // does not close it.
        int width = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View dialogView = layoutInflater.inflate(R.layout.view_work_search_condition,null);

        ItAutoLinearlayout rangAutoLay = dialogView.findViewById(R.id.rang_auto_lay);
        ItAutoLinearlayout salaryAutoLay = dialogView.findViewById(R.id.salary_auto_lay);
        LinearLayout parentLay = dialogView.findViewById(R.id.parent_line);
        Button sureBtn = dialogView.findViewById(R.id.sure_btn);
        parentLay.setLayoutParams(new LinearLayout.LayoutParams(width,-1));

        rangAutoLay.setTopMar(0);
        // Spacing comes from the screen width by integer division. On a 1080 px screen, 1080/7 =
        // 154 and 154/6 = 25 px for the first and third setChildMar values, and chips are 154*2 =
        // 308 px wide.
        rangAutoLay.setChildMar(width / 7/6 , 10 , width / 7 /6 , 10);

        salaryAutoLay.setTopMar(0);
        salaryAutoLay.setChildMar(width / 7/6 , 10 , width / 7 /6 , 10);

        ArrayList<HashMap<String,String>> rangList = new ArrayList<>();
        // A 不限 (no limit) entry is inserted at the front of the area list with the province id
        // itself as its area_id, so choosing it reports the province as the selected area.
        ArrayList<HashMap<String,String>> rangAll = YoyoDictDispose.getChildArea(String.valueOf(provinceId));
        HashMap<String,String> rowBul = new HashMap<>();
        rowBul.put("area_id",String.valueOf(provinceId));
        rowBul.put("area_parent_id","");
        rowBul.put("area_name","不限");
        rowBul.put("area_level","2");
        rangAll.add(0,rowBul);
        // defaultCompanyId is passed as the preselected area_id, so the chip whose area_id equals
        // it starts highlighted.
        addConditionArea(context,width/7*2,rangAutoLay,rangAll,defaultCompanyId,listener);
        addSalaryRang(context,width/7*2,salaryAutoLay,salaryList,defaultSalaryId,listener);


        YoYoDialogDefault mDialog = new YoYoDialogDefault(context, dialogView, true);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);


        // Confirm sends code 3 and closes the panel. The panel keeps no selection of its own, so
        // the caller must already have recorded the area and salary from codes 1 and 2.
        sureBtn.setOnClickListener(v -> {
            listener.onclick(3,"");
            mDialog.dismiss();
        });
        return mDialog;
    }

    //添加工作条件子布局
    private static void addConditionArea(final Activity context, final int width, final ItAutoLinearlayout parentLay, final ArrayList<HashMap<String,String>> areaList, final String choosId , final mInterFace.AdapterClickItem interFace){
        // Rebuilds the area chip grid from scratch. Every chip starts grey with its check icon
        // hidden, and only chips whose area_id equals choosId get the highlight colours and the
        // icon. A tap calls this method again with that chip's id, so the tapped chip becomes the
        // highlighted one, and then reports code 1 with the id.
        parentLay.removeAllViews();
        for(int i = 0 ; i < areaList.size() ; i++){
            final HashMap<String,String> conditionData = areaList.get(i);
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, DataDispose.dip2px(context, 35)));
            relativeLayout.setBackgroundColor(Color.parseColor("#ebeef3"));

            ImageView chooseImg = new ImageView(context);
            chooseImg.setBackgroundResource(R.mipmap.choose_condition);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    DataDispose.dip2px(context, 18),
                    DataDispose.dip2px(context, 18));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            chooseImg.setLayoutParams(params);
            chooseImg.setVisibility(View.GONE);

            TextView textView = new TextView(context);
            // Names longer than four characters are cut to their first four plus "...", e.g. a
            // six-character name shows four characters and "...". Every row must have an
            // area_name, or length() throws.
            textView.setText(conditionData.get("area_name").length() > 4 ?
                    conditionData.get("area_name").substring(0,4) + "..." :
                    conditionData.get("area_name"));
            textView.setSingleLine(true);
            textView.setTextSize(16);
            textView.setTextColor(Color.parseColor("#a3aec0"));
            textView.setGravity(Gravity.CENTER);
            //制定textview的布局
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(-1,-1);
            textView.setLayoutParams(textParams);

            // String.valueOf turns a null choosId into the text "null", so a null selection
            // highlights nothing instead of throwing.
            if (String.valueOf(choosId).equals(conditionData.get("area_id"))){//判断是否是默认显示的地点
                chooseImg.setVisibility(View.VISIBLE);
                relativeLayout.setBackgroundColor(Color.parseColor("#deefff"));
                textView.setTextColor(Color.parseColor("#3492f6"));
            }

            // The text is added before the icon so that the icon, aligned bottom-right, draws on
            // top of the full-size text view.
            relativeLayout.addView(textView);
            relativeLayout.addView(chooseImg);

            // The grid is redrawn before the callback, so the listener runs with the new choice
            // already on screen.
            relativeLayout.setOnClickListener(view -> {
                addConditionArea(context,width,parentLay,areaList,conditionData.get("area_id"),interFace);
                interFace.onclick(1,conditionData.get("area_id"));
            });

            parentLay.addView(relativeLayout);
        }
    }

    /**
     * Salary version of addConditionArea. Each row's title is the label and its id is the key, and
     * labels are not shortened. defaultSalaId has equals called on it, so it must not be null. A
     * tap redraws the grid with that id and then reports code 2.
     */
    private static void addSalaryRang(final Activity context, final int width, final ItAutoLinearlayout parentLay, final ArrayList<HashMap<String,String>> salaryList, final String defaultSalaId, final mInterFace.AdapterClickItem interFace){
        parentLay.removeAllViews();
        for(int i = 0 ; i < salaryList.size() ; i++){
            final HashMap<String,String> conditionData = salaryList.get(i);
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, DataDispose.dip2px(context, 35)));
            relativeLayout.setBackgroundColor(Color.parseColor("#ebeef3"));

            ImageView chooseImg = new ImageView(context);
            chooseImg.setBackgroundResource(R.mipmap.choose_condition);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    DataDispose.dip2px(context, 18),
                    DataDispose.dip2px(context, 18));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            chooseImg.setLayoutParams(params);
            chooseImg.setVisibility(View.GONE);

            TextView textView = new TextView(context);
            textView.setText(conditionData.get("title"));
            textView.setSingleLine(true);
            textView.setTextSize(16);
            textView.setTextColor(Color.parseColor("#a3aec0"));
            textView.setGravity(Gravity.CENTER);
            //制定textview的布局
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(-1,-1);
            textView.setLayoutParams(textParams);

            if (defaultSalaId.equals(conditionData.get("id"))){//判断是否是选中的薪资
                chooseImg.setVisibility(View.VISIBLE);
                relativeLayout.setBackgroundColor(Color.parseColor("#deefff"));
                textView.setTextColor(Color.parseColor("#3492f6"));
            }

            relativeLayout.addView(textView);
            relativeLayout.addView(chooseImg);

            relativeLayout.setOnClickListener(view -> {
                addSalaryRang(context,width,parentLay,salaryList,conditionData.get("id"),interFace);
                interFace.onclick(2,conditionData.get("id"));
            });

            parentLay.addView(relativeLayout);
        }
    }

    /**
     * 切换公司弹窗
     */
    public static YoYoDialogDefault showCompanyChoose(final Activity context, final ArrayList<UserManageCompany> companyList,final mInterFace.AdapterClickItem listener){
        // Company switcher sized to the screen width minus 70 dp and centred by 35 dp margins on
        // each side. Listener codes are 0 when the add-company row is tapped, 1 for the confirm
        // button and 2 with the row index when a company is tapped. Neither confirm nor add closes
        // the dialog; only the close button does.
        int width = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - DataDispose.dip2px(context,70);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View dialogView = layoutInflater.inflate(R.layout.view_company_list,null);

        LinearLayout parentLay = dialogView.findViewById(R.id.parent_line);
        final LinearLayout companyLay = dialogView.findViewById(R.id.company_lay);
        LinearLayout addCompanyLay = dialogView.findViewById(R.id.add_company);
        Button closeBtn = dialogView.findViewById(R.id.close_btn);
        Button sureBtn = dialogView.findViewById(R.id.sure_btn);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,-1);
        params.setMargins(DataDispose.dip2px(context,35),0,DataDispose.dip2px(context,35),0);
        parentLay.setLayoutParams(params);

        // The selection lives in the UserManageCompany objects themselves, so the list passed in
        // is changed as rows are tapped.
        addCompany(context,companyList,companyLay,listener);

        YoYoDialogDefault mDialog = new YoYoDialogDefault(context, dialogView, false);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);


        addCompanyLay.setOnClickListener(view -> {listener.onclick(0,"添加公司");});
        closeBtn.setOnClickListener(view -> {mDialog.dismiss();});
        sureBtn.setOnClickListener(view -> {
            listener.onclick(1,"选择公司");
        });
        return mDialog;
    }

    /**
     * Draws one 50 dp row per company. The chosen company gets a blue dot, blue text and a 5 dp
     * gap after the dot, while the others hide the dot and use dark text. A tap clears isChoose on
     * every company, sets it on the tapped one, reports code 2 with its index and then redraws the
     * list.
     */
    private static void addCompany(final Activity context,final ArrayList<UserManageCompany> companyList, final LinearLayout parentLay, final mInterFace.AdapterClickItem listener){
        parentLay.removeAllViews();
        for (int i = 0 ; i < companyList.size() ; i++){
            // Copied into a final local so the click lambda captures this row's index rather than
            // the changing loop variable.
            final int finalI = i;

            LinearLayout pLay = new LinearLayout(context);
            pLay.setLayoutParams(new LinearLayout.LayoutParams(-2, DataDispose.dip2px(context,50)));
            pLay.setOrientation(LinearLayout.HORIZONTAL);
            pLay.setGravity(Gravity.CENTER_VERTICAL);
            pLay.setPadding(DataDispose.dip2px(context,15),0,0,0);

            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    DataDispose.dip2px(context,10),
                    DataDispose.dip2px(context,10)));
            imageView.setBackgroundResource(R.drawable.round_blue_dot);

            TextView textView = new TextView(context);
            textView.setLayoutParams(new ViewGroup.LayoutParams(-2,-2));
            // Concatenating with an empty string makes the label a String and shows a null name as
            // the word null.
            textView.setText(""+companyList.get(i).company_name);

            if (companyList.get(i).isChoose()){
                imageView.setVisibility(View.VISIBLE);
                textView.setTextColor(Color.parseColor("#2b90ff"));
                textView.setPadding(DataDispose.dip2px(context,5),0,0,0);
            }else{
                imageView.setVisibility(View.GONE);
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setPadding(0,0,0,0);
            }
            textView.setTextSize(14);

            pLay.addView(imageView);
            pLay.addView(textView);

            pLay.setOnClickListener(view -> {
                for (int o = 0 ; o < companyList.size() ;o++){
                    companyList.get(o).setChoose(false);
                }
                companyList.get(finalI).setChoose(true);
                listener.onclick(2,""+ finalI);
                addCompany(context,companyList,parentLay,listener);
            });

            parentLay.addView(pLay);
        }
    }

    /**
     * 筛选工人的弹窗（地区和性别）
     */
    public static YoYoDialogDefault showSelectWorker(final Activity context, String provinceId, int genderIndex , String defaultCompanyId, final mInterFace.AdapterClickItem listener){
        // Worker filter that reuses the job filter layout, with the second grid holding gender
        // instead of salary. The codes match showWorkTypeCondition: 1 with an area_id, 2 with the
        // gender index as text, and 3 on confirm, which also closes the panel.
        int width = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View dialogView = layoutInflater.inflate(R.layout.view_work_search_condition,null);

        ItAutoLinearlayout rangAutoLay = dialogView.findViewById(R.id.rang_auto_lay);
        ItAutoLinearlayout genderAutoLay = dialogView.findViewById(R.id.salary_auto_lay);
        LinearLayout parentLay = dialogView.findViewById(R.id.parent_line);
        Button sureBtn = dialogView.findViewById(R.id.sure_btn);
        parentLay.setLayoutParams(new LinearLayout.LayoutParams(width,-1));

        rangAutoLay.setTopMar(0);
        rangAutoLay.setChildMar(width / 7/6 , 10 , width / 7 /6 , 10);

        genderAutoLay.setTopMar(0);
        genderAutoLay.setChildMar(width / 7/6 , 10 , width / 7 /6 , 10);

        ArrayList<HashMap<String,String>> rangList = new ArrayList<>();
        ArrayList<HashMap<String,String>> rangAll = YoyoDictDispose.getChildArea(String.valueOf(provinceId));
        HashMap<String,String> rowBul = new HashMap<>();
        rowBul.put("area_id",String.valueOf(provinceId));
        rowBul.put("area_parent_id","");
        rowBul.put("area_name","不限");
        rowBul.put("area_level","2");
        rangAll.add(0,rowBul);
        addConditionArea(context,width/7*2,rangAutoLay,rangAll,defaultCompanyId,listener);

        // The gender options are fixed: index 0 不限 (any), 1 男 (male) and 2 女 (female). genderIndex
        // picks the highlighted option, and an out-of-range value highlights none. Chips are a
        // fifth of the screen wide, e.g. 1080/5 = 216 px.
        ArrayList<String> genderList = new ArrayList<>();
        genderList.add("不限");
        genderList.add("男");
        genderList.add("女");
        addGenderView(context,width/5,genderAutoLay,genderList,genderIndex,listener);

        final YoYoDialogDefault mDialog = new YoYoDialogDefault(context, dialogView, true);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);


        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onclick(3,"");
                mDialog.dismiss();
            }
        });
        return mDialog;
    }

    /**
     * Uses the same rebuild-on-tap pattern as addConditionArea, but the selection is the list
     * index rather than an id. A tap redraws with that index and reports code 2 with the index as
     * a string, e.g. "2" for the third option.
     */
    private static void addGenderView(final Activity context,final int width,final ItAutoLinearlayout  autoLinearLayout, final ArrayList<String> data, final int checkIndex, final mInterFace.AdapterClickItem listener ){
        autoLinearLayout.removeAllViews();

        for(int i = 0 ; i < data.size() ; i++){
            final int finalI = i;
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, DataDispose.dip2px(context, 35)));
            relativeLayout.setBackgroundColor(Color.parseColor("#ebeef3"));

            ImageView chooseImg = new ImageView(context);
            chooseImg.setBackgroundResource(R.mipmap.choose_condition);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    DataDispose.dip2px(context, 18),
                    DataDispose.dip2px(context, 18));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            chooseImg.setLayoutParams(params);
            chooseImg.setVisibility(View.GONE);

            TextView textView = new TextView(context);
            textView.setText(data.get(i));
            textView.setSingleLine(true);
            textView.setTextSize(16);
            textView.setTextColor(Color.parseColor("#a3aec0"));
            textView.setGravity(Gravity.CENTER);
            //制定textview的布局
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(-1,-1);
            textView.setLayoutParams(textParams);

            if (checkIndex == i){//判断是否是选中的性别
                chooseImg.setVisibility(View.VISIBLE);
                relativeLayout.setBackgroundColor(Color.parseColor("#deefff"));
                textView.setTextColor(Color.parseColor("#3492f6"));
            }

            relativeLayout.addView(textView);
            relativeLayout.addView(chooseImg);

            relativeLayout.setOnClickListener(view -> {
                addGenderView(context,width,autoLinearLayout,data, finalI,listener);
                listener.onclick(2,""+finalI);
            });

            autoLinearLayout.addView(relativeLayout);
        }

    }

    /**
     * 购买发工作的弹窗
     */

    public static YoYoDialogDefault showBuyWorkSned(final Activity context, final JSONObject shoppingListObject, final mInterFace.AdapterClickItem listener ){
        // Payment panel for a purchase the caller has already priced. shoppingListObject supplies
        // total_money, can_discount and a shoping_list array whose items give name, price, count,
        // discount, money and vip_count. The array must be present, since optJSONArray returns
        // null when the key is missing. Pay reports 1 vipPay, 2 aliPay or 3 wechatPay and leaves
        // the dialog open.
        int width = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View dialogView = layoutInflater.inflate(R.layout.view_buy_work_sned,null);

        LinearLayout parentLay = dialogView.findViewById(R.id.parent_line);
        parentLay.setLayoutParams(new LinearLayout.LayoutParams(width,-1));

        LinearLayout vipDis = dialogView.findViewById(R.id.vip_discount);
        LinearLayout chooseApay = dialogView.findViewById(R.id.choose_apay_lay);
        LinearLayout chooseWechat = dialogView.findViewById(R.id.choose_wechat_lay);

        ImageView noneCount = dialogView.findViewById(R.id.none_count);
        ImageView chooseVip = dialogView.findViewById(R.id.choose_vip_img);
        ImageView chooseApayImg = dialogView.findViewById(R.id.choose_apay_img);
        ImageView chooseWechatImg = dialogView.findViewById(R.id.choose_wechat_img);

        ImageView vipImgView = dialogView.findViewById(R.id.vip_img);
        TextView vipCountTV = dialogView.findViewById(R.id.vip_count_tv);
        TextView totalMoneyTV = dialogView.findViewById(R.id.total_money);

        LinearLayout nameLay = dialogView.findViewById(R.id.name_lay);
        LinearLayout countLay = dialogView.findViewById(R.id.count_lay);
        LinearLayout discountLay = dialogView.findViewById(R.id.discount_lay);
        LinearLayout subtotalLay = dialogView.findViewById(R.id.subtotal_lay);

        Button payBtn = dialogView.findViewById(R.id.sure_btn);


        totalMoneyTV.setText("合计:"+shoppingListObject.optString("total_money")+"元");

        // The four column layouts are cleared and then filled one item at a time, so row i of each
        // column belongs to the same purchase entry.
        nameLay.removeAllViews();
        countLay.removeAllViews();
        discountLay.removeAllViews();
        subtotalLay.removeAllViews();

        JSONArray shopingList = shoppingListObject.optJSONArray("shoping_list");
        String contentStr = "";
        for (int i=0;i<shopingList.length();i++){
            JSONObject object = shopingList.optJSONObject(i);
            nameLay.addView(addPayTextView(context,object.optString("name"),true));
            countLay.addView(addPayTextView(context,object.optString("price") +"元*"+object.optString("count"),false));
            discountLay.addView(addPayTextView(context,object.optString("discount"),true));
            subtotalLay.addView(addPayTextView(context,object.optString("money"),false));

            // Builds the member-credit summary, putting 、 between entries and none after the last.
            // For example, items A with vip_count 3 and B with vip_count 1 give A还可抵扣3次、B还可抵扣1次.
            contentStr = contentStr + object.optString("name")+"还可抵扣" + object.optString("vip_count")+"次"+ (i == shopingList.length()-1 ? "" : "、");
        }

        // All checks start hidden. Only when can_discount is true is the member option
        // pre-checked; otherwise no payment method is chosen until the user taps one.
        noneCount.setVisibility(View.GONE);
        chooseVip.setVisibility(View.GONE);
        chooseApayImg.setVisibility(View.GONE);
        chooseWechatImg.setVisibility(View.GONE);
        if (shoppingListObject.optBoolean("can_discount")){
            vipImgView.setBackgroundResource(R.mipmap.vip_discount);//打开会员折扣的背景图
            vipDis.setEnabled(true);//可以点击
            vipCountTV.setText(contentStr);//还可抵扣次数说明
            chooseVip.setVisibility(View.VISIBLE);//打钩
            chooseApayImg.setVisibility(View.GONE);//关闭支付宝打钩
            chooseWechatImg.setVisibility(View.GONE);//关闭微信打钩
        }else{
            // The member row is disabled and its check image is swapped for the grey one, so the
            // user has to pick Alipay or WeChat.
            noneCount.setVisibility(View.VISIBLE);
            chooseVip.setBackgroundResource(R.mipmap.close_choose_pay);//变成灰色的勾
            vipImgView.setBackgroundResource(R.mipmap.vip_undiscount);//关闭会员折扣的背景图
            vipDis.setEnabled(false);//不能点击
            vipCountTV.setText("抵扣次数不足");//次数不足的说明
        }

        YoYoDialogDefault mDialog = new YoYoDialogDefault(context, dialogView, true);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);

        // The three handlers work as a radio group: each shows its own check and hides the other
        // two, so at most one check is visible when pay is pressed.
        vipDis.setOnClickListener(v -> {
            chooseVip.setVisibility(View.VISIBLE);//打钩
            chooseApayImg.setVisibility(View.GONE);//关闭支付宝打钩
            chooseWechatImg.setVisibility(View.GONE);//关闭微信打钩
        });

        chooseApay.setOnClickListener(v -> {
            chooseVip.setVisibility(View.GONE);//关闭会员打钩
            chooseApayImg.setVisibility(View.VISIBLE);//支付宝打钩
            chooseWechatImg.setVisibility(View.GONE);//关闭微信打钩
        });

        chooseWechat.setOnClickListener(v -> {
            chooseVip.setVisibility(View.GONE);//关闭会员打钩
            chooseApayImg.setVisibility(View.GONE);//关闭支付宝打钩
            chooseWechatImg.setVisibility(View.VISIBLE);//微信打钩
        });

        payBtn.setOnClickListener(v -> {
            // The chosen method is read back from check visibility, tested in the order member,
            // Alipay, WeChat. If none is visible, the user is prompted and nothing is reported.
            if (chooseVip.getVisibility() == View.VISIBLE){
                listener.onclick(1,"vipPay");
            }else if (chooseApayImg.getVisibility() == View.VISIBLE){
                listener.onclick(2,"aliPay");
            }else if (chooseWechatImg.getVisibility() == View.VISIBLE){
                listener.onclick(3,"wechatPay");
            }else{//没有选择支付方式
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context,"请选择支付方式",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        return mDialog;
    }

    /**
     * Makes one padded 14 sp table cell. When jsq is true, text whose trimmed length is over four
     * is cut to its first four characters plus "..", e.g. "ABCDEFG" becomes "ABCD..". The cut is
     * taken from the untrimmed text, so leading spaces count toward the four.
     */
    private static TextView addPayTextView(Activity Context , String text , boolean jsq){
        if (jsq && text.trim().length() > 4){
            text = text.subSequence(0,4) + "..";
        }
        TextView textView = new TextView(Context);
        textView.setText(text);
        textView.setPadding(DataDispose.dip2px(Context,6),DataDispose.dip2px(Context,6),DataDispose.dip2px(Context,6),DataDispose.dip2px(Context,6));
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(14);
        return textView;
    }

    /**
     * Seconds left on the publish-success countdown. It is a static field because the anonymous
     * timer task has to decrement it and cannot change a captured local. showSendWorkResult sets
     * it back to 5 each time it is called.
     */
    private static int timeOut = 5;
    /**
     * 发布工作结果的弹窗
     */
    public static YoYoDialogDefault showSendWorkResult( final Activity context, boolean isSuccess, String content, final mInterFace.AdapterClickItem listener){
        // Reset first so that a value left over from an earlier countdown does not shorten this
        // one.
        timeOut = 5;
        // Shows the outcome of publishing a job. Success picks the blue title, the success image
        // and a 置顶工作 (pin job) button, and starts a five-second countdown. Failure picks orange
        // styling and a 重新发布 (republish) button with no countdown. Codes are 1 for confirm, 2 for
        // close and 3 when the countdown ends; each also stops the timer and closes the dialog.
        int width = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - DataDispose.dip2px(context,70);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View dialogView = layoutInflater.inflate(R.layout.view_send_work_result,null);

        LinearLayout parentLay = dialogView.findViewById(R.id.parent_line);
        final TextView sendTitle = dialogView.findViewById(R.id.send_title);
        TextView contentTV = dialogView.findViewById(R.id.content_tv);
        Button closeBtn = dialogView.findViewById(R.id.close_btn);
        Button confirmBtn = dialogView.findViewById(R.id.sure_btn);
        ImageView resultImg = dialogView.findViewById(R.id.img);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,-1);
        params.setMargins(DataDispose.dip2px(context,35),0,DataDispose.dip2px(context,35),0);
        parentLay.setLayoutParams(params);

        sendTitle.setText(""+(isSuccess ? "发布成功  5秒后关闭" :"发布失败"));
        sendTitle.setTextColor(Color.parseColor(isSuccess ? "#378ff3" : "#f37538"));
        resultImg.setBackgroundResource(isSuccess ? R.mipmap.send_success : R.mipmap.send_fail);
        confirmBtn.setBackgroundResource(isSuccess ? R.drawable.round_blue_btn : R.drawable.orange_red_btn);
        confirmBtn.setText(isSuccess ? "置顶工作" : "重新发布");
        contentTV.setText(content);

        final YoYoDialogDefault mDialog = new YoYoDialogDefault(context, dialogView, false);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);

        // Timer runs its task on its own background thread, so each tick switches to the UI thread
        // with runOnUiThread before it touches any view.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the current value, then decrements it, and closes once it drops
                        // below zero. The first tick runs at once, so the title reads 5, 4, 3, 2,
                        // 1, 0 one second apart, and the close comes on the sixth tick, about five
                        // seconds after the dialog appears.
                        sendTitle.setText("发布成功"+"  "+timeOut + "秒后关闭");
                        timeOut --;
                        if (timeOut < 0){//成功的时候判断是否到时间自动关闭
                            listener.onclick(3,"倒计时结束");
                            timer.cancel();
                            mDialog.dismiss();
                        }
                    }
                });
            }
        };

        // Cancelling the timer stops the remaining ticks, so the countdown does not keep running
        // after the user closes the dialog.
        closeBtn.setOnClickListener(view -> {
            listener.onclick(2,"点击关闭dialog");
            timer.cancel();
            mDialog.dismiss();
        });

        confirmBtn.setOnClickListener(view -> {
            listener.onclick(1,"点击确认按钮");
            timer.cancel();
            mDialog.dismiss();
        });

        // Only a success schedules the timer, with a delay of 0 and a period of 1000 ms.
        if (isSuccess){
            timer.schedule(timerTask,0,1000);
        }

        return mDialog;
    }

    public static YoYoDialogDefault buyBroadcastSend( final Activity context, String provinceId , final String cityId, final mInterFace.AdapterClickItem listener){

        // Two-step broadcast purchase. First, a grid of the province's cities, preselected with
        // cityId, lets the user pick targets. Next asks the server to price them and, on success,
        // switches to a payment step drawn like showBuyWorkSned. Pay reports 1, 2 or 3 for member,
        // Alipay or WeChat, with the chosen cities as JSON array text.
        int width = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - DataDispose.dip2px(context,30);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View dialogView = layoutInflater.inflate(R.layout.view_broad_send,null);

        ItAutoLinearlayout rangAuto = dialogView.findViewById(R.id.rang_auto_lay);
        LinearLayout parentLay = dialogView.findViewById(R.id.parent_line);
        final LinearLayout chooseCityLay = dialogView.findViewById(R.id.choose_city_lay);
        Button nextBtn = dialogView.findViewById(R.id.next_btn);

        final LinearLayout payLay = dialogView.findViewById(R.id.pay_lay);
        // Starts on the city step; the payment step stays hidden until pricing succeeds.
        chooseCityLay.setVisibility(View.VISIBLE);
        payLay.setVisibility(View.GONE);

        LinearLayout vipDis = dialogView.findViewById(R.id.vip_discount);
        LinearLayout chooseApay = dialogView.findViewById(R.id.choose_apay_lay);
        LinearLayout chooseWechat = dialogView.findViewById(R.id.choose_wechat_lay);

        ImageView noneCount = dialogView.findViewById(R.id.none_count);
        final ImageView chooseVip = dialogView.findViewById(R.id.choose_vip_img);
        final ImageView chooseApayImg = dialogView.findViewById(R.id.choose_apay_img);
        final ImageView chooseWechatImg = dialogView.findViewById(R.id.choose_wechat_img);

        ImageView vipImgView = dialogView.findViewById(R.id.vip_img);
        Button payBtn = dialogView.findViewById(R.id.pay_btn);

        LinearLayout nameLay = dialogView.findViewById(R.id.name_lay);
        LinearLayout countLay = dialogView.findViewById(R.id.count_lay);
        LinearLayout discountLay = dialogView.findViewById(R.id.discount_lay);
        LinearLayout subtotalLay = dialogView.findViewById(R.id.subtotal_lay);


        TextView vipCountTV = dialogView.findViewById(R.id.vip_count_tv);
        TextView totalMoneyTV = dialogView.findViewById(R.id.total_money);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,-1);
        params.setMargins(DataDispose.dip2px(context,15),0,DataDispose.dip2px(context,15),0);
        parentLay.setLayoutParams(params);

        rangAuto.setTopMar(0);
        // Spacing and chip width use the panel width less 25 dp. For example, on a 1080 px screen
        // where dip2px gives 90 px for 30 dp and 75 px for 25 dp: width = 990, 990 - 75 = 915, and
        // 915/7 = 130. Chips are then 260 px and the first margin is 21 px, while the third margin
        // uses the full width, 990/7/6 = 23.
        rangAuto.setChildMar((width - DataDispose.dip2px(context,25))  / 7/6 , 10 , width / 7 /6 , 10);

        ArrayList<HashMap<String,String>> rangList = new ArrayList<>();
        ArrayList<HashMap<String,String>> rangAll = YoyoDictDispose.getChildArea(provinceId);
        HashMap<String,String> rowBul = new HashMap<>();
        rowBul.put("area_id",provinceId);
        rowBul.put("area_parent_id","");
        // The first entry, 全省 (whole province), carries the province id, and addBroadArea treats
        // index 0 as select-all rather than as a city.
        rowBul.put("area_name","全省");
        rowBul.put("area_level","1");
        rangAll.add(0,rowBul);
        // chooseId is the one selection list shared by the grid, next and pay handlers. Each entry
        // holds province, city and an empty area, and the list starts with the caller's city.
        final JSONArray chooseId = new JSONArray();//选择的城市id列表
        JSONObject object = new JSONObject();
        try {
            object.put("province",provinceId);
            object.put("city",cityId);
            object.put("area","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chooseId.put(object);
        addBroadArea(context,(width - DataDispose.dip2px(context,25))  / 7*2,rangAuto,rangAll,chooseId,provinceId ,listener);
        final YoYoDialogDefault mDialog = new YoYoDialogDefault(context, dialogView, false);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the order: one item of type 8 with count 1 and one of type 10 whose count
                // is the number of chosen cities, e.g. three cities give count 3.
                JSONArray cmList = new JSONArray();

                JSONObject shoping1 = new JSONObject();
                JSONObject shoping2 = new JSONObject();
                try {
                    shoping1.put("type",8);
                    shoping1.put("count",1);

                    shoping2.put("type", 10);
                    shoping2.put("count", chooseId.length());

                    cmList.put(shoping1);
                    cmList.put(shoping2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String paybj = null;
                try {
                    // The request body takes the login token, device id, account and chosen
                    // company from LTYApplication's static fields.
                    paybj = new JSONObject()
                            .put("token", LTYApplication.userToken)
                            .put("deviceid", LTYApplication.userData.getDevice_id())
                            .put("company_id", LTYApplication.chooseCompanyId)
                            .put("commoditys", cmList)
                            .put("deviceid", LTYApplication.userData.getDevice_id())
                            .put("account", LTYApplication.userData.getUser_account())
                            .toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Posts to GetCommodityPayInfo. Only a reply with state true moves on to payment;
                // nothing in this handler reacts to any other reply, so the city step stays
                // showing.
                new HttpDispose().yyHttpPostDefault(context, "GetCommodityPayInfo", paybj, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject result) {
                        if (result.optBoolean("state")){
                            // The view changes run inside runOnUiThread, so they happen on the UI
                            // thread whichever thread delivers the reply.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    chooseCityLay.setVisibility(View.GONE);
                                    payLay.setVisibility(View.VISIBLE);
                                    // The drawing below matches showBuyWorkSned, applied to the
                                    // reply's data object: the columns are rebuilt, the credit
                                    // summary is joined with 、, and the member option is
                                    // pre-checked only when can_discount is true.
                                    JSONObject jsonObject = result.optJSONObject("data");
                                    totalMoneyTV.setText("合计:" + jsonObject.optString("total_money") + "元");

                                    nameLay.removeAllViews();
                                    countLay.removeAllViews();
                                    discountLay.removeAllViews();
                                    subtotalLay.removeAllViews();

                                    JSONArray shopingList = jsonObject.optJSONArray("shoping_list");
                                    String contentStr = "";
                                    for (int i=0;i<shopingList.length();i++){
                                        JSONObject object = shopingList.optJSONObject(i);
                                        nameLay.addView(addPayTextView(context,object.optString("name"),true));
                                        countLay.addView(addPayTextView(context,object.optString("price") +"元*"+object.optString("count"),false));
                                        discountLay.addView(addPayTextView(context,object.optString("discount"),true));
                                        subtotalLay.addView(addPayTextView(context,object.optString("money"),false));

                                        contentStr = contentStr + object.optString("name")+"还可抵扣" + object.optString("vip_count")+"次"+ (i == shopingList.length()-1 ? "" : "、");
                                    }

                                    noneCount.setVisibility(View.GONE);
                                    chooseVip.setVisibility(View.GONE);
                                    chooseApayImg.setVisibility(View.GONE);
                                    chooseWechatImg.setVisibility(View.GONE);
                                    if (jsonObject.optBoolean("can_discount")){
                                        vipImgView.setBackgroundResource(R.mipmap.vip_discount);//打开会员折扣的背景图
                                        vipDis.setEnabled(true);//可以点击
                                        vipCountTV.setText(contentStr);//还可抵扣次数说明
                                        chooseVip.setVisibility(View.VISIBLE);//打钩
                                        chooseApayImg.setVisibility(View.GONE);//关闭支付宝打钩
                                        chooseWechatImg.setVisibility(View.GONE);//关闭微信打钩
                                    }else{
                                        noneCount.setVisibility(View.VISIBLE);
                                        chooseVip.setBackgroundResource(R.mipmap.close_choose_pay);//变成灰色的勾
                                        vipImgView.setBackgroundResource(R.mipmap.vip_undiscount);//关闭会员折扣的背景图
                                        vipDis.setEnabled(false);//不能点击
                                        vipCountTV.setText("抵扣次数不足");//次数不足的说明
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void httpProgress(int ret) {

                    }
                });
            }
        });

        // The same three-way toggle as in showBuyWorkSned. These handlers are set from the start,
        // but their rows can only be tapped once the payment step is visible.
        vipDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseVip.setVisibility(View.VISIBLE);//打钩
                chooseApayImg.setVisibility(View.GONE);//关闭支付宝打钩
                chooseWechatImg.setVisibility(View.GONE);//关闭微信打钩
            }
        });

        chooseApay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseVip.setVisibility(View.GONE);//关闭会员打钩
                chooseApayImg.setVisibility(View.VISIBLE);//支付宝打钩
                chooseWechatImg.setVisibility(View.GONE);//关闭微信打钩
            }
        });

        chooseWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseVip.setVisibility(View.GONE);//关闭会员打钩
                chooseApayImg.setVisibility(View.GONE);//关闭支付宝打钩
                chooseWechatImg.setVisibility(View.VISIBLE);//微信打钩
            }
        });

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pay does not close the dialog. It hands the current city list to the listener as
                // the JSON text of chooseId, with the code marking the method.
                if (chooseVip.getVisibility() == View.VISIBLE){
                    listener.onclick(1,chooseId.toString());
                }else if (chooseApayImg.getVisibility() == View.VISIBLE){
                    listener.onclick(2,chooseId.toString());
                }else if (chooseWechatImg.getVisibility() == View.VISIBLE){
                    listener.onclick(3,chooseId.toString());
                }else{//没有选择支付方式
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,"请选择支付方式",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        return mDialog;
    }

    /**
     * Redraws the broadcast city grid from the shared choosId array, which each tap edits in place
     * before redrawing. Unlike the other grids, a tap here reports nothing to the listener. A chip
     * is highlighted when any entry's city equals its area_id, so several chips can be highlighted
     * at once.
     */
    private static void addBroadArea( final Activity context,int width, final ItAutoLinearlayout rangAutoLay, final ArrayList<HashMap<String,String>> areaList, final JSONArray choosId , final String pname, final mInterFace.AdapterClickItem listener){
        rangAutoLay.removeAllViews();
        for (int i=0;i<areaList.size();i++){
            final HashMap<String,String> finalAreaList = areaList.get(i);
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, DataDispose.dip2px(context, 35)));
            relativeLayout.setBackgroundResource(R.drawable.orange_bg_broadcast_normal);

            TextView textView = new TextView(context);
            // The same four-character cut as the area grid, here on 14 sp text.
            textView.setText(finalAreaList.get("area_name").length() > 4 ?
                    finalAreaList.get("area_name").substring(0,4) + "..." :
                    finalAreaList.get("area_name"));
            textView.setSingleLine(true);
            textView.setTextSize(14);
            textView.setTextColor(Color.parseColor("#ebb2b8"));
            textView.setGravity(Gravity.CENTER);
            //制定textview的布局
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(-1,-1);
            textView.setLayoutParams(textParams);

            for (int x=0;x<choosId.length();x++){//判断是否是默认显示的城市了
                if (choosId.optJSONObject(x).optString("city").equals(finalAreaList.get("area_id"))){//判断是否是默认显示的地点
                    relativeLayout.setBackgroundResource(R.drawable.orange_bg_broadcast_choose);
                    textView.setTextColor(Color.parseColor("#ffffff"));
                }
            }

            relativeLayout.addView(textView);

            final int finalI = i;
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Index 0 toggles everything. If the list length already equals the number of
                    // cities (size minus the 全省 row), the list is emptied; otherwise it is emptied
                    // and refilled with every city. For example, with 4 cities and 2 chosen, a tap
                    // gives all 4 and a second tap gives none. Only the count is compared, not
                    // which cities are in the list.
                    if (finalI == 0){//选择了全省
                        if (choosId.length() == areaList.size() - 1){//已经全部添加
                            int chooseLength = choosId.length();
                            // Removing index 0 once for each original entry empties the array. The
                            // length is read beforehand because it shrinks as entries are removed.
                            for (int x=0;x<chooseLength;x++){//就删除所有的啊
                                choosId.remove(0);
                            }
                        }else{
                            int chooseLength = choosId.length();
                            for (int x=0;x<chooseLength;x++){//就删除所有的啊
                                choosId.remove(0);
                            }
                            for (int x = 1;x<areaList.size();x++){//把所有的城市添加进去
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("province",pname);
                                    object.put("city",areaList.get(x).get("area_id"));
                                    object.put("area","");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                choosId.put(object);
                            }
                        }

                    }else{
                        // Looks for the tapped city in the list. A match is removed and a miss is
                        // appended, so each chip works as a toggle.
                        int choosePosition = -1;//判断是否是已经选了的
                        for (int x=0;x<choosId.length();x++){
                            if (choosId.optJSONObject(x).optString("city").equals(finalAreaList.get("area_id"))){
                                choosePosition = x;
                            }
                        }

                        if (choosePosition == -1){//如果没有选择就添加
                            JSONObject object = new JSONObject();
                            try {
                                object.put("province",pname);
                                object.put("city",finalAreaList.get("area_id"));
                                object.put("area","");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            choosId.put(object);
                        }else{
                            choosId.remove(choosePosition);
                        }
                    }


                    // Redraws with this method's own arguments, so the new highlight reflects the
                    // edited choosId.
                    addBroadArea(context,width,rangAutoLay,areaList,choosId,pname,listener);
                }
            });

            rangAutoLay.addView(relativeLayout);
        }
    }

    /**
     * 设置置顶工作支付
     */
    public static YoYoDialogDefault setTopWorkDialog(final Activity context, final JSONObject shoppingListObject, final mInterFace.AdapterClickItem listener ){
        // Payment-only panel for pinning a job, given an already priced shoppingListObject in the
        // same shape as showBuyWorkSned. The dialog is shown first and filled afterwards. The
        // filling is wrapped in a catch-all, so malformed data, such as a missing shoping_list,
        // leaves a partly filled panel instead of throwing. Pay reports 1, 2 or 3 with an empty
        // string and does not close the dialog.
        int width = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - DataDispose.dip2px(context,30);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View dialogView = layoutInflater.inflate(R.layout.view_set_top_work,null);

        LinearLayout parentLay = dialogView.findViewById(R.id.parent_line);
        LinearLayout payLay = dialogView.findViewById(R.id.pay_lay);
        payLay.setVisibility(View.VISIBLE);

        LinearLayout vipDis = dialogView.findViewById(R.id.vip_discount);
        LinearLayout chooseApay = dialogView.findViewById(R.id.choose_apay_lay);
        LinearLayout chooseWechat = dialogView.findViewById(R.id.choose_wechat_lay);

        ImageView noneCount = dialogView.findViewById(R.id.none_count);
        final ImageView chooseVip = dialogView.findViewById(R.id.choose_vip_img);
        final ImageView chooseApayImg = dialogView.findViewById(R.id.choose_apay_img);
        final ImageView chooseWechatImg = dialogView.findViewById(R.id.choose_wechat_img);

        ImageView vipImgView = dialogView.findViewById(R.id.vip_img);
        Button payBtn = dialogView.findViewById(R.id.pay_btn);

        LinearLayout nameLay = dialogView.findViewById(R.id.name_lay);
        LinearLayout countLay = dialogView.findViewById(R.id.count_lay);
        LinearLayout discountLay = dialogView.findViewById(R.id.discount_lay);
        LinearLayout subtotalLay = dialogView.findViewById(R.id.subtotal_lay);


        TextView vipCountTV = dialogView.findViewById(R.id.vip_count_tv);
        TextView totalMoneyTV = dialogView.findViewById(R.id.total_money);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,-1);
        params.setMargins(DataDispose.dip2px(context,15),0,DataDispose.dip2px(context,15),0);
        parentLay.setLayoutParams(params);

        YoYoDialogDefault mDialog = new YoYoDialogDefault(context, dialogView, false);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);

        try {

            payLay.setVisibility(View.VISIBLE);
            totalMoneyTV.setText("合计:" + shoppingListObject.optString("total_money") + "元");

            nameLay.removeAllViews();
            countLay.removeAllViews();
            discountLay.removeAllViews();
            subtotalLay.removeAllViews();

            JSONArray shopingList = shoppingListObject.optJSONArray("shoping_list");
            String contentStr = "";
            for (int i = 0; i < shopingList.length(); i++) {
                JSONObject object = shopingList.optJSONObject(i);
                nameLay.addView(addPayTextView(context, object.optString("name"), true));
                countLay.addView(addPayTextView(context, object.optString("price") + "元*" + object.optString("count"), false));
                discountLay.addView(addPayTextView(context, object.optString("discount"), true));
                subtotalLay.addView(addPayTextView(context, object.optString("money"), false));

                contentStr = contentStr + object.optString("name") + "还可抵扣" + object.optString("vip_count") + "次" + (i == shopingList.length() - 1 ? "" : "、");
            }

            noneCount.setVisibility(View.GONE);
            chooseVip.setVisibility(View.GONE);
            chooseApayImg.setVisibility(View.GONE);
            chooseWechatImg.setVisibility(View.GONE);
            if (shoppingListObject.optBoolean("can_discount")) {
                vipImgView.setBackgroundResource(R.mipmap.vip_discount);//打开会员折扣的背景图
                vipDis.setEnabled(true);//可以点击
                vipCountTV.setText(contentStr);//还可抵扣次数说明
                chooseVip.setVisibility(View.VISIBLE);//打钩
                chooseApayImg.setVisibility(View.GONE);//关闭支付宝打钩
                chooseWechatImg.setVisibility(View.GONE);//关闭微信打钩
            } else {
                noneCount.setVisibility(View.VISIBLE);
                chooseVip.setBackgroundResource(R.mipmap.close_choose_pay);//变成灰色的勾
                vipImgView.setBackgroundResource(R.mipmap.vip_undiscount);//关闭会员折扣的背景图
                vipDis.setEnabled(false);//不能点击
                vipCountTV.setText("抵扣次数不足");//次数不足的说明
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        vipDis.setOnClickListener(v -> {
            chooseVip.setVisibility(View.VISIBLE);//打钩
            chooseApayImg.setVisibility(View.GONE);//关闭支付宝打钩
            chooseWechatImg.setVisibility(View.GONE);//关闭微信打钩
        });

        chooseApay.setOnClickListener(v -> {
            chooseVip.setVisibility(View.GONE);//关闭会员打钩
            chooseApayImg.setVisibility(View.VISIBLE);//支付宝打钩
            chooseWechatImg.setVisibility(View.GONE);//关闭微信打钩
        });

        chooseWechat.setOnClickListener(v -> {
            chooseVip.setVisibility(View.GONE);//关闭会员打钩
            chooseApayImg.setVisibility(View.GONE);//关闭支付宝打钩
            chooseWechatImg.setVisibility(View.VISIBLE);//微信打钩
        });

        payBtn.setOnClickListener(v -> {
            if (chooseVip.getVisibility() == View.VISIBLE){
                listener.onclick(1,"");
            }else if (chooseApayImg.getVisibility() == View.VISIBLE){
                listener.onclick(2,"");
            }else if (chooseWechatImg.getVisibility() == View.VISIBLE){
                listener.onclick(3,"");
            }else{//没有选择支付方式
                context.runOnUiThread(() -> Toast.makeText(context,"请选择支付方式",Toast.LENGTH_SHORT).show());
            }
        });

        return mDialog;
    }




    /**
     * 接口回调
     */
    public interface DialogHintBtnClickListener{
        /**
         * Called by showCommonDialog just before it dismisses: left for the left button, right for
         * the right one.
         */
        public void leftBtnClick();
        public void rightBtnClick();
    }

    public interface OnCityNearbySelectListener{
        /**
         * Used by showSelectCityNearby; each call is followed by dismissal.
         */
        public void clickCity();
        public void clickNearby();
    }


    public interface OnEditListener{
        /**
         * content is what the dialog hands back: the trimmed input in showEditAndEnterDialog, an
         * empty string in showDefaultDialog, and the pressed button's label in the two-button and
         * verify-code dialogs.
         */
        public void enter(String content);
    }


    /**
     * 生成 发送验证码的dialog
     * @param context 上下文
     * @param title 标题
     * @param message 内容
     * @param leftText 左侧按钮文字
     * @param rightText 右侧按钮文字
     * @param onEditListener 点击事件
     */
    public static Dialog showSendVerifyCodeDialog(Context context, final String title, final String message, final String leftText, final String rightText, final OnEditListener onEditListener){
        // Two-button prompt on the verify-code layout. Like showDoubleBtnDialog, it reports the
        // pressed button's label through enter and then dismisses. The texts are set without
        // emptiness checks, and a tap outside closes the dialog without a callback.
        final Dialog dialog = new Dialog(context , R.style.dialog_style);
        dialog.setContentView(R.layout.dialog_sned_verifycode_view);

        TextView titleTv = dialog.findViewById(R.id.title);
        TextView messageTv = dialog.findViewById(R.id.content);
        Button leftBtn = dialog.findViewById(R.id.btn1);
        Button rightBtn = dialog.findViewById(R.id.btn2);

        TextView sendCode = dialog.findViewById(R.id.send_code_tv);

        titleTv.setText(title);
        messageTv.setText(message);
        leftBtn.setText(leftText);
        rightBtn.setText(rightText);

        leftBtn.setOnClickListener(v -> {
            if (null != onEditListener){
                onEditListener.enter(leftText);
            }
            dialog.dismiss();
        });
        rightBtn.setOnClickListener(v -> {
            if (null != onEditListener){
                onEditListener.enter(rightText);
            }
            dialog.dismiss();
        });

        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * 未完成工作的提示弹窗
     * @param listData 未完成工作的数据
     */
    public static void showUnfinishWorkDialog(final Activity mContext, ArrayList<UnfinishWorkModel> listData) {
        // Lists pending jobs in a dialog whose main panel is 80% of the screen in both directions.
        // When the adapter's click callback fires, ApplyPageController opens a page for the given
        // click key. The dialog itself stays open; only the close button or a tap outside
        // dismisses it.
        UnfinishWorkAdapter adapter = new UnfinishWorkAdapter(mContext, listData, (childViewId, clickViewKey) -> {
            ApplyPageController applyPageController = new ApplyPageController();
            applyPageController.jumpPage(mContext,"",clickViewKey);
        });

        final Dialog mDialog = new Dialog(mContext, R.style.dialog_style);
        mDialog.setContentView(R.layout.dialog_unfinish_work_view);

        LinearLayout mainBgLay = mDialog.findViewById(R.id.main_bg);
        // Sized from getMetrics, e.g. 1080 × 2340 px gives 864 × 1872 px. This sets the panel's
        // own layout params, not the window's.
        mainBgLay.setLayoutParams(new LinearLayout.LayoutParams((int) (getMetrics(mContext).widthPixels * 0.8),(int) (getMetrics(mContext).heightPixels * 0.8) ));

        Button closeBtn = mDialog.findViewById(R.id.close_this);
        TextView contentTV = mDialog.findViewById(R.id.title);
        ListView listView = mDialog.findViewById(R.id.job_list);

        // The title shows the list size, e.g. a size of 3 gives 当前还有3个工作没有处理 (3 jobs still not
        // handled).
        contentTV.setText("当前还有" + listData.size() + "个工作没有处理");

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        listView.setAdapter(adapter);

        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);
    }

    //获取屏幕的显示参数
    public static DisplayMetrics getMetrics(Context context) {
        // Fills a new DisplayMetrics from the default display; its widthPixels and heightPixels
        // set the size of the unfinished-work panel.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm;
    }

}
