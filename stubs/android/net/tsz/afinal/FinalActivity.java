// Stand-in for the afinal library (not served by any registry): a support FragmentActivity that
// injects @ViewInject fields after each setContentView.
package net.tsz.afinal;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FinalActivity extends FragmentActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initInjectedView();
    }

    /** Newer platforms build <fragment> tags themselves; hand them to the support library. */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            return onCreateView(name, context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    private void initInjectedView() {
        for (Class<?> c = getClass(); c != FinalActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null || inject.id() == 0) {
                    continue;
                }
                View view = findViewById(inject.id());
                try {
                    field.setAccessible(true);
                    field.set(this, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (view != null && inject.click().length() > 0) {
                    setClick(view, inject.click());
                }
            }
        }
    }

    private void setClick(View view, String methodName) {
        final Method method;
        try {
            method = getClass().getMethod(methodName, View.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    method.invoke(FinalActivity.this, v);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
