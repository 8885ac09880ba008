/*
 * Bridges Unity scripts to the Renlalio platform SDK through one shared instance. Unity calls the
 * u3d_ methods with a receiver object and callback method, which are stored and later used with
 * UnitySendMessage to return results. SDK start (message 1) and payment (message 2) run through a
 * main-looper handler, while login, user center and role reports run on the activity's UI thread.
 * The SDK reports back through the IPlatformResult callbacks loginResult and closeGame.
 * u3d_initSDK must come first, since the other calls use the mRenlalio object that startSDK
 * creates.
 */
package com.renlalio.sfbc;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.renlalio.login.IPlatformResult;
import com.renlalio.main.Renlalio;
import com.renlalio.pay.TP_Pay;
import com.renlalio.track.Teeplaytrack;
import com.renlalio.twsfbc.R;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class SDKInterface implements IPlatformResult {
	private static SDKInterface mInstance = null;
	public Renlalio mRenlalio;			//创建一个Teeplay对象
	private String mUserId;				//用户ID
	private String mToken;				//用户token
	private String mUserName;
	private String receiverName;		//目标u3d对象
	private String payCallback;			//支付的回调方法
	private String loginCallback;		//登录的回调方法
	private String userManagerCallback; //打开UserManager的回调方法
	private String errorCallback;		//错误的回调方法
	private String goodName;			//商品名称
	private String gameTradeId;			//伺服器订单
	private String gameRoleId;			//游戏角色
	private int goodPrice;				//商品价格
	private UnityPluginActivity unityActivity;
	private static String renlalioChannel = null;

	private boolean isUserLogin = false;
	// Never changed in the shown code, so u3d_isAdult always returns true.
	private boolean mIsUserForAdult = true; 
	private boolean isRelogin = false;  //是否重复登录
	private boolean isReal = true;								//正式区为true,测试为false
	
	// Lazily creates the shared instance and captures the current activity; startSDK captures the
	// activity again.
	public static SDKInterface getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new SDKInterface();
			mInstance.unityActivity = UnityPluginActivity.getInstance();
		}
		return mInstance;
	}

	public SDKInterface() {
	}
	
	// Passes this object as the result receiver, so login and close-game results arrive in
	// loginResult and closeGame.
	public void startSDK() {
		unityActivity = UnityPluginActivity.getInstance();
		Teeplaytrack.initTrack(unityActivity);
		Teeplaytrack.onStart(unityActivity);
		mRenlalio = new Renlalio(unityActivity,this,isReal);			//创建一个Teeplay对象
		if (mRenlalio!= null) {
			mRenlalio.setOpenLog(true);		//打开log
		}
	}

	public void stopSDK() {}
	
	public void pauseSDK(){
		if (mRenlalio != null) {
			mRenlalio.onPause();		//暂停SDK
		}
	}
	
	public void resumeSDK(){
		if (mRenlalio != null) {
			mRenlalio.onResume();	//开启SDK
		}
		Teeplaytrack.onResume(UnityPluginActivity.getInstance());
	}
	
	public void destroySDK() {
		if (mRenlalio != null) {
			mRenlalio.onDestroy();	//退出SDK
		}
	}
	
	// Message 2 reads the order fields only when handled, so a second u3d_buyAsyn before then
	// overwrites the first order's values.
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				startSDK();
				break;
			case 2:
				mRenlalio.payment(gameTradeId, goodPrice, "SFBC_TW", gameRoleId, goodName,new TP_Pay(){
					@Override
					public void payAfter(boolean result) {
						// Success is tracked and then sends "success", failure sends "fail"; the
						// toast shows either way.
						if (result) {
							Teeplaytrack.payCallback(unityActivity.getApplicationContext(), "purchase", mUserId, gameTradeId, goodPrice,"TB");
							UnityPlayer.UnitySendMessage(receiverName, payCallback, "success");
						}else{
							UnityPlayer.UnitySendMessage(receiverName, payCallback, "fail");
						}
						Toast.makeText(unityActivity.getApplicationContext(), "payAfter", Toast.LENGTH_LONG).show();
					}
					@Override
					public void payBefore() {}
				});
				break;
			}
		}
	};

	// Stores the receiver and login callback that loginResult will use, then starts the SDK on the
	// main thread.
	public void u3d_initSDK(String object, String method){
		receiverName = object;
		loginCallback = method;
		Message message = new Message();
		message.what = 1;
		mHandler.sendMessage(message);
	}

	// Ignores the flag and always returns 0.
	public int u3d_setDebugMode(int pFlag) {
		return 0;
	}

	// Clears the stored credentials before the SDK's login screen opens; loginResult fills them
	// again.
	public void u3d_login(String object, String method){
		receiverName = object;
		loginCallback = method;
		isUserLogin = false;
		mUserId = "";
		mToken = "";
		mUserName = "";
		unityActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mRenlalio.onCreate();		//SDK登录
			}
		});
	}

	// Notifies the fixed object "SDKInterface" rather than the stored receiver; the user ID and
	// name are kept.
	public int u3d_logout(int pFlag){
		isUserLogin = false;
		mToken = "";
		UnityPlayer.UnitySendMessage("SDKInterface","LogoutFinish", "");
		return 0;
	}

	public void FacebookShare(){}

	public void u3d_bindFacebook(){
		mRenlalio.bindFB();		//绑定Facebook
	}

	// The stored callback is the one closeGame later calls.
	public void u3d_openUsercenter(String object, String method){
		receiverName = object;
		userManagerCallback = method;
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mRenlalio.openUserManager();		//打开user center
			}
		});
	}

	//重写页面回调方法
	@Override
	public void closeGame() {
		// 退出游戏按钮点击函数，关闭平台SDK页面跳转到游戏内容，供游戏自己选择是否退出游戏
		UnityPlayer.UnitySendMessage(receiverName,userManagerCallback,"");
	}
	// Example: token "t", ID "u" and name "n" send "1,t,u,n"; values are joined without escaping,
	// so a comma inside one shifts the fields.
	@Override
	public void loginResult(boolean result, String userID, String token, String userName) {
		if (result) {
			Teeplaytrack.onLogin(unityActivity.getApplicationContext(),userID);
			mUserId = userID;
			mToken = token;
			mUserName = userName;
			StringBuffer infoForUnity=new StringBuffer();
			infoForUnity.append("1,");
			infoForUnity.append(mToken);infoForUnity.append(",");
			infoForUnity.append(mUserId);infoForUnity.append(",");
			infoForUnity.append(mUserName);
			UnityPlayer.UnitySendMessage(receiverName,loginCallback,infoForUnity.toString());
			isUserLogin = true;
		}else{
			UnityPlayer.UnitySendMessage(receiverName,loginCallback,"0,unknown,unknown,unknown");
		}
	}
	public void u3d_buyAsyn(String pProductId, String pProductName, int pProductPrice, String pRoleName, String object, String method){
		Log.e("u3d_buyAsyn", "pProductId:"+pProductId+" pProductName:"+pProductName+" pProductPrice:"+pProductPrice+" pRoleName:" +pRoleName+" receiver:"+object+" buyCallback:"+method);
		// Only checks for null, so the empty values set by u3d_login pass too. A failure answers
		// this call's receiver and callback.
		if (mUserId != null && mToken != null) {
			Date d = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
			// Trade ID is "001001", then the last three characters of R.string.coop, the product
			// ID and a yyMMddHHmmss timestamp; a coop string shorter than three characters makes
			// append throw.
			StringBuffer tradeId = new StringBuffer();
			tradeId.append("001");			//游戏暂定接近001
			tradeId.append("001");           //区服
			String coop = UnityPluginActivity.getInstance().getString(R.string.coop);
			tradeId.append(coop,coop.length()-3,coop.length());	//sdk渠道商
			tradeId.append(pProductId);		//后台id
			tradeId.append(formatter.format(d));
			gameTradeId = tradeId.toString();
			goodPrice = pProductPrice;			//商品价格
			gameRoleId = pRoleName;				//游戏角色
			goodName = pProductName;			//商品名称
			receiverName = object;					//目标u3d对象
			payCallback = method;				//支付的回调方法
			Message message = new Message();
			message.what = 2;
			mHandler.sendMessage(message);
		}else{
			UnityPlayer.UnitySendMessage(object,method,"fail");
		}
	}
	
	// Only the server ID, server name and role ID are sent, along with the stored user ID and
	// token; the other arguments are unused.
	public void u3d_enterServer(int pServerID, String pServerName,
			String pRoleID, String pRoleName, 
			String pRoleLevel, String pRoleVipLevel,
			String pBalance, String pPartyName){
		unityActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mRenlalio.sendCPUserId(mUserId, mToken, pRoleID, pServerID+"", pServerName);
			}
		});
	}
	
	public void u3d_creatRole(int pServerID, String pServerName,
			String pRoleID, String pRoleName, 
			String pRoleLevel, String pRoleVipLevel,
			String pBalance, String pPartyName){
		unityActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The role ID is passed twice, once before the server fields and once beside the
				// role name.
				mRenlalio.sendCPRole(mUserId, mToken, pRoleID, pServerID+"", pServerName, pRoleID, pRoleName);
			}
		});
	}
	
	// Does nothing.
	public void u3d_upgradeRole(int pServerID, String pServerName,
			String pRoleID, String pRoleName, 
			String pRoleLevel, String pRoleVipLevel,
			String pBalance, String pPartyName){

	}

	// Empty after u3d_login starts and null before any login.
	public String u3d_getAccountID(){
		return mUserId;
	}

	public String u3d_getUserName() {
		return mUserName;
	}
	
	public String u3d_getSessionID(){
		return mToken;
	}

	public boolean u3d_isLogined(){
		return isUserLogin;
	}

	public boolean u3d_isAdult(){
		return mIsUserForAdult;
	}

	public void u3d_keybackdown(){}

	public void u3d_pause(){}

	public void u3d_resume(){}

	public void u3d_setOrientation(int pOrientation){}


}
