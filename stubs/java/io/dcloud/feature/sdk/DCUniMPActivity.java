/*
 * Stand-in for the uni-app SDK, which no package registry serves: the mini-program's screen. Its call() is
 * the JavaScript bridge: it makes each registered module once for this screen, with the screen as its
 * context, and runs a @UniJSMethod by name with JSON arguments, on the main thread when uiThread is true
 * and on a worker thread otherwise.
 */
package io.dcloud.feature.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKEngine;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DCUniMPActivity extends Activity {
    public static final String APP_ID = "appid";
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Map<String, UniModule> modules = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra(APP_ID));
        setContentView(view);
    }

    /**
     * Calls module.method with args (the callback, if the method takes one, goes last) and returns what
     * the method returns once it has run.
     */
    public FutureTask<Object> call(String moduleName, String methodName, JSONArray args, UniJSCallback callback) {
        UniModule module = module(moduleName);
        for (Method method : module.getClass().getMethods()) {
            UniJSMethod js = method.getAnnotation(UniJSMethod.class);
            Object[] values = js != null && method.getName().equals(methodName) ? convert(method, args, callback) : null;
            if (values == null) continue;
            FutureTask<Object> task = new FutureTask<>(() -> method.invoke(module, values));
            if (js.uiThread()) new Handler(Looper.getMainLooper()).post(task);
            else worker.execute(task);
            return task;
        }
        throw new IllegalArgumentException("no @UniJSMethod " + moduleName + "." + methodName + " takes " + args);
    }

    private UniModule module(String name) {
        UniModule module = modules.get(name);
        if (module != null) return module;
        Class<?> moduleClass = WXSDKEngine.getModule(name);
        if (moduleClass == null) throw new IllegalArgumentException("module " + name + " is not registered");
        try {
            module = (UniModule) moduleClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        module.mUniSDKInstance = new UniModule.UniSDKInstance(this);
        modules.put(name, module);
        return module;
    }

    private static Object[] convert(Method method, JSONArray args, UniJSCallback callback) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == UniJSCallback.class) {
                values[i] = callback;
                continue;
            }
            if (next >= args.size()) return null;
            Object arg = args.get(next++);
            // An object or list goes only into a JSON parameter, a plain value only into a String or primitive.
            boolean structured = arg instanceof Map || arg instanceof List;
            if (arg != null && !types[i].isInstance(arg) && !types[i].isPrimitive()
                    && structured == (types[i] == String.class)) {
                return null;
            }
            try {
                values[i] = TypeUtils.cast(arg, types[i], null);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return next == args.size() ? values : null;
    }
}
