/*
 * Lists the photos stored on a connected panoramic camera as a three-column grid and lets the user
 * view or export them. SearchCameraTask fetches all camera works off the UI thread, sorts them
 * newest first and keeps only photos in mList. loadMoreData then copies 20-item pages from mList
 * into mPageList, which backs the adapter, so grid positions also index mList. Tapping a cell
 * hides the grid and plays the small-format image in the panorama player. The cell's export icon
 * or the detail export button renders the original-format image to a 2880x1440 JPEG and reports
 * the result through AndroidBridge.callUnity, and losing the camera connection closes the screen.
 */
package com.telnoren.library.insta360;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.sdkcamera.camera.InstaCameraManager;
import com.melsatra.sdkcamera.camera.callback.ICameraChangedCallback;
import com.melsatra.sdkmedia.export.ExportImageParamsBuilder;
import com.melsatra.sdkmedia.export.ExportUtils;
import com.melsatra.sdkmedia.export.IExportCallback;
import com.melsatra.sdkmedia.player.image.ImageParamsBuilder;
import com.melsatra.sdkmedia.player.image.InstaImagePlayerView;
import com.melsatra.sdkmedia.player.listener.PlayerViewListener;
import com.melsatra.sdkmedia.work.WorkUtils;
import com.melsatra.sdkmedia.work.WorkWrapper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telnoren.library.AndroidBridge;
import com.telnoren.library.OnBackCode;
import com.telnoren.library.PhotoBitmapUtils;
import com.telnoren.library.ProgressDialogBar;
import com.telnoren.library.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

// 全景相机相册
public class Insta360AlbumActivity extends AppCompatActivity implements ICameraChangedCallback {
    private final String TAG = "Insta360AlbumActivity";
    private Context mContext;
    private TextView tvTitle;
    private ProgressDialogBar mProgressDialogBar;
    private InstaImagePlayerView playerImage; // 全景播放器
    private View llExport;
    private View rlImageDetail;
    private RecyclerView rvAlbum;
    private Insta360AlbumAdapter albumAdapter;
    /**
     * Every photo found on the camera, newest first; filled by SearchCameraTask and read by
     * position in the click handlers.
     */
    private final List<WorkWrapper> mList = new ArrayList<>();
    /**
     * Photos shown so far; always the leading part of mList in the same order, which is what lets
     * a grid position be used directly as an mList index.
     */
    private final List<WorkWrapper> mPageList = new ArrayList<>();
    /**
     * True while the grid is visible, false while a single image is shown; onBackPressed uses it
     * to decide between closing and returning to the grid.
     */
    private boolean isList = true;
    private boolean isU3d = false;
    /**
     * Last page loaded; starts at 1 because SearchCameraTask loads the first page itself, and the
     * load-more listener pre-increments it.
     */
    private int pageIndex = 1;
    /**
     * Image currently open in the detail view, kept so the detail export button can export it;
     * null until a cell is tapped.
     */
    private WorkWrapper workWrapper;
    /**
     * Kept so onDestroy can cancel a search that is still running.
     */
    private SearchCameraTask mSearchCameraTask;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, Insta360AlbumActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(AndroidBridge.TAG, "Insta360AlbumActivity onCreate");
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
        setContentView(R.layout.activity_insta360_album);
        mContext = this;

        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("全景相机");

        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setImageResource(R.drawable.icon_close_black);
        ivBack.setOnClickListener(v -> onBackPressed());

        playerImage = findViewById(R.id.player_image);
        llExport = findViewById(R.id.ll_export);
        rlImageDetail = findViewById(R.id.rl_image_detail);

        rvAlbum = findViewById(R.id.rv_album);
        albumAdapter = new Insta360AlbumAdapter(mPageList);
        rvAlbum.setLayoutManager(new GridLayoutManager(mContext, 3));
        rvAlbum.setAdapter(albumAdapter);

        // Registered before the search starts so a disconnect during loading still closes the
        // screen; onDestroy unregisters it.
        InstaCameraManager.getInstance().registerCameraChangedCallback(this);
        initData();
        initClickListener();
    }

    public void initData() {
        mSearchCameraTask = new SearchCameraTask(this);
        mSearchCameraTask.execute();
    }

    public void initClickListener() {
        albumAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Neither touch nor back can dismiss it; playImage's listener hides it when
                // loading finishes or fails.
                showLoadingDialog(null, false, false);
                isList = false;
                switchDetailList(isList);
                // 获取图片，小格式
                workWrapper = new WorkWrapper(mList.get(position).getUrls(false));
                playImage(workWrapper);
            }
        });

        // 导出
        albumAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // 获取图片，原格式
                WorkWrapper workWrapper = new WorkWrapper(mList.get(position).getUrls(true));
                exportImageOriginal(workWrapper);
            }
        });

        llExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until an image has been opened in the detail view.
                if (workWrapper != null) {
                    exportImageOriginal(workWrapper);
                }
            }
        });

        // 加载更多
        albumAdapter.setOnLoadMoreListener(() -> {
            // Waits one second before appending the next page; pageIndex is raised first, so the
            // first load-more request asks for page 2.
            rvAlbum.postDelayed(() -> loadMoreData(++pageIndex), 1000);
        }, rvAlbum);
    }

    private void showToastMsg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread; one dialog is
     * created on first use and reused, and null content falls back to the default loading text.
     */
    public void showLoadingDialog(String content, boolean canTouchOutside, boolean canBack) {
        runOnUiThread(() -> {
            if (mProgressDialogBar == null) {
                mProgressDialogBar = ProgressDialogBar.createDialog(mContext);
            }
            String progressMsg = "加载中";
            if (content != null) {
                progressMsg = content;
            }
            mProgressDialogBar.setProgressMsg(progressMsg);
            mProgressDialogBar.setCanceledOnTouchOutside(canTouchOutside);
            mProgressDialogBar.setCancelable(canBack);
            mProgressDialogBar.show();
        });
    }

    /**
     * Also posted to the UI thread; does nothing if the dialog was never created or is already
     * hidden.
     */
    public void hideLoadingDialog() {
        runOnUiThread(() -> {
            if (mProgressDialogBar != null && mProgressDialogBar.isShowing()) {
                mProgressDialogBar.dismiss();
            }
        });
    }

    /**
     * Holds the activity only weakly so a search still running does not keep a destroyed activity
     * in memory.
     */
    private static class SearchCameraTask extends AsyncTask<Void, Void, List<WorkWrapper>> {
        private WeakReference<Insta360AlbumActivity> activityWeakReference;

        private SearchCameraTask(Insta360AlbumActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Insta360AlbumActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.showLoadingDialog(null, false, false);
            }
        }

        @Override
        protected List<WorkWrapper> doInBackground(Void... voids) {
            // Runs on a background thread and builds the work list from the prefix, info map and
            // URL lists the camera manager currently holds.
            List<WorkWrapper> works = WorkUtils.getAllCameraWorks(
                    InstaCameraManager.getInstance().getCameraHttpPrefix(),
                    InstaCameraManager.getInstance().getCameraInfoMap(),
                    InstaCameraManager.getInstance().getAllUrlList(),
                    InstaCameraManager.getInstance().getRawUrlList(),
                    InstaCameraManager.getInstance().getAllInsDataList()
            );
            return works;
        }

        @Override
        protected void onPostExecute(List<WorkWrapper> works) {
            super.onPostExecute(works);
            Insta360AlbumActivity activity = activityWeakReference.get();
            // A destroyed activity or a search cancelled in onDestroy leaves the lists untouched.
            if (activity == null || isCancelled()) {
                return;
            }
            activity.mList.clear();
            // Sorted by creation time, descending, so the newest photos land on the first page.
            List<WorkWrapper> list = works.stream()
                    .sorted(Comparator.comparing(WorkWrapper::getCreationTime).reversed())
                    .collect(Collectors.toList());

            for (WorkWrapper wrapper : list) {
                if (wrapper.isPhoto()) {
                    activity.mList.add(wrapper);
                }
            }
            // Shows the first page, then closes the dialog opened in onPreExecute.
            activity.loadMoreData(1);
            activity.hideLoadingDialog();
        }
    }

    /**
     * Appends 1-based page index of up to 20 photos and ends paging once every photo is shown.
     * With 45 photos, page 1 adds items 0 to 19, page 2 adds 20 to 39, and page 3 adds 40 to 44,
     * after which 45 equals 45 and loadMoreEnd is called. With no photos, or exactly 20, paging
     * ends right after page 1.
     */
    private void loadMoreData(int index) {
        List list = mList.stream().skip((index - 1) * 20).limit(20).collect(Collectors.toList());
        mPageList.addAll(list);
        // The adapter is handed the same mPageList instance it was built with, so this refreshes
        // the grid rather than swapping lists.
        albumAdapter.setNewData(mPageList);
        if (mList.size() == mPageList.size()) {
            albumAdapter.loadMoreEnd();
        }
    }

    private void playImage(WorkWrapper workWrapper) {
        // Ties the player to this activity's lifecycle before preparing it.
        playerImage.setLifecycle(getLifecycle());
        playerImage.setPlayerViewListener(new PlayerViewListener() {
            @Override
            public void onLoadingFinish() {
                hideLoadingDialog();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                hideLoadingDialog();
            }

            @Override
            public void onLoadingStatusChanged(boolean isLoading) {
            }
        });
        ImageParamsBuilder builder = new ImageParamsBuilder();
        builder.setWithSwitchingAnimation(true);
        // Fusion is turned on only for panorama files.
        builder.setImageFusion(workWrapper.isPanoramaFile());
        playerImage.prepare(workWrapper, builder);
        playerImage.play();
    }

    private void exportImageOriginal(WorkWrapper workWrapper) {
        showLoadingDialog(null, false, false);
        // Writes into the app's own external files directory, naming the file by the current time
        // in milliseconds.
        String path = getExternalFilesDir("image").getAbsolutePath();
        long time = System.currentTimeMillis();
        String url = path + "/" + time + ".jpg";
        ExportUtils.exportImage(
                workWrapper,
                new ExportImageParamsBuilder()
                        .setExportMode(ExportUtils.ExportMode.PANORAMA)
                        .setImageFusion(workWrapper.isPanoramaFile())
                        .setWidth(2880)
                        .setHeight(1440)
                        .setTargetPath(url),
                new IExportCallback() {
                    @Override
                    public void onSuccess() {
                        hideLoadingDialog();
                        // Derives the thumbnail path by putting a 1 before the extension, e.g.
                        // 123456.jpg becomes 1234561.jpg.
                        String thumbPath = url.replaceAll(".jpg", "1.jpg");
                        PhotoBitmapUtils.saveThumbNail4New(url, thumbPath);
                        Log.e(AndroidBridge.TAG, "Insta360AlbumActivity 导出成功 " + url);
                        // Success sends the exported path with true; failure sends "1" and cancel
                        // sends "2", both with false.
                        AndroidBridge.callUnity(OnBackCode.Insta360Album, url, true);
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        hideLoadingDialog();
                        Log.e(AndroidBridge.TAG, "Insta360AlbumActivity exportImageOriginal 图片导出失败:" + errCode + "," + errMsg);
                        AndroidBridge.callUnity(OnBackCode.Insta360Album, "1", false);
                    }

                    @Override
                    public void onCancel() {
                        hideLoadingDialog();
                        Log.e(AndroidBridge.TAG, "Insta360AlbumActivity exportImageOriginal onCancel");
                        AndroidBridge.callUnity(OnBackCode.Insta360Album, "2", false);
                    }
                }
        );
    }

    private void onBack() {
        finish();
    }

    /**
     * Shows the grid and title, or, when isList is false, hides both and shows the detail
     * container instead.
     */
    private void switchDetailList(boolean isList) {
        if (isList) {
            rvAlbum.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            rlImageDetail.setVisibility(View.GONE);
        } else {
            rvAlbum.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
            rlImageDetail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        Log.e(AndroidBridge.TAG, "Insta360AlbumActivity onDestroy");
        // Releases the player before the activity goes away.
        playerImage.destroy();
        InstaCameraManager.getInstance().unregisterCameraChangedCallback(this);

        if (mSearchCameraTask != null) {
            // Cancelling makes onPostExecute return early, because it checks isCancelled before
            // touching the lists.
            mSearchCameraTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Also reached from the close icon; from the detail view it goes back to the grid instead of
     * closing.
     */
    @Override
    public void onBackPressed() {
        if (isList) {
            finish();
        } else {
            isList = true;
            switchDetailList(isList);
        }
    }

    @Override
    public void onCameraStatusChanged(boolean enabled) {
        Log.e(AndroidBridge.TAG, "Insta360AlbumActivity onCameraStatusChanged " + enabled);
        // Only a disabled camera closes the screen; an enabled status changes nothing here.
        if (!enabled) {
            onBack();
        }
    }

    @Override
    public void onCameraConnectError(int errorCode) {
        // Any connection error closes the album, whatever the code.
        finish();
    }
}
