package cn.uc.gamesdk.preloader.in.iface;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member that is reached only by name (reflection or native code), so it must keep its name.
 */
@Retention(RetentionPolicy.CLASS)
public @interface KeepMe {
}
