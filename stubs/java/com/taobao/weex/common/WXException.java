/* Stand-in for the uni-app (Weex) SDK, which no package registry serves: the exception registerModule declares. */
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
