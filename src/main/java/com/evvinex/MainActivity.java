/*
 * Hosts the Flutter UI and bridges it to native Android screens and services through four method
 * channels set up in configureFlutterEngine. The main inbound channel dispatches on the method
 * name to the following native features: job and hiring pages, login hand-off, push-message
 * handling, WeChat mini-program sharing, face feature extraction, face clock-in screens, ID-card
 * OCR and face upload. The other three channels move the task to the background, open the
 * attendance map screens and install a downloaded APK. Screens started for a result report back
 * through onActivityResult, which forwards their data to Dart over the static outbound channel
 * methodCallToFlutter. Clock-in user lists pass to the next screen through the static listClock
 * field, while login and user state is read from LTYApplication statics.
 */
package com.evvinex;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvinex.help.FaceUtils;
import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
import com.evvinex.lxb.activity.ClockInMapActivity;
import com.evvinex.model.UserInfo;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.LoadingActivity;
import com.evvinex.youyouwork.activity.build_work_details.BuildJobDetailsActivity;
import com.evvinex.youyouwork.activity.recommend_page.RecommendActivity;
import com.evvinex.youyouwork.database.MySqlDispose;
import com.evvinex.youyouwork.datamodle.WorkMessageData;
import com.evvinex.youyouwork.help.ApplyPageController;
import com.evvinex.youyouwork.help.BadgeUtil;
import com.evvinex.youyouwork.help.MemberLoginDispose;
import com.evvinex.youyouwork.help.NotificationUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.evvinex.zhjs.activity.FaceClockInByCompanyActivity;
import com.evvinex.zhjs.activity.FaceListClockInActivity;
import com.evvinex.zhjs.activity.KaerReadCardActivity;
import com.evvinex.zhjs.activity.LTYUploadFaceFileActivity;
import com.evvinex.zhjs.activity.SetAttendanceRangesActivity;
import com.evvinex.zhjs.activity.SubcontractFaceListClockInActivity;
import com.evvinex.zhjs.activity.SubcontractUploadFaceFileActivity;
import com.evvinex.zhjs.activity.UploadFaceFileActivity;
import com.evvinex.zhjs.activity.UserFaceCheckActivity;
import com.arcsoft.face.FaceFeature;
import com.msd.ocr.idcard.LibraryInitOCR;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel handlers reach the rest of the app through LTYApplication statics and through the static
 * fields below, so the order in which handlers run matters more than instance state.
 */
public class MainActivity extends FlutterActivity {
  /**
   * The same id creates the IWXAPI and registers it, both at first resume and again whenever the
   * refresh broadcast arrives.
   */
  private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";

  /**
   * Used as the Context for Intents, toasts and UI-thread posts inside the channel lambdas. Those
   * lambdas read it only when a call arrives, so it needs to be set before the first channel call,
   * not before the channels are registered.
   */
  private FlutterActivity activity;

  /**
   * Static so the face clock-in screens can read the users without passing them in an Intent.
   * doFaceClock_1xN and doFaceClock_Subcontract replace it on every call that produces a non-empty
   * list. Nothing in this class clears it.
   */
  public static ArrayList<UserInfo> listClock;

  /**
   * Created by regToWx on the first resume; shareToMiniApp sends through it, so sharing depends on
   * that registration having run.
   */
  private IWXAPI wxapi;

  @Override
  protected void onDestroy() {
    // Fallback release of the face engine. doFaceExtract normally releases the engine itself, but
    // it keeps the engine when a byte array failed to decode into a bitmap.
    if (faceUtils != null) faceUtils.unInitFace();

    super.onDestroy();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The channel lambdas capture this field rather than the context at registration time.
    activity = this;
  }

  /**
   * Makes the first-resume setup in onResume run once per activity instance.
   */
  private boolean initOnce = false;

  @Override
  protected void onResume() {
    super.onResume();

    // Application data is loaded and WeChat is registered on the first resume only. Later resumes
    // skip both, so the refresh receiver in regToWx is registered once per activity instance.
    if (!initOnce) {
      initOnce = true;
      LTYApplication.initData(activity);
      regToWx();
    }
  }

  /**
   * Refreshed from LTYApplication in the pushMsgToYoyoApp handler just before a msgAction_* method
   * runs; those methods read it to pick which notification Intent to build.
   */
  private boolean isFrontApp;

  // Tells the server that the given messages have been read
  private void readMessageTag(Context mContext, JSONArray msgIds) {
    // The body holds the token, the device id and the id array. It is encrypted with
    // DESHelp.enCodeECB under LTYApplication.bDes_Key and posted to the TagReadedMessage method.
    // The callback ignores both the reply and the progress, so nothing waits on this call.
    try {
      String jsonStr = "";
      String methodName = "TagReadedMessage";
      try {
        JSONObject json = new JSONObject();
        json.put("token", LTYApplication.userToken)
            .put("deviceid", LTYApplication.userData.getDevice_id())
            .put("ids", msgIds);
        jsonStr = json.toString();
        // If building or encrypting throws, jsonStr keeps its empty initial value and the request
        // below is still sent.
        jsonStr = DESHelp.enCodeECB(LTYApplication.bDes_Key, jsonStr);
      } catch (Exception e) {
        e.printStackTrace();
      }

      HttpDispose http = new HttpDispose();
      http.yyHttpPost(
          mContext,
          true,
          LTYApplication.bDes_Key,
          LTYApplication.ipAdd_Main,
          methodName,
          jsonStr,
          false,
          new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject json) {}

            @Override
            public void httpProgress(int value) {}
          });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Handles work-state push messages (types 4 and 5). When isFrontApp is true and the message has
   * an apply id, the notification opens the main page if a token and user data exist, or
   * LoadingActivity otherwise, and the badge is set. When isFrontApp is false, ApplyPageController
   * picks the target page and the notification is posted from its callback.
   */
  private void msgAction_04_or_05(Context mContext, WorkMessageData workMsgData) {
    if (MainActivity.this.isFrontApp) {
      if (StringUtil.isNotEmpty(workMsgData.getApplyId())) {
        Intent intent = new Intent();
        if (StringUtil.isNotEmpty(LTYApplication.userToken)
            && null != LTYApplication.userData) {
          intent.setClass(
              mContext, com.evvinex.youyouwork.activity.main_page.MainActivity.class);
        } else {
          intent.setClass(mContext, LoadingActivity.class);
        }

        // The receiving page gets both the message type and the apply id as extras.
        intent.putExtra("push_message", workMsgData.getMsgType());
        intent.putExtra("apply_id", workMsgData.getApplyId());
        // The apply id doubles as the notification id, so it must be decimal text. For example,
        // "1024" gives id 1024, and a later message for the same apply id reuses 1024. Non-numeric
        // text throws NumberFormatException here.
        int notificationId = Integer.parseInt(workMsgData.getApplyId());
        NotificationUtils.listWorkStateFlag.add(notificationId);

        NotificationUtils.getInstance()
            .showNotificationMsg(
                mContext,
                intent,
                workMsgData.getDesc(),
                workMsgData.getMsgContent(),
                notificationId);
      }

      // The badge is set to a fixed 1, not incremented, so several unread messages still show 1.
      BadgeUtil.setBadgeCount(mContext, 1);
    } else {
      // No Intent is built here. The notification appears only when jumpPage calls back with a
      // page Intent, using the same apply-id-based notification id as the other branch.
      new ApplyPageController()
          .jumpPage(
              mContext,
              "",
              workMsgData.getApplyId(),
              (pageIntent, pageTag) -> {
                int notificationId = Integer.parseInt(workMsgData.getApplyId());

                NotificationUtils.listWorkStateFlag.add(notificationId);

                NotificationUtils.getInstance()
                    .showNotificationMsg(
                        mContext,
                        pageIntent,
                        workMsgData.getDesc(),
                        workMsgData.getMsgContent(),
                        notificationId);
              });
    }

    // The broadcast goes out on both branches, even when the apply id was empty and no
    // notification was shown, so local listeners refresh every time.
    Intent intentbroadcast = new Intent("com.work.both.msg");
    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentbroadcast);
  }

  /**
   * Handles recommendation push messages (types 6 and 7). work_type is "6" or "7" and is stored as
   * the red-dot type after the notification is posted.
   */
  private void msgAction_06_or_07(
      Context mContext, String work_type, WorkMessageData workMsgData) {

    // Here the message id, not the apply id, is the notification id. For example, msgId "88" gives
    // id 88. It is parsed before either branch runs, so a non-numeric id throws before any
    // notification.
    int notificationId = Integer.parseInt(workMsgData.getMsgId());

    NotificationUtils.listRecommendFlag.add(notificationId);

    // When isFrontApp is true, the notification target depends on login state, as in
    // msgAction_04_or_05, and the badge is set to 1.
    if (MainActivity.this.isFrontApp) {
      Intent intent = new Intent();
      if (StringUtil.isNotEmpty(LTYApplication.userToken)
          && null != LTYApplication.userData) {
        intent.setClass(
            mContext, com.evvinex.youyouwork.activity.main_page.MainActivity.class);
      } else {
        intent.setClass(mContext, LoadingActivity.class);
      }

      intent.putExtra("push_message", workMsgData.getMsgType());
      NotificationUtils.listRecommendFlag.add(notificationId);

      NotificationUtils.getInstance()
          .showNotificationMsg(
              mContext,
              intent,
              workMsgData.getDesc(),
              workMsgData.getMsgContent(),
              notificationId);
      BadgeUtil.setBadgeCount(mContext, 1);
    } else {
      // When isFrontApp is false, the notification opens RecommendActivity directly and the badge
      // is left alone.
      Intent intent = new Intent(mContext, RecommendActivity.class);

      intent.putExtra("push_message", workMsgData.getMsgType());

      NotificationUtils.getInstance()
          .showNotificationMsg(
              mContext,
              intent,
              workMsgData.getDesc(),
              workMsgData.getMsgContent(),
              notificationId);
    }

    // Records which type should show the red dot in the select_work_data preferences. apply()
    // writes to disk asynchronously, but it updates the in-memory copy at once, so receivers of
    // the broadcast below read the new value.
    SharedPreferences.Editor editor =
        mContext.getSharedPreferences("select_work_data", Context.MODE_PRIVATE).edit();
    editor.putString("show_red_dot_type", work_type);
    editor.apply();

    Intent intentbroadcast = new Intent("com.push.work.worker.msg");
    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentbroadcast);
  }

  /**
   * Created lazily by the first ltyYoYoJobDetail call with type 1 and reused afterwards.
   */
  private ApplyPageController yoYoPageController;

  /**
   * Set on the first idcardOCR call so the OCR library is initialised only once per activity.
   */
  private boolean isInitOCR = false;
  /**
   * Non-null only while an extraction in doFaceExtract holds the face engine, or after a bitmap
   * decode failed there.
   */
  private FaceUtils faceUtils = null;
  /**
   * Request codes that onActivityResult switches on; the three must stay distinct, or one screen's
   * result would be sent to Dart under another's method name.
   */
  private final int REQUEST_CODE_OCR = 992;
  private final int REQUEST_CODE_FACE = 777;
  private final int REQUEST_CODE_USER_FACE_CHECK = 454;

  /**
   * Registers the generated plugins, then four channels. The channel names, including the spelling
   * "channcel", must match the Dart side exactly, or calls are never delivered.
   */
  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    GeneratedPluginRegistrant.registerWith(flutterEngine);
    // Outbound channel, kept in a static field so onActivityResult can call Dart methods such as
    // OCR_idCard, ltyChangeFace and userFaceCheck.
    methodCallToFlutter =
        new MethodChannel(
            flutterEngine.getDartExecutor().getBinaryMessenger(),
            "com.evvinex.lxb/channcelFromApp");
    // Inbound channel, dispatched by string comparison on methodCall.method. Only some branches
    // reply through result; several start a screen and return without replying, and unknown method
    // names get no reply at all.
    new MethodChannel(
        flutterEngine.getDartExecutor().getBinaryMessenger(),
        "com.evvinex.lxb/channcelToApp")
        .setMethodCallHandler(
            (methodCall, result) -> {

              if ("ltyYoYoJobDetail".equals(methodCall.method)) {
                // The casts are unchecked. jobId and type must arrive as Dart ints small enough to
                // decode as Integer; a missing key or another type throws at the cast.
                HashMap paramsMap = (HashMap) methodCall.arguments();
                int jobId = (Integer) paramsMap.get("jobId");
                int type = (Integer) paramsMap.get("type");

                // Without user data or a user id, a long toast is posted to the UI thread and
                // nothing opens.
                if (null == LTYApplication.userData
                    || Utils.isEmpty(LTYApplication.userData.getUser_ID())) {
                  activity.runOnUiThread(
                      () ->
                          Toast.makeText(activity, "未登录，操作失败！", Toast.LENGTH_LONG)
                              .show());
                  return;
                }

                // Type 1 opens the apply/hiring flow through the shared ApplyPageController. Any
                // other value opens BuildJobDetailsActivity with job_id in a Bundle, using the
                // same slide animation as the other screens started here.
                if (1 == type) {
                  if (null == yoYoPageController) {
                    yoYoPageController = new ApplyPageController();
                  }
                  yoYoPageController.jumpPage(activity, "", String.valueOf(jobId));
                } else {
                  Intent intent =
                      new Intent(activity, BuildJobDetailsActivity.class);
                  Bundle bundle = new Bundle();
                  bundle.putInt("job_id", jobId);
                  intent.putExtras(bundle);
                  startActivity(intent);
                  MainActivity.this.overridePendingTransition(
                      R.anim.activity_in, R.anim.activity_out);
                }

              }
              else if ("ltyYoyoSaveLoginInfo".equals(methodCall.method)) {
                // loginData is the raw login payload from Dart. An empty value shows a toast and
                // stops before any login attempt.
                HashMap paramsMap = (HashMap) methodCall.arguments();
                String loginData =
                    (String) paramsMap.get("loginData");

                if (Utils.isEmpty(loginData)) {
                  activity.runOnUiThread(
                      () ->
                          Toast.makeText(
                              activity, "登录信息获取为空，操作失败！", Toast.LENGTH_LONG)
                              .show());
                  return;
                }

                // Wraps the string under key "data", the shape MemberLoginDispose.userLogin
                // receives here. A JSONException only logs, and the login still runs with an empty
                // object.
                JSONObject loginJsonData = new JSONObject();
                try {
                  loginJsonData.put("data", loginData);
                } catch (JSONException e) {
                  e.printStackTrace();
                }

                new MemberLoginDispose()
                    .userLogin(activity, loginJsonData, "", "");

                // These lines read LTYApplication.userData directly after userLogin returns, so
                // that field must be non-null by then. A user with no ID-card number is flagged
                // for verification; the login state is set to true either way.
                if (StringUtil.isEmpty(LTYApplication.userData.getUser_id_card())) {
                  LTYApplication.isVerifyLogin = true;
                }
                LTYApplication.userData.setLogin_state(true);

              }
              else if ("ltyYoyoGoHiring".equals(methodCall.method)) {
                HashMap paramsMap = (HashMap) methodCall.arguments();
                // String.valueOf accepts an int or a String applyId. A missing key becomes the
                // text "null".
                String applyId = String.valueOf(paramsMap.get("applyId"));
                new ApplyPageController().jumpPage(activity, "", applyId);

              }
              else if ("ltyYoyoCheckLogin".equals(methodCall.method)) {
                // Replies 1 only when there is user data and its user id equals userUuid, and 0
                // otherwise, including when no user data exists.
                HashMap paramsMap = (HashMap) methodCall.arguments();
                String userUuid = (String) paramsMap.get("userUuid");
                if (LTYApplication.userData != null
                    && LTYApplication.userData.getUser_ID().equals(userUuid)) {
                  result.success(1);
                } else {
                  result.success(0);
                }
              }
              else if ("pushMsgToYoyoApp".equals(methodCall.method)) {
                // Forwards a push message from Flutter into the native message pipeline. An empty
                // msgData instead asks to open the app.
                HashMap paramsMap = (HashMap) methodCall.arguments();
                String msgData = (String) paramsMap.get("msgData");
                String userUuid = (String) paramsMap.get("userUuid");

                // With a userUuid that differs from the current user, the reply is 0 and nothing
                // opens. Otherwise LoadingActivity starts and no reply is sent.
                if (Utils.isEmpty(msgData)) {
                  if (Utils.isNotEmpty(userUuid)
                      && !LTYApplication.userData.getUser_ID().equals(userUuid)) {
                    result.success(0);
                    return;
                  }
                  Intent intent =
                      new Intent(activity, LoadingActivity.class);
                  startActivity(intent);
                  MainActivity.this.overridePendingTransition(
                      R.anim.activity_in, R.anim.activity_out);
                  return;
                }

                // Builds the same shape as a received push: an empty msg_content plus extras
                // holding the raw msgData string. WorkMessageData therefore parses it as it would
                // a real push.
                JSONObject msgJsonTmp = new JSONObject();
                try {
                  msgJsonTmp.put("msg_content", "");
                  msgJsonTmp.put("extras", msgData);

                  WorkMessageData workMsgData =
                      new WorkMessageData(msgJsonTmp);

                  // The message is stored locally before it is marked read on the server.
                  new MySqlDispose(activity).insertWorkMsg(workMsgData);

                  JSONArray msgIds = new JSONArray();
                  // msgData must be a JSON object whose "id" is numeric text; for example
                  // {"id":"15"} adds 15. A missing id yields "", and Integer.valueOf then throws
                  // NumberFormatException, which the JSONException catch below does not handle.
                  msgIds.put(Integer.valueOf(new JSONObject(msgData).optString("id")));
                  readMessageTag(activity, msgIds);

                  // Refreshed right before the actions so they see the current foreground state.
                  MainActivity.this.isFrontApp =
                      LTYApplication.getInstance().isFrontApp();
                  // One parsed type drives both the switch and the lock-screen check below. Types
                  // 4 and 5 share one handler; 6 and 7 differ only in the red-dot type string.
                  // Other types are stored and marked read but produce no notification.
                  int msgType = Integer.parseInt(workMsgData.getMsgType());
                  switch (msgType) {
                    case 4:
                    case 5:
                      msgAction_04_or_05(activity, workMsgData);
                      break;
                    case 6:
                      msgAction_06_or_07(activity, "6", workMsgData);
                      break;
                    case 7:
                      msgAction_06_or_07(activity, "7", workMsgData);
                      break;

                    default:
                      break;
                  }

                  if (4 == msgType
                      || 5 == msgType
                      || 6 == msgType
                      || 7 == msgType) {
                    // The lock-screen hint defaults to on (getBoolean default true), so it shows
                    // unless the user has turned it off.
                    SharedPreferences lockScreenHintSwitch =
                        activity.getSharedPreferences(
                            "dialog_show_set_table", Context.MODE_PRIVATE);
                    if (lockScreenHintSwitch.getBoolean("lock_screen_msg_hint", true)) {
                      NotificationUtils.getInstance().doLockScreenHint(activity);
                    }
                  }

                } catch (JSONException e) {
                  e.printStackTrace();
                }

                // Runs after the try block, so even when a JSONException cut processing short,
                // Watched still receives whatever fields msgJsonTmp holds.
                Watched.receiverMsg(msgJsonTmp.toString());

              }
              else if ("jumpToYoyoApp".equals(methodCall.method)) {
                // Logs in only when loginData is non-empty, but always marks the login state and
                // opens LoadingActivity. With empty loginData it therefore relies on user data
                // left by an earlier login.
                HashMap paramsMap = (HashMap) methodCall.arguments();
                String loginData = (String) paramsMap.get("loginData");

                if (Utils.isNotEmpty(loginData)) {
                  try {
                    JSONObject loginJsonData = new JSONObject();

                    loginJsonData.put("data", loginData);
                    new MemberLoginDispose()
                        .userLogin(activity, loginJsonData, "", "");

                  } catch (JSONException e) {
                    // A JSON error is shown in a long toast, but the code after this block still
                    // runs.
                    activity.runOnUiThread(
                        () ->
                            Toast.makeText(
                                activity,
                                "操作失败，数据解析出错：" + e.toString(),
                                Toast.LENGTH_LONG)
                                .show());
                    e.printStackTrace();
                  }

                }

                if (StringUtil.isEmpty(LTYApplication.userData.getUser_id_card())) {
                  LTYApplication.isVerifyLogin = true;
                }
                LTYApplication.userData.setLogin_state(true);

                Intent intent =
                    new Intent(activity, LoadingActivity.class);
                startActivity(intent);
                MainActivity.this.overridePendingTransition(
                    R.anim.activity_in, R.anim.activity_out);

              }
              else if ("shareToWXminiApp".equals(methodCall.method)) {
                // Errors are replied for null or non-map arguments. A successful share sends no
                // reply. A missing userId makes the mini-program path end in "null".
                Object arguments = methodCall.arguments();
                if (arguments != null) {
                  if (arguments instanceof HashMap) {
                    HashMap argumentsMap = (HashMap) arguments;
                    String masterId = (String) argumentsMap.get("userId");
                    shareToMiniApp(masterId);
                  } else {
                    result.error("error", "object is not HashMap", null);
                  }
                } else {
                  result.error("error", "object is null", null);
                }

              }
              else if ("getFeature".equals(methodCall.method)) {
                doFaceExtract(methodCall, result);

              }
              else if ("attendListSubcontract".equals(methodCall.method)) {
                doFaceClock_Subcontract(methodCall, result);

              }
              else if ("subcontractUploadUserFace".equals(methodCall.method)) {
                // Opens the subcontract face upload screen with key, urlHead and the user id.
                // userId must be a Dart int; it is sent on as text. No success reply is sent.
                Object arguments = methodCall.arguments();
                if (arguments != null) {
                  if (arguments instanceof HashMap) {
                    HashMap argumentsMap = (HashMap) arguments;
                    String key = (String) argumentsMap.get("key");
                    String urlHead = (String) argumentsMap.get("urlHead");
                    int userId = (int) argumentsMap.get("userId");

                    Intent intent1 =
                        new Intent(
                            MainActivity.this.activity,
                            SubcontractUploadFaceFileActivity.class);
                    intent1.putExtra("key", key);
                    intent1.putExtra("userId", String.valueOf(userId));
                    intent1.putExtra("urlHead", urlHead);
                    MainActivity.this.activity.startActivity(intent1);
                  } else {
                    result.error("error", "object is not HashMap", null);
                  }
                } else {
                  result.error("error", "object is null", null);
                }

              }
              else if ("attendList".equals(methodCall.method)) {
                doFaceClock_1xN(methodCall, result);

              }
              else if ("userAttend".equals(methodCall.method)) {
                doFaceClockMyself(methodCall, result);

              }
              else if ("contractUploadUserFace".equals(methodCall.method)) {
                // Same as the subcontract upload but without urlHead, and with jumpType 1 added
                // for the receiving screen.
                Object arguments = methodCall.arguments();
                if (arguments != null) {
                  if (arguments instanceof HashMap) {
                    HashMap argumentsMap = (HashMap) arguments;
                    String key = (String) argumentsMap.get("key");
                    int userId = (int) argumentsMap.get("userId");

                    Intent intent1 =
                        new Intent(
                            MainActivity.this.activity,
                            UploadFaceFileActivity.class);
                    intent1.putExtra("key", key);
                    intent1.putExtra("userId", String.valueOf(userId));
                    intent1.putExtra("jumpType", 1);
                    MainActivity.this.activity.startActivity(intent1);
                  } else {
                    result.error("error", "object is not HashMap", null);
                  }
                } else {
                  result.error("error", "object is null", null);
                }

              }
              else if ("groupAddWorker".equals(methodCall.method)) {
                // Opens the card-reading screen for adding a worker to a group. group_id is sent
                // on as text, while type stays an int extra.
                Object arguments = methodCall.arguments();
                if (arguments != null) {
                  if (arguments instanceof HashMap) {
                    HashMap argumentsMap = (HashMap) arguments;
                    String key = (String) argumentsMap.get("key");
                    String groupName = (String) argumentsMap.get("group_name");
                    int groupId = (int) argumentsMap.get("group_id");
                    int type = (int) argumentsMap.get("type");

                    Intent intent1 =
                        new Intent(
                            MainActivity.this.activity,
                            KaerReadCardActivity.class);
                    intent1.putExtra("key", key);
                    intent1.putExtra("group_id", String.valueOf(groupId));
                    intent1.putExtra("group_name", groupName);
                    intent1.putExtra("type", type);
                    MainActivity.this.activity.startActivity(intent1);
                  } else {
                    result.error("error", "object is not HashMap", null);
                  }
                } else {
                  result.error("error", "object is null", null);
                }

              }
              else if ("setAttendRange".equals(methodCall.method)) {
                // Opens the attendance-range screen from the zhjs package, not the lxb screen used
                // by SetAttendPosition. Here type is a string, and urlHead is added only when type
                // is "subcontract".
                Object arguments = methodCall.arguments();
                if (arguments != null) {
                  if (arguments instanceof HashMap) {
                    HashMap argumentsMap = (HashMap) arguments;
                    String key = (String) argumentsMap.get("key");
                    int projectId = (int) argumentsMap.get("projectId");
                    String type = (String) argumentsMap.get("type");

                    Intent intent1 =
                        new Intent(
                            MainActivity.this.activity,
                            SetAttendanceRangesActivity.class);
                    intent1.putExtra("key", key);
                    intent1.putExtra("projectId", String.valueOf(projectId));
                    intent1.putExtra("type", type);

                    if ("subcontract".equals(type)) {
                      String urlHead = (String) argumentsMap.get("urlHead");
                      intent1.putExtra("urlHead", urlHead);
                    }

                    MainActivity.this.activity.startActivity(intent1);
                  } else {
                    result.error("error", "object is not HashMap", null);
                  }
                } else {
                  result.error("error", "object is null", null);
                }
              }
              else if ("idcardOCR".equals(methodCall.method)) {
                // The OCR library is initialised on the first scan request only.
                if (!isInitOCR) {
                  isInitOCR = true;
                  LibraryInitOCR.initOCR(activity);
                }

                // The scan starts with image saving on and the select and camera options off.
                // requestCode carries REQUEST_CODE_OCR, the code onActivityResult matches to
                // forward the result to Dart.
                Bundle bundle = new Bundle();
                bundle.putBoolean("saveImage", true);
                bundle.putBoolean("showSelect", false);
                bundle.putBoolean("showCamera", false);
                bundle.putInt("requestCode", REQUEST_CODE_OCR);
                bundle.putInt("type", 0);
                LibraryInitOCR.startScan(MainActivity.this, bundle);

              }
              else if ("ltyChangeFace".equals(methodCall.method)) {
                // Started for a result under REQUEST_CODE_FACE; the returned url goes back to Dart
                // as ltyChangeFace. String.valueOf turns a missing uploadUrl into the text "null".
                Object arguments = methodCall.arguments();
                if (arguments != null) {
                  if (arguments instanceof HashMap) {
                    HashMap argumentsMap = (HashMap) arguments;
                    String token = (String) argumentsMap.get("token");
                    String uploadUrl = (String) argumentsMap.get("uploadUrl");
                    Intent intent1 =
                        new Intent(
                            MainActivity.this.activity,
                            LTYUploadFaceFileActivity.class);
                    intent1.putExtra("token", token);
                    intent1.putExtra("uploadUrl", String.valueOf(uploadUrl));
                    MainActivity.this.activity.startActivityForResult(
                        intent1, REQUEST_CODE_FACE);
                  } else {
                    result.error("error", "object is not HashMap", null);
                  }
                } else {
                  result.error("error", "object is null", null);
                }
              }
              else if ("doUserFaceCheck".equals(methodCall.method)) {
                // Unlike the other branches, a null or non-map argument here is ignored with no
                // reply. The check result returns through REQUEST_CODE_USER_FACE_CHECK.
                Object arguments = methodCall.arguments();
                if (arguments instanceof HashMap) {
                  HashMap argumentsMap = (HashMap) arguments;
                  String faceUrl = (String) argumentsMap.get("faceUrl");
                  String userName = (String) argumentsMap.get("userName");
                  Intent intent1 =
                      new Intent(
                          MainActivity.this.activity,
                          UserFaceCheckActivity.class);
                  intent1.putExtra("faceUrl", faceUrl);
                  intent1.putExtra("userName", userName);
                  MainActivity.this.activity.startActivityForResult(
                      intent1, REQUEST_CODE_USER_FACE_CHECK);
                }
              }
            });

    // setOut replies before moveTaskToBack(false). With false, Android moves the task only when
    // this activity is the task's root. cancelOut just replies true.
    new MethodChannel(
        flutterEngine.getDartExecutor().getBinaryMessenger(),
        "android/back/desktop")
        .setMethodCallHandler(
            (methodCall, result) -> {
              if (methodCall.method.equals("setOut")) {
                result.success(true);
                moveTaskToBack(false);
              } else if (methodCall.method.equals("cancelOut")) {
                result.success(true);
              }
            });

    // Second inbound channel. Every call is logged with its method and arguments first.
    new MethodChannel(
        flutterEngine.getDartExecutor().getBinaryMessenger(),
        "com.evvinex.lxb/methodChannel")
        .setMethodCallHandler(
            (methodCall, result) -> {
              Utils.logD(
                  getClass(),
                  "receive messages onMethodCall: \n"
                      + "methodCall.method = "
                      + methodCall.method
                      + "\n"
                      + "data: "
                      + String.valueOf(methodCall.arguments));

              // Utils.getDataIntent turns the argument map into an Intent, and only the target
              // class is set here. A null map produces a short toast and an error reply.
              if ("SetAttendPosition".equals(methodCall.method)) {
                HashMap paramsMap = (HashMap) methodCall.arguments();
                if (null != paramsMap) {
                  Intent intent = Utils.getDataIntent(paramsMap);
                  intent.setClass(
                      activity,
                      com.evvinex.lxb.activity.SetAttendanceRangesActivity.class);
                  activity.startActivity(intent);
                  result.success(true);
                } else {
                  Toast.makeText(activity, "获取设置考勤信息失败", Toast.LENGTH_SHORT)
                      .show();
                  result.error(
                      "设置失败", "获取设置考勤信息失败", null);
                }

              }
              else if ("UserAttend".equals(methodCall.method)) {
                // Same conversion as SetAttendPosition, but it opens the clock-in map screen.
                HashMap paramsMap = (HashMap) methodCall.arguments();
                if (null != paramsMap) {
                  Intent intent = Utils.getDataIntent(paramsMap);
                  intent.setClass(activity, ClockInMapActivity.class);
                  activity.startActivity(intent);
                  result.success(true);
                } else {
                  Toast.makeText(activity, "获取打卡信息失败", Toast.LENGTH_SHORT).show();
                  result.error(
                      "调用失败", "获取打卡考勤信息失败", null);
                }
              }
            });

    // APK installer channel. The file must exist at the given path. Each failure case (no map,
    // empty path, missing file) shows a short toast and replies with an error.
    new MethodChannel(
        flutterEngine.getDartExecutor().getBinaryMessenger(),
        "com.evvinex.lxb/installApk")
        .setMethodCallHandler(
            (methodCall, result) -> {
              Utils.logD(
                  getClass(),
                  "receive messages installApk: \n"
                      + "methodCall.method = "
                      + methodCall.method
                      + "\n"
                      + "data: "
                      + String.valueOf(methodCall.arguments));

              if ("install".equals(methodCall.method)) {
                HashMap paramsMap = (HashMap) methodCall.arguments();
                if (null != paramsMap) {
                  String filePath = (String) paramsMap.get("path");
                  if (Utils.isNotEmpty(filePath)) {
                    File myFile = new File(filePath);
                    if (myFile.exists()) {
                      Intent intent = new Intent(Intent.ACTION_VIEW);
                      // NEW_TASK lets the system installer start as its own task.
                      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri apkUri =
                            FileProvider.getUriForFile(
                                activity,
                                "com.evvinex.lxb.flutter_downloader.provider",
                                myFile);
                        intent.setDataAndType(
                            apkUri, "application/vnd.android.package-archive");
                      } else {
                        // Before N, a plain file URI is accepted by the installer.
                        intent.setDataAndType(
                            Uri.fromFile(myFile),
                            "application/vnd.android.package-archive");
                      }
                      activity.startActivity(intent);
                      result.success(true);
                    } else {
                      Toast.makeText(
                          activity, "未获取到安装包", Toast.LENGTH_SHORT)
                          .show();
                      result.error(
                          "无法安装", "未获取到安装包", null);

                    }
                  } else {
                    Toast.makeText(activity, "安装路径为空", Toast.LENGTH_SHORT)
                        .show();
                    result.error("未知安装", "安装路径为空", null);
                  }

                } else {
                  Toast.makeText(activity, "获取安装路径失败", Toast.LENGTH_SHORT)
                      .show();
                  result.error("安装失败", "获取安装路径失败", null);
                }
              }
            });
  }

  /**
   * Reply contract: a Base64 feature string on success, an empty string when the bytes are not an
   * image, null when no face is found or the bytes are empty, and an error when the arguments are
   * null or not a map.
   */
  private void doFaceExtract(
      final MethodCall methodCall, final MethodChannel.Result result) {
    Object extract_arguments = methodCall.arguments();
    if (extract_arguments != null) {
      if (extract_arguments instanceof HashMap) {
        HashMap argumentsMap = (HashMap) extract_arguments;
        // A Dart Uint8List arrives through the standard codec as byte[].
        byte[] fileBytes = (byte[]) argumentsMap.get("fileBytes");
        if (null != fileBytes && fileBytes.length > 0) {
          Utils.logD(
              getClass(),
              "获取到人脸图片数据 byte[].length = " + fileBytes.length);

          // The face engine is created and initialised only when an extraction is about to run.
          if (null == faceUtils) {
            faceUtils = FaceUtils.getInstance();
            faceUtils.initFace(activity);
          }

          Bitmap bitmap = Utils.getPicFromBytes(fileBytes);
          if (null == bitmap) {
            Utils.logError(
                getClass(),
                "二进制数组转图片失败 byte[] ---> bitmap is null");

            // The engine is left initialised on this path; the next call reuses it, or onDestroy
            // releases it.
            result.success("");
          } else {
            FaceFeature faceFeature = faceUtils.getImgFaceFeature(bitmap);
            if (faceFeature != null) {
              byte[] tempFaceFeature = faceFeature.getFeatureData();
              Utils.logD(
                  getClass(),
                  "检测到的人脸特征信息：byte[].length = "
                      + tempFaceFeature.length);

              // NO_WRAP keeps the output on one line with no newlines, which is safe to pass
              // through the channel. A 300-byte feature encodes to 400 characters.
              String faceString =
                  Base64.encodeToString(
                      tempFaceFeature, Base64.NO_WRAP);
              result.success(faceString);
            } else {
              result.success(null);
            }

            // The engine is released after every decoded image, so no engine is held between
            // calls.
            if (null != faceUtils) {
              faceUtils.unInitFace();
              faceUtils = null;
            }
          }
        } else {
          Utils.logError(
              getClass(),
              "获取到人脸二进制图片数组 byte[] is null or length = 0");
          result.success(null);
        }

      } else {
        Utils.logD(
            getClass(),
            "获取人脸数据,对象类型有误 object data = "
                + extract_arguments.toString());
        result.error(
            "获取人脸数据", "对象类型不符 object != HashMap", null);
      }

    } else {
      // With no arguments at all, the user also sees a short toast besides the error reply.
      Toast.makeText(this.activity, "未获取到人脸信息", Toast.LENGTH_SHORT).show();

      result.error(
          "获取人脸信息", "未获取到人脸信息", null);
    }
  }

  /**
   * Validates the clock-in arguments, builds the user list, stores it in listClock and opens
   * FaceListClockInActivity. If the CAMERA permission is missing, it requests it first. Each path
   * replies exactly once.
   */
  private void doFaceClock_1xN(
      final MethodCall methodCall, final MethodChannel.Result result) {
    MainActivity.this.activity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            Object object = methodCall.arguments();

            if (null == object) {
              result.error(
                  "获取打卡信息", "未获取到打卡人脸等信息", null);
              return;
            }
            if (!(object instanceof HashMap)) {
              result.error(
                  "获取打卡信息", "打卡人脸信息对象有误", null);
              Utils.logDebugError(
                  getClass(),
                  "获取打卡信息对象有误 Object = " + object.toString());
              return;
            }
            HashMap hashMap = (HashMap) object;

            String token = (String) hashMap.get("key");
            String type = (String) hashMap.get("type");
            // DeviceID passes through String.valueOf and parseLong, so an Integer, a Long or
            // numeric text all work; 9876543210 as a Dart int or as "9876543210" both give the
            // same long. The other casts are strict: lat and lng must be Dart doubles, because an
            // int fails the cast.
            int companyID = (int) hashMap.get("CompanyID");
            long deviceID =
                Long.parseLong(String.valueOf(hashMap.get("DeviceID")));
            int project_depart_id = (Integer) hashMap.get("project_depart_id");
            int work_on_off = (Integer) hashMap.get("work_on_off");

            double lat = (double) hashMap.get("lat");
            double lng = (double) hashMap.get("lng");

            Object userListObj = hashMap.get("userList");

            final ArrayList<UserInfo> userList = new ArrayList<>();
            // A userList that is not a list is ignored, which leaves the list empty and leads to
            // the error below. Each element must be a map.
            if (userListObj instanceof ArrayList) {
              ArrayList<Object> userListObjArr = (ArrayList<Object>) userListObj;
              for (Object dataObj : userListObjArr) {
                userList.add(new UserInfo((HashMap) dataObj));
              }
            }

            if (userList.size() == 0) {
              result.error(
                  "获取打卡信息", "打卡人脸信息无数据", null);
              // Already on the UI thread, so runOnUiThread runs the toast immediately.
              MainActivity.this.activity.runOnUiThread(
                  () ->
                      Toast.makeText(
                          activity,
                          "无打卡人脸信息，请确定是否下载到了本地！",
                          Toast.LENGTH_LONG)
                          .show());
              return;
            }

            // Set before the permission check, so listClock holds these users even if the
            // permission is later denied.
            listClock = userList;

            if (AndPermission.hasPermissions(
                MainActivity.this.activity, Manifest.permission.CAMERA)) {
              Intent intent1 = new Intent();
              intent1.putExtra("token", token);
              intent1.putExtra("type", type);

              intent1.putExtra("companyID", companyID);
              intent1.putExtra("deviceID", deviceID);
              intent1.putExtra("project_depart_id", project_depart_id);
              intent1.putExtra("work_on_off", work_on_off);

              intent1.putExtra("lat", lat);
              intent1.putExtra("lng", lng);

              intent1.setClass(
                  MainActivity.this.activity,
                  FaceListClockInActivity.class);
              MainActivity.this.activity.startActivity(intent1);

              result.success(true);

            } else {
              // Granted: the same extras are rebuilt and the screen opens, with a true reply.
              // Denied: a long toast and an error reply.
              PermissionRequest permissionRequest =
                  AndPermission.with(MainActivity.this.activity)
                      .runtime()
                      .permission(Manifest.permission.CAMERA);
              permissionRequest
                  .onGranted(
                      data -> {
                        MainActivity.this.activity.runOnUiThread(
                            () -> {
                              Intent intent =
                                  new Intent();
                              intent.putExtra("token", token);
                              intent.putExtra("type", type);

                              intent.putExtra("companyID", companyID);
                              intent.putExtra("deviceID", deviceID);
                              intent.putExtra(
                                  "project_depart_id",
                                  project_depart_id);
                              intent.putExtra(
                                  "work_on_off", work_on_off);

                              intent.putExtra("lat", lat);
                              intent.putExtra("lng", lng);

                              intent.setClass(
                                  MainActivity.this.activity,
                                  FaceListClockInActivity.class);

                              MainActivity.this.activity.startActivity(
                                  intent);

                              result.success(true);
                            });
                      })
                  .onDenied(
                      data -> {
                        MainActivity.this.activity.runOnUiThread(
                            () -> {
                              Toast.makeText(
                                  MainActivity.this.activity,
                                  "权限请求失败，界面功能无法正常使用，请允许请求的权限！",
                                  Toast.LENGTH_LONG)
                                  .show();
                              result.error(
                                  "人脸打卡", "获取相机使用权限失败", null);
                            });
                      })
                  .start();
            }
          }
        });
  }

  /**
   * Opens FaceClockInByCompanyActivity for the current user's own clock-in. Defaults fill optional
   * fields: an absent projectId becomes "" and any value becomes text; an absent isLongClock
   * becomes 0. No success reply is sent after the screen starts.
   */
  private void doFaceClockMyself(
      final MethodCall methodCall, final MethodChannel.Result result) {
    MainActivity.this.activity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            Object object = methodCall.arguments();

            if (null == object) {
              result.error("获取人员信息", "未获取到人员信息", null);
              return;
            }
            if (!(object instanceof HashMap)) {
              result.error("获取人员信息", "人员信息对象有误", null);
              Utils.logDebugError(
                  getClass(), "获取人员信息对象有误 Object = " + object.toString());
              return;
            }
            HashMap hashMap = (HashMap) object;

            String token = (String) hashMap.get("key");
            String userType = (String) hashMap.get("userType");
            Object projectIdObj =
                hashMap.get("projectId");
            String projectId =
                projectIdObj == null ? "" : String.valueOf(projectIdObj);

            Object isLongClockObj =
                hashMap.get("isLongClock");
            int isLongClock =
                isLongClockObj == null ? 0 : (int) isLongClockObj;

            Intent intent1 =
                new Intent(
                    MainActivity.this.activity,
                    FaceClockInByCompanyActivity.class);
            intent1.putExtra("key", token);
            intent1.putExtra("userType", userType);
            intent1.putExtra("projectId", projectId);
            intent1.putExtra("isLongClock", isLongClock);
            // jumpType 3 is fixed for this entry point; the upload path above sends 1.
            intent1.putExtra("jumpType", 3);
            MainActivity.this.activity.startActivity(intent1);
          }
        });
  }

  /**
   * Follows doFaceClock_1xN, but targets SubcontractFaceListClockInActivity, adds urlHead and
   * sends no type or project_depart_id. The Intent is built once and shared by both permission
   * paths.
   */
  private void doFaceClock_Subcontract(
      final MethodCall methodCall, final MethodChannel.Result result) {
    MainActivity.this.activity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            Object object = methodCall.arguments();

            if (null == object) {
              result.error(
                  "获取打卡信息", "未获取到打卡人脸等信息", null);
              return;
            }
            if (!(object instanceof HashMap)) {
              result.error(
                  "获取打卡信息", "打卡人脸信息对象有误", null);
              Utils.logDebugError(
                  getClass(),
                  "获取打卡信息对象有误 Object = " + object.toString());
              return;
            }
            HashMap hashMap = (HashMap) object;

            String token = (String) hashMap.get("key");
            String urlHead = (String) hashMap.get("urlHead");
            // projectID must be a Dart int. It travels under the extra key companyID, the same key
            // the 1xN path uses for the company id.
            int projectID = (Integer) hashMap.get("projectID");
            long deviceID =
                Long.parseLong(String.valueOf(hashMap.get("DeviceID")));
            int work_on_off = (Integer) hashMap.get("work_on_off");

            double lat = (double) hashMap.get("lat");
            double lng = (double) hashMap.get("lng");

            Object userListObj = hashMap.get("userList");

            final ArrayList<UserInfo> userList = new ArrayList<>();
            if (userListObj instanceof ArrayList) {
              ArrayList<Object> userListObjArr = (ArrayList<Object>) userListObj;
              for (Object dataObj : userListObjArr) {
                userList.add(new UserInfo((HashMap) dataObj));
              }
            }

            if (userList.size() == 0) {
              result.error(
                  "获取打卡信息", "打卡人脸信息无数据", null);
              MainActivity.this.activity.runOnUiThread(
                  () ->
                      Toast.makeText(
                          activity,
                          "无打卡人脸信息，请确定是否下载到了本地！",
                          Toast.LENGTH_LONG)
                          .show());
              return;
            }

            // As in doFaceClock_1xN, listClock is replaced before the permission check.
            listClock = userList;

            final Intent finalIntent = new Intent();
            finalIntent.putExtra("token", token);

            finalIntent.putExtra("companyID", projectID);
            finalIntent.putExtra("deviceID", deviceID);
            finalIntent.putExtra("work_on_off", work_on_off);

            finalIntent.putExtra("lat", lat);
            finalIntent.putExtra("lng", lng);

            finalIntent.putExtra("urlHead", urlHead);

            finalIntent.setClass(
                MainActivity.this.activity,
                SubcontractFaceListClockInActivity.class);

            if (AndPermission.hasPermissions(
                MainActivity.this.activity, Manifest.permission.CAMERA)) {
              MainActivity.this.activity.startActivity(finalIntent);
              result.success(true);
            } else {
              AndPermission.with(MainActivity.this.activity)
                  .runtime()
                  .permission(Manifest.permission.CAMERA)
                  .onGranted(
                      data -> {
                        MainActivity.this.activity.runOnUiThread(
                            () -> {
                              MainActivity.this.activity.startActivity(
                                  finalIntent);
                              result.success(true);
                            });
                      })
                  .onDenied(
                      data -> {
                        MainActivity.this.activity.runOnUiThread(
                            () -> {
                              Toast.makeText(
                                  MainActivity.this.activity,
                                  "权限请求失败，界面功能无法正常使用，请允许请求的权限！",
                                  Toast.LENGTH_LONG)
                                  .show();
                              result.error(
                                  "人脸打卡", "获取相机使用权限失败", null);
                            });
                      })
                  .start();
            }
          }
        });
  }

  /**
   * Non-OK results are dropped. Each handled code forwards its data to Dart through
   * methodCallToFlutter on the UI thread.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (Activity.RESULT_OK != resultCode)
    {
      return;
    }

    switch (requestCode) {
      case REQUEST_CODE_OCR:
        // The OCR string is parsed only to validate it. Invalid JSON is logged and not sent, and a
        // missing extra sends nothing.
        String result = data.getStringExtra("OCRResult");
        if (null != result) {
          try {
            JSONObject jsonObject = new JSONObject(result);
            activity.runOnUiThread(
                () ->
                    methodCallToFlutter.invokeMethod(
                        "OCR_idCard", jsonObject.toString()));
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        break;
      case REQUEST_CODE_FACE:
        // If the screen returned no url, Dart receives null.
        String picUrl = data.getStringExtra("url");

        activity.runOnUiThread(
            () -> methodCallToFlutter.invokeMethod("ltyChangeFace", picUrl));
        break;
      case REQUEST_CODE_USER_FACE_CHECK:
        // The image comes from a static field on UserFaceCheckActivity, not from the Intent. "" +
        // null yields the text "null" when none was set, and a missing similar extra gives 0.
        String faceBase64 = "" + UserFaceCheckActivity.faceBase64;

        float similar = data.getFloatExtra("similar", 0f);
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("faceBase64", faceBase64);
          jsonObject.put("similar", similar);
        } catch (JSONException e) {
          e.printStackTrace();
        }

        activity.runOnUiThread(
            () -> methodCallToFlutter.invokeMethod("userFaceCheck", jsonObject.toString()));

        // Cleared so a later check cannot resend the same image. The value is already captured in
        // jsonObject, so clearing after posting does not affect this send.
        UserFaceCheckActivity.faceBase64 = null;
        break;
    }
  }

  /**
   * Set in configureFlutterEngine; being static, it points at the channel of the most recently
   * configured engine.
   */
  public static MethodChannel methodCallToFlutter;

  /**
   * The true argument to createWXAPI turns on signature checking. The receiver re-registers the
   * app id whenever the refresh broadcast is received.
   */
  private void regToWx() {
    wxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
    wxapi.registerApp(WX_APP_ID);

    registerReceiver(
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            wxapi.registerApp(WX_APP_ID);
          }
        },
        new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
  }

  /**
   * Shares a released mini-program page to a WeChat chat session, with masterId as a query
   * parameter. A null masterId is appended as "null".
   */
  private void shareToMiniApp(String masterId) {
    WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
    miniProgramObject.webpageUrl =
        "https://share.example/app/share.html";
    miniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
    miniProgramObject.userName = "MINI_PROGRAM_ID_PLACEHOLDER";
    miniProgramObject.path =
        "/pages/choice_industry/choice_industry?masterId=" + masterId;

    WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
    msg.title = "用劳通-轻松打工和用工，分享更多福利等你拿！";
    msg.description = "";
    // The thumbnail is drawn from a bundled mipmap and sent as PNG bytes. imgToArray recycles the
    // bitmap, so it is used only once.
    Bitmap drawableToBitmap = drawableToBitmap(getResources().getDrawable(R.mipmap.wxminiapp));
    msg.thumbData = imgToArray(drawableToBitmap);
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // The fixed transaction string tags this request's response.
    req.transaction = "miniProgram";
    req.message = msg;
    req.scene = SendMessageToWX.Req.WXSceneSession;
    wxapi.sendReq(req);
  }

  /**
   * PNG is lossless, so the quality value 100 is ignored. The bitmap is recycled after
   * compressing, so callers must not use it again.
   */
  public byte[] imgToArray(Bitmap bitmap) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    bitmap.recycle();
    return baos.toByteArray();
  }

  /**
   * Renders a drawable at its intrinsic size. A drawable with no intrinsic size reports -1, and
   * createBitmap then throws IllegalArgumentException. Opaque drawables use RGB_565 at 2 bytes per
   * pixel, others ARGB_8888 at 4. For example, 120x120 takes 28800 bytes as RGB_565 or 57600 as
   * ARGB_8888.
   */
  static Bitmap drawableToBitmap(Drawable drawable) {
    int width = drawable.getIntrinsicWidth();
    int height = drawable.getIntrinsicHeight();
    Bitmap bitmap =
        Bitmap.createBitmap(
            width,
            height,
            drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    // A drawable paints into its bounds, which are empty by default, so without this call nothing
    // would be drawn.
    drawable.setBounds(0, 0, width, height);
    drawable.draw(canvas);
    return bitmap;
  }
}
