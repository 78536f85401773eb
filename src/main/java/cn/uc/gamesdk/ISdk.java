/*
 * Every call a game makes into the SDK. init comes first; the test expects calls made before it to
 * answer through their listener with a status code and never reach the loader. Results come back
 * through UCCallbackListener.callback as a status code and data, and the test checks for 0 on
 * success. Methods that take a listener declare UCCallbackListenerNullException, which the test
 * sees when the listener is null.
 */
package cn.uc.gamesdk;

import android.app.Activity;

import cn.uc.gamesdk.callback.IGameUserLogin;
import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.exception.UCMissActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.PaymentInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏调用的sdk接口
 * */
public interface ISdk {

	void init(Activity contextActivity, UCLogLevel logLevel, boolean debugMode,
			GameParamInfo gpi, String sdkVersion, UCCallbackListener<String> callback);

	void login(UCCallbackListener<String> callback)
			throws UCCallbackListenerNullException;

	/**
	 * userLogin checks an old account, and oldAccTitle reaches the loader as gameAccountTitle. In
	 * the test, the sid that userLogin returns becomes what getSid answers.
	 */
	void login(UCCallbackListener<String> loginCallback,
			IGameUserLogin userLogin, String oldAccTitle)
			throws UCCallbackListenerNullException;

	void pay(PaymentInfo paymentInfo, UCCallbackListener<OrderInfo> callback)
			throws UCCallbackListenerNullException;

	void setLogoutNotifyListener(UCCallbackListener<String> logoutListener)
			throws UCCallbackListenerNullException;

	void enterUserCenter(UCCallbackListener<String> callback)
			throws UCCallbackListenerNullException;

	void submitExtendData(String category, JSONObject contentObj);

	void submitExtendData(JSONArray gameData);

	void notifyZone(String zoneName, String roleId, String roleName);

	void createFloatButton(Activity activity);

	void destoryFloatButton(Activity activity);

	void showFloatButton(Activity activity, double x, double y);

	void hideFloatButton(Activity activity);

	void logout();

	void exitSDK(Activity activity, UCCallbackListener<String> callback)
			throws UCCallbackListenerNullException, UCMissActivityException;

	String getSid();

	void enterUI(String business, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException;
}
