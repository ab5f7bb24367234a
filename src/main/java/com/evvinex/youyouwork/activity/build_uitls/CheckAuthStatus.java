/*
 * Asks the server for the current user's details or a company's details, and turns the returned
 * auth_state into a yes or no answer for the caller, showing a dialog that explains any refusal.
 * Each check builds a JSON body from the session values held statically in LTYApplication, posts
 * it through HttpDispose under a named action, and handles the reply in httpReturn. If "state" is
 * false, the reply shows a toast. If it is true, the reply builds a details model and branches on
 * auth_state: 2 passes, while 0, 1 and any other value each show their own dialog. Every branch
 * calls the CheckAuthState callback once, with true only for state 2.
 */
package com.evvinex.youyouwork.activity.build_uitls;

import android.app.Activity;
import android.content.Intent;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.build_company_intro.CompanyInfoDetails;
import com.evvinex.youyouwork.activity.build_company_intro_edit.company_auth.CompanyAuthActivity;
import com.evvinex.youyouwork.activity.build_person_intro_edit.user_auth.UserAuthActivity;
import com.evvinex.youyouwork.activity.build_person_main.gragment_my.UserDetailsModel;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAuthStatus {
    /**
     * Receives the result of a check. False covers both a refused state and a failed request, so
     * the flag alone cannot tell the two apart.
     */
    public interface CheckAuthState {
        void onCheckAuthState(boolean isChecked);
    }

    /**
     * LTYApplication.userToken and userData must be set before this call, because the body takes
     * the token, device id, user id and account from them. The answer comes only through onCheck,
     * never as a return value.
     */
    public void CheckUserState(final Activity activity, final CheckAuthState onCheck) {
        String data = null;
        try {
            data = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("user_id", LTYApplication.userData.getUser_ID())
                    .put("account", LTYApplication.userData.getUser_account())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // "GetPersonDetails" names the server action. UserDetailsModel parses the reply's "data"
        // object, so the keys it sends must match what that constructor reads.
        new HttpDispose().yyHttpPostDefault(activity, "GetPersonDetails", data, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int total) {

            }

            @Override
            public void httpReturn(JSONObject returnData) {
                // optBoolean treats an absent "state" as false, so a malformed reply takes the
                // toast branch.
                if (returnData.optBoolean("state")) {
                    UserDetailsModel mUserModel = new UserDetailsModel(returnData.optJSONObject("data"));
                    // 0 means not yet verified. The dialog's button opens UserAuthActivity with
                    // the app's slide-in and slide-out animations.
                    if (mUserModel.auth_state == 0) {
                        // The dialog goes through runOnUiThread, so it is shown on the main thread
                        // whichever thread delivers httpReturn, as Android requires for views.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showDefaultDialog(activity,"未认证","该功能需要先进行实名认证，请先进行实名认证再进行操作！", "去认证", new DialogUtils.OnEditListener() {
                                    @Override
                                    public void enter(String value) {
                                        Intent i = new Intent();
                                        i.setClass(activity, UserAuthActivity.class);
                                        activity.startActivity(i);
                                        activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                                    }
                                });
                            }
                        });
                        // onCheck runs right after the dialog is queued, on the thread that
                        // delivered the reply, so the caller may get false before the dialog
                        // appears.
                        onCheck.onCheckAuthState(false);
                    } else if (mUserModel.auth_state == 1) {
                        // 1 means the submitted documents are under review. The dialog's button
                        // listener is empty, so the dialog only informs the user, and the caller
                        // gets false.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showDefaultDialog(activity,"认证中","该功能需要先进行实名认证，您当前的资料正在后台审核中，请您耐心等待！", "知道了", new DialogUtils.OnEditListener() {
                                    @Override
                                    public void enter(String value) {

                                    }
                                });
                            }
                        });
                        onCheck.onCheckAuthState(false);
                    } else if (mUserModel.auth_state == 2) {
                        // 2 is the only verified state and the only path that reports true, and it
                        // shows no dialog.
                        onCheck.onCheckAuthState(true);
                    } else {
                        // Any other code, such as 3 or -1, is shown as an abnormal account.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showDefaultDialog(activity,"账号异常","亲爱的用户，对不起。您当前的账户异常，请联系管理员！", "联系", new DialogUtils.OnEditListener() {
                                    @Override
                                    public void enter(String value) {
                                    }
                                });
                            }
                        });
                        onCheck.onCheckAuthState(false);
                    }
                } else {
                    // Unlike the branches above, this one calls onCheck inside the runnable, so it
                    // runs on the UI thread after the toast.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "检查用户认证状态失败!", Toast.LENGTH_SHORT).show();
                            onCheck.onCheckAuthState(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * 检查公司认证状态
     * @param activity
     * @param companyId
     * @param onCheck
     */
    public void CheckCompanyState(final Activity activity, String companyId, final CheckAuthState onCheck) {
        // The flow is the same as CheckUserState, but the body carries companyId instead of
        // user_id and account. A null companyId leaves that key out, because org.json's put
        // removes a mapping when given null.
        String data = null;
        try {
            data = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("company_id", companyId)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // "GetCompanyDetails" is the server action. CompanyInfoDetails is read only through its
        // auth_state field, with the same codes: 0, 1, 2 and anything else.
        new HttpDispose().yyHttpPostDefault(activity, "GetCompanyDetails", data, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int total) {

            }

            @Override
            public void httpReturn(JSONObject returnData) {
                if (returnData.optBoolean("state")) {
                    CompanyInfoDetails mCompanyModel = new CompanyInfoDetails(returnData.optJSONObject("data"));
                    if (mCompanyModel.auth_state == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The not-verified dialog opens CompanyAuthActivity instead of the
                                // personal verification screen.
                                DialogUtils.showDefaultDialog(activity,"未认证","该功能需要先认证公司资料方可使用，请先去认证！", "去认证", new DialogUtils.OnEditListener() {
                                    @Override
                                    public void enter(String value) {
                                        Intent i = new Intent();
                                        i.setClass(activity, CompanyAuthActivity.class);
                                        activity.startActivity(i);
                                        activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                                    }
                                });
                            }
                        });
                        // As in the user check, false reaches the caller from the reply's thread,
                        // possibly before the dialog is shown.
                        onCheck.onCheckAuthState(false);
                    } else if (mCompanyModel.auth_state == 1) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showDefaultDialog(activity,"认证中","您公司的资料正在审核中，请您耐心等待！", "知道了", new DialogUtils.OnEditListener() {
                                    @Override
                                    public void enter(String value) {

                                    }
                                });
                            }
                        });
                        onCheck.onCheckAuthState(false);
                    } else if (mCompanyModel.auth_state == 2) {
                        // Only a verified company, code 2, lets the caller proceed.
                        onCheck.onCheckAuthState(true);
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showDefaultDialog(activity,"状态异常","亲爱的用户，对不起。您公司当前的状态异常，请联系管理员！", "联系", new DialogUtils.OnEditListener() {
                                    @Override
                                    public void enter(String value) {
                                    }
                                });
                            }
                        });
                        onCheck.onCheckAuthState(false);
                    }
                } else {
                    // Only this failure branch calls onCheck on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "检查公司认证状态失败!", Toast.LENGTH_SHORT).show();
                            onCheck.onCheckAuthState(false);
                        }
                    });
                }
            }
        });
    }
}
