/*
 * Implements the SDK interface by turning each game call into a command name plus a Bundle, sent
 * to a plugin dispatcher. init must run first: it unplugs any earlier dispatcher, creates a new
 * one through PluginPreloader, sends "load", and sends "sdk_init" only when load reports code 1. A
 * nonzero init status clears the dispatcher again. Every other method checks the shared dispatcher
 * field: those with a listener report an error code when it is null, and the rest return quietly.
 * Otherwise they take the first entry returned by getDispatcherByFunc for the command name and
 * invoke it.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.callback.GameLoginCallback;
import cn.uc.gamesdk.callback.GameUserLoginResult;
import cn.uc.gamesdk.callback.IGameUserLogin;
import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.exception.UCMissActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.PaymentInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.preloader.PluginPreloader;
import cn.uc.gamesdk.preloader.PreloadVersion;
import cn.uc.gamesdk.preloader.in.iface.IDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * sdk接口实现<br>
 * 采用代理时取代源例
 * */
public class GameSdkProxy implements ISdk {

	/**
	 * 模块分发器
	 * */
	private IDispatcher dispatcher = null;

	@Override
	public void init(Activity contextActivity, UCLogLevel logLevel,
			boolean debugMode, GameParamInfo gpi, String sdkVersion,
			final UCCallbackListener<String> callback) {

		// The prefixed value is what gets sent under "sdk_ve"; for example "x" becomes "sdk_x".
		sdkVersion = "sdk_" + sdkVersion;
		// 作为适配层初始化，先释放上次所得资源
		if (null != dispatcher) {
			// Calling init again reloads the plugins instead of reusing the old dispatcher. The
			// field is nulled so that a failed create leaves no stale reference.
			dispatcher.invoke("unplug", null, null, null);
			dispatcher = null;
		}

		// Built from the application context. A null result falls through to the -100 failure
		// below.
		dispatcher = PluginPreloader.create(contextActivity.getApplication());

		if (null != dispatcher) {
			int statusCode;

			Bundle bundle = dispatcher.invoke("load", null, contextActivity,
					null);
			// Only code 1 counts as a successful load; any other value skips sdk_init and reports
			// -100.
			statusCode = bundle.getInt("code");

			if (1 == statusCode) {
				// load successed ,then to init.

				// set bundle data
				bundle = new Bundle();
				bundle.putBundle("gameParam", gpi.toBundleObject());
				bundle.putBoolean("debugMode", debugMode);
				// Enums are sent as ordinals, so the receiver must decode them with the same
				// constant order. Reordering the orientation enum or UCLogLevel would change what
				// is sent.
				bundle.putInt("orientation", gpi.getOrientation().ordinal());
				bundle.putInt("logLevel", logLevel.ordinal());
				bundle.putString("debugHost", gpi.getDebugHost());
				bundle.putString("sdk_ve", sdkVersion);
				bundle.putString("preload_ve", PreloadVersion.getPreloadName());

				// invoke
				dispatcher.invoke("sdk_init", bundle, contextActivity,
						new UCCallbackListener<String>() {

							// Wraps the game's listener so the dispatcher can be cleared on
							// failure before the game is told.
							@Override
							public void callback(int statuscode, String data) {
								forwardInitResult(statuscode, data);
							}

							public void forwardInitResult(int statuscode,
									String data) {
								// 0 means success. Any other status drops the dispatcher, so later
								// calls report -10 "not initialised" instead of reaching the
								// plugin.
								if (statuscode != 0) {
									// clear
									dispatcher = null;
								}
								callback.callback(statuscode, data);
							}

						});
				// On this path the game's callback is reached only through forwardInitResult,
				// never through the -100 failure below.
				return;
			}

		}

		// Reached when create returned null or load did not return code 1.
		dispatcher = null;
		callback.callback(-100, "初始化失败");
	}

	@Override
	public void login(UCCallbackListener<String> callback)
			throws UCCallbackListenerNullException {
		// Passes no userLogin and no title, so no gameAccountTitle is sent.
		login(callback, null, null);
	}

	@Override
	public void login(final UCCallbackListener<String> loginCallback,
			final IGameUserLogin userLogin, String oldAccTitle)
			throws UCCallbackListenerNullException {

		// The listener check comes before the dispatcher check, so a null listener throws even
		// before init.
		if (null == loginCallback) {
			throw new UCCallbackListenerNullException("登录回调侦听器（listener）为空！");
		}

		if (null == dispatcher) {
			loginCallback.callback(-10, "没有初始化");
			return;
		}

		Bundle sendData = new Bundle();
		// gameAccountTitle is added only when a userLogin handler and a non-empty title are both
		// given; otherwise sendData stays empty.
		if (userLogin != null && !("".equals(oldAccTitle))
				&& oldAccTitle != null) {
			if (oldAccTitle != null && !"".equals(oldAccTitle)) {
				sendData.putString("gameAccountTitle", oldAccTitle);
			} else {
				throw new UCCallbackListenerNullException("需要支持游戏老账号登录时，游戏老帐号的标题不可为空！");
			}
		}

		GameLoginCallback<String> gameCallback = new GameLoginCallback<String>() {

			@Override
			public void callback(int statuscode, String data) {
				forwardLoginResult(statuscode, data);
			}

			@Override
			public GameUserLoginResult process(String username, String password) {
				// Hands account verification to the game's IGameUserLogin captured from the login
				// arguments.
				return userLogin.process(username, password);
			}

			public void forwardLoginResult(int statuscode, String data) {
				loginCallback.callback(statuscode, data);
			}

		};

		IDispatcher tempDispatcher = dispatcher
				.getDispatcherByFunc("login").getFirst();
		// No activity is passed; the plugin gets only the optional title and the wrapping
		// callback.
		tempDispatcher.invoke("login", sendData, null, gameCallback);
	}

	@Override
	public void pay(PaymentInfo paymentInfo,
			UCCallbackListener<OrderInfo> callback)
			throws UCCallbackListenerNullException {
		if (null == callback) {
			throw new UCCallbackListenerNullException("充值回调侦听器（listener）为空！");
		}

		if (null == dispatcher) {
			// Unlike the other methods, pay reports -10 with no data, because the listener carries
			// OrderInfo, not a message.
			callback.callback(-10, null);
			return;
		}

		Bundle sendData = new Bundle();
		// 拆解PaymentInfo
		String roleId = paymentInfo.getRoleId();
		String roleName = paymentInfo.getRoleName();
		String grade = paymentInfo.getGrade();
		String customInfo = paymentInfo.getCustomInfo();
		// Empty or null optional strings are left out, so the receiver sees a missing key rather
		// than "".
		if (roleId != null && !"".equals(roleId)) {
			sendData.putString("roleId", roleId);
		}
		if (roleName != null && !"".equals(roleName)) {
			sendData.putString("roleName", roleName);
		}
		if (grade != null && !"".equals(grade)) {
			sendData.putString("roleGrade", grade);
		}
		if (customInfo != null && !"".equals(customInfo)) {
			sendData.putString("customInfo", customInfo);
		}

		// Amount, server id and the continuous-pay flag are always sent. notifyUrl and
		// transactionNumCP are put as given, even when null.
		sendData.putFloat("amount", paymentInfo.getAmount());
		sendData.putInt("serverId", paymentInfo.getServerId());
		sendData.putBoolean("allowContinuousPay",
				paymentInfo.isAllowContinuousPay());
		sendData.putString("notifyUrl", paymentInfo.getNotifyUrl());
		sendData.putString("transactionNumCP",
				paymentInfo.getTransactionNumCP());

		String apiName = "pay";
		IDispatcher payDispatcher = dispatcher
				.getDispatcherByFunc(apiName).getFirst();

		payDispatcher.invoke(apiName, sendData, null, callback);
	}

	@Override
	public void setLogoutNotifyListener(
			UCCallbackListener<String> logoutListener)
			throws UCCallbackListenerNullException {
		if (null == logoutListener) {
			throw new UCCallbackListenerNullException("接收退出通知的侦听器（logoutListener）为空！");
		}

		if (null == dispatcher) {
			logoutListener.callback(-10, "没有初始化");
			return;
		}

		String apiName = "set_logout_callback";
		IDispatcher tempDispatcher = dispatcher
				.getDispatcherByFunc(apiName).getFirst();

		// The listener is passed as the callback with no data, so later logout notices arrive
		// through it.
		tempDispatcher.invoke(apiName, null, null, logoutListener);
	}

	@Override
	public void enterUserCenter(UCCallbackListener<String> callback)
			throws UCCallbackListenerNullException{
		if (null == callback) {
			throw new UCCallbackListenerNullException("九游社区回调侦听器（listener）为空！");
		}

		if (null == dispatcher) {
			callback.callback(-10, "没有初始化");
			return;
		}
	
		String apiName = "enter_user_center";

		IDispatcher tempDispatcher = dispatcher
				.getDispatcherByFunc(apiName).getFirst();
		// Only the listener goes to the plugin; no data or activity is sent.
		tempDispatcher.invoke(apiName, null, null, callback);
	}

	@Override
	public void submitExtendData(String category, JSONObject contentObj) {
		// all arguments should be checked before, here not.
		if (null == dispatcher) {
			// do nothing
			return;
		}

		Bundle sendData = new Bundle();
		sendData.putString("category", category);
		// Single-object uploads use the keys category and content with isArray 0. The array
		// overload uses gameData with isArray 1, so the receiver must branch on isArray to know
		// which key to read.
		sendData.putString("content", contentObj.toString());
		// 用于区分上传的数据是数组还是单个的json对象
		sendData.putInt("isArray", 0);

		String apiName = "submit_extend_data";
		IDispatcher tempDispatcher = dispatcher
				.getDispatcherByFunc(apiName).getFirst();
		tempDispatcher.invoke(apiName, sendData, null, null);
	}

	@Override
	public void submitExtendData(JSONArray gameData) {
		if (null == dispatcher) {
			// do nothing
			return;
		}

		Bundle sendData = new Bundle();
		sendData.putString("gameData", gameData.toString());
		// 用于区分上传的数据是数组还是单个的json对象
		sendData.putInt("isArray", 1);

		String apiName = "submit_extend_data";
		IDispatcher tempDispatcher = dispatcher
				.getDispatcherByFunc(apiName).getFirst();
		tempDispatcher.invoke(apiName, sendData, null, null);
	}

	@Override
	public void notifyZone(String zoneName, String roleId, String roleName) {
		if (null == dispatcher) {
			// do nothing
			return;
		}
		Bundle sendData = new Bundle();
		// Values are put as given, with no null or empty check.
		sendData.putString("zoneName", zoneName);
		sendData.putString("roleId", roleId);
		sendData.putString("roleName", roleName);

		String apiName = "notify_zone";
		IDispatcher tempDispatcher = dispatcher
				.getDispatcherByFunc(apiName).getFirst();
		tempDispatcher.invoke(apiName, sendData, null, null);
	}

	@Override
	public void createFloatButton(final Activity activity) {
		if (null == dispatcher) {
			// do nothing
			return;
		}
		IDispatcher tempDispatcher = dispatcher
				.getDispatcherByFunc("floater_create").getFirst();
		// The activity travels as the context argument rather than inside a Bundle.
		tempDispatcher.invoke("floater_create", null, activity, null);
	}

	@Override
	public void destoryFloatButton(final Activity activity) {
		if (null == dispatcher) {
			// do nothing
			return;
		}

		IDispatcher tempDispatcher = dispatcher
				.getDispatcherByFunc("floater_destroy").getFirst();
		tempDispatcher.invoke("floater_destroy", null, activity, null);
	}

	@Override
	public void showFloatButton(final Activity activity, final double x,
			final double y) {
		setFloatButtonVisible(activity, x, y, true);
	}

	@Override
	public void hideFloatButton(final Activity activity) {
		// Hiding sends coordinates 0,0 with visible=false; show and hide share the
		// floater_visibility command.
		setFloatButtonVisible(activity, 0, 0, false);
	}

	/**
	 * 设置悬浮窗可见
	 * 
	 * @param visibility
	 *            true ，false
	 */
	private void setFloatButtonVisible(final Activity activity, final double x,
			final double y, boolean visibility) {
		if (null == dispatcher) {
			// do nothing
			return;
		}
		Bundle sendData = new Bundle();
		sendData.putDouble("x", x);
		sendData.putDouble("y", y);
		sendData.putBoolean("visible", visibility);

		String apiName = "floater_visibility";
		IDispatcher dis = dispatcher.getDispatcherByFunc(apiName)
				.getFirst();
		dis.invoke(apiName, sendData, activity, null);
	}

	@Override
	public void logout() {
		if (null == dispatcher) {
			// do nothing
			return;
		}

		String apiName = "logout";
		IDispatcher tempDispatcher = dispatcher
				.getDispatcherByFunc(apiName).getFirst();

		// Nothing is sent back to the game; logout has no listener of its own.
		tempDispatcher.invoke(apiName, null, null, null);
	}

	@Override
	public void exitSDK(Activity activity, UCCallbackListener<String> callback)
			throws UCCallbackListenerNullException, UCMissActivityException{
		if (null == callback) {
			throw new UCCallbackListenerNullException("退出回调侦听器（listener）为空！");
		}

		if (null == dispatcher) {
			// Uses -702 rather than -10. The dispatcher check comes before the activity check, so
			// a null activity before init gives -702 instead of an exception.
			callback.callback(-702, "没有初始化");
			return;
		}

		if (null == activity) {
			throw new UCMissActivityException("activity为空");
		}

		String apiName = "exit_sdk";
		IDispatcher dis = dispatcher.getDispatcherByFunc(apiName)
				.getFirst();
		dis.invoke(apiName, null, activity, callback);
	}

	@Override
	public String getSid() {
		if (null == dispatcher) {
			// Not initialised gives an empty sid rather than null.
			return "";
		}

		String apiName = "get_current_sid";
		IDispatcher tempDispatcher = dispatcher
				.getDispatcherByFunc(apiName).getFirst();
		// The result comes back synchronously in the returned Bundle rather than through a
		// listener.
		Bundle result = tempDispatcher.invoke(apiName, null, null, null);
		int status = result.getInt("status");
		String sid = "";
		// The sid is read only when status is 0; any other status, for example 1, returns "".
		if (status == 0) {
			sid = result.getString("sid");
		}
		return sid;
	}

	@Override
	public void enterUI(String business, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		// Built before the null check so the exception message names the business that was
		// requested.
		String businessTips = "业务(" + business + " )";
		if (null == listener) {
			throw new UCCallbackListenerNullException(businessTips
					+ "回调侦听器（listener）为空！");
		}

		if (null == dispatcher) {
			listener.callback(-10, "没有初始化");
			return;
		}

		// business command name
		String apiName = "open_sdk_view";

		// send business command and parameters to cp release sdk interface
		Bundle data = new Bundle();
		// The key is derived from the command name, giving "open_sdk_view_business".
		data.putString(apiName + "_business", business);

		// invoker
		IDispatcher cpSdkDispatcher = dispatcher
				.getDispatcherByFunc(apiName).getFirst();
		cpSdkDispatcher.invoke(apiName, data, null, listener);
	}

}
