/* Replaces the storage SDK, which is not served here (see README): lists the keys of a bucket that start with a prefix. */
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetBucketRequest extends CosXmlRequest {
    public String prefix = "";
    public int maxKeys = 1000;

    public GetBucketRequest(String bucket) {
        super(bucket, null);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setMaxKeys(int maxKeys) {
        this.maxKeys = maxKeys;
    }
}
