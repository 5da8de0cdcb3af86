/* Replaces the storage SDK, which is not served here (see README): the ETag (MD5) and size of the stored object. */
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;

public class PutObjectResult extends CosXmlResult {
    public PutObjectResult(String eTag, long size) {
        super(200, "OK", "ETag: " + eTag + ", size: " + size);
    }
}
