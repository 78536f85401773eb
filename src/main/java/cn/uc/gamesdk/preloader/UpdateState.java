/*
 * Applies a pending plugin patch described by update.ini and undoes partial work when a step
 * fails. commit loads the config and copies the config stable folder's APKs into its updates
 * folder. It then links that folder to the stable name, rewrites its verifier time, links the
 * patch to the updates name and deletes the old stable folder. checkStep records one flags bit per
 * step and rolls back on the first failure; rollback uses those bits and falls back to
 * forceRollback.
 */
package cn.uc.gamesdk.preloader;

import cn.uc.gamesdk.preloader.common.FileOps;
import cn.uc.gamesdk.preloader.common.FolderVerifier;
import cn.uc.gamesdk.preloader.common.UpdateConfig;
import cn.uc.gamesdk.preloader.constants.PreloadPaths;
import cn.uc.gamesdk.preloader.exception.RollbackException;
import cn.uc.gamesdk.preloader.log.Logger;
import cn.uc.gamesdk.preloader.util.FileCopier;
import cn.uc.gamesdk.preloader.util.FileHelper;

import java.io.File;
import java.util.LinkedList;

public class UpdateState {
	private static final String TAG = UpdateState.class.getSimpleName();
	/**
	 * One bit per commit step, in commit order; normalRollback relies on this order to find the
	 * last step reached.
	 */
	private static final int FLAG_CONFIG = 0x0001;
	private static final int FLAG_PLUGINS = 0x0001 << 1;
	private static final int FLAG_STABLE = 0x0001 << 2;
	private static final int FLAG_PATCH = 0x0001 << 3;
	private static final int FLAG_UPDATES = 0x0001 << 4;
	private static final String UPDATE_INI_NAME = "update.ini";
	private int flags = 0;
	private String rootDir = "";
	private String iniPath = "";
	/**
	 * Destination paths of APKs newly copied by movePlugins; normalRollback deletes them again.
	 */
	private LinkedList<String> movedPlugins = null;
	private UpdateConfig config = null;
	private final String stableName = PreloadPaths.DIR_NAMES[0];
	private final String updatesName = PreloadPaths.DIR_NAMES[1];
	
	public UpdateState(String path) {
		this.rootDir = path;
		this.iniPath = rootDir + File.separator + UPDATE_INI_NAME;
	}
	
	public String getIniPath() {
		return iniPath;
	}
	
	public String getStableDir() {
		return config != null ? config.getStableName() : "";
	}
	
	public String getUpdateDir() {
		return config != null ? config.getUpdatesName() : "";
	}
	
	public String getPatchDir() {
		return config != null ? config.getPatchName() : "";
	}
	
	/**
	 * Returns true only when update.ini loads and the patch folder it names is valid and verifies.
	 * Otherwise update.ini is deleted, along with the patch folder if the config loaded, so a
	 * later call does not retry it.
	 */
	public boolean tryUsePatch() {
		File ini = new File(iniPath);
		if(ini.exists()) {
			if(loadConfig()) {
				String patchPath = rootDir + File.separator + config.getPatchName();
				if(FileOps.isValid(patchPath)) {
					FolderVerifier patchHelper = new FolderVerifier(patchPath);
					if(patchHelper.verify()) {					
						return true;
					}
				}
				FileHelper.removeTree(patchPath);
			}
			FileHelper.deleteFile(ini);
		}
		return false;
	}
	
	/**
	 * The bit is set before the result is tested, so a failed step still counts as reached. On
	 * failure this reports 300, then 301 if rollback returned true, or 302 if it returned false or
	 * threw.
	 */
	private boolean checkStep(int step, boolean ret) {
		flags |= step;
		if(!ret) {
			Logger.getInstance().report(300);
			int code = 302;
			try {
				code = rollback() ? 301 : 302;
			} catch (RollbackException e) {
				Logger.getInstance().error(TAG, "checkStep", "回滚失败", e, 2);
			}
			Logger.getInstance().report(code);
		}
		return ret;
	}
	
	/**
	 * With no bit set this forces rollback. Otherwise it tries normal rollback and forces it when
	 * that returns false.
	 */
	public boolean rollback() throws RollbackException {
		return flags == 0 ? forceRollback() : normalRollback() || forceRollback();
	}
	
	/**
	 * Points both fixed link names back at the config's updates and stable folders. It then
	 * removes the stableName tree if the updates link lists nothing or cannot be listed, and
	 * otherwise the updatesName directory. Any failure throws rather than returning false.
	 */
	private boolean forceRollback() throws RollbackException {
		boolean ret = true;
		if(config != null) {
			ret &= relinkDir(config.getUpdatesName(), updatesName) && relinkDir(config.getStableName(), stableName);
		}
		if (ret) {
			File updateLinkFile = new File(rootDir + File.separator + updatesName);
			String[] list = updateLinkFile.list();
			if(list == null || list.length <= 0) {
				ret &= FileHelper.removeTree(rootDir + File.separator + stableName);
			} else {
				ret &= FileHelper.removeDir(updateLinkFile);
			}
		}
		if(!ret) {
			throw new RollbackException("强制回滚失败,客户端严重异常!");
		}
		return ret;
	}
	
	private boolean normalRollback() {
		boolean ret = true;
		// Find the highest step that was reached
		int topFlag = FLAG_CONFIG;
		while ((flags & topFlag) != 0) {
			topFlag <<= 1;
		}
		// commit stops at the first failed step, so the bits are contiguous. For example, flags
		// 0b00111 stops the loop at 0b01000, which shifts back to FLAG_STABLE.
		topFlag >>= 1;
		// Cases fall through, so each one undoes its own step and then the earlier ones.
		// FLAG_CONFIG alone has nothing to undo.
		switch(topFlag) {
		case FLAG_UPDATES:		//恢复updates的链接
			Logger.getInstance().debug(TAG, "normalRollback", "recover updates link");
			ret = relinkDir(config.getUpdatesName(), updatesName);
		case FLAG_PATCH:
		case FLAG_STABLE:		//恢复stable和patch的链接
			Logger.getInstance().debug(TAG, "normalRollback", "recover stable link");
			ret &= relinkDir(config.getStableName(), stableName);
		case FLAG_PLUGINS:		//从stable中删除插件
			Logger.getInstance().debug(TAG, "normalRollback", "delete plugins from stable folder");
			if(ret && movedPlugins != null) {
				String pluginPath;
				// Stops at the first failed delete and leaves the remaining paths in the list.
				while(ret && (pluginPath = movedPlugins.pollFirst()) != null) {
					Logger.getInstance().info(TAG, "normalRollback", "rollback plugin: " + pluginPath);
					ret &= FileHelper.removeFile(pluginPath);
				}
			}
			// Only when the stable verifier-time step was reached is the config updates folder's
			// time rewritten.
			if(ret && topFlag >= FLAG_PATCH) {	//恢复updates
				Logger.getInstance().debug(TAG, "normalRollback", "recover .verify in updates");
				FolderVerifier helper = new FolderVerifier(rootDir + File.separator + config.getUpdatesName());
				long time = helper.readTime();
				ret &= helper.writeTime(time);
			}
			break;
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * update.ini is deleted whatever the outcome, so tryUsePatch will not offer this patch again.
	 * The old stable folder is removed only after every step succeeds.
	 */
	public boolean commit() {
		Logger.getInstance().report(400);
		boolean ret = false;
		if(checkStep(FLAG_CONFIG, loadConfig())
				&& checkStep(FLAG_PLUGINS, movePlugins(config.getStableName(), config.getUpdatesName()))
				&& checkStep(FLAG_STABLE, relinkDir(config.getUpdatesName(), stableName))) {
			FolderVerifier helper = new FolderVerifier(rootDir + File.separator + stableName);
			long lastTime = helper.readTime();
			ret = helper.writeTime(lastTime);
			if(checkStep(FLAG_PATCH, ret)) {
				ret = relinkDir(config.getPatchName(), updatesName);
				if(checkStep(FLAG_UPDATES, ret)) {
					FileHelper.removeTree(rootDir + File.separator + config.getStableName());
					ret = true;
				}
			}
		}
		FileHelper.removeFile(iniPath);
		if(ret) {
			Logger.getInstance().report(401);
		} else {
			Logger.getInstance().report(402);
		}
		return ret;
	}
	
	/**
	 * A failed load clears the cached config, so a later call parses update.ini again.
	 */
	private boolean loadConfig() {
		boolean ret = true;
		if(config == null) {
			config = new UpdateConfig(iniPath);
			ret = config.load();
			if(!ret) {
				config = null;
			}
		}
		return ret;
	}
	
	/**
	 * Stops at the first failed copy. Returns false when src or dst is missing or src holds no
	 * APK, because ret then stays FAILED. Otherwise the last copy's code is compared against
	 * FAILED.
	 */
	private boolean movePlugins(String src, String dst) {
		String srcDirPath = rootDir + File.separator + src;
		String dstDirPath = rootDir + File.separator + dst;
		File srcFile = new File(srcDirPath);
		int ret = FileCopier.FAILED;
		if (srcFile.exists() && srcFile.isDirectory()) {
			File dstFile = new File(dstDirPath);
			if (dstFile.exists()) {
				for (File f : srcFile.listFiles()) {
					if (f.getName().endsWith(".apk")) {
						String dstPath = dstDirPath + File.separator + f.getName();
						ret = FileCopier.copy(f.getAbsolutePath(), dstPath, false);
						if (ret >= FileCopier.COPIED) {
							if (ret < FileCopier.KEPT) {
								if (movedPlugins == null) {
									movedPlugins = new LinkedList<String>();
								}
								movedPlugins.addLast(dstPath);
							}
						} else {
							Logger.getInstance().error(TAG, "movePlugins", String.format("copy %s failed", f.getAbsolutePath()), null, 2);
							break;
						}
					}
				}
			}
		}
		return ret > FileCopier.FAILED;
	}
	
	/**
	 * Succeeds without changes when dst already resolves to src's real path. Otherwise any
	 * existing dst is deleted and the real src path is linked there.
	 */
	private boolean relinkDir(String src, String dst) {
		boolean ret = true;
		String srcPath = rootDir + File.separator + src;
		String dstPath = rootDir + File.separator + dst;
		String realSrcPath = FileHelper.resolveRealPath(srcPath);
		File dstFile = new File(dstPath);
		String realDstPath = FileHelper.resolveRealPath(dstPath);
		if(!realSrcPath.equals(realDstPath)) {
			if(dstFile.exists()) {
				dstFile.delete();
			}
			File realSrcFile = new File(realSrcPath);
			String realSrcFileAbsPath = realSrcFile.getAbsolutePath();
			ret &= FileHelper.link(realSrcFileAbsPath, dstPath);
		}
		return ret;
	}
}
