/*
 * Works as a java.lang.reflect.Proxy handler. Each call on the proxied interface goes to the
 * method with the same name and parameter types declared on a GameSdkProxy instance. If no such
 * method is declared there, the call falls through to the wrapped original object. The constructor
 * sets up logging with the given context before anything else runs.
 */
package cn.uc.gamesdk;

import android.content.Context;

import cn.uc.gamesdk.preloader.PreloadVersion;
import cn.uc.gamesdk.preloader.log.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 代理<br>
 * 将游戏调用的方法在此类进行分流
 * */
public class GameSdkDelegate implements InvocationHandler {

    private static final String TAG = GameSdkDelegate.class.getSimpleName();

    /**
     * Original object. It receives only calls that GameSdkProxy does not declare.
     */
    private Object delegate;
    /**
     * Created once per handler, so every matched call shares one GameSdkProxy and its dispatcher
     * state.
     */
    private GameSdkProxy sdkProxy;

    public GameSdkDelegate(Object object, Context context) {
        this.delegate = object;
        sdkProxy = new GameSdkProxy();

        Logger.init(context);

        Logger.getInstance().i(TAG, "<init>", "预加载模块版本号:" + PreloadVersion.getVersion());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        Object retObj;
        try {
            Method md = findProxyMethod(method);
            // proxy
            retObj = md.invoke(sdkProxy, args);
        } catch (NoSuchMethodException nsme) {
            Logger.getInstance().e(TAG, "invoke", "找不到委派方法: " + method.getName(), nsme, 2);
            // 找不到时调用原对象的方法
            retObj = method.invoke(delegate, args);
        } catch (InvocationTargetException ite) {
            // 适配层抛出的异常原样交给游戏
            throw ite.getCause();
        }
        return retObj;
    }

    /**
     * 根据method的定义，到适配层中查找方法<br>
     * 约定适配层中定义的方法必须与method定义一致
     * 
     * @param method ISdk中定义的方法
     * @return 适配层中的method
     * @throws NoSuchMethodException method未定义
     * */
    private Method findProxyMethod(Method method) throws NoSuchMethodException {
        Class<? extends ISdk> sdkClass = sdkProxy.getClass();
        String methodName = method.getName();
        Class<?>[] argsClass = method.getParameterTypes();
        // getDeclaredMethod finds only methods declared on GameSdkProxy itself, and the parameter
        // types must match exactly; the two login overloads resolve separately.
        return sdkClass.getDeclaredMethod(methodName, argsClass);
    }

}
