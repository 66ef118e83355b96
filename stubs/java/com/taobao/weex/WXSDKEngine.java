/* Stand-in for the uni-app (Weex) SDK, which no package registry serves: keeps each registered module's class by name. */
package com.taobao.weex;

import com.taobao.weex.common.WXException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    private static final Map<String, Class<?>> modules = new ConcurrentHashMap<>();

    public static boolean registerModule(String name, Class<?> moduleClass, boolean global) throws WXException {
        if (name == null || moduleClass == null) throw new WXException("module name and class are required");
        modules.put(name, moduleClass);
        return true;
    }

    public static Class<?> getModule(String name) {
        return modules.get(name);
    }
}
