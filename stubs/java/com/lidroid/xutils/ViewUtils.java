// A small stand-in for the xUtils 2 class ViewUtils: fills the @ViewInject fields and binds the @OnClick methods of a handler.
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/** Each @ViewInject field gets root.findViewById(id); each @OnClick method (taking a View) becomes the click listener of its views. */
	public static void inject(final Object handler, View root) {
		try {
			for (Field field : handler.getClass().getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					field.setAccessible(true);
					field.set(handler, root.findViewById(viewInject.value()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		for (final Method method : handler.getClass().getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null)
				continue;
			method.setAccessible(true);
			for (int id : onClick.value()) {
				View view = root.findViewById(id);
				if (view == null)
					continue;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							method.invoke(handler, v);
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						} catch (InvocationTargetException e) {
							Throwable cause = e.getCause();
							throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
						}
					}
				});
			}
		}
	}
}
