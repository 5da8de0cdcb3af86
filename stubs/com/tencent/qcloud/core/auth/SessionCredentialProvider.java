/* Replaces the storage SDK, which is not served here (see README): temporary credentials fetched once with the given request, from a JSON answer
 * {"credentials": {"tmpSecretId", "tmpSecretKey", "sessionToken"}}. */
package com.tencent.qcloud.core.auth;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.qcloud.core.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class SessionCredentialProvider extends CredentialProvider {
    private final HttpRequest request;
    private String secretId;

    public SessionCredentialProvider(HttpRequest request) {
        this.request = request;
    }

    @Override
    public synchronized String getCredentials() throws CosXmlClientException {
        if (secretId != null) {
            return secretId;
        }
        if (request.url == null) {
            throw new CosXmlClientException("credential request has no url");
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
            connection.setRequestMethod(request.method);
            try (InputStream in = connection.getInputStream()) {
                JSONObject credentials = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getJSONObject("credentials");
                // All three parts must be there; getString fails on a missing one.
                credentials.getString("tmpSecretKey");
                credentials.getString("sessionToken");
                secretId = credentials.getString("tmpSecretId");
            }
        } catch (IOException | JSONException e) {
            throw new CosXmlClientException("no credentials from " + request.url + ": " + e);
        }
        return secretId;
    }
}
