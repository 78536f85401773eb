/*
 * STAND-IN for the maker's loader plug-in (cn.uc.gamesdk.loader.apk), whose sign-in, billing and
 * community code can't be had. It answers each API plainly and keeps every call's API name and
 * Bundle so that a reader can see what the SDK sent. Billing answers unpaid unless a test calls
 * setPaid(true).
 */
package cn.uc.gamesdk.loader;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.uc.gamesdk.callback.GameLoginCallback;
import cn.uc.gamesdk.callback.GameUserLoginResult;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.preloader.in.iface.IDispatcher;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class Dispatcher implements IDispatcher {
	public static final int PAY_UNPAID = -500;
	public static final List<String> apiNames = new ArrayList<String>();
	public static final List<Bundle> sentData = new ArrayList<Bundle>();
	private static boolean paid = false;
	private static int logins = 0;
	private String sid = "";

	public static Dispatcher createInstance(Application app, String loaderApkPath) {
		return new Dispatcher();
	}

	public static void setPaid(boolean value) {
		paid = value;
	}

	@Override
	public LinkedList<IDispatcher> getDispatcherByFunc(String apiName) {
		LinkedList<IDispatcher> list = new LinkedList<IDispatcher>();
		list.add(this);
		return list;
	}

	@Override
	public Bundle invoke(String apiName, Bundle data, Activity activity, UCCallbackListener listener) {
		apiNames.add(apiName);
		sentData.add(data);
		Bundle result = new Bundle();
		switch (apiName) {
		case "load":
			result.putInt("code", 1);
			break;
		case "get_current_sid":
			result.putInt("status", 0);
			result.putString("sid", sid);
			break;
		case "login":
			login(data, (GameLoginCallback<String>) listener);
			break;
		case "pay":
			OrderInfo order = new OrderInfo("order-" + sentData.size(), data.getFloat("amount"));
			listener.callback(paid ? 0 : PAY_UNPAID, order);
			break;
		default:
			if (listener != null) {
				listener.callback(0, apiName);
			}
		}
		return result;
	}

	/**
	 * Signs in plainly; when an old-account title came, the game checks the old account first.
	 */
	private void login(Bundle data, GameLoginCallback<String> callback) {
		if (data.containsKey("gameAccountTitle")) {
			GameUserLoginResult old = callback.process("old_account", "old_password");
			if (old == null || old.getLoginResult() != 0) {
				callback.callback(-1, "old account refused");
				return;
			}
			sid = old.getSid();
		} else {
			sid = "sid-" + (++logins);
		}
		callback.callback(0, sid);
	}
}
