/* Replaces the storage SDK, which is not served here (see README): the service answers a delete with no content. */
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;

public class DeleteObjectResult extends CosXmlResult {
    public DeleteObjectResult(String cosPath) {
        super(204, "No Content", "deleted " + cosPath);
    }
}
