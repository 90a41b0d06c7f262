// Stands in for xUtils 2's com.lidroid.xutils.ViewUtils: sets @ViewInject fields and binds @OnClick / @OnFocusChange methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(View view) {
		inject(view, view);
	}

	/** Looks the ids up in view and injects into handler's own declared fields and methods. */
	public static void inject(final Object handler, View view) {
		try {
			// Unlike xUtils 2, no @ContentView layout is set first. An id missing from view also
			// stores null here, where xUtils 2 leaves the field untouched.
			for (Field f : handler.getClass().getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi != null) {
					f.setAccessible(true);
					f.set(handler, view.findViewById(vi.value()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		for (final Method m : handler.getClass().getDeclaredMethods()) {
			m.setAccessible(true);
			OnClick click = m.getAnnotation(OnClick.class);
			if (click != null) {
				for (int id : click.value()) {
					view.findViewById(id).setOnClickListener(v -> call(m, handler, v));
				}
			}
			OnFocusChange focus = m.getAnnotation(OnFocusChange.class);
			if (focus != null) {
				for (int id : focus.value()) {
					view.findViewById(id).setOnFocusChangeListener((v, hasFocus) -> call(m, handler, v, hasFocus));
				}
			}
		}
	}

	private static void call(Method m, Object handler, Object... args) {
		try {
			m.invoke(handler, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
