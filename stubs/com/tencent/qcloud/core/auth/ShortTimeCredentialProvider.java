/* Replaces the storage SDK, which is not served here (see README): a fixed secret id and key. */
package com.tencent.qcloud.core.auth;

import android.text.TextUtils;

import com.tencent.cos.xml.exception.CosXmlClientException;

public class ShortTimeCredentialProvider extends CredentialProvider {
    private final String secretId;
    private final String secretKey;

    public ShortTimeCredentialProvider(String secretId, String secretKey, long keyDuration) {
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    @Override
    public String getCredentials() throws CosXmlClientException {
        if (TextUtils.isEmpty(secretId) || TextUtils.isEmpty(secretKey)) {
            throw new CosXmlClientException("secret id or secret key is empty");
        }
        return secretId;
    }
}
