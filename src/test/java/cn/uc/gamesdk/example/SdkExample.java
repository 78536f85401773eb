/*
 * Drives one game session through the SDK under Robolectric and prints what each call recorded.
 * Each ISdk method is called through a dynamic proxy over GameSdkDelegate. After each call, step
 * prints the API names and Bundles that Dispatcher has recorded since the previous step, then the
 * answers that listener() collected in the meantime. The steps share the answers list and the
 * shown offset. They run in the order written, so a step's output can depend on state left by
 * earlier ones.
 */
package cn.uc.gamesdk.example;

import android.app.Activity;

import cn.uc.gamesdk.GameSdkDelegate;
import cn.uc.gamesdk.ISdk;
import cn.uc.gamesdk.callback.GameUserLoginResult;
import cn.uc.gamesdk.loader.Dispatcher;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.PaymentInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.open.UCOrientation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A game's part, run with: mvn -B test -Dtest=SdkExample
 * Prints, for each call, what the SDK sent to the loader and what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
	/**
	 * Lets a step body throw checked exceptions, such as JSONException from JSONObject.put, which
	 * a Runnable lambda could not.
	 */
	interface Call {
		void run() throws Exception;
	}

	/**
	 * Holds the answers reported during the current step; step prints them and then empties the
	 * list.
	 */
	private final List<String> answers = new ArrayList<String>();
	/**
	 * Counts the Dispatcher.apiNames entries already printed. Those lists are static and only
	 * grow, so this offset is what limits each step's output to the calls that step caused.
	 */
	private int shown = 0;

	<T> UCCallbackListener<T> listener() {
		// One generic listener serves every API: it records the code with the data, showing an
		// OrderInfo as its id and amount and any other data through string concatenation.
		return (code, data) -> answers.add(code + ", " + (data instanceof OrderInfo
				? "order " + ((OrderInfo) data).getOrderId() + " of " + ((OrderInfo) data).getOrderAmount() : data));
	}

	void step(String name, Call call) throws Exception {
		call.run();
		System.out.println(name);
		// Both lists are appended together on every invoke, so the same index pairs an API name
		// with the Bundle sent for it.
		for (; shown < Dispatcher.apiNames.size(); shown++) {
			System.out.println("  sent " + Dispatcher.apiNames.get(shown) + " " + Dispatcher.sentData.get(shown));
		}
		for (String answer : answers) {
			System.out.println("  answer " + answer);
		}
		// Clearing the list stops one step's answers from being printed again under the next step.
		answers.clear();
	}

	@Test
	public void play() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Proxy routes every ISdk call to GameSdkDelegate as its InvocationHandler, so the
		// delegate receives each call as a Method plus arguments rather than as a typed call.
		ISdk sdk = (ISdk) Proxy.newProxyInstance(ISdk.class.getClassLoader(), new Class<?>[] {ISdk.class},
				new GameSdkDelegate(new Object(), activity));
		GameParamInfo gpi = new GameParamInfo();
		gpi.setGameId(1001);
		gpi.setOrientation(UCOrientation.LANDSCAPE);
		gpi.setDebugHost("localhost");
		PaymentInfo payment = new PaymentInfo();
		payment.setRoleId("role-7");
		payment.setRoleName("Hero");
		payment.setGrade("12");
		payment.setAmount(6f);
		payment.setServerId(3);
		payment.setTransactionNumCP("cp-0001");
		payment.setCustomInfo("gift pack");
		payment.setNotifyUrl("http://localhost/notify");
		payment.setAllowContinuousPay(true);

		step("init", () -> sdk.init(activity, UCLogLevel.DEBUG, false, gpi, "1.0", listener()));
		step("login", () -> sdk.login(listener()));
		// The second argument answers the old-account check: it accepts any user with result 0 and
		// builds the sid from the user name.
		step("login with an old account", () -> sdk.login(listener(),
				(user, password) -> new GameUserLoginResult(0, "game-sid-of-" + user), "Game account"));
		step("pay", () -> sdk.pay(payment, listener()));
		step("setLogoutNotifyListener", () -> sdk.setLogoutNotifyListener(listener()));
		step("enterUserCenter", () -> sdk.enterUserCenter(listener()));
		step("submitExtendData, object", () -> sdk.submitExtendData("loginGameRole",
				new JSONObject().put("roleId", "role-7").put("level", 12)));
		step("submitExtendData, array", () -> sdk.submitExtendData(new JSONArray().put(new JSONObject().put("level", 12))));
		step("notifyZone", () -> sdk.notifyZone("Zone 1", "role-7", "Hero"));
		step("createFloatButton", () -> sdk.createFloatButton(activity));
		step("showFloatButton", () -> sdk.showFloatButton(activity, 0.9, 0.5));
		step("hideFloatButton", () -> sdk.hideFloatButton(activity));
		step("destoryFloatButton", () -> sdk.destoryFloatButton(activity));
		step("enterUI", () -> sdk.enterUI("forum", listener()));
		// getSid returns its value instead of calling back, so the step adds that value to answers
		// itself to get it printed.
		step("getSid", () -> answers.add("returned " + sdk.getSid()));
		step("logout", () -> sdk.logout());
		step("exitSDK", () -> sdk.exitSDK(activity, listener()));
	}
}
