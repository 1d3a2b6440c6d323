/*
 * Runs the login screen. A login starts from the phone/e-mail and password fields, or from a
 * WeChat or Facebook authorization through UMShareAPI. Each step goes through a SafeHandler
 * message that calls WXApi on the main looper. A successful login writes the user JSON and token
 * to SpUtils and UserStore, sets an alias and opens MainActivity; third-party logins first query
 * device info. Other outcomes show a toast, an activation dialog that can resend an e-mail, or a
 * store profile form whose OK result closes this screen. Requests share one loading dialog, held
 * in dialog, which is opened before a request and closed in its callbacks.
 */
package com.drabenor.xyzx;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.drabenor.xyzx.bean.Device;
import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.jpush.SetAlias;
import com.drabenor.xyzx.manager.AppManager;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.WXApi;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.permission.PermissionsChecker;
import com.drabenor.xyzx.ui.base.EmptyBaseActivity;
import com.drabenor.xyzx.ui.ecall.network.dto.response.LoginResponse;
import com.drabenor.xyzx.ui.ecall.store.UserStore;
import com.drabenor.xyzx.ui.square.store.FillStoreProfileActivity;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.StatusBarUtils;
import com.drabenor.xyzx.utils.ToastUtils;
import com.drabenor.xyzx.widget.LoadingDialog;
import com.drabenor.xyzx.widget.SoftKeyboardFixerForFullscreen;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so the buttons in this layout and in the forgot-password popup
 * all dispatch through onClick by view id.
 */
public class LoginActivity extends EmptyBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		StatusBarUtils.fullScreenAndTranslateStatusColor(this);
		SoftKeyboardFixerForFullscreen.assistActivity(this);
		mContext =  this;
		initPermissions();
		initview();
		// The handler must exist before anything posts to it; clicks and authorization callbacks
		// only arrive after onCreate returns, so creating it after initview is early enough.
		mSafeHandler = new SafeHandler(this);
		// A returning account can be passed in the exit_account extra to prefill the phone field;
		// without it the field stays empty.
		String account = getIntent().getStringExtra("exit_account");
		if(account != null ){
			login_phone.setText(account);
		}
	}

	/**
	 * Static handler that holds the activity only weakly, so queued messages do not keep a
	 * destroyed screen alive. Each what code runs one network step, and steps chain by posting
	 * further messages: a password login posts GO_MAIN_PAGE, and a third-party login posts
	 * GET_DEVICE.
	 */
	private static  class SafeHandler extends Handler {
		  
	    WeakReference<LoginActivity> activityRef;  
	    LoginActivity activity;
	      
	    public SafeHandler(LoginActivity activity) {  
	        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
	        // sends the message.
	        super(Looper.getMainLooper());  
	        this.activityRef = new WeakReference<LoginActivity>(activity);  
	    }  
	      
	    @Override  
	    public void handleMessage(Message msg) {  
	        // The field is refreshed on every message, and the network callbacks started from here
	        // read it later. They therefore act on the activity that was current when the last
	        // message was handled, and do nothing once it is finishing.
	        activity = activityRef.get();  
	        if (activity != null) {  
	            // Codes not listed here are ignored.
	            switch (msg.what) {  
	                case LOGIN_PHONE_EMAIL:
						loginByPhoneOrEmail();
						break;
					case GET_DEVICE:
						// The instanceof test also fails for a null obj, so a message without a
						// user skips its step silently.
						if (msg.obj instanceof  User) {
							getDevice((User) msg.obj);
						}
						break;
					case GET_MOVE_CAR_CODE_HAND:
						if (msg.obj instanceof  User) {
							getMoveCarInfo((User) msg.obj);
						}
						break;
					case THIRD_LOGIN:
						if (msg.obj instanceof  User) {
							thirdLogin((User) msg.obj);
						}
						break;
					case JIHUOEMAIL:
						activation();
						break;
					case GO_MAIN_PAGE:
						mainPage();
						break;
	            }  
	        }  
	    }

		/**
		 * Finishing after starting MainActivity removes the login screen from the back stack.
		 */
		private void mainPage() {
			Intent intent = new Intent(activity,MainActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}

		/**
		 * Mails activity.phone, the value last read from the phone field when login was pressed.
		 * The loading dialog was opened by the resend button in nojihuo and is closed in both
		 * callbacks here.
		 */
		private void activation() {
			WXApi.getInstance().SendEmail(activity.phone,new StringCallBack() {						
				@Override
				public void onError(Call arg0, Exception arg1, int arg2) {
					if (activity.isFinishing()) return;
					
					activity.hintloading();
					ToastUtils.showToast(activity.getResources().getString(R.string.send_fail));
				}
							
				@Override
				public void onResponse(String response, int arg1) {
					if (activity.isFinishing()) return;
					activity.hintloading();
					try {
						JSONObject jsonObject = new JSONObject(response);
						int status = jsonObject.getInt("errorCode");
						// Only errorCode 1000 counts as sent. Any other code shows the failure
						// toast, and a body that is not JSON or lacks errorCode is only logged.
						if(status == 1000){
							ToastUtils.showToast(activity.getResources().getString(R.string.send_success));
						}else{
							ToastUtils.showToast(activity.getResources().getString(R.string.send_fail));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}					
			});
		}

		/**
		 * The request uses activity.getuuid(), not the passed user, which serves only as the
		 * non-null check. Every outcome opens MainActivity. A network error opens it without
		 * finishing this screen, while any response saves the device string and then finishes.
		 */
		private void getDevice(User user) {
			activity.showloading(activity.getString(R.string.query_device_info));
			if(user == null){
				return;
			}
			WXApi.getInstance().getDeviceInfo(activity.getuuid(),new StringCallBack() {						
				@Override
				public void onError(Call arg0, Exception arg1, int arg2) {
					if (activity.isFinishing()) return;
					activity.hintloading();
					Intent intent = new Intent(activity,MainActivity.class);
					activity.startActivity(intent);
				}							
				@Override
				public void onResponse(String response, int arg1) {
					if (activity.isFinishing()) return;
					activity.hintloading();
					ToastUtils.showToast(activity.getResources().getString(R.string.login_success));
					try {
						JSONObject jsonObject = new JSONObject(response);
						Intent intent;
						String device = "";
						// On errorCode "1000" the data object is stored. Otherwise device stays
						// "", so an empty string is stored and SYSTEMTYPE gets the fixed default.
						// Example: {"errorCode":"1000","data":{"system":2}} stores the data JSON
						// and leaves SYSTEMTYPE unchanged.
						if(jsonObject.getString("errorCode").equals("1000")){
							device = jsonObject.getJSONObject("data").toString();
							Device deviceob = JsonUtils.stringToObject(device, Device.class);
							// The null test must come first, because system is a boxed number and
							// comparing a null with 0 would throw while unboxing.
							if(deviceob.system == null || deviceob.system == 0){
								SpUtils.getInstance().saveValue(activity,Constant.SYSTEMTYPE,"Xiaoyu");
							}
							 intent = new Intent(activity,MainActivity.class);

						}else{
							 intent = new Intent(activity,MainActivity.class);
							SpUtils.getInstance().saveValue(activity,Constant.SYSTEMTYPE,"Xiaoyu");
						}
						SpUtils.getInstance().saveValue(activity, Constant.SHAREDPREFRENCE_DEVICEINFO, device);
						activity.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
						Intent intent = new Intent(activity,MainActivity.class);
						activity.startActivity(intent);
					}
					activity.finish();
				}					
			});
		}

		/**
		 * Sends activity.phone and activity.password, which onClick trimmed and mesCheck confirmed
		 * non-empty before posting LOGIN_PHONE_EMAIL.
		 */
		private void loginByPhoneOrEmail() {

			activity.showloading(activity.getResources().getString(R.string.is_logining));
			WXApi.getInstance().phoneLogin(activity.phone,activity.password,new StringCallBack() {								
				@Override
				public void onError(Call arg0, Exception arg1, int arg2) {					
					if (activity.isFinishing()) return;
					activity.hintloading();
					ToastUtils.showToast(activity.getResources().getString(R.string.Login_FailByNet));
				}										
				@Override
				public void onResponse(String response, int arg1) {
					if (activity.isFinishing()) return;
					activity.hintloading();
					try {
						JSONObject jsonObject = new JSONObject(response);
						int status = jsonObject.getInt("errorCode");
						// Codes 1000 and 1212 both count as success. The credentials are saved
						// before the alias is set and before GO_MAIN_PAGE is posted, so they are
						// stored before the main page opens.
						if(status == 1000 ||status ==  1212){							
							saveUserInfo(jsonObject);
							recodeWithUmeng();
							SetAlias.getInstance(App.getInstance()).setalias();
							activity.mSafeHandler.sendEmptyMessage(GO_MAIN_PAGE);
						}else if(status == 1210){
							activity.nojihuo();
						}else if(status == 1204){
							ToastUtils.showToast(activity.getString(R.string.not_exist));
						}else if(status ==1206){
							ToastUtils.showToast(activity.getString(R.string.account_or_password_error));
						}else if (status == 1230) {
							Intent intent = new Intent(activity, FillStoreProfileActivity.class);
							intent.putExtra("STORE_CODE", activity.phone);
							activity.startActivityForResult(intent, START_SOTRE);
							ToastUtils.showToast(activity.getString(R.string.input_profile));
						} else{
							ToastUtils.showToast(activity.getString(R.string.Login_FailByUser));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}								
			});
		}

		private void recodeWithUmeng() {
		}

		/**
		 * 描述：
		 * 登陆后保存用户信息和token到sharepreference
		 */
		private void saveUserInfo(JSONObject jsonObject) {
			// All values are read before anything is written, so a response missing data, user or
			// token stores nothing. The e-call store is written first, then the two SpUtils
			// entries.
			try {
				String userInfo = jsonObject.getJSONObject("data").getJSONObject("user").toString();
				String token = jsonObject.getJSONObject("data").getString("token");
				saveEcallUser(userInfo, token);

				SpUtils.getInstance().saveValue(activity, Constant.SHAREDPREFRENCE_USER, userInfo);
				SpUtils.getInstance().saveValue(activity, Constant.HTTPHEADER,token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 *	描述：保存用户信息到云云通
		 */
		private void saveEcallUser(String userInfo, String token) {
			// Parses the user JSON into the bean and copies it onto LoginResponse.User. Only
			// phone, phoneCode and username are replaced by "" when null; picture and uuid pass
			// through unchanged.
			com.drabenor.xyzx.bean.User user = JsonUtils.stringToObject(userInfo, com.drabenor.xyzx.bean.User.class);
			// e-mail and WeChat/Facebook accounts come without phone (and may lack a name); the e-call store keeps "" then
			LoginResponse.User user1 = new LoginResponse.User(user.phone == null ? "" : user.phone, user.phoneCode == null ? "" : user.phoneCode, user.picture, user.username == null ? "" : user.username, user.uuid);
			LoginResponse loginResponse = new LoginResponse(token, user1);
			UserStore.INSTANCE.saveFromLogin(loginResponse);
		}

		/**
		 * Posts the user built from the platform's authorization data. Only errorCode "1000"
		 * counts as success. The user handed on to GET_DEVICE is read back through getCurrentUser
		 * after saving, not the platform data passed in.
		 */
		private void thirdLogin(User user) {
			WXApi.getInstance().Login(user,new StringCallBack() {								
				@Override
				public void onError(Call arg0, Exception arg1, int arg2) {					
					if (activity.isFinishing()) return;
					activity.hintloading();
					ToastUtils.showToast(activity.getResources().getString(R.string.Login_FailByNet));
				}										
				@Override
				public void onResponse(String response, int arg1) {
					if (activity.isFinishing()) return;
					try {
						JSONObject jsonObject = new JSONObject(response);
						if(jsonObject.getString("errorCode").equals("1000")){
							ToastUtils.showToast(activity.getResources().getString(R.string.login_success));
							saveUserInfo(jsonObject);
							// The loading dialog opened in onComplete is closed here on success.
							// getDevice then opens its own dialog.
							activity.hintloading();
							User userob = activity.getCurrentUser();
							SetAlias.getInstance(App.getInstance()).setalias();
							Message msg = Message.obtain();
							msg.obj = userob;
							msg.what = GET_DEVICE;
							activity.mSafeHandler.sendMessage(msg);
						}else{
							activity. hintloading();
							ToastUtils.showToast(activity.getResources().getString(R.string.Login_FailByUser));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}								
			});
		}

		/**
		 * Issues a GET with the user's uuid and reads phone, moveCode and plate from the first
		 * element of the data array. Network errors are ignored. An empty array or a missing key
		 * raises JSONException, which is logged, and nothing is saved.
		 */
		private void getMoveCarInfo(User user) {
			if (user == null) {
				return;
			}
			OkHttpUtils.get().addParams("uuid", user.getUuid()).url("http://app.service.example" + GET_MOVECAR_URL).build().execute(new StringCallBack() {
				@Override
				public void onError(Call call, Exception e, int id) {

				}

				@Override
				public void onResponse(String response, int id) {
					try {
						JSONArray datas = new JSONObject(response).getJSONArray("data");
						// The element is read as a string and parsed again, so it works whether
						// the array holds objects or JSON text.
						JSONObject data = new JSONObject(datas.getString(0));
						String phone = data.getString("phone");
						String movecode = data.getString("moveCode");
						String plate  = data.getString("plate");
						saveBindMoveCarLocal(phone, movecode, plate);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * Each of the three values is saved under its own key supplied by the activity.
		 */
		private void saveBindMoveCarLocal(String phone, String movecode, String plate) {
			SpUtils.saveMoveCarInfo(activity, activity.getCarPhoneKey(), phone);
			SpUtils.saveMoveCarInfo(activity, activity.getMoveCodeKey(), movecode);
			SpUtils.saveMoveCarInfo(activity, activity.getCarPlateKey(), plate);
		}
	}  
	private ImageView wxlogin_btn;
	private TextView go_regiest;
	private EditText login_phone;
	private EditText login_password;
	private TextView login_btn;
	private TextView forget_btn;
	private ImageView fblogin_btn;
	private SafeHandler mSafeHandler;
	/**
	 * Trimmed field text captured when login is pressed. Handler steps read these later, so
	 * editing the fields after pressing login does not change a request already queued.
	 */
	private String phone;
	private String password;
	private LinearLayout parent;
	/**
	 * Only the most recent dialog is referenced. showloading replaces it, so hintloading can close
	 * only the newest; onComplete closes the old dialog before opening a new one for that reason.
	 */
	private LoadingDialog dialog;
	private ToggleButton password_eyes;
	/**
	 * Created by showchsoe and set to null by the popup's back-key handler.
	 */
	private PopupWindow selectpoupWindow;
	private Context mContext;
	/**
	 * Requested at runtime by initPermissions on API 23 and above.
	 */
	public static final  String[] PERMISSIONS = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION};
	private PermissionsChecker mPermissionsChecker; // 权限检测器

	private static final int REQUEST_CODE = 0; // 请求码

	/**
	 * The handler what codes must stay distinct from one another. REQUEST_START_REGISTER and
	 * START_SOTRE are request codes matched in onActivityResult.
	 */
	private static final int REQUEST_START_REGISTER = 0x0100;
	private static final int LOGIN_PHONE_EMAIL = 0x0200;
	private static final int GET_DEVICE = 0x0300;
	private static final int GET_MOVE_CAR_CODE_HAND = 0x0600;
	private static final int THIRD_LOGIN = 0x0400;
	private static final int JIHUOEMAIL = 0x0500;
	private static final int GO_MAIN_PAGE = 0x0800;
	private static final int START_SOTRE = 0x0700;
	public static String INTENT_UUID = "uuid";
	private static final String GET_MOVECAR_URL = "/carwalk/movecar/app/info";

	/**
	 * Must run after setContentView, since every view is looked up in the inflated layout.
	 */
	private void initview() {
		wxlogin_btn = findViewById(R.id.wxlogin_btn);
		go_regiest = findViewById(R.id.go_regiest);
		login_phone = findViewById(R.id.login_phone);
		login_password = findViewById(R.id.login_password);
		fblogin_btn = findViewById(R.id.fblogin_btn);
		login_btn = findViewById(R.id.login_btn);
		forget_btn = findViewById(R.id.forget_btn);
		parent = findViewById(R.id.login_main);
		password_eyes = findViewById(R.id.password_eyes);

		wxlogin_btn.setOnClickListener(this);
		go_regiest.setOnClickListener(this);
		fblogin_btn.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		forget_btn.setOnClickListener(this);

		// Checked shows the password as plain text; unchecked masks it again.
		password_eyes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else {
					login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}		
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wxlogin_btn:
			showloading(getResources().getString(R.string.trunto_wx));
			// The dialog shown first is closed by authListener when authorization completes, fails
			// or is cancelled.
			UMShareAPI.get(mContext).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
			break;
		case R.id.go_regiest:
			Intent intent = new Intent(this,RegiestActivity.class);
			startActivityForResult( intent,REQUEST_START_REGISTER);
			break;
		case R.id.fblogin_btn:
			showloading(getResources().getString(R.string.trunto_facebook));
			UMShareAPI.get(mContext).getPlatformInfo(this, SHARE_MEDIA.FACEBOOK, authListener);
			break;
		case R.id.login_btn:
			// Trimming before validation makes whitespace-only input count as empty.
			phone  = login_phone.getText().toString().trim();
			password = login_password.getText().toString().trim();
			if(mesCheck()){
				mSafeHandler.sendEmptyMessage(LOGIN_PHONE_EMAIL);
			}		
			break;
		case R.id.forget_btn:
			showchsoe();
			break;
		// The popup buttons open the reset screen with type 1 for e-mail or 0 for phone.
		// Dismissing also restores the window alpha through the popup's dismiss listener.
		case R.id.byemail:
			Intent intent2 = new Intent(this,ForgetActivity.class);
			intent2.putExtra("type", 1);
			startActivity(intent2);
			selectpoupWindow.dismiss();
			break;
		case R.id.byphone:
			Intent intent1 = new Intent(this,ForgetActivity.class);
			intent1.putExtra("type", 0);
			startActivity(intent1);
			selectpoupWindow.dismiss();
			break;
		case R.id.cancel:
			selectpoupWindow.dismiss();
			break;

		default:
			break;
		}
	}
	/**
	 * Receives the platform authorization result. On completion it swaps the platform dialog for a
	 * login dialog and builds a User from uid, iconurl and a name key. The name key is screen_name
	 * for WEIXIN and name otherwise. It then posts THIRD_LOGIN. A key absent from the map leaves
	 * that field null.
	 */
	UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			hintloading();
			showloading(getResources().getString(R.string.is_logining));
			User user = new User();
			user.openid = data.get("uid");
			user.picture = data.get("iconurl");
			if(platform.equals(SHARE_MEDIA.WEIXIN)){
				user.username = data.get("screen_name");
				Map<String, String> ret = new HashMap<String,String>();
				ret.put("type","Login by weixin");

			}else{
				user.username = data.get("name");
				Map<String, String> ret = new HashMap<String,String>();
				ret.put("type","Login by facebook");

			}
			Message msg = Message.obtain();
			msg.what = THIRD_LOGIN;
			msg.obj = user;
			mSafeHandler.sendMessage(msg);
		}
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			hintloading();
			ToastUtils.showToast(getResources().getString(R.string.authorization_fail));

		}
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			hintloading();
			ToastUtils.showToast(getResources().getString(R.string.cancle_authorization));
		}
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}
	};
	/**
	 * Cancel only closes the dialog. Resend opens a loading dialog before posting JIHUOEMAIL, and
	 * activation closes it in its callbacks.
	 */
	private void nojihuo() {
		new AlertDialog.Builder(this).setTitle("").setMessage(getResources().getString(R.string.noactivation_text))
				.setNegativeButton(getResources().getString(R.string.cancledialog), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setPositiveButton(getResources().getString(R.string.send_again), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						showloading(getResources().getString(R.string.sending));
						mSafeHandler.sendEmptyMessage(JIHUOEMAIL);
					}
				}).create().show();
	}

	/**
	 * Checks the phone first and stops at the first failure. Example: with both fields empty, only
	 * the phone toast appears.
	 */
	private boolean mesCheck() {
		if(TextUtils.isEmpty(phone)){
			ToastUtils.showToast(R.string.ed_phone_fail);

			return false;
		}
		if(TextUtils.isEmpty(password)){
			ToastUtils.showToast(R.string.ed_password_hint);

			return false;
		}
		return true;
	}

	/**
	 * Runtime permissions apply from Android M. A denial only shows a toast, and the screen keeps
	 * working.
	 */
	private void initPermissions(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			AndPermission.with(this)
					.permission(PERMISSIONS)
					.callback(new PermissionListener() {
					              @Override
					              public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
						              //请求权限成功
					              }

					              @Override
					              public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
						              App.toast(getString(R.string.some_functions_cannot_run_due_to_permission_denied));
					              }
				              }).start();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Registration returns its account and password in the register and reg_password extras.
		// These fill both fields, and the user still presses login.
		if (requestCode == REQUEST_START_REGISTER && resultCode == RESULT_OK) {
			if(login_phone!=null&&data!=null&&login_password!=null){
				String  phonemes = data.getStringExtra("register");
				String  passwordemes = data.getStringExtra("reg_password");
				login_phone.setText(phonemes);
				login_password.setText(passwordemes);
			}
		}else if(requestCode==START_SOTRE && resultCode == RESULT_OK){
			finish();
		}
		// Every result, including the two handled above, is passed on to UMShareAPI after the
		// local handling.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Tolerates being called when no dialog was ever shown.
	 */
	private void hintloading() {
		if(dialog != null){
			dialog.close();
		}
	}
	private void showloading(String message){
		dialog = new LoadingDialog(this,message);
		dialog.show();
	}
	/**
	 * Shows the reset choices in a popup as wide as the display, anchored at the bottom. While it
	 * is open, the window behind is dimmed to half alpha, and onDismiss restores full alpha. The
	 * popup is focusable so its view receives the back key.
	 */
	private void showchsoe() {
		View view = LayoutInflater.from(this).inflate(R.layout.item_chose, null);
		view.findViewById(R.id.byphone).setOnClickListener(this);
		view.findViewById(R.id.byemail).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		if(wm == null){
			ToastUtils.showToast(getString(R.string.system_error));
			return;
		}
		int width = wm.getDefaultDisplay().getWidth();
		selectpoupWindow = new PopupWindow(view);
		selectpoupWindow.setWidth(width);
		selectpoupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		selectpoupWindow.setAnimationStyle(R.style.popanim);
		ColorDrawable dw = new ColorDrawable(0000000000);
		selectpoupWindow.setBackgroundDrawable(dw);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);	
		selectpoupWindow.setFocusable(true);
		selectpoupWindow.setTouchable(true);
		selectpoupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		selectpoupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);				
			}
		});
		// Back dismisses the popup and clears the reference. Returning false leaves the event
		// unconsumed.
		view.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction() == KeyEvent.ACTION_DOWN)){
					selectpoupWindow.dismiss();
					selectpoupWindow = null;
				}
				return false;
			}
		});

	}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back is consumed here and handed to AppManager.clearAllActivity, so the default back
	// handling does not run for this screen.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.clearAllActivity();
        return true;

	}
	return super.onKeyDown(keyCode, event);
}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued handler messages so no step starts after destruction. Callbacks already in
		// flight rely on their isFinishing checks.
		mSafeHandler.removeCallbacksAndMessages(null);
	}
}
