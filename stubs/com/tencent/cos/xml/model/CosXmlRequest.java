/* Replaces the storage SDK, which is not served here (see README): a call on one bucket, and on one key unless it lists the bucket. */
package com.tencent.cos.xml.model;

import com.tencent.cos.xml.listener.CosXmlProgressListener;

public class CosXmlRequest {
    public final String bucket;
    public final String cosPath;
    public CosXmlProgressListener progressListener;

    public CosXmlRequest(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }

    public void setProgressListener(CosXmlProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
