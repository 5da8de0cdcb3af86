/* Replaces the storage SDK, which is not served here (see README): the region and whether each call is logged. */
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    public final String region;
    public final boolean debuggable;

    private CosXmlServiceConfig(Builder builder) {
        region = builder.region;
        debuggable = builder.debuggable;
    }

    public static class Builder {
        private String region;
        private boolean debuggable;

        public Builder setAppidAndRegion(String appid, String region) {
            this.region = region;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
