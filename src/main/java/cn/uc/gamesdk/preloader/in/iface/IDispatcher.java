/*
 * Contract between the preloader and the loader plug-in's entry point.
 */
package cn.uc.gamesdk.preloader.in.iface;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.open.UCCallbackListener;

import java.util.LinkedList;

/**
 * The loader plug-in's entry point. Every API name is looked up with getDispatcherByFunc and run
 * by invoke, which may answer with a Bundle and may call the listener back.
 */
public interface IDispatcher {
	/**
	 * The listener is raw because one method serves every API, and their listeners carry different
	 * data types.
	 */
	@SuppressWarnings("rawtypes")
	Bundle invoke(String apiName, Bundle data, Activity activity, UCCallbackListener listener);

	LinkedList<IDispatcher> getDispatcherByFunc(String apiName);
}
