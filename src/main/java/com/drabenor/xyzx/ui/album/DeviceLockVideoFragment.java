/*
 * Lists the locked videos stored on a connected camera in a three-column grid with date header
 * rows, and lets the user download or delete a selection of them. initData picks a recorder system
 * and request parameters by camera mode and sends the request through
 * RecordCoreManager.loadFileList. The mode-specific callback then refills mLockList and caches the
 * raw list in SharedPreferences. Selection mode is switched from the activity title, and the
 * selected paths held by the adapter drive both actions. Downloads and remote deletes run one file
 * at a time: each step's callback posts a message to mHandler, whose handler starts the step for
 * the next index.
 */
package com.drabenor.xyzx.ui.album;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.LocalPicOrVideo;
import com.drabenor.xyzx.bean.MiniFile;
import com.drabenor.xyzx.bean.PicFile;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.constant.SettingsContant;
import com.drabenor.xyzx.manager.download.OnDownloadListener;
import com.drabenor.xyzx.manager.download.OnProgressListener;
import com.drabenor.xyzx.manager.download.OnStartOrResumeListener;
import com.drabenor.xyzx.manager.download.PRDownloader;
import com.drabenor.xyzx.manager.download.Progress;
import com.drabenor.xyzx.manager.recorder.MiniRecorderSystem;
import com.drabenor.xyzx.manager.recorder.RecordCoreManager;
import com.drabenor.xyzx.manager.recorder.XyRecorderSystem;
import com.drabenor.xyzx.net.MiniAPi;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.net.callback.MiniFileCallBack;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.net.callback.XyFileCallBack;
import com.drabenor.xyzx.ui.adapter.AlbumBaseAdapter;
import com.drabenor.xyzx.ui.adapter.LockVideoAdapter;
import com.drabenor.xyzx.ui.base.BaseFragment;
import com.drabenor.xyzx.utils.FileUtils;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.NetUtils;
import com.drabenor.xyzx.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 锁定视频界面
 */
public class DeviceLockVideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Name of the SharedPreferences file that caches the last fetched list; LOCK_XY and LOCK_MINI
     * are its keys for the two camera modes.
     */
    private static final String LOCK = "lock";

    private static final String LOCK_XY = "lock_xy";
    private static final String LOCK_MINI = "lock_mini";

    private static final int SPAN_COUNT = 3;

    static final String TAG = "DeviceLockVideoFragment";

    /**
     * Message codes for mHandler: NEXT_DOWN skips to the next download after a failure, DELTE_FILE
     * continues the remote delete chain, and UPDATE_DATABASE records a finished download before
     * starting the next one.
     */
    private static final int NEXT_DOWN = 16;
    private static final int DELTE_FILE = 17;
    private static final int UPDATE_DATABASE = 0x01;

    private RecyclerView mRecycler;
    private SwipeRefreshLayout mRefresh;
    private ImageButton mDownLoad;
    private ImageButton mDelete;

    private LinearLayoutManager mLayoutManager;
    private LinearLayout mBgDownAndDelete;
    private LinearLayout mNoInfoLayout;

    private LinearLayout mNetFailedLayout;


    /**
     * Rows shown by the grid: file entries with a date header entry inserted before each day's
     * first file. Every loader clears and refills it, then notifies the adapter.
     */
    private ArrayList<PicFile> mLockList = new ArrayList<>();
    private LockVideoAdapter<? extends PicFile> mLockAdapter;

    private TextView mGotoConnect;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.lock_video_fragmet, container, false);
    }

    /**
     * Puts the title back to the select label, which the title click listener reads as selection
     * mode being off.
     */
    private void restoreRightTitle() {
        if (getBaseActivity() != null) {
            getBaseActivity().getRititle().setText(getString(R.string.picture_select));
        }
    }

    @Override
    protected void bindViews(View view) {
        mRefresh = view.findViewById(R.id.lock_video_refresh);
        mRecycler = view.findViewById(R.id.lock_video_container);
        mNoInfoLayout = view.findViewById(R.id.noinfo_layout);
        mBgDownAndDelete = view.findViewById(R.id.lock_down_and_delete);
        mDelete = view.findViewById(R.id.delete_btn_lock);
        mDownLoad = view.findViewById(R.id.download_btn_lock);
        mNetFailedLayout = view.findViewById(R.id.net_failed);
        mGotoConnect = view.findViewById(R.id.wlan_net_connected);

        initConnect();
        initRefresh();

        // Change animations are turned off just below, so the frequent notifyItemChanged calls
        // from download progress redraw a cell in place without a cross-fade.
        mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        // Each view rebuild gets its own GridLayoutManager, since a manager can be attached to
        // only one RecyclerView.
        mRecycler.setLayoutManager(mLayoutManager);
        ((SimpleItemAnimator) mRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        mLockAdapter = new LockVideoAdapter<>(getActivity(), mLockList);
        mRecycler.setAdapter(mLockAdapter);

        // false marks this as a non-refresh load, which in Xiaoyu mode suppresses the success and
        // error toasts.
        initData(false);
        initTaskForDownAndDelete();
        initItemResponse();

    }

    private void initConnect() {
        mGotoConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the connection guide and clears the shared first-connect flag, which the
                // Xiaoyu error path uses to choose between the lost-connection panel and the empty
                // tips.
                startActivity(new Intent(getContext(), HelperGuideActivity.class));
                DevicePictureFragment.isFirstGoConnect = false;
            }
        });
    }

    /**
     * 初始化下载和删除的点击事件
     */
    private void initTaskForDownAndDelete() {
        // Download needs at least one selected path; it then starts the one-by-one chain at index
        // 0.
        mDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLockAdapter == null) {
                    return;
                }
                final ArrayList<String> selectedFileList = mLockAdapter.getSelectedFileList();
                int listSize = selectedFileList.size();
                if (listSize <= 0) {
                    ToastUtils.showToast(getString(R.string.select_no_less_one));
                    return;
                }

                // Downloads start only on Wi-Fi and when the host IP is the current camera's address;
                // otherwise the user is asked to connect to the device.
                if (NetUtils.isWifiConnected() && NetUtils.getHostIp().equals(NetUtils.getDeviceIp())) {

                    downLoadSelectedVideoInparallel();
                } else {
                    ToastUtils.showToast(getString(R.string.need_connect_the_device));
                }
            }
        });

        // In Xiaoyu mode the delete button is hidden, so only the other mode reaches this delete
        // listener.
        if (Constant.getCameraMode().equals("Xiaoyu")) {
            mDelete.setVisibility(View.GONE);
        }
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLockAdapter == null) {
                    return;
                }
                final ArrayList<String> selectedFileList = mLockAdapter.getSelectedFileList();
                int listSize = selectedFileList.size();
                if (listSize <= 0) {
                    ToastUtils.showToast(getString(R.string.select_no_less_one));
                    return;
                }

                // Local copies go first: for each selected path, the albumLock record keyed by
                // device id and the name without suffix gives the thumbnail and resource paths,
                // each existing file is deleted, and the record row is removed.
                for (String file : selectedFileList) {
                    LocalPicOrVideo localPicOrVideo = mLockAdapter.dbHelperManager.querItem(Constant.getCurrentDeviceId(), FileUtils.getNoSuffixName(file), "albumLock");
                    // A selected file with no albumLock record has no local copy to remove; the
                    // loop moves on and the remote delete still runs for it.
                    if (localPicOrVideo == null) {
                        continue;
                    }
                    L.e("file=" + localPicOrVideo.getThumbnail());
                    if (new File(localPicOrVideo.getThumbnail()).exists()) {
                        new File(localPicOrVideo.getThumbnail()).delete();
                    }
                    if (localPicOrVideo.getResource() != null && new File(localPicOrVideo.getResource()).exists()) {
                        new File(localPicOrVideo.getResource()).delete();
                    }
                    // deleteItem is keyed by device id and name only, without the albumLock tag
                    // used in the query above.
                    int i = mLockAdapter.dbHelperManager.deleteItem(Constant.getCurrentDeviceId(), FileUtils.getNoSuffixName(file));

                    L.e("i=" + i);
                }
                // The dialog stays up across the whole remote chain, which starts at index 0 with
                // the full count; only the final success or an error dismisses it.
                showLoadingDialog(getString(R.string.deleting));
                deleteFile(listSize, selectedFileList, 0);

            }
        });
    }

    /**
     * Deletes selectedFileList[position] on the camera, then hands the rest to mHandler. listSize
     * counts the files still to delete, including this one: with three files the calls are (3, 0),
     * (2, 1), (1, 2), and the third success sees nextPosition 0 and finishes.
     */
    private void deleteFile(final int listSize, final List<String> selectedFileList, final int position) {
        MiniAPi.getInstance().deleteFile(selectedFileList.get(position), new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failure ends the chain: earlier files stay deleted on the camera, later ones
                // are not tried, and selection mode is closed.
                dismissLoadingDialog();
                getBaseActivity().getRititle().setText(getString(R.string.picture_select));
                unSelectedView();
                ToastUtils.showToast(getString(R.string.delete_file_error));
            }

            @Override
            public void onResponse(String response, int id) {
                int nextPosition = listSize - 1;
                if (nextPosition == 0) {
                    ToastUtils.showToast(getString(R.string.delete_file_success));
                    dismissLoadingDialog();
                    getBaseActivity().getRititle().setText(getString(R.string.picture_select));
                    // Reloading refreshes the grid; in Mini mode a non-empty response also closes
                    // selection mode, because the action bar is still visible.
                    initData(false);
                } else {
                    Message message = Message.obtain();
                    message.arg1 = nextPosition;
                    message.arg2 = position + 1;
                    message.what = DELTE_FILE;
                    // Posting instead of calling deleteFile directly starts the next request from
                    // the main thread; the handler reads the list back from the adapter.
                    mHandler.sendMessage(message);
                }


            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        L.e("DeviceLockVideoFragment-- onViewCreated --- ");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so returning from the player or the guide screen shows the
        // camera's current list.
        initData(false);
    }

    private void initRefresh() {
        mRefresh.setEnabled(true);
        mRefresh.setOnRefreshListener(this);
        mRefresh.setColorSchemeColors(getResources().getColor(R.color.emergency_color_selected));

    }

    private void initItemResponse() {
        if (mLockAdapter == null) {
            return;
        }


        mLockAdapter.setOnItemChildClickedListener(new AlbumBaseAdapter.OnItemChildClickedListener() {
            @Override
            public void onImgClicked(int position, PicFile item) {
                // Tapping a cell opens the player and passes the whole PicFile item as an extra.
                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                intent.putExtra("video", item);
                getActivity().startActivity(intent);

            }

            // Returns 1 when the selection changed and 0 when it was refused: for a null file,
            // during a download, past nine selected files, or for a file already downloaded. When
            // no download is running, tapping a selected file deselects it even at the cap.
            @Override
            public int onCheckedClicked(PicFile file, int position) {
                if (file == null) {
                    return 0;
                }
                ArrayList<String> selectedFileList = mLockAdapter.getSelectedFileList();
                if (mLockAdapter.isDownloading()) {
                    return 0;
                }
                if (selectedFileList.contains(file.getFilePath())) {
                    selectedFileList.remove(file.getFilePath());
                } else {
                    // The cap is nine selected files, checked before a tenth is added.
                    if (mLockAdapter.getSelectedFileList().size() >= 9) {
                        ToastUtils.showToast(getString(R.string.no_more_than_nine));
                        return 0;
                    }

                    // Files already recorded as downloaded are refused, matched by file path.
                    if (mLockAdapter.getHasDownloadLock().contains(file.getFilePath())) {
                        ToastUtils.showToast(getString(R.string.not_download_repeat));
                        return 0;
                    }
                    selectedFileList.add(file.getFilePath());
                }
                return 1;
            }
        });
    }


    /**
     * Loads the list for the current camera mode. Each call installs a new recorder system in the
     * RecordCoreManager singleton and builds the matching params and callback, then loadFileList
     * sends the request. The callback fills mLockList, switches the empty and lost-connection
     * panels and stops the refresh spinner.
     */
    private void initData(final boolean fromRefresh) {
        if (fromRefresh) {
            // A pull-to-refresh load pauses the calling thread for 2 ms before sending the
            // request.
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        HashMap<String, String> params = new HashMap<>();
        BaseCallBack baseCallBack = null;
        // Xiaoyu mode asks only for type LOCK, and its callback falls back to the cached list on
        // failure.
        if (Constant.getCameraMode().equals("Xiaoyu")) {
            params.put("type", "LOCK");
            RecordCoreManager.instance().setmRecordInterface(new XyRecorderSystem(getContext()));
            baseCallBack = new XyFileCallBack() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // The callback can arrive after the fragment is detached, where getString and
                    // getContext-based preference access would fail, so it returns early.
                    if (getContext() == null) {
                        return;
                    }
                    if (fromRefresh) {
                        ToastUtils.showToast(getString(R.string.connection_erre));
                    }
                    mRefresh.setRefreshing(false);
                    SharedPreferences lock = getContext().getSharedPreferences(LOCK, Context.MODE_PRIVATE);

                    // Shows the last saved list on failure. That stored JSON already holds the
                    // date header items, because addDateItemInList inserts them into the response
                    // list before it is saved.
                    String zhuabiao_xy = lock.getString(LOCK_XY, "");
                    if (!TextUtils.isEmpty(zhuabiao_xy)) {
                        showEmptyTips(false);
                        mLockList.clear();
                        List<PicFile> picFiles = JsonUtils.stringToList(zhuabiao_xy, PicFile.class);
                        mLockList.addAll(picFiles);
                        if (mLockAdapter != null) {
                            mLockAdapter.notifyDataSetChanged();
                        }

                    } else {

                        // With no cache, the lost-connection panel appears only while
                        // DevicePictureFragment.isFirstGoConnect is set and the host IP differs
                        // from the Xiaoyu device IP; otherwise the empty tips show.
                        if (DevicePictureFragment.isFirstGoConnect && !NetUtils.getHostIp().equals(NetUtils.XY_IP)) {
                            showLostConnected(true);
                        } else {
                            showLostConnected(false);
                            showEmptyTips(true);
                        }
                    }

                }

                @Override
                public void onResponse(List<PicFile> response, int id) {
                    mRefresh.setRefreshing(false);
                    showLostConnected(false);
                    if (response.size() == 0) {
                        showEmptyTips(true);
                    } else {
                        showEmptyTips(false);
                    }
                    L.er(TAG, "lockList = " + response);
                    mLockList.clear();
                    // Header insertion changes response itself, and that same list is written to
                    // the cache below.
                    mLockList.addAll(addDateItemInList(response));
                    mLockAdapter.notifyDataSetChanged();
                    if (fromRefresh) {
                        ToastUtils.showToast(getString(R.string.net_refresh_success));
                    }
                    if (getContext() == null) {
                        return;
                    }
                    SharedPreferences.Editor edit = getContext().getSharedPreferences(LOCK, Context.MODE_PRIVATE).edit();
                    edit.putString(LOCK_XY, JsonUtils.objectToString(response));
                    edit.apply();
                }
            };
        } else {

            // Mini mode asks for the directory listing of Event MP4 files starting at entry 0,
            // with count set to Integer.MAX_VALUE, which is 2147483647.
            params.put("action", "dir");
            params.put("property", "Event");
            params.put("format", "MP4");
            params.put("count", Integer.MAX_VALUE + "");
            params.put("from", "0");
            params.put("backward", "");
            RecordCoreManager.instance().setmRecordInterface(new MiniRecorderSystem(getContext()));


            baseCallBack = new MiniFileCallBack() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Unlike Xiaoyu mode, a failure here reads no cache and always shows the
                    // toast, whether or not the load came from a refresh.
                    L.e("onError_Lock=" + e.toString());
                    if (getContext() == null) {
                        return;
                    }

                    ToastUtils.showToast(getString(R.string.connection_erre));
                    mRefresh.setRefreshing(false);
                }

                @Override
                public void onResponse(List<MiniFile> response, int id) {
                    if (getContext() == null) {
                        return;
                    }
                    mRefresh.setRefreshing(false);
                    // An empty response shows the empty tips and returns before mLockList is
                    // touched or the cache is written.
                    if (response.size() == 0) {
                        showEmptyTips(true);
                        return;
                    } else {
                        showEmptyTips(false);
                    }
                    Log.i(TAG, "lockList = " + response);
                    mLockList.clear();
                    mLockList.addAll(addDateItemInListForMini(response));

                    // If selection mode is open, the reload closes it, which also clears the
                    // selection and notifies the adapter. Otherwise the grid is notified and a
                    // success toast is shown, even on non-refresh loads.
                    if (mBgDownAndDelete.getVisibility() == View.VISIBLE) {
                        unSelectedView();
                        getBaseActivity().getRititle().setText(R.string.picture_select);
                    } else {
                        mLockAdapter.notifyDataSetChanged();
                        ToastUtils.showToast(getString(R.string.net_refresh_success));
                    }


                    SharedPreferences.Editor edit = getContext().getSharedPreferences(LOCK, Context.MODE_PRIVATE).edit();
                    edit.putString(LOCK_MINI, JsonUtils.objectToString(response));
                    edit.apply();

                }
            };
        }

        // The recorder system set in the branch above handles this request and reports to the
        // callback built in the same branch.
        RecordCoreManager.instance().loadFileList(params, baseCallBack);

    }

    /**
     * Installs the title click listener that switches selection mode. It replaces any listener
     * already on the activity's title and does nothing before the fragment is attached.
     */
    public void changeBaseTitleEvent() {
        Log.e(TAG, "getActivity = " + getActivity());
        if (getActivity() == null) {
            return;
        }

        final TextView title = ((AlbumActivity) getActivity()).getRititle();
        // 标题栏点击切换选择模式
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence text = ((TextView) v).getText();

                // The title's current text holds the mode: the select label opens selection mode
                // and shows the quit label, and the quit label cancels a running download and then
                // closes selection mode.
                if (getString(R.string.picture_select).equals(text)) {
                    title.setText(getString(R.string.picture_quit));
                    initSelectedView();
                } else if (getString(R.string.picture_quit).equals(text)) {
                    title.setText(getString(R.string.picture_select));
                    clearNoDoneWork();
                    unSelectedView();
                }

            }
        });

    }

    /**
     * 展示选择视图
     */
    private void initSelectedView() {
        // Shows the download and delete bar, calls changeTabState(false) and
        // changeViewPagerState(false) on the activity, and switches the adapter into selection
        // mode.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_show_anim);
        mBgDownAndDelete.startAnimation(animation);
        mBgDownAndDelete.setVisibility(View.VISIBLE);
        if (getBaseActivity() != null) {
            getBaseActivity().changeTabState(false);
            getBaseActivity().changeViewPagerState(false);
        }

        if (mLockAdapter != null) {
            mLockAdapter.setHasSelected(true);
            mLockAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 隐藏选择视图
     */
    private void unSelectedView() {
        // Does the reverse of initSelectedView, and also resets the adapter's downloading flag and
        // clears its selected paths. It does not cancel a running task; clearNoDoneWork does that.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_hide_anim);
        mBgDownAndDelete.startAnimation(animation);
        mBgDownAndDelete.setVisibility(View.GONE);
        if (getBaseActivity() != null) {
            getBaseActivity().changeTabState(true);
            getBaseActivity().changeViewPagerState(true);
        }
        if (mLockAdapter == null) {
            return;
        }
        mLockAdapter.setHasSelected(false);
        mLockAdapter.setDownloading(false);
        if (mLockAdapter.getSelectedFileList().size() != 0) {
            mLockAdapter.getSelectedFileList().clear();
        }
        mLockAdapter.notifyDataSetChanged();
    }

    /**
     * Id of the latest PRDownloader task, used to resume it after an error and to cancel it; it
     * stays -1 until the first download starts.
     */
    int downloadTaskId = -1;
    public boolean isVideoDownLoading = false;

    /**
     * Starts the download chain at index 0.
     */
    public void downLoadSelectedVideoInparallel() {
        downLoadSelectedVideoInparallel(0);
    }

    /**
     * Maps a remote path to its row in mLockList, header rows included, for per-row progress
     * updates; returns -1 when the path is absent.
     */
    private int getCurrentDownloadPositionInVideoList(String path) {

        for (int i = 0; i < mLockList.size(); i++) {

            if (path.equals(mLockList.get(i).getFilePath()))
                return i;
        }
        return -1;
    }

    /**
     * lastUpdateTime throttles progress redraws; failedSince holds when the current file first
     * failed, with 0 meaning no failure yet.
     */
    private long lastUpdateTime;
    private long failedSince;

    /**
     * Downloads the selected file at position, one file at a time. On completion or final failure
     * it posts a message whose arg1 is position + 1, and mHandler calls back here with that index.
     * Once position passes the last index, for example position 3 with three files selected, the
     * chain reports done and leaves selection mode.
     */
    public void downLoadSelectedVideoInparallel(final int position) {
        isVideoDownLoading = true;
        if (position > mLockAdapter.getSelectedFileList().size() - 1) {
            ToastUtils.showToast(getString(R.string.download_has_done));
            //reset
            isVideoDownLoading = false;
            mLockAdapter.setDownloading(false);
            restoreRightTitle();
            unSelectedView();
            return;
        }

        final String filePath = mLockAdapter.getSelectedFileList().get(position);
        final int position2 = getCurrentDownloadPositionInVideoList(filePath);

        // Xiaoyu mode fetches through NetUtils.downLoadFileUrl with the path Base64-encoded
        // without line breaks; the other mode appends the path to MiniAPi.HOST_NO_SLASH. The save
        // folder also depends on the mode, and the file keeps the name that
        // FileUtils.getSubFileName extracts.
        final String finalsaveFilePath = Constant.getCameraMode().equals("Xiaoyu") ? SettingsContant.DOWN_LOAD_VID_RES : SettingsContant.DOWN_LOAD_MINI_VID_RES;
        final String subFileName = FileUtils.getSubFileName(filePath);
        final String url = Constant.getCameraMode().equals("Xiaoyu") ? NetUtils.downLoadFileUrl(Base64.encodeToString(filePath.getBytes(), Base64.NO_WRAP)) : MiniAPi.HOST_NO_SLASH + filePath;
        final int count = position + 1;
        // Reset for each file, so the 10-second retry window below starts at this file's first
        // error.
        failedSince = 0;
        downloadTaskId = PRDownloader.download(url, finalsaveFilePath, subFileName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                        // Hides the action bar while the transfer runs and marks the adapter as
                        // downloading, which makes onCheckedClicked refuse selection changes.
                        mBgDownAndDelete.setVisibility(View.GONE);
                        mLockAdapter.setDownloading(true);
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {

                        // Progress redraws at most about every 500 ms, plus once at completion.
                        // The percent uses integer math: 5,000,000 of 20,000,000 bytes gives 25.
                        if (System.currentTimeMillis() - lastUpdateTime > 500 || (progress.currentBytes == progress.totalBytes)) {

                            mLockAdapter.getProgressDownloading().put(filePath, (int) (progress.currentBytes * 100 / progress.totalBytes));


                            L.e(TAG + "--position=" + position2);
                            // The row index was looked up by path once for this file, because
                            // header rows shift the indexes.
                            if (position2 != -1)
                                mLockAdapter.notifyItemChanged(position2);
                            lastUpdateTime = System.currentTimeMillis();
                        }
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {


                        Message msg = Message.obtain();
                        msg.what = UPDATE_DATABASE;
                        // The database name is subFileName up to its first dot, so "abc.mp4" gives
                        // "abc"; the resource path is the save folder plus the file name.
                        msg.obj = new LocalPicOrVideo(Constant.getCurrentDeviceId(), subFileName.substring(0, subFileName.indexOf(".")), null, finalsaveFilePath + subFileName);
                        msg.arg1 = count;
                        // Marks the path as downloaded, so onCheckedClicked refuses it from now
                        // on, and asks the media scanner to index the saved file.
                        mLockAdapter.getHasDownloadLock().add(filePath);
                        getBaseActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(finalsaveFilePath + subFileName))));
                        // The handler updates the database first and only then starts the next
                        // file.
                        mHandler.sendMessage(msg);

                        mLockAdapter.notifyItemChanged(position2);
                    }

                    @Override
                    public void onError(com.drabenor.xyzx.manager.download.Error error) {

                        // An error resumes the same task while the file has failed for less than
                        // 10 s, so a camera briefly out of reach finishes it; after that the chain
                        // moves on to the next file.
                        if (failedSince == 0) {
                            failedSince = System.currentTimeMillis();
                        }
                        if (System.currentTimeMillis() - failedSince < 10 * 1000) {
                            PRDownloader.resume(downloadTaskId);
                            return;
                        }
                        // After the 10-second window the file is skipped without a database
                        // update, and the chain continues with the next index.
                        Message next = Message.obtain();
                        next.what = NEXT_DOWN;
                        next.arg1 = count;
                        mHandler.sendMessage(next);

                    }
                });
    }


    /**
     * Bound to the main looper, so each chain step posted by the download and delete callbacks
     * runs on the UI thread. UPDATE_DATABASE continues the download chain only when the adapter
     * has a database helper.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_DATABASE:
                    if (mLockAdapter.dbHelperManager != null) {
                        Log.i(TAG, "mag.obj = " + msg.obj);
                        LocalPicOrVideo localPicOrVideo = (LocalPicOrVideo) msg.obj;
                        int count = msg.arg1;
                        mLockAdapter.dbHelperManager.updateItem(localPicOrVideo.getDeviceId(), localPicOrVideo.getName(), localPicOrVideo.getResource());
                        downLoadSelectedVideoInparallel(count);

                    }
                    break;
                case NEXT_DOWN:
                    int count = msg.arg1;
                    downLoadSelectedVideoInparallel(count);
                    break;
                case DELTE_FILE:
                    int listSize = msg.arg1;
                    int position = msg.arg2;
                    // The delete chain resumes with the adapter's current selected list, plus the
                    // remaining count and next index carried by the message.
                    deleteFile(listSize, mLockAdapter.getSelectedFileList(), position);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // fromRefresh set to true enables the Xiaoyu toasts and the short pause in initData.
        initData(true);
    }

    /**
     * Returns null once the fragment is detached from its activity.
     */
    private AlbumActivity getBaseActivity() {
        if (getActivity() != null)
            return (AlbumActivity) getActivity();
        else {
            return null;
        }
    }


    /**
     * The empty tips and the grid exclude each other; showing the tips also hides the
     * lost-connection panel, while hiding them leaves that panel as it is.
     */
    private void showEmptyTips(boolean isshow) {
        if (isshow) {
            mNoInfoLayout.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            mNetFailedLayout.setVisibility(View.GONE);
        } else {
            mNoInfoLayout.setVisibility(View.GONE);
            mRecycler.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The lost-connection panel hides both the grid and the tips; hiding it brings neither back,
     * so callers follow it with showEmptyTips.
     */
    private void showLostConnected(boolean isshow) {
        if (isshow) {
            mNetFailedLayout.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            mNoInfoLayout.setVisibility(View.GONE);
        } else {
            mNetFailedLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Cancels the current task only when a task id exists and the adapter reports a download in
     * progress; queued chain messages are not removed here.
     */
    private void clearNoDoneWork() {
        isVideoDownLoading = false;
        if (downloadTaskId != -1) {
            if (mLockAdapter != null && mLockAdapter.isDownloading()) {
                PRDownloader.cancel(downloadTaskId);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        clearNoDoneWork();
        // Removing queued messages stops any download or delete chain from continuing after the
        // fragment is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Indexes in the final list where header items go; each header insertion pass rebuilds them.
     */
    ArrayList<Integer> dateHeaderPositions = new ArrayList<>();

    /**
     * Inserts a header item before the first file of each day and returns the same list, which
     * must be an ArrayList. Neighbours are compared by FileUtils.getSpeciName(date, " "). Each
     * index adds the count of headers already placed, so days A, A, B, C give positions 0, 2+1=3
     * and 3+2=5, producing H_A a1 a2 H_B b H_C c. An empty list gets no header.
     */
    private ArrayList<PicFile> addDateItemInList(List<PicFile> response) {
        dateHeaderPositions.clear();
        ArrayList<PicFile> addItemList = new ArrayList<>();
        for (int i = 0; i < response.size(); i++) {

            if (i == 0) {
                addItemList.add(new PicFile(response.get(0).getFileDate()));
                dateHeaderPositions.add(0);
                continue;
            }
            String currentDay = FileUtils.getSpeciName(response.get(i).getFileDate(), " ");
            String previousDay = FileUtils.getSpeciName(response.get(i - 1).getFileDate(), " ");
            if (!currentDay.equals(previousDay)) {
                addItemList.add(new PicFile(response.get(i).getFileDate()));
                dateHeaderPositions.add(i + dateHeaderPositions.size());
            }
        }

        for (int i = 0; i < addItemList.size(); i++) {
            // Inserting in ascending order keeps the stored indexes valid, because each insert
            // shifts only later items.
            response.add(dateHeaderPositions.get(i), addItemList.get(i));
        }
        return (ArrayList<PicFile>) response;

    }


    /**
     * Applies the same header insertion as addDateItemInList to MiniFile entries, and shares
     * dateHeaderPositions with it.
     */
    private ArrayList<MiniFile> addDateItemInListForMini(List<MiniFile> response) {
        dateHeaderPositions.clear();
        ArrayList<MiniFile> addItemList = new ArrayList<>();
        for (int i = 0; i < response.size(); i++) {

            if (i == 0) {
                addItemList.add(new MiniFile(response.get(0).getFileDate()));
                dateHeaderPositions.add(0);
                continue;
            }
            String currentDay = FileUtils.getSpeciName(response.get(i).getFileDate(), " ");
            String previousDay = FileUtils.getSpeciName(response.get(i - 1).getFileDate(), " ");
            if (!currentDay.equals(previousDay)) {
                addItemList.add(new MiniFile(response.get(i).getFileDate()));
                dateHeaderPositions.add(i + dateHeaderPositions.size());
            }
        }

        for (int i = 0; i < addItemList.size(); i++) {
            response.add(dateHeaderPositions.get(i), addItemList.get(i));
        }
        return (ArrayList<MiniFile>) response;

    }


}
