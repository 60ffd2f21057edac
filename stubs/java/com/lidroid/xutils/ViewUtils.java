// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: view injection by
// reflection for @ViewInject fields and @OnClick methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	/** 填充activity及其父类中所有@ViewInject字段，并把@OnClick方法设为对应view的点击监听 */
	public static void inject(final Activity activity) {
		// Only @ViewInject and @OnClick are handled; the real ViewUtils also applies @ContentView,
		// resource and preference injection, and other event annotations.
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					try {
						field.setAccessible(true);
						field.set(activity, activity.findViewById(inject.value()));
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				for (int id : onClick.value()) {
					View view = activity.findViewById(id);
					if (view != null) {
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									method.invoke(activity, v);
								} catch (InvocationTargetException e) {
									Throwable cause = e.getCause();
									throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
								} catch (IllegalAccessException e) {
									throw new RuntimeException(e);
								}
							}
						});
					}
				}
			}
		}
	}
}
