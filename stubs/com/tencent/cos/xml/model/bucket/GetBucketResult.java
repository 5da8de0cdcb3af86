/* Replaces the storage SDK, which is not served here (see README): the keys a GetBucketRequest found. */
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.ListBucket;

public class GetBucketResult extends CosXmlResult {
    public final ListBucket listBucket;

    public GetBucketResult(String bucket, ListBucket listBucket) {
        super(200, "OK", bucket + ": " + listBucket.contentsList.size() + " keys");
        this.listBucket = listBucket;
    }
}
