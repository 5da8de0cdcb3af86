/* Replaces the storage SDK, which is not served here (see README): what CosXmlService asks for the key before each call. */
package com.tencent.qcloud.core.auth;

import com.tencent.cos.xml.exception.CosXmlClientException;

public abstract class CredentialProvider {
    /** Returns the secret id that signs the next call; fails when no usable key can be had. */
    public abstract String getCredentials() throws CosXmlClientException;
}
