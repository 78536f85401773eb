/*
 * Prepares the SDK's plugin folders under the app data directory and loads the dispatcher from the
 * loader plugin. create runs the sequence: folder preparation, verification, a version check that
 * either commits a pending patch through UpdateState or calls resetStable, then selection of the
 * loader APK. loadFromPath passes that APK to a native helper, which calls loadDispatcher back to
 * build a DexClassLoader and create the dispatcher by reflection. All steps share the paths and
 * the single UpdateState set up in the constructor.
 */
package cn.uc.gamesdk.preloader;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;

import cn.uc.gamesdk.preloader.common.FileOps;
import cn.uc.gamesdk.preloader.common.FolderVerifier;
import cn.uc.gamesdk.preloader.common.PackageCache;
import cn.uc.gamesdk.preloader.constants.PreloadPaths;
import cn.uc.gamesdk.preloader.exception.RollbackException;
import cn.uc.gamesdk.preloader.in.iface.IDispatcher;
import cn.uc.gamesdk.preloader.in.iface.KeepMe;
import cn.uc.gamesdk.preloader.log.Logger;
import cn.uc.gamesdk.preloader.natives.S1Helper;
import cn.uc.gamesdk.preloader.natives.SoftLinkHelper;
import cn.uc.gamesdk.preloader.util.FileHelper;
import cn.uc.gamesdk.preloader.util.Md5Util;
import cn.uc.gamesdk.preloader.verify.VerifyFileReader;
import cn.uc.gamesdk.preloader.verify.VerifyRecord;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public class PluginPreloader {
	private static final String TAG = PluginPreloader.class.getSimpleName();
	private Application application;
	private Context context;
	private String rootDir;
	private String baseDir;
	private String stableDir;
	private String updatesDir;
	private UpdateState updateState;

	/**
	 * Returns null when the native link helper fails to load, when no loader APK exists, or when
	 * loading fails. If a verified patch is pending, a compareVersions result of 0 or more resets
	 * and leaves the patch uncommitted. Without a patch, only a positive result resets, so equal
	 * versions keep what is installed.
	 */
	public static final IDispatcher create(Application app) {
		PluginPreloader preloader = new PluginPreloader(app);
		if (SoftLinkHelper.instance().checkLoad(preloader.context)) {
			preloader.extractAssets();
			// checkVerify may delete update.ini and the updates folder, so it must run before
			// tryUsePatch and the version reads.
			preloader.checkVerify();
			boolean needReset = false;
			String assetsVersion = FileOps.readAssetVersion(PreloadPaths.ROOT_DIR);
			if(preloader.updateState.tryUsePatch()) {
				needReset = preloader.assetsRankAtOrAbovePatch(assetsVersion);
				if(!needReset) {
					preloader.updateState.commit();
				}
			} else {
				needReset = preloader.assetsRankAboveInstalled(assetsVersion);
			}
			if(needReset) {
				preloader.resetStable();
			}
			String loaderApkPath = preloader.selectLoader();
			if(!"".equals(loaderApkPath)) {
				return preloader.loadFromPath(loaderApkPath);
			}
		}
		return null;
	}

	/**
	 * The base path is the parent of the app's files directory plus ROOT_DIR; stable and updates
	 * are DIR_NAMES entries 0 and 1 inside it. PackageCache is initialised before any release
	 * call.
	 */
	private PluginPreloader(Application app) {
		this.application = app;
		this.context = application.getApplicationContext();
		PackageCache.init(context);
		rootDir = context.getFilesDir().getParent();
		baseDir = rootDir + File.separator + PreloadPaths.ROOT_DIR;
		stableDir = baseDir + File.separator + PreloadPaths.DIR_NAMES[0];
		updatesDir = baseDir + File.separator + PreloadPaths.DIR_NAMES[1];
		updateState = new UpdateState(baseDir);
	}

	/**
	 * Every failure is logged and returns null. A result that is not an IDispatcher rolls the
	 * update state back, and if that rollback throws, the whole baseDir tree is removed.
	 */
	private final IDispatcher loadFromPath(String loaderApkPath) {
		S1Helper signHelper = new S1Helper();
		if(signHelper.checkLoad(this.context)) {
			File loaderApkFile = new File(loaderApkPath);
			String loaderApkFullPath = loaderApkFile.getAbsolutePath();
			String methodName = "loadDispatcher";
			try {
				// The native helper checks the signature and calls back loadDispatcher
				Object obj = signHelper.s1(context, loaderApkFullPath, this, methodName, loaderApkFullPath);
				if(obj instanceof IDispatcher) {
					return (IDispatcher)obj;
				} else {
					updateState.rollback();
				}
			} catch (NoSuchMethodException e) {
				Logger.getInstance().error(TAG, "getDispatcher", "获取回调方法:" + methodName + "失败", e, 2);
			} catch (RollbackException e) {
				Logger.getInstance().error(TAG, "getDispatcher", "回滚失败", e, 2);
				FileHelper.removeTree(baseDir);
			} catch (Exception e) {
				Logger.getInstance().error(TAG, "getDispatcher", "获取Dispatcher失败", e, 2);
			}
		}
		return null;
	}

	/**
	 * Removes each CLEAN_DIRS folder and calls PackageCache.release into stableDir. Only when the
	 * release succeeds is stable's verifier time read and written back, the same refresh
	 * checkVerify does.
	 */
	private final void resetStable() {
		String parentPath = rootDir + File.separator + PreloadPaths.ROOT_DIR;
		for(String path : PreloadPaths.CLEAN_DIRS) {
			String absPath = parentPath + File.separator + path;
			FileHelper.removeTree(absPath);
		}
		FolderVerifier stableHelper = new FolderVerifier(stableDir);
		boolean ret = PackageCache.getInstance().release(context, PreloadPaths.ROOT_DIR, stableDir);
		if(ret) {
			Logger.getInstance().debug(TAG, "reset", "release OK");
			long time = stableHelper.readTime();
			stableHelper.writeTime(time);
		}
	}

	/**
	 * The patch folder name comes from the config that tryUsePatch loaded.
	 */
	private final boolean assetsRankAtOrAbovePatch(String assetVersion) {
		String patchVersion = FileOps.readVersion(baseDir + File.separator + updateState.getPatchDir());
		return FileOps.compareVersions(assetVersion, patchVersion) >= 0;
	}

	/**
	 * An empty updates version falls back to the stable version.
	 */
	private final boolean assetsRankAboveInstalled(String assetVersion) {
		String version = FileOps.readVersion(updatesDir);
		if ("".equals(version)) {
			version = FileOps.readVersion(stableDir);
		}
		return FileOps.compareVersions(assetVersion, version) > 0;
	}

	/**
	 * A failed stable check removes update.ini, updates and stable, then releases stable again. A
	 * failed updates check also removes update.ini, so no patch is committed.
	 */
	private final void checkVerify() {
		FolderVerifier stableHelper = new FolderVerifier(stableDir);
		if(!stableHelper.verify()) {
			FileHelper.removeFile(updateState.getIniPath());
			FileHelper.removeTree(updatesDir);
			FileHelper.removeTree(stableDir);
			boolean ret = PackageCache.getInstance().release(context, PreloadPaths.ROOT_DIR, stableDir);
			if(ret) {
				Logger.getInstance().debug(TAG, "checkVerify", "release OK");
				long time = stableHelper.readTime();
				stableHelper.writeTime(time);
			}
		} else {
			Logger.getInstance().debug(TAG, "checkVerify", "verify OK");
			FolderVerifier updateHelper = new FolderVerifier(updatesDir);
			if(!updateHelper.verify()) {
				FileHelper.removeFile(updateState.getIniPath());
				FileHelper.removeTree(updatesDir);
			}
		}
	}

	/**
	 * Updates wins over stable. The empty string means neither exists.
	 */
	private final String selectLoader() {
		String updateLoaderPath = updatesDir + File.separator + "cn.uc.gamesdk.loader.apk";
		String loaderApkPath = "";
		File updateLoaderPathFile = new File(updateLoaderPath);
		if(updateLoaderPathFile.exists()) {
			loaderApkPath =  updateLoaderPath;
		} else {
			String stableLoaderPath = stableDir + File.separator + "cn.uc.gamesdk.loader.apk";
			File stableLoaderPathFile = new File(stableLoaderPath);
			if(stableLoaderPathFile.exists()) {
				loaderApkPath = stableLoaderPath;
			} else {
				Logger.getInstance().error(TAG, "selectLoader", "can not find loader plugin: cn.uc.gamesdk.loader.apk", null, 2);
			}
		}
		return loaderApkPath;
	}

	private final void extractAssets() {
		String parentPath = rootDir + File.separator + PreloadPaths.ROOT_DIR;
		for(String path : PreloadPaths.CLEAN_DIRS) {
			String absPath = parentPath + File.separator + path;
			FileHelper.cleanDir(absPath);
		}
		// errIndex starts past the end, so existing entries are skipped until the first missing
		// one.
		int errIndex = PreloadPaths.DIR_NAMES.length;
		ArrayList<String> cleanDirNames = new ArrayList<String>(Arrays.asList(PreloadPaths.CLEAN_DIRS));
		for(int i = 0, length = PreloadPaths.DIR_NAMES.length; i < length; i++) {
			String path = parentPath + File.separator + PreloadPaths.DIR_NAMES[i];
			File file = new File(path);
			// From the first missing index on, every entry is handled even if it exists, and each
			// takes the next CLEAN_DIRS name. For example, with stable present and updates
			// missing, errIndex becomes 1 and only updates is paired with the first CLEAN_DIRS
			// name. If CLEAN_DIRS has fewer names than the entries handled, remove(0) throws.
			if(i<errIndex) {
				if(file.exists()) {
					continue;
				}
				errIndex = i;
			}
			FileHelper.clearPath(file.getAbsolutePath());
			String cleanDirName = cleanDirNames.remove(0);
			FileHelper.link(parentPath + File.separator + cleanDirName, path);
			FileHelper.removeTree(path);
		}
	}

	/**
	 * The native helper calls this by name, so its name and (int, String) parameters must match
	 * methodName. signret 1 means the signature check passed.
	 */
	@TargetApi(14)
	@KeepMe
	private final IDispatcher loadDispatcher(int signret, String loaderApkPath) {
		if(signret == 1) {
			Logger.getInstance().debug(TAG, "loadDispatcher", "签名校验成功");
			String odexPath = baseDir + File.separator + "odex";
			File odexPathFile = new File(odexPath);
			if (!odexPathFile.exists()) {
				odexPathFile.mkdirs();
			}
			String pluginName = new File(loaderApkPath).getName();
			String verifyFile = odexPath + File.separator + ".verify";
			VerifyFileReader reader = new VerifyFileReader(verifyFile);
			VerifyRecord data = reader.recordFor(pluginName);
			boolean ret = reader.verify(data, loaderApkPath, odexPath);
			DexClassLoader loader = new DexClassLoader(loaderApkPath,
					odexPath + File.separator, null, this.getClass()
							.getClassLoader());
			// When the .verify record does not match, the md5 of the dex file is stored as the new
			// record. It is taken after the DexClassLoader is built, because building the loader
			// writes the optimized file into odexPath.
			if (!ret) {
				String odexFullPath = odexPath + File.separator + "cn.uc.gamesdk.loader.dex";
				String odexFullPathMd5 = Md5Util.md5(new File(odexFullPath));
				data.md5 = odexFullPathMd5;
				reader.save(data);
				reader.close();
			}
			try {
				String dispatcherClassName = "cn.uc.gamesdk.loader.Dispatcher";
				Class<?> dispatcherClass = loader.loadClass(dispatcherClassName);
				// Dispatcher must have a public static createInstance(Application, String). A
				// result that is not an IDispatcher is turned into an exception, so it is logged
				// and null is returned.
				Method createInstanceMethod = dispatcherClass.getMethod("createInstance", Application.class, String.class);
				Object dispatcherObj = createInstanceMethod.invoke(null, this.application, loaderApkPath);
				if (dispatcherObj instanceof IDispatcher) {
					return (IDispatcher) dispatcherObj;
				} else {
					throw new Exception("创建加载模块上下文失败");
				}
			} catch (Exception e) {
				Logger.getInstance().error(TAG, "loadDispatcher", "加载模块dispatcher失败", e, 2);
			}
		} else {
			Logger.getInstance().error(TAG, "loadDispatcher", "签名校验失败", null, 2);
		}
		return null;
	}
}
