/* Replaces the storage SDK, which is not served here (see README): the request that SessionCredentialProvider sends for temporary credentials. */
package com.tencent.qcloud.core.http;

import java.net.URL;

public class HttpRequest {
    public final URL url;
    public final String method;

    private HttpRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
    }

    public static class Builder {
        private URL url;
        private String method = "GET";

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
