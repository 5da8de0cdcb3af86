/* Replaces the storage SDK, which is not served here (see README): told the bytes copied so far and the total. */
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
