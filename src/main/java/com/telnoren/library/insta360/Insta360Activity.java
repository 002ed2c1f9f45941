/*
 * Opens a 360 camera, shows its live preview in a capture player view, takes one photo when the
 * capture button is pressed, exports it as a 2880x1440 panorama JPEG, reports the outcome to Unity
 * through AndroidBridge.callUnity, and then finishes. Control runs through SDK callbacks: opening
 * the camera leads to onCameraStatusChanged, which starts the preview stream; onOpened then
 * prepares the player; onCaptureFinish hands the shot to the export. The resolution chosen in
 * checkToRestartCameraPreviewStream is shared state that createCaptureParams reads later. A single
 * lazily created progress dialog is shown and hidden from these callbacks.
 */
package com.telnoren.library.insta360;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melsatra.sdkcamera.InstaCameraSDK;
import com.melsatra.sdkcamera.camera.InstaCameraManager;
import com.melsatra.sdkcamera.camera.callback.ICameraChangedCallback;
import com.melsatra.sdkcamera.camera.callback.ICaptureStatusListener;
import com.melsatra.sdkcamera.camera.callback.IPreviewStatusListener;
import com.melsatra.sdkcamera.camera.resolution.PreviewStreamResolution;
import com.melsatra.sdkmedia.InstaMediaSDK;
import com.melsatra.sdkmedia.export.ExportImageParamsBuilder;
import com.melsatra.sdkmedia.export.ExportUtils;
import com.melsatra.sdkmedia.export.IExportCallback;
import com.melsatra.sdkmedia.player.capture.CaptureParamsBuilder;
import com.melsatra.sdkmedia.player.capture.InstaCapturePlayerView;
import com.melsatra.sdkmedia.player.listener.PlayerViewListener;
import com.melsatra.sdkmedia.work.WorkWrapper;
import com.telnoren.library.AndroidBridge;
import com.telnoren.library.OnBackCode;
import com.telnoren.library.PhotoBitmapUtils;
import com.telnoren.library.ProgressDialogBar;
import com.telnoren.library.R;

public class Insta360Activity extends AppCompatActivity implements ICameraChangedCallback, ICaptureStatusListener,
        IPreviewStatusListener {

    private final String TAG = "Insta360Activity";
    private Context mContext;
    private InstaCapturePlayerView playerCapture;
    private ProgressDialogBar mProgressDialogBar;
    private ImageButton doCapture;
    private ImageButton doAlbum;
    private ImageView imageBack;
    /**
     * Stays null until checkToRestartCameraPreviewStream picks the first supported preview
     * resolution, and createCaptureParams reads its width, height and fps, so the stream must have
     * been started before onOpened prepares the player.
     */
    private PreviewStreamResolution mCurPreviewResolution = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SDK initialisation has to come before initView, because initView registers the camera
        // callback and opens the camera through InstaCameraManager.
        super.onCreate(savedInstanceState);
        Log.e(AndroidBridge.TAG, "Insta360Activity onCreate");
        // 将当前 activity 主题切换为 NoActionBar
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
        setContentView(R.layout.activity_insta360);
        //初始化Insta360相机
        InstaCameraSDK.init(getApplication());
        //初始化Insta360播放器
        InstaMediaSDK.init(getApplication());
        mContext = this;
        initView();
        initClickListener();
    }

    /**
     * Registers this activity as the camera-changed callback before calling openCamera, so the
     * enable event that follows opening is delivered here; open type 2 is passed through
     * unchanged.
     */
    public void initView() {
        //Insta360相机播放器
        playerCapture = findViewById(R.id.player_capture);
        playerCapture.setLifecycle(getLifecycle());

        doCapture = findViewById(R.id.doCapture);
        imageBack = findViewById(R.id.image_back);
        doAlbum = findViewById(R.id.doAlbum);

        /**
         * 注册 CameraChangedCallback 以监听相机连接的打开和关闭。
         */
        InstaCameraManager.getInstance().registerCameraChangedCallback(this);
        openCamera(2);
    }

    /**
     * The album button launches another activity without finishing this one, so onStop runs with
     * isFinishing false and the preview is kept.
     */
    public void initClickListener() {
        //拍照
        doCapture.setOnClickListener(view -> {
            //拍摄
            openCapture();
        });
        //返回
        imageBack.setOnClickListener(v -> onBack());
        //相册
        doAlbum.setOnClickListener(v -> {
            //跳转Insta360相册页面
            Insta360AlbumActivity.launch(mContext);
        });
    }

    private void showToastMsg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Work is posted to the UI thread, so it can be called from SDK callbacks; one dialog instance
     * is created on first use and reused, and a null content falls back to the default loading
     * text.
     */
    public void showLoadingDialog(String content, boolean canTouchOutside, boolean canBack) {
        Insta360Activity.this.runOnUiThread(() -> {
            if (mProgressDialogBar == null) {
                mProgressDialogBar = ProgressDialogBar.createDialog(mContext);
            }
            mProgressDialogBar.setProgressMsg((content == null) ? "加载中" : content);
            mProgressDialogBar.setCanceledOnTouchOutside(canTouchOutside);
            mProgressDialogBar.setCancelable(canBack);
            mProgressDialogBar.show();
        });
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void hideLoadingDialog() {
        Insta360Activity.this.runOnUiThread(() -> {
            if (mProgressDialogBar != null && mProgressDialogBar.isShowing()) {
                mProgressDialogBar.dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(AndroidBridge.TAG, "Insta360Activity onStop " + this.isFinishing());
        // Listeners are cleared and the preview closed only when the activity is finishing, so a
        // plain stop, such as opening the album, leaves the stream running.
        if (this.isFinishing()) {
            /**
             * 离开拍摄页面时，取消注册 CaptureStatusListener 和 PreviewStatusListener 并关闭预览流。
             */
            InstaCameraManager.getInstance().setCaptureStatusListener(null);
            InstaCameraManager.getInstance().setPreviewStatusChangedListener(null);
            InstaCameraManager.getInstance().closePreviewStream();
            playerCapture.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs after each path that calls finish, so Unity gets this "Destroy" notice with false
        // even after a capture result or connect error was already sent.
        super.onDestroy();
        Log.e(AndroidBridge.TAG, "Insta360Activity onDestroy");
        /**
         * 解除注册 CameraChangedCallback 以停止监听相机连接的打开和关闭。
         */
        InstaCameraManager.getInstance().unregisterCameraChangedCallback(this);
        InstaCameraManager.getInstance().closeCamera();
        AndroidBridge.callUnity(OnBackCode.OpenInsta360, "Destroy", false);
    }

    private void onBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBack();
    }

    @Override
    public void onCameraStatusChanged(boolean enabled) {
        Log.e(AndroidBridge.TAG, "Insta360Activity onCameraStatusChanged " + enabled);
        // A disabled status does nothing here; the capture and preview listeners stay registered
        // until onStop clears them.
        if (enabled) {
            /**
             * 在拍摄屏幕上，注册 CaptureStatusListener 以监听拍摄状态的变化。
             */
            InstaCameraManager.getInstance().setCaptureStatusListener(this);
            /**
             * 在拍摄屏幕上，注册 PreviewStatusListener 以监听预览状态的变化。
             */
            InstaCameraManager.getInstance().setPreviewStatusChangedListener(this);

            //开始预览
            checkToRestartCameraPreviewStream();
        }
    }

    @Override
    public void onCameraConnectError(int errorCode) {
        Log.e(AndroidBridge.TAG, "Insta360Activity 相机连接失败errorCode " + errorCode);
        // 错误码 -14041 表示移动数据已打开
        if (errorCode == -14041) {
            //连接相机之前应请求关闭移动数据。
            Log.e(AndroidBridge.TAG, "相机连接失败，可以先关闭移动网络再重新连接");
        } else {
            Log.e(AndroidBridge.TAG, "相机连接失败");
        }
        // The raw error code goes to Unity whatever its value; -14041 only changes the log text.
        // The screen then closes.
        AndroidBridge.callUnity(OnBackCode.OpenInsta360, errorCode, false);
        finish();
    }

    @Override
    public void onCaptureStarting() {
        Log.e(AndroidBridge.TAG, "Insta360Activity onCaptureStarting");
        // The dialog can be dismissed neither by touching outside nor by Back while the capture
        // runs.
        showLoadingDialog("拍摄中...", false, false);
    }

    @Override
    public void onCaptureStopping() {
        Log.e(AndroidBridge.TAG, "Insta360Activity onCaptureStopping");
        hideLoadingDialog();
    }

    @Override
    public void onCaptureWorking() {

    }

    @Override
    public void onCaptureCountChanged(int captureCount) {

    }

    @Override
    public void onCaptureTimeChanged(long captureTime) {

    }

    @Override
    public void onCaptureFinish(String[] filePaths) {
        // Result codes sent under Insta360Capture: "1" no usable SD card, "2" export failed, "3"
        // export cancelled, "4" no file paths returned; on success the saved path is sent with
        // true.
        Log.e(AndroidBridge.TAG, "Insta360Activity onCaptureFinish " + filePaths);
        if (filePaths == null) {
            AndroidBridge.callUnity(OnBackCode.Insta360Capture, "4", false);
            onBack();
        } else {
            exportImageOriginal(new WorkWrapper(filePaths));
        }
    }

    @Override
    public void onOpened() {
        Log.e(AndroidBridge.TAG, "Insta360Activity onOpened");
        /**
         * 在拍摄屏幕中，设置流编码。
         */
        InstaCameraManager.getInstance().setStreamEncode();
        // The listener is set before prepare, so the pipeline is handed to the camera manager as
        // soon as the player finishes loading.
        playerCapture.setPlayerViewListener(new PlayerViewListener() {
            @Override
            public void onLoadingFinish() {
                Log.e(AndroidBridge.TAG, "Insta360Activity playerCapture onLoadingFinish");
                // Unity is told the camera opened successfully only once the player has loaded,
                // not when the connection came up.
                AndroidBridge.callUnity(OnBackCode.OpenInsta360, "success", true);
                /**
                 * 将播放器的 Pipeline 设置给相机管理器。
                 */
                InstaCameraManager.getInstance().setPipeline(playerCapture.getPipeline());
            }

            @Override
            public void onReleaseCameraPipeline() {
                /**
                 * 播放器释放 Pipeline 时，将相机管理器的 Pipeline 置空。
                 */
                InstaCameraManager.getInstance().setPipeline(null);
            }
        });
        /**
         * 在拍摄屏幕内，准备好拍摄并构建拍摄 Pipeline。
         */
        playerCapture.prepare(createCaptureParams());
        /**
         * 在拍摄屏幕内，开始播放预览。
         */
        playerCapture.play();
        /**
         * 在预览屏中，当预览开启时禁用屏幕关闭。
         */
        playerCapture.setKeepScreenOn(true);

        // Closes the loading dialog that openCamera showed.
        hideLoadingDialog();
    }

    @Override
    public void onIdle() {
        // Undoes what onOpened set up: the capture pipeline is released and the screen may turn
        // off again.
        Log.e(AndroidBridge.TAG, "Insta360Activity onIdle");
        /**
         * 在拍摄屏幕中，当预览流空闲时，请释放拍摄 Pipeline。
         */
        playerCapture.destroy();
        /**
         * 在预览屏中，当预览关闭时恢复屏幕关闭。
         */
        playerCapture.setKeepScreenOn(false);
    }

    private CaptureParamsBuilder createCaptureParams() {
        // Copies the camera's type, media offsets, selfie flag, gyro timestamp and battery type
        // from the manager, with live mode off and render model type 0; the resolution comes from
        // the stream currently chosen.
        return new CaptureParamsBuilder()
                .setCameraType(InstaCameraManager.getInstance().getCameraType())
                .setMediaOffset(InstaCameraManager.getInstance().getMediaOffset())
                .setMediaOffsetV2(InstaCameraManager.getInstance().getMediaOffsetV2())
                .setMediaOffsetV3(InstaCameraManager.getInstance().getMediaOffsetV3())
                .setCameraSelfie(InstaCameraManager.getInstance().isCameraSelfie())
                .setGyroTimeStamp(InstaCameraManager.getInstance().getGyroTimeStamp())
                .setBatteryType(InstaCameraManager.getInstance().getBatteryType())
                .setLive(false)
                .setRenderModelType(0)
                .setResolutionParams(mCurPreviewResolution.width, mCurPreviewResolution.height, mCurPreviewResolution.fps);
    }

    /**
     * With no connection it returns before choosing a resolution, so no stream starts, onOpened is
     * not reached and the loading dialog from openCamera stays up.
     */
    private void checkToRestartCameraPreviewStream() {
        if (!isCameraConnected()) {
            return;
        }
        /**
         * 在拍摄屏幕中，从支持的分辨率中选择第一个值。
         */
        mCurPreviewResolution = InstaCameraManager.getInstance().getSupportedPreviewStreamResolution(0).get(0);
        /**
         * 先关闭预览流，再以选择的分辨率重新启动。
         */
        InstaCameraManager.getInstance().closePreviewStream();
        InstaCameraManager.getInstance().startPreviewStream(mCurPreviewResolution, 0);
    }

    private void openCamera(int openType) {
        showLoadingDialog(null, false, false);
        /**
         * 以指定的 openType 打开相机。
         */
        InstaCameraManager.getInstance().openCamera(openType);
    }

    /**
     * Does nothing beyond the toast and the Unity code "1" when the card check fails.
     */
    private void openCapture() {
        /**
         * 在拍摄屏幕中，检查相机中是否没有存储卡，或者存储卡已
         * 已满且无法存储拍摄的文件。
         */
        if (checkSdCardEnabled()) {
            InstaCameraManager.getInstance().startNormalCapture(false);
        }
    }

    private boolean isCameraConnected() {
        // Any connection type other than none counts as connected.
        return InstaCameraManager.getInstance().getCameraConnectedType() != InstaCameraManager.CONNECT_TYPE_NONE;
    }

    private boolean checkSdCardEnabled() {
        if (!InstaCameraManager.getInstance().isSdCardEnabled()) {
            // Uses the "SdCard" text from Insta360ConnectUtils.msgMap when that key exists,
            // otherwise the built-in message.
            showToastMsg(Insta360ConnectUtils.msgMap.containsKey("SdCard") ? Insta360ConnectUtils.msgMap.get("SdCard").toString() : "未插入存储卡或剩余空间不足");
            AndroidBridge.callUnity(OnBackCode.Insta360Capture, "1", false);
            return false;
        }
        return true;
    }

    //导出拍摄的原图
    private void exportImageOriginal(WorkWrapper wrapper) {
        //保存地址
        String path = getExternalFilesDir("image").getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
        ExportUtils.exportImage(wrapper, new ExportImageParamsBuilder()
                .setExportMode(ExportUtils.ExportMode.PANORAMA)//Panorama 将作为全景文件输出。
                .setImageFusion(wrapper.isPanoramaFile())
                .setWidth(2880)//图像宽度为 2880 像素
                .setHeight(1440)//图像高度为 1440 像素
                .setTargetPath(path), new IExportCallback() {
            @Override
            public void onSuccess() {
                hideLoadingDialog();
                // replaceAll takes a regex, so ".jpg" in ".../image/123.jpg" becomes "1.jpg",
                // giving ".../image/1231.jpg" for the thumbnail.
                String thumbPath = path.replaceAll(".jpg", "1.jpg");
                PhotoBitmapUtils.saveThumbNail4New(path, thumbPath);
                Log.e(AndroidBridge.TAG, "Insta360Activity exportImageOriginal 拍摄保存完成 " + path);
                // The full-size path, not the thumbnail path, is what Unity receives.
                AndroidBridge.callUnity(OnBackCode.Insta360Capture, path, true);
                onBack();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // Each outcome hides the dialog, sends its own code and closes the screen, so the
                // user never stays on this page after a capture.
                hideLoadingDialog();
                Log.e(AndroidBridge.TAG, "Insta360Activity exportImageOriginal 图片导出失败:" + errorCode + "," + msg);
                AndroidBridge.callUnity(OnBackCode.Insta360Capture, "2", false);
                onBack();
            }

            @Override
            public void onCancel() {
                hideLoadingDialog();
                Log.e(AndroidBridge.TAG, "Insta360Activity exportImageOriginal onCancel");
                AndroidBridge.callUnity(OnBackCode.Insta360Capture, "3", false);
                onBack();
            }
        });
    }

}
