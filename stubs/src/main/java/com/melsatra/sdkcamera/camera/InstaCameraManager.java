/*
 * Holds connection, preview and capture state in one shared instance; connect, disconnect, preview
 * and capture results are posted to the main thread, not run inside the call.
 */
package com.melsatra.sdkcamera.camera;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.sdkcamera.camera.callback.ICameraChangedCallback;
import com.melsatra.sdkcamera.camera.callback.ICaptureStatusListener;
import com.melsatra.sdkcamera.camera.callback.IPreviewStatusListener;
import com.melsatra.sdkcamera.camera.resolution.PreviewStreamResolution;
import com.melsatra.sdkmedia.work.WorkWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Insta360 camera and media SDK (a device and its renderer, not served).
 * The camera is a folder named by the system property insta360.camera.dir: with the property set
 * the camera connects, the folder is its memory card, and the image files in it are its photos.
 * A capture copies the newest photo to a new file, as if the camera had taken it again.
 * Every callback runs on the main thread.
 */
public class InstaCameraManager {
    public static final String CAMERA_DIR_PROPERTY = "insta360.camera.dir";
    public static final int CONNECT_TYPE_NONE = -1;
    public static final int ERROR_NO_CAMERA = -14001;

    private static final InstaCameraManager instance = new InstaCameraManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<ICameraChangedCallback> cameraChangedCallbacks = new ArrayList<>();
    private ICaptureStatusListener captureStatusListener;
    private IPreviewStatusListener previewStatusListener;
    private int connectedType = CONNECT_TYPE_NONE;
    private boolean previewOpen;
    private Object pipeline;

    public static InstaCameraManager getInstance() {
        return instance;
    }

    private static File folder() {
        String dir = System.getProperty(CAMERA_DIR_PROPERTY);
        return dir == null ? null : new File(dir);
    }

    public void registerCameraChangedCallback(ICameraChangedCallback callback) {
        cameraChangedCallbacks.add(callback);
    }

    public void unregisterCameraChangedCallback(ICameraChangedCallback callback) {
        cameraChangedCallbacks.remove(callback);
    }

    public void openCamera(int connectType) {
        main.post(() -> {
            // The connect type is taken as given and the folder need not exist; only an unset
            // property makes every registered callback get ERROR_NO_CAMERA.
            boolean found = folder() != null;
            connectedType = found ? connectType : CONNECT_TYPE_NONE;
            for (ICameraChangedCallback callback : new ArrayList<>(cameraChangedCallbacks)) {
                if (found) {
                    callback.onCameraStatusChanged(true);
                } else {
                    callback.onCameraConnectError(ERROR_NO_CAMERA);
                }
            }
        });
    }

    public void closeCamera() {
        closePreviewStream();
        if (connectedType != CONNECT_TYPE_NONE) {
            connectedType = CONNECT_TYPE_NONE;
            for (ICameraChangedCallback callback : new ArrayList<>(cameraChangedCallbacks)) {
                main.post(() -> callback.onCameraStatusChanged(false));
            }
        }
    }

    public int getCameraConnectedType() {
        return connectedType;
    }

    public void setCaptureStatusListener(ICaptureStatusListener listener) {
        captureStatusListener = listener;
    }

    public void setPreviewStatusChangedListener(IPreviewStatusListener listener) {
        previewStatusListener = listener;
    }

    public List<PreviewStreamResolution> getSupportedPreviewStreamResolution(int streamType) {
        List<PreviewStreamResolution> list = new ArrayList<>();
        list.add(new PreviewStreamResolution(1440, 720, 30));
        list.add(new PreviewStreamResolution(2560, 1280, 30));
        return list;
    }

    public void startPreviewStream(PreviewStreamResolution resolution, int streamType) {
        previewOpen = true;
        IPreviewStatusListener listener = previewStatusListener;
        if (listener != null) {
            main.post(listener::onOpened);
        }
    }

    public void closePreviewStream() {
        IPreviewStatusListener listener = previewStatusListener;
        if (previewOpen && listener != null) {
            main.post(listener::onIdle);
        }
        previewOpen = false;
    }

    public void setStreamEncode() {
    }

    public void setPipeline(Object pipeline) {
        this.pipeline = pipeline;
    }

    /**
     * Fixed answers follow: no device is asked, so the type is a set name, the offsets are empty,
     * and the gyro timestamp and battery type are zero.
     */
    public String getCameraType() {
        return "folder camera";
    }

    public String getMediaOffset() {
        return "";
    }

    public String getMediaOffsetV2() {
        return "";
    }

    public String getMediaOffsetV3() {
        return "";
    }

    public boolean isCameraSelfie() {
        return false;
    }

    public long getGyroTimeStamp() {
        return 0;
    }

    public int getBatteryType() {
        return 0;
    }

    /** The memory card is there when the camera's folder exists. */
    public boolean isSdCardEnabled() {
        File folder = folder();
        return folder != null && folder.isDirectory();
    }

    /**
     * withExposureData is ignored, and the listener is read now, so it must be set before this
     * call or the posted task throws NullPointerException.
     */
    public void startNormalCapture(boolean withExposureData) {
        ICaptureStatusListener listener = captureStatusListener;
        main.post(() -> {
            listener.onCaptureStarting();
            String photo = takePhoto();
            listener.onCaptureStopping();
            listener.onCaptureFinish(photo == null ? null : new String[]{photo});
        });
    }

    private String takePhoto() {
        File newest = null;
        for (String name : getAllUrlList()) {
            File file = new File(folder(), name);
            if (newest == null || file.lastModified() > newest.lastModified()) {
                newest = file;
            }
        }
        if (newest == null) {
            return null;
        }
        File photo = new File(folder(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            Files.copy(newest.toPath(), photo.toPath());
            return photo.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    public String getCameraHttpPrefix() {
        return folder() == null ? "" : folder().getAbsolutePath() + "/";
    }

    public Map<String, Object> getCameraInfoMap() {
        return new HashMap<>();
    }

    /** The names of the photos in the camera's folder. */
    public List<String> getAllUrlList() {
        List<String> names = new ArrayList<>();
        String[] files = folder() == null ? null : folder().list();
        if (files != null) {
            for (String name : files) {
                if (WorkWrapper.isImageName(name)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    public List<String> getRawUrlList() {
        return new ArrayList<>();
    }

    public List<Object> getAllInsDataList() {
        return new ArrayList<>();
    }
}
