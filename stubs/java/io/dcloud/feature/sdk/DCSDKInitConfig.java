/* Stand-in for the uni-app SDK, which no package registry serves: the settings the host starts with. */
package io.dcloud.feature.sdk;

public class DCSDKInitConfig {
    private boolean capsule = true;
    private boolean enableBackground = true;

    public static class Builder {
        private final DCSDKInitConfig config = new DCSDKInitConfig();

        public Builder setCapsule(boolean capsule) {
            config.capsule = capsule;
            return this;
        }

        public Builder setEnableBackground(boolean enableBackground) {
            config.enableBackground = enableBackground;
            return this;
        }

        public DCSDKInitConfig build() {
            return config;
        }
    }
}
