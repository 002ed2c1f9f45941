/*
 * Uploads a local file to an Alibaba Cloud OSS bucket using temporary STS credentials, and reports
 * the outcome through a listener supplied by the caller. Each public method follows the same path.
 * It rejects the call if a credential, the endpoint, the bucket or the file path is empty. It then
 * builds an STS credential provider and a client configuration, creates a new OSSClient, wraps
 * bucket, object key and file path in a PutObjectRequest, and starts an asynchronous put. No state
 * is shared between calls. Results reach the caller only through listener callbacks, never as a
 * return value.
 */
package com.telnoren.library;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Stateless holder of static upload helpers and the two listener types they report to.
 */
public class OssUpLoadUtils {

    /**
     * Uploads uploadFilePath into bucket under the object key url, with no extra metadata and with
     * progress ignored. If any checked string is empty, the method returns before a client exists
     * and mUploadListener is never called. A caller waiting on the listener then gets no signal at
     * all. mUploadListener may be null: the upload still runs and its result is dropped.
     */
    public static void toUpLoadRename(Context context, String accessKey, String scretKey, String stsToken, String endPoint, String url,
                                      String bucket, String uploadFilePath, final UploadListener mUploadListener) {


        // TextUtils.isEmpty is true for both null and a zero-length string, so either one aborts
        // the upload here. The url argument is not part of this check.
        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(scretKey) || TextUtils.isEmpty(stsToken)
                || TextUtils.isEmpty(endPoint) || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(uploadFilePath)) {
            return;
        }
        //构造鉴权对象
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKey, scretKey, stsToken);
        //客户端配置
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒。
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒。
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个。
        // Two retries mean a single put can be sent at most three times before onFailure is
        // reported.
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次。
        // A new client is built on every call, so these settings and credentials apply to this one
        // upload only and nothing is reused between calls.
        OSS oss = new OSSClient(context, endPoint, credentialProvider, conf);

        // The constructor takes bucket, object key and local file path in that order, so url is
        // used as the object's key within the bucket.
        PutObjectRequest put = new PutObjectRequest(bucket, url, uploadFilePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            // Progress events arrive here and are discarded, so callers of this method cannot
            // observe progress.
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });

        // asyncPutObject returns at once. The put completes later, and its outcome arrives through
        // one of the two callbacks below.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (null != mUploadListener)
                    mUploadListener.onSuccess(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (null != mUploadListener)
                    mUploadListener.onFailure(request, clientException, serviceException);
                // The listener is notified before anything is printed. A ServiceException, which
                // comes from the server side, is only passed on and not printed.
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
            }
        });

    }

    /**
     * Same flow as toUpLoadRename, except that the request carries object metadata. The
     * empty-string check and the silent return on failure behave exactly as described there.
     */
    public static void toUpLoadWithNoCache(Context context, String accessKey, String scretKey, String stsToken, String endPoint, String url,
                                           String bucket, String uploadFilePath,String  cacheControl,final UploadListener mUploadListener) {


        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(scretKey) || TextUtils.isEmpty(stsToken)
                || TextUtils.isEmpty(endPoint) || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(uploadFilePath)) {
            return;
        }
        //构造鉴权对象
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKey, scretKey, stsToken);
        //客户端配置
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒。
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒。
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个。
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次。
        OSS oss = new OSSClient(context, endPoint, credentialProvider, conf);

        PutObjectRequest put = new PutObjectRequest(bucket, url, uploadFilePath);
        // Metadata set on the put request is stored with the object, so later reads of this object
        // return Cache-Control: no-cache.
        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setCacheControl("no-cache");
        put.setMetadata(objectMetadata);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (null != mUploadListener)
                    mUploadListener.onSuccess(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (null != mUploadListener)
                    mUploadListener.onFailure(request, clientException, serviceException);
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
            }
        });

    }


    /**
     * Same flow as toUpLoadRename, but it reports through UploadProgressListener, so the caller
     * also receives progress events while the put runs.
     */
    public static void toUpLoadVideo(Context context, String accessKey, String scretKey, String stsToken, String endPoint, String url,
                                     String bucket, String uploadFilePath, String extra, final UploadProgressListener mUploadProgressListener) {


        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(scretKey) || TextUtils.isEmpty(stsToken)
                || TextUtils.isEmpty(endPoint) || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(uploadFilePath)) {
            return;
        }
        //构造鉴权对象
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKey, scretKey, stsToken);
        //客户端配置
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒。
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒。
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个。
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次。
        OSS oss = new OSSClient(context, endPoint, credentialProvider, conf);

        PutObjectRequest put = new PutObjectRequest(bucket, url, uploadFilePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback((request, currentSize, totalSize) -> {
            // Each progress event is forwarded unchanged. A caller computing a percentage uses
            // currentSize * 100 / totalSize; for example, 2500000 and 10000000 give 25. A null
            // listener only skips the forwarding, and the upload continues.
            if (null != mUploadProgressListener)
                mUploadProgressListener.onProgress(request, currentSize, totalSize);
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The same listener that received progress events receives the final result, so
                // after onSuccess or onFailure no further progress calls are expected from this
                // request.
                if (null != mUploadProgressListener)
                    mUploadProgressListener.onSuccess(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (null != mUploadProgressListener)
                    mUploadProgressListener.onFailure(request, clientException, serviceException);
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
            }
        });

    }

    /**
     * Same flow as toUpLoadRename, with an empty lambda as the progress callback. Its success and
     * failure paths match that method exactly.
     */
    public static void toUpLoadAudioWav(Context context, String accessKey, String scretKey, String stsToken, String endPoint, String url,
                                        String bucket, String uploadFilePath, String extra, final UploadListener mUploadListener) {

        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(scretKey) || TextUtils.isEmpty(stsToken)
                || TextUtils.isEmpty(endPoint) || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(uploadFilePath)) {
            return;
        }
        //构造鉴权对象
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKey, scretKey, stsToken);
        //客户端配置
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒。
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒。
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个。
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次。
        OSS oss = new OSSClient(context, endPoint, credentialProvider, conf);

        PutObjectRequest put = new PutObjectRequest(bucket, url, uploadFilePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback((request, currentSize, totalSize) -> {

        });

        // As in the other methods, the outcome arrives asynchronously, after this method has
        // already returned to its caller.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (null != mUploadListener)
                    mUploadListener.onSuccess(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (null != mUploadListener)
                    mUploadListener.onFailure(request, clientException, serviceException);
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
            }
        });

    }


    /**
     * Callback pair for the uploads that do not report progress. Each method receives the original
     * request, so one listener shared by several uploads can tell which upload finished.
     */
    public interface UploadListener {

        void onSuccess(PutObjectRequest request, PutObjectResult result);

        /**
         * Either exception argument may be null, which is why the callers null-check
         * clientException before printing it.
         */
        void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException);

    }

    /**
     * Adds onProgress to the success and failure callbacks and is used only by toUpLoadVideo. It
     * is a separate interface, not a subtype of UploadListener, so one type cannot be passed where
     * the other is expected.
     */
    public interface UploadProgressListener {

        void onSuccess(PutObjectRequest request, PutObjectResult result);

        void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException);

        /**
         * Called for each progress event of the put, with currentSize growing towards totalSize as
         * the upload proceeds.
         */
        void onProgress(PutObjectRequest request, long currentSize, long totalSize);

    }


}
