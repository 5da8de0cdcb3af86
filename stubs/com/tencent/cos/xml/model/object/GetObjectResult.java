/* Replaces the storage SDK, which is not served here (see README): where the object was saved and its size. */
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;

public class GetObjectResult extends CosXmlResult {
    public GetObjectResult(String savedPath, long size) {
        super(200, "OK", "saved " + size + " bytes to " + savedPath);
    }
}
