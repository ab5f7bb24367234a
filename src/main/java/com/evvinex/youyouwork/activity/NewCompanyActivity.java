/*
 * Drives a two-step flow for registering a company. The first scroll page collects the name,
 * organization code and account. After a confirm dialog, these are sent as an encrypted
 * CompanyRegister request, and the returned id is kept in company_ID. The second page lets the
 * user pick and crop an avatar to upload, choose an industry, and submit optional contact details
 * with CompanyInfoUpdate. Upload and register callbacks report back by posting messages to the
 * shared handler, which shows toasts, updates the progress label and switches pages. The avatar
 * path runs in a fixed order: gallery pick, crop into uriTempFile, UPLOAD_FACE, then UPLOAD_FINASH
 * deleting the temp file.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.help.ChooseWorkType;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.DialogCustom;
import com.evvinex.youyouwork.help.DialogDoubleBtn;
import com.evvinex.youyouwork.help.ImageUtils;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.help.ViewDispose;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class NewCompanyActivity extends Activity{

	private Context context;
	private ViewDispose viewDispose;
	
	/**
	 * Message codes for the handler, where only their distinctness matters; REQUEST_PHOTO and
	 * REQUEST_CLIP separately tag the two startActivityForResult calls so onActivityResult can
	 * tell the gallery result from the crop result.
	 */
	private final int SHOW_TOAST=0x9f;
	private final int NEXT_PAGE=0x02;
	private final int UPLOAD_FACE=0x03;
	private final int UPLOAD_FINASH=0x04;
	private final int CHANGE_PROGRESS=0x05;
	private final int REQUEST_PHOTO=23;
	private final int REQUEST_CLIP=24;
	
	private DialogCustom dialogcustom;
	private LinearLayout company_face_lay,close_this_page;
	private ImageView edit_company_face;
	private TextView edit_company_progress,company_type_ed;
	private EditText company_name_ed,company_account_ed,company_phone_ed,company_code_ed,company_contact_phone_ed,company_address_ed;
	private Button btn_sure;
	private LinearLayout next_btn ;
	private DialogDoubleBtn dialog;
	/**
	 * Last percentage reported by the upload callback; it is written there, read when
	 * CHANGE_PROGRESS is handled, and reset to 0 at each upload start.
	 */
	private int load_progress=0;
	private ScrollView myScrollView1,myScrollView2;
	/**
	 * company_ID stays empty until CompanyRegister succeeds, and the avatar upload and
	 * CompanyInfoUpdate send whatever it holds; companyFace holds the full URL of the uploaded
	 * avatar.
	 */
	private String company_ID = "", companyFace = "";
	/**
	 * The value "-1" means no industry has been chosen, and updateCompanyInfo leaves trade_type
	 * out while it stays so.
	 */
	private String choose_id="-1";
	private EditText company_intro;
	/**
	 * Created with the no-argument constructor during activity construction, so it is bound to the
	 * main looper and the callbacks' UI work runs there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String data = "";
			switch (msg.what) {
			
			case SHOW_TOAST:
				try{
					String message=msg.getData().getString("data");
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case CHANGE_PROGRESS:
				try{
					edit_company_progress.setText(load_progress+ "%");
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case UPLOAD_FINASH:
				// The cropped file only carries the image to the server, so it is removed once the
				// upload reports success.
				File file = new File(uriTempFile.getPath());
				if (file.exists()) {
					file.delete();
				}
				edit_company_progress.setText("");
				handler.sendMessage(ToastHelp.GetHandlerMsg("单位头像修改成功", SHOW_TOAST));
				if (StringUtil.isNotEmptyNull(companyFace)) {
						ImageUtils.loadRoundImage(edit_company_face, companyFace);
				}
				break;
			case UPLOAD_FACE:
				// Builds the upload's form payload; if building or encoding fails, data stays
				// empty and the upload still runs.
				try {
					data = new JSONObject().put("token",LTYApplication.userToken )
							.put("deviceid",DeviceInfoHelp.getPhoneImei(context))
							.put("company_id", company_ID)
							.toString();
					data = DataHelp.Encode(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try{
					edit_company_progress.setVisibility(View.VISIBLE);
					edit_company_progress.setText("0%");
					load_progress=0;
				}catch (Exception e){
					e.printStackTrace();
				}

				// Uploads the cropped PNG at uriTempFile to UpLoadCompanyAvatar; progress
				// callbacks feed CHANGE_PROGRESS and success feeds UPLOAD_FINASH.
				HttpLib.httpPostUploadFile(LTYApplication.bDes_Key,
						LTYApplication.ipAdd_Main, uriTempFile.getPath(), data,
						"UpLoadCompanyAvatar", "image/png",
						new HttpLib.httpInterface() {
							@Override
							public void httpReturn(JSONObject jsonObject) {
								if (jsonObject.optBoolean("state")) {
									// The server may return either an absolute URL or a relative
									// path; a path such as "/a/b.png" gets the fixed host prefix
									// so that companyFace always holds a full URL.
									if (jsonObject.optString("data").startsWith("http")) {
										companyFace = jsonObject.optString("data");
									} else {
										companyFace = "http://yoyo.example"
												+ jsonObject.optString("data");
									}
									handler.sendEmptyMessage(UPLOAD_FINASH);
								} else {
									handler.sendMessage(ToastHelp.GetHandlerMsg(jsonObject
											.optString("message"), SHOW_TOAST));
								}
							}

							@Override
							public void httpProgress(int progress) {
								load_progress = progress;
								handler.sendEmptyMessage(CHANGE_PROGRESS);
							}
						});
				break;
			case NEXT_PAGE:
				myScrollView1.setVisibility(View.GONE);
				myScrollView2.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView or the framework throws; here it
		// also precedes super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StatusBarUtils.setStatusBarColor(this);
		super.onCreate(savedInstanceState);
		context=this;
		
		setContentView(R.layout.activity_new_company);
	
		FindId();
		onListener();
		
		viewDispose=new ViewDispose();
	}
	
	private void FindId() {
		company_face_lay = (LinearLayout) findViewById(R.id.company_face_lay);
		close_this_page= (LinearLayout) findViewById(R.id.close_this_page);
		edit_company_face = (ImageView) findViewById(R.id.edit_company_face);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		edit_company_progress = (TextView) findViewById(R.id.edit_company_progress);
		company_name_ed=(EditText) findViewById(R.id.company_name);
		company_type_ed=(TextView) findViewById(R.id.company_type);
		company_account_ed=(EditText) findViewById(R.id.company_account);
		company_phone_ed=(EditText) findViewById(R.id.company_phone);
		company_code_ed=(EditText) findViewById(R.id.company_code);
		company_contact_phone_ed=(EditText) findViewById(R.id.company_contact_phone);		
		company_address_ed=(EditText) findViewById(R.id.company_address);
		next_btn=(LinearLayout) findViewById(R.id.next_btn);
		myScrollView1=(ScrollView) findViewById(R.id.myScrollView1);
		myScrollView2=(ScrollView) findViewById(R.id.myScrollView2);
		// Initial state: the first page is shown and the progress label stays hidden until an
		// upload starts.
		myScrollView1.setVisibility(View.VISIBLE);
		edit_company_progress.setVisibility(View.GONE);
		company_intro=(EditText) findViewById(R.id.company_intro);
	}
	
	private void onListener() {
		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are captured as finals so the dialog callback registers exactly what the
				// confirmation text shows, even if the fields are edited meanwhile.
				final String company_name=company_name_ed.getText().toString().trim();
				final String company_code=company_code_ed.getText().toString().trim();
				final String company_account=company_account_ed.getText().toString().trim();
				
				// Checks run in order and stop at the first empty field, so only one toast
				// appears; because of trim, whitespace-only input counts as empty.
				if (company_name.length()<1) {
					handler.sendMessage(ToastHelp.GetHandlerMsg("请输入单位名称", SHOW_TOAST));
					return;
				}
				if (company_code.length()<1) {
					handler.sendMessage(ToastHelp.GetHandlerMsg("请输入组织机构代码", SHOW_TOAST));
					return;
				}
				if (company_account.length()<1) {
					handler.sendMessage(ToastHelp.GetHandlerMsg("请输入单位账户名", SHOW_TOAST));
				return;
				}
				dialog = new DialogDoubleBtn(context, new DialogDoubleBtn.DialogClick() {
					
					@Override
					public void Click(String text) {
						// Only the confirm label triggers registration; any other click just
						// closes the dialog.
						if (text.equals("确认")) {
							buildCompany(company_name,company_code,company_account);
						}
						dialog.dismiss();
					}
				});
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				dialog.setText("您即将创建单位:\""+company_name+"\""+",组织机构代码:\""+company_code+"\""+",账户名:\""+company_account+"\"。您上传的资料会经过我们的审核。确认操作吗？");
			}
		});
		
		company_face_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the gallery, and the picked image comes back in onActivityResult under
				// REQUEST_PHOTO.
				Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, REQUEST_PHOTO);
				
			}
		});
		
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateCompanyInfo();
			}
		});
		
		close_this_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		company_type_ed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ChooseWorkType().chooseWorkType((Activity)context, "单位行业选择", 1, new mInterFace.ClickWorkTypeItem() {
					@Override
					public void onclick(int position, ArrayList<String> list,String keyword) {
						// Only the first selected id is used; an empty list leaves the previous
						// choice and label unchanged.
						if (list.size()>0) {
							choose_id=list.get(0);
							company_type_ed.setText(DataHelp.queryWorkTypeName(choose_id));
						}
						
					}
				});
			}
		});
	}

	/**
	 * 创建单位
	 */
	private void buildCompany(String company_name, String company_code,
			String company_account) {
		// The payload is JSON encrypted through DESHelp.enCodeECB with the app key; if that fails,
		// data stays empty and the request is still sent.
		String data = "";
		try {
			JSONObject object = new JSONObject();
			object.put("token", LTYApplication.userToken);
			object.put("deviceid", LTYApplication.userData.getDevice_id());
			object.put("name", company_name);
			object.put("account", company_account);
			object.put("license_id", company_code);
			data = object.toString();
			data = DESHelp.enCodeECB(LTYApplication.bDes_Key, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpDispose hposDispose = new HttpDispose();

		hposDispose.yyHttpPost(context, true, LTYApplication.bDes_Key,
				LTYApplication.ipAdd_Main, "CompanyRegister", data, false,
				new HttpLib.httpInterface() {

					@Override
					public void httpReturn(JSONObject jsonObject) {
						Log.e("", "CompanyRegister:" + jsonObject.toString());
						// optString renders a boolean true as "true", so either form passes; on
						// success the page flips and the returned id is stored for the later
						// upload and update.
						if (jsonObject.optString("state").equals("true")) {

							handler.sendEmptyMessage(NEXT_PAGE);
							company_ID = jsonObject.optString("data");
						} else {
							handler.sendMessage(ToastHelp.GetHandlerMsg(
									jsonObject.optString("message"), SHOW_TOAST));
						}
					}

					@Override
					public void httpProgress(int progress) {

					}
				});
	}
	String choose_img_path = "";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; a cancelled pick or a null intent falls through to the crop
		// check and then to super.
		if ((REQUEST_PHOTO == requestCode) && (-1 == resultCode) && (null != data)) {
			Uri selectedImage = data.getData();
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			Cursor c = getContentResolver().query(selectedImage, filePathColumns,
					null, null, null);
			// If the cursor yields several rows, the last path wins; choose_img_path is only
			// recorded here, and the crop works on the content Uri itself.
			while (c != null && c.moveToNext()) {
				choose_img_path = c.getString(c
						.getColumnIndex(filePathColumns[0]));
			}
			if (c != null) {
				c.close();
			}
			try {
				Intent intent = new Intent();
				// 设置裁剪
				intent.setAction("com.android.camera.action.CROP");
				intent.setDataAndType(selectedImage, "image/*");
				intent.putExtra("crop", "true");
				// 裁剪框的比例，1：1
				intent.putExtra("aspectX", 350);
				intent.putExtra("aspectY", 350);
				// 裁剪后输出图片的尺寸大小
				intent.putExtra("outputX", 350);
				intent.putExtra("outputY", 350);
				// The crop writes into this fixed file under savePathImg, so each new crop
				// overwrites the last; the same uriTempFile is then uploaded and deleted.
				uriTempFile = Uri.parse("file:///" + LTYApplication.savePathImg
						+ "company_new_face.png");
				intent.putExtra("output", uriTempFile);
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.PNG.toString());
				startActivityForResult(intent, REQUEST_CLIP);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(requestCode == REQUEST_CLIP && resultCode == Activity.RESULT_OK){
			// Only a successful crop starts the upload, and it does so by posting to the handler.
			handler.sendEmptyMessage(UPLOAD_FACE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private Uri uriTempFile=null;



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the activity at once, whichever of the two pages is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK
				){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 更新单位信息
	 */
	private void updateCompanyInfo() {
		
		// All fields on this page are optional and empty ones are left out of the JSON, so an
		// all-empty form sends only token, device id and company id.
		String company_phone=company_phone_ed.getText().toString().trim();
		String company_address=company_address_ed.getText().toString().trim();
		String company_contact_phone=company_contact_phone_ed.getText().toString().trim();
		String introduction=company_intro.getText().toString().trim();
		
		String data = "";
		try {
			JSONObject object = new JSONObject();
			
				object.put("token", LTYApplication.userToken);
				object.put("deviceid", LTYApplication.userData.getDevice_id());
				object.put("company_id", company_ID);
				if (company_phone.length()>0) {
					object.put("tel",company_phone );
				}
				if (company_address.length()>0) {
					object.put("address",company_address );
				}
				if (company_contact_phone.length()>0) {
					object.put("phone",company_contact_phone );
				}
				if (!choose_id.equals("-1")) {
					object.put("trade_type", choose_id);
				}
				if (StringUtil.isNotEmptyNull(introduction)) {
					object.put("introduction", introduction);
				}
				data = object.toString();
				data = DESHelp.enCodeECB(LTYApplication.bDes_Key, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpDispose hposDispose = new HttpDispose();
		
		hposDispose.yyHttpPost(context, true, LTYApplication.bDes_Key,
				LTYApplication.ipAdd_Main, "CompanyInfoUpdate", data, false,
				new HttpLib.httpInterface() {
			
			@Override
			
			public void httpReturn(JSONObject jsonObject) {
				if (jsonObject.optBoolean("state")) {
					handler.sendMessage(ToastHelp.GetHandlerMsg(
							"单位建立完成!", SHOW_TOAST));
				} else {
					handler.sendMessage(ToastHelp.GetHandlerMsg(
							"编辑信息提交失败，请稍后再试！", SHOW_TOAST));
				}
				// The manager screen opens and this page closes whether the update succeeded or
				// failed; only the toast differs.
				startActivity(new Intent(context, CompanyManagerActivity.class));
				overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
				finish();
			}
			
			@Override
			public void httpProgress(int progress) {
				
			}
		});
	}
}
