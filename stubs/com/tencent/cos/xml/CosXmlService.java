/* Replaces the storage SDK, which is not served here (see README): the bucket store is a folder on this machine,
 * <files dir>/cos/<region>/<bucket>/<key>, and each call works on it at once, on the calling thread. */
package com.tencent.cos.xml;

import android.content.Context;
import android.util.Log;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.bucket.GetBucketRequest;
import com.tencent.cos.xml.model.bucket.GetBucketResult;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.tencent.cos.xml.model.object.DeleteObjectResult;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.GetObjectResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;
import com.tencent.cos.xml.model.tag.ListBucket;
import com.tencent.qcloud.core.auth.CredentialProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.stream.Stream;

public class CosXmlService {
    private final File root;
    private final CosXmlServiceConfig config;
    private final CredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, CredentialProvider credentialProvider) {
        this.root = new File(context.getFilesDir(), "cos/" + config.region);
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public PutObjectResult putObject(PutObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        File object = begin("putObject", request);
        File src = new File(request.srcPath);
        if (!src.isFile()) {
            throw new CosXmlClientException("source file does not exist: " + request.srcPath);
        }
        String eTag = copy(src, object, request.progressListener);
        return new PutObjectResult(eTag, object.length());
    }

    public GetObjectResult getObject(GetObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        File object = begin("getObject", request);
        if (!object.isFile()) {
            throw new CosXmlServiceException(404, "NoSuchKey", "The specified key does not exist: " + request.cosPath);
        }
        File saved = new File(request.savePath, request.savedFileName);
        copy(object, saved, request.progressListener);
        return new GetObjectResult(saved.getPath(), saved.length());
    }

    public DeleteObjectResult deleteObject(DeleteObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        begin("deleteObject", request).delete();
        return new DeleteObjectResult(request.cosPath);
    }

    public GetBucketResult getBucket(GetBucketRequest request) throws CosXmlClientException, CosXmlServiceException {
        Path bucket = begin("getBucket", request).toPath();
        ListBucket listBucket = new ListBucket();
        if (Files.isDirectory(bucket)) {
            try (Stream<Path> files = Files.walk(bucket)) {
                // Keys past maxKeys are dropped here with no truncation flag or next marker,
                // whereas the real listing marks a cut-off result so the caller can ask for the
                // next page.
                files.filter(Files::isRegularFile)
                        .map(path -> bucket.relativize(path).toString().replace(File.separatorChar, '/'))
                        .filter(key -> key.startsWith(request.prefix))
                        .sorted()
                        .limit(request.maxKeys)
                        .forEach(key -> listBucket.contentsList.add(
                                new ListBucket.Contents(key, bucket.resolve(key).toFile().length())));
            } catch (IOException e) {
                throw new CosXmlClientException(e.toString());
            }
        }
        return new GetBucketResult(request.bucket, listBucket);
    }

    /** Checks the credentials, logs the call when debuggable, and gives the file of the key (or bucket). */
    private File begin(String call, CosXmlRequest request) throws CosXmlClientException {
        // The credentials are fetched but never used to sign anything, whereas the real service
        // signs every request with them.
        String secretId = credentialProvider.getCredentials();
        if (config.debuggable) {
            Log.d("CosXmlService", call + " " + request.bucket + "/" + request.cosPath + " as " + secretId);
        }
        File bucket = new File(root, request.bucket);
        return request.cosPath == null ? bucket : new File(bucket, request.cosPath);
    }

    /** Copies from into to, telling the listener the bytes done after each chunk; returns the MD5. */
    private static String copy(File from, File to, CosXmlProgressListener listener) throws CosXmlClientException {
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            long total = from.length();
            long done = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                md5.update(buffer, 0, n);
                done += n;
                if (listener != null) {
                    listener.onProgress(done, total);
                }
            }
            return String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new CosXmlClientException(e.toString());
        }
    }
}
