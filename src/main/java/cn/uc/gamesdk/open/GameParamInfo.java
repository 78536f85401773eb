/*
 * Settings handed to ISdk.init. orientation starts as PORTRAIT and debugHost as null. gameId has
 * no getter, so toBundleObject, whose Bundle holds only gameId, is the one way it is read.
 */
package cn.uc.gamesdk.open;

import android.os.Bundle;

/**
 * 游戏参数
 * */
public class GameParamInfo {
	private int gameId;
	private UCOrientation orientation = UCOrientation.PORTRAIT;
	private String debugHost;

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public UCOrientation getOrientation() {
		return orientation;
	}

	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}

	public String getDebugHost() {
		return debugHost;
	}

	public void setDebugHost(String debugHost) {
		this.debugHost = debugHost;
	}

	public Bundle toBundleObject() {
		Bundle bundle = new Bundle();
		bundle.putInt("gameId", gameId);
		return bundle;
	}
}
