/*
 * Drives each ISdk job through a dynamic proxy whose handler is GameSdkDelegate, then reads what
 * reached Dispatcher as a list of API names with a parallel list of sent Bundles. The later tests
 * lay out the preload folders by hand and fake a downloaded patch in dir2 with its update.ini.
 * They then check how init moves the stable and updates links, drops an unverified patch, releases
 * newer assets and rolls back a refused loader.
 */
package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.callback.GameUserLoginResult;
import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.exception.UCMissActivityException;
import cn.uc.gamesdk.loader.Dispatcher;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.PaymentInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.preloader.common.FolderVerifier;
import cn.uc.gamesdk.preloader.util.FileHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Each job through the ISdk proxy, as a game joins it; the preload folders are dir0 to dir2. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
	private Activity activity;
	private ISdk sdk;
	private int code;
	private Object data;

	@Before
	public void setUp() {
		forget();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A bare object whose toString answers wrapped, so the routing test can tell that a call
		// reached it.
		Object wrapped = new Object() {
			@Override
			public String toString() {
				return "wrapped";
			}
		};
		sdk = (ISdk) Proxy.newProxyInstance(ISdk.class.getClassLoader(), new Class<?>[] {ISdk.class},
				new GameSdkDelegate(wrapped, activity));
	}

	/**
	 * Dispatcher's lists are static and outlive a test, so they are cleared in setUp, and again
	 * after init when a test wants only the calls that follow.
	 */
	void forget() {
		Dispatcher.apiNames.clear();
		Dispatcher.sentData.clear();
	}

	<T> UCCallbackListener<T> answer() {
		// 1234 marks a callback that never ran: if the listener isn't called, code stays 1234 and
		// any assertion of 0 fails.
		code = 1234;
		return (statuscode, value) -> {
			code = statuscode;
			data = value;
		};
	}

	int init() {
		sdk.init(activity, UCLogLevel.DEBUG, false, new GameParamInfo(), "1.0", answer());
		return code;
	}

	Bundle sent(String apiName) {
		// The two lists are indexed together, and lastIndexOf picks the Bundle of the latest call
		// with that name.
		return Dispatcher.sentData.get(Dispatcher.apiNames.lastIndexOf(apiName));
	}

	@Test
	public void initLoadsTheLoaderAndASecondInitUnplugsTheFirst() {
		assertEquals(0, init());
		assertEquals(Arrays.asList("load", "sdk_init"), Dispatcher.apiNames);
		// The sdkVersion 1.0 that init passes comes back under sdk_ve with an sdk_ prefix.
		assertEquals("sdk_1.0", sent("sdk_init").getString("sdk_ve"));
		assertEquals(0, init());
		// forget isn't called, so the record keeps the first init's two calls ahead of the second
		// init's three.
		assertEquals(Arrays.asList("load", "sdk_init", "unplug", "load", "sdk_init"), Dispatcher.apiNames);
	}

	@Test
	public void loginPlainAndWithAnOldAccountHandler() throws Exception {
		init();
		sdk.login(answer());
		assertEquals(0, code);
		assertFalse(sent("login").containsKey("gameAccountTitle"));
		assertEquals(data, sdk.getSid());
		sdk.login(answer(), (user, password) -> new GameUserLoginResult(0, "old-" + user), "Old account");
		assertEquals("Old account", sent("login").getString("gameAccountTitle"));
		// The handler receives old_account as the user name, so its sid reads old-old_account.
		assertEquals("old-old_account", data);
		assertEquals("old-old_account", sdk.getSid());
	}

	@Test
	public void payPutsThePaymentFieldsUnderTheirKeysAndIsUnpaid() throws Exception {
		init();
		PaymentInfo info = new PaymentInfo();
		info.setRoleId("r1");
		info.setRoleName("");
		info.setGrade("5");
		info.setAmount(6.5f);
		info.setServerId(3);
		sdk.pay(info, answer());
		Bundle sent = sent("pay");
		assertEquals("r1", sent.getString("roleId"));
		// An empty roleName leaves its key out, while notifyUrl, which was never set, still gets a
		// key.
		assertFalse(sent.containsKey("roleName"));
		assertEquals("5", sent.getString("roleGrade"));
		assertEquals(6.5f, sent.getFloat("amount"), 0f);
		assertEquals(3, sent.getInt("serverId"));
		assertTrue(sent.containsKey("notifyUrl"));
		assertEquals(Dispatcher.PAY_UNPAID, code);
	}

	@Test
	public void listenerCallsReachTheLoaderAndAnswer() throws Exception {
		init();
		forget();
		sdk.setLogoutNotifyListener(answer());
		assertEquals(0, code);
		sdk.enterUserCenter(answer());
		assertEquals(0, code);
		sdk.enterUI("forum", answer());
		assertEquals(0, code);
		assertEquals("forum", sent("open_sdk_view").getString("open_sdk_view_business"));
		sdk.exitSDK(activity, answer());
		assertEquals(0, code);
		assertEquals(Arrays.asList("set_logout_callback", "enter_user_center", "open_sdk_view", "exit_sdk"),
				Dispatcher.apiNames);
	}

	@Test
	public void dataAndFloatButtonCallsReachTheLoader() throws Exception {
		init();
		forget();
		sdk.submitExtendData("loginGameRole", new JSONObject().put("level", 3));
		// The JSONObject arrives as its string under content with isArray 0; the array form below
		// uses gameData and isArray 1.
		assertEquals("{\"level\":3}", sent("submit_extend_data").getString("content"));
		assertEquals(0, sent("submit_extend_data").getInt("isArray"));
		sdk.submitExtendData(new JSONArray().put(1));
		assertEquals("[1]", sent("submit_extend_data").getString("gameData"));
		assertEquals(1, sent("submit_extend_data").getInt("isArray"));
		sdk.notifyZone("zone 1", "r1", "Hero");
		assertEquals("zone 1", sent("notify_zone").getString("zoneName"));
		sdk.createFloatButton(activity);
		sdk.showFloatButton(activity, 10, 20);
		assertEquals(20, sent("floater_visibility").getDouble("y"), 0);
		assertTrue(sent("floater_visibility").getBoolean("visible"));
		sdk.hideFloatButton(activity);
		assertFalse(sent("floater_visibility").getBoolean("visible"));
		sdk.destoryFloatButton(activity);
		sdk.logout();
		assertEquals(Arrays.asList("submit_extend_data", "submit_extend_data", "notify_zone", "floater_create",
				"floater_visibility", "floater_visibility", "floater_destroy", "logout"), Dispatcher.apiNames);
	}

	@Test
	public void theProxyRoutesToGameSdkProxyOrTheWrappedObjectAndThrowsAsDeclared() {
		// toString is not an ISdk method and reaches the wrapped object. A handler's checked
		// exception passes through a Proxy only when the ISdk method declares it, and assertThrows
		// checks that the declared type arrives.
		assertEquals("wrapped", sdk.toString());
		assertThrows(UCCallbackListenerNullException.class, () -> sdk.login(null));
		assertThrows(UCCallbackListenerNullException.class, () -> sdk.exitSDK(activity, null));
		init();
		// Before init, a null activity gives -702 through the listener instead; it is thrown only
		// after init.
		assertThrows(UCMissActivityException.class, () -> sdk.exitSDK(null, answer()));
	}

	@Test
	public void callsBeforeInitAnswerNotInitialised() throws Exception {
		sdk.login(answer());
		// Each call made before init answers -10, and none reaches the loader, as the last
		// assertion shows.
		assertEquals(-10, code);
		sdk.pay(new PaymentInfo(), answer());
		assertEquals(-10, code);
		assertNull(data);
		sdk.enterUI("forum", answer());
		assertEquals(-10, code);
		sdk.exitSDK(null, answer());
		assertEquals(-702, code);
		assertEquals("", sdk.getSid());
		sdk.logout();
		assertTrue(Dispatcher.apiNames.isEmpty());
	}

	String path(String name) {
		// The root folder sits beside the files folder in the app's data folder, named as in
		// PreloadPaths.ROOT_DIR.
		return activity.getFilesDir().getParent() + "/ucgamesdk/" + name;
	}

	String real(String name) {
		return FileHelper.resolveRealPath(path(name));
	}

	void write(String name, byte[] content) throws IOException {
		Files.write(Paths.get(path(name)), content);
	}

	void stamp(String name) {
		FolderVerifier verifier = new FolderVerifier(path(name));
		// Records the folder's current newest time, so a later FolderVerifier.verify on it passes.
		verifier.writeTime(verifier.readTime());
	}

	/** What the loader leaves after downloading a patch into dir2. */
	void downloadPatch(byte[] loader) throws IOException {
		write("dir2/cn.uc.gamesdk.loader.apk", loader);
		write("dir2/version", "1.0.1".getBytes());
		stamp("dir2");
		// The ini names dir0 and dir1, the folders the links point at now, and the patch in dir2.
		write("update.ini", "stable=dir0\nupdates=dir1\npatch=dir2\n".getBytes());
	}

	byte[] stableLoader() throws IOException {
		// A copy of the released loader, so a patch built from it is accepted, as
		// initCommitsAVerifiedPatch expects.
		return Files.readAllBytes(Paths.get(path("stable/cn.uc.gamesdk.loader.apk")));
	}

	byte[] unsignedLoader() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A zip with one entry and no META-INF signature, so signers in S1Helper gives null for
		// it.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("cn/uc/gamesdk/loader/Dispatcher.class"));
			zip.write(1);
		}
		return bytes.toByteArray();
	}

	@Test
	public void initCommitsAVerifiedPatch() throws Exception {
		init();
		downloadPatch(stableLoader());
		assertEquals(0, init());
		// The links move one step: stable to dir1, the old updates folder, and updates to dir2,
		// the patch. The ini is removed once used.
		assertEquals(real("dir1"), real("stable"));
		assertTrue(new File(path("dir1/cn.uc.gamesdk.loader.apk")).exists());
		assertEquals(real("dir2"), real("updates"));
		assertFalse(new File(path("update.ini")).exists());
	}

	@Test
	public void initDeletesAnUnverifiedPatchWithItsIni() throws Exception {
		init();
		downloadPatch(stableLoader());
		write("dir2/version", "1.0.2".getBytes());
		// Five seconds ahead keeps the time different from the stamp even where the file system
		// rounds to whole seconds, so verify fails for dir2.
		assertTrue(new File(path("dir2/version")).setLastModified(System.currentTimeMillis() + 5000));
		assertEquals(0, init());
		// The unverified patch is emptied and the links stay where they were.
		assertEquals(0, new File(path("dir2")).list().length);
		assertFalse(new File(path("update.ini")).exists());
		assertEquals(real("dir0"), real("stable"));
	}

	@Test
	public void initReleasesStableAgainWhenTheAssetsAreNewer() throws Exception {
		init();
		write("stable/version", "0.9".getBytes());
		// Re-stamping keeps stable verified after the edit, so only its version differs.
		// compareVersions ranks the assets' 1.0.0 above 0.9 because 1 > 0 in the first part.
		stamp("stable");
		assertEquals(0, init());
		assertEquals("1.0.0", new String(Files.readAllBytes(Paths.get(path("stable/version")))).trim());
	}

	@Test
	public void aRefusedPatchLoaderRollsTheCommitBack() throws Exception {
		init();
		downloadPatch(unsignedLoader());
		// -100 is the answer for a refused loader. The commit is undone, so both links point back
		// where they were and dir1 holds no loader.
		assertEquals(-100, init());
		assertEquals(real("dir0"), real("stable"));
		assertEquals(real("dir1"), real("updates"));
		assertFalse(new File(path("dir1/cn.uc.gamesdk.loader.apk")).exists());
		assertEquals(0, init());
	}

	@Test
	public void aRefusedLoaderWithoutPatchAnswersMinus100AndDropsUpdates() throws Exception {
		init();
		write("updates/cn.uc.gamesdk.loader.apk", unsignedLoader());
		// Stamping keeps updates verified, so the refusal rests on the unsigned loader alone.
		stamp("updates");
		assertEquals(-100, init());
		assertFalse(new File(path("updates")).exists());
		assertEquals(0, init());
	}
}
