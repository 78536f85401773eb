/*
 * A UCCallbackListener that can also check an old account's name and password.
 */
package cn.uc.gamesdk.callback;

import cn.uc.gamesdk.open.UCCallbackListener;

/**
 * 登录回调，可向游戏校验老账号
 * */
public interface GameLoginCallback<T> extends UCCallbackListener<T> {
	GameUserLoginResult process(String username, String password);
}
