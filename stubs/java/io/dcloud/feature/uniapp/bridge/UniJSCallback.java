/* Stand-in for the uni-app SDK, which no package registry serves: hands a module's answer back to the mini-program. */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
