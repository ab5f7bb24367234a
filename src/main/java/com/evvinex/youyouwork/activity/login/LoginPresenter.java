/*
 * Validates login input and coordinates the model with the view. doLogin rejects empty input with
 * a toast. Otherwise it shows the loading dialog and calls the model. On success it stores the
 * user data, notifies observers and tells the view to navigate. On error it shows the server
 * message. initData must run before doLogin because it creates the model.
 */
package com.evvinex.youyouwork.activity.login;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.base.HandlerListener;
import com.evvinex.youyouwork.help.MemberLoginDispose;
import com.evvinex.youyouwork.help.StringUtil;

import org.json.JSONObject;

/**
 * View调用Presenter完成相应的UI逻辑操作,Presenter在View层注入
 */
public class LoginPresenter implements LoginContract.Presenter {

    private Context context = null;
    private LoginContract.View view = null;
    private LoginModel loginModel = null;

    /**
     * Registers itself with the view immediately, so the view holds this presenter as soon as it
     * is constructed.
     */
    public LoginPresenter(LoginContract.View data) {
        view = data;
        view.setPresenter(this);
    }

    @Override
    public void initData(Context data, Bundle bundle) {
        context = data;
        loginModel = new LoginModel(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void doLogin(final String account, final String password) {

        // Input that is empty after trimming is rejected, but the model receives the values
        // exactly as typed.
        if (!StringUtil.isEmpty(account.trim())) {
            if (!StringUtil.isEmpty(password.trim())) {
                //显示dialog
                view.showLoginLogo();
                loginModel.doLogin(account, password, new HandlerListener<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        view.hideLoginLogo();//关闭dialog
                        //解析返回数据
                        MemberLoginDispose memberLoginDispose = new MemberLoginDispose();
                        // Stores the login result, using the trimmed account and password.
                        memberLoginDispose.userLogin(context, data, account.trim(), password.trim());
                        view.toastMsg("登录成功");//显示

                        //刷新各个空间内容的显示
                        Watched.updataPage("com.update.userlogin.state.");
                        // Success navigation happens only after the dialog is closed and observers
                        // have been notified with the login-state key.
                        view.onLoginSuccess(data);
                    }

                    @Override
                    public void onError(JSONObject data) {
                        //关闭dialog
                        view.hideLoginLogo();
                        // Shows the server's "message"; if the server sent none, toastMsg gets an
                        // empty string and shows nothing.
                        view.toastMsg(data.optString("message"));
                    }
                });
            } else {
                view.toastMsg("密码不能为空");
            }
        } else {
            view.toastMsg("账号不能为空");
        }
    }
}
