/*
 * Lists the videos stored on a connected dashcam in a three-column grid with date header rows. The
 * user can select up to nine of them to download to the phone or to delete from the device. The
 * file list comes through RecordCoreManager, using the Xiaoyu recorder interface or the Mini one
 * depending on Constant.getCameraMode(). When that request fails, it falls back to a list cached
 * in SpUtils. Downloads and deletes each run as a chain, one file at a time: the callback that
 * finishes one file posts a message to mHandler, whose handleMessage starts the next index. The
 * adapter's selected-path list is shared by selection, download and delete, and unSelectedView
 * clears it when selection mode ends.
 */
package com.drabenor.xyzx.ui.album;

import android.content.Intent;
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
import com.drabenor.xyzx.db.DBHelperManager;
import com.drabenor.xyzx.manager.download.Error;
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
import com.drabenor.xyzx.ui.adapter.DeviceVideoAdapter;
import com.drabenor.xyzx.ui.base.BaseFragment;
import com.drabenor.xyzx.utils.FileUtils;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.NetUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class DeviceVideoFragment extends BaseFragment {
    public static final String TAG = "DeviceVideoFragment";
    /**
     * Message codes for mHandler: UPDATE_DATABASE records a finished download and starts the next
     * one, NEXT_DOWN moves on to the next file after a file keeps failing, and DELTE_FILE deletes
     * the next selected file on the device.
     */
    private static final int UPDATE_DATABASE = 1;
    private static final int NEXT_DOWN = 16;
    private static final int DELTE_FILE = 17;
    private static final int REDOWNLOAD = 256;
    private static final int SPANCOUNT = 3;
    private RecyclerView video_recycler;
    private SwipeRefreshLayout mRefreshLayout;
    private LinearLayout mDownLoadDeleteBgItem;
    private LinearLayoutManager mLayoutManager;
    /**
     * The list handed to the adapter; load callbacks clear and refill this same object and then
     * notify the adapter, rather than replacing it.
     */
    private ArrayList<PicFile> mVideoList = new ArrayList<>();
    private DeviceVideoAdapter<? extends PicFile> mVideoAdapter;
    private ImageButton mDownloadVid;
    private ImageButton mDeleteVid;
    /**
     * Id of the latest PRDownloader task; it stays -1 until a download has started, and
     * clearNoDoneWork only cancels once it is set.
     */
    int downloadId = -1;
    DBHelperManager dbHelper;
    /**
     * True while a download chain runs; clearNoDoneWork clears it, and onError then stops posting
     * the next file.
     */
    public boolean isVideoDownLoading = false;
    /**
     * Time of the last progress redraw, used to limit cell redraws to one every 500 ms.
     */
    private long lastUpdateTime;
    /**
     * Time of the first error for the file currently downloading, or 0 while it has none; set back
     * to 0 each time a file starts.
     */
    private long failedSince;

    private LinearLayout mNetFailedLayout;
    private LinearLayout mNoInfoLayout;
    private TextView mGotoConnect;

    /**
     * Puts the select text back on the activity's right title, replacing the quit text shown in
     * selection mode.
     */
    private void restoreRightTitle() {
        if (getBaseActivity() != null) {
            TextView rititle = getBaseActivity().getRititle();
            rititle.setText(getString(R.string.picture_select));
        }

    }

    /**
     * Returns the host cast to AlbumActivity, or null once the fragment is detached, so callers
     * can skip title and tab changes.
     */
    private AlbumActivity getBaseActivity() {
        if (getActivity() != null) {
            return (AlbumActivity) getActivity();
        }
        return null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_content, container, false);
    }

    @Override
    protected void bindViews(View view) {
        video_recycler = view.findViewById(R.id.video_recycler);
        mRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mDownLoadDeleteBgItem = view.findViewById(R.id.vid_down_and_delete);
        mDownloadVid = view.findViewById(R.id.download_btn_vid);
        mDeleteVid = view.findViewById(R.id.delete_btn_vid);
        mNetFailedLayout = view.findViewById(R.id.net_failed);
        mNoInfoLayout = rootView.findViewById(R.id.noinfo_layout);
        mGotoConnect = rootView.findViewById(R.id.wlan_net_connected);
        initConnect();
        initRefresh();
        // The layout manager is built only once and reused when the view is recreated.
        if (mLayoutManager == null) {
            mLayoutManager = new GridLayoutManager(getActivity(), SPANCOUNT);
        }
        video_recycler.setLayoutManager(mLayoutManager);
        mVideoAdapter = new DeviceVideoAdapter(mVideoList, getActivity());
        video_recycler.setAdapter(mVideoAdapter);
        ((SimpleItemAnimator) video_recycler.getItemAnimator()).setSupportsChangeAnimations(false);
        dbHelper = new DBHelperManager(getContext());
        initData(false);
        initTaskForDownAndDelete();
        initItemResponse();
        // Pull-to-refresh loads with isRefresh true, which adds the success or failure toasts.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData(true);
            }
        });

    }

    /**
     * Opens the connection guide and clears DevicePictureFragment.isFirstGoConnect; after that, a
     * failed Xiaoyu load with an empty cache shows the empty tips instead of the net-failed
     * layout.
     */
    private void initConnect() {
        mGotoConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), HelperGuideActivity.class));
                DevicePictureFragment.isFirstGoConnect = false;
            }
        });
    }

    /**
     * The download button starts the chain at index 0 once a file is selected and the device is
     * reachable; the delete button removes local records and then deletes the selected files on
     * the device.
     */
    private void initTaskForDownAndDelete() {
        mDownloadVid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoAdapter != null) {
                    if (mVideoAdapter.getSelectedFileList().size() > 0) {
                        // Downloads start only on Wi-Fi, and only when the host IP is the current
                        // camera's address.
                        if (NetUtils.isWifiConnected() && NetUtils.getHostIp().equals(NetUtils.getDeviceIp())) {
                            downLoadSelectedVideoInparallel();
                        } else {
                            ToastUtils.showToast(getString(R.string.need_connect_the_device));
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.select_no_less_one));
                    }
                }
            }
        });
        // Xiaoyu devices get no delete button, so only downloads are offered there.
        if (Constant.getCameraMode().equals("Xiaoyu")) {
            mDeleteVid.setVisibility(View.GONE);
        }
        mDeleteVid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoAdapter != null) {
                    if (mVideoAdapter.getSelectedFileList().size() > 0) {
                        ArrayList<String> selectedFileList = mVideoAdapter.getSelectedFileList();
                        int size = selectedFileList.size();
                        // Local records of all selected files are removed in this loop before any
                        // device delete request is sent.
                        for (String s : selectedFileList) {
                            // A selected file with no row has nothing to remove locally; its
                            // device delete is still sent below.
                            LocalPicOrVideo localPicOrVideo = mVideoAdapter.dbHelperManager.querItem(Constant.getCurrentDeviceId(), FileUtils.getNoSuffixName(s), "albumVideo");
                            if (localPicOrVideo == null) {
                                continue;
                            }
                            L.e("file=" + localPicOrVideo.getThumbnail());
                            // the thumbnail is only removed when the downloaded video is gone (or was never downloaded)
                            if (localPicOrVideo.getResource() == null || !new File(localPicOrVideo.getResource()).exists()) {
                                File file1 = new File(localPicOrVideo.getThumbnail());
                                if (file1.exists()) {
                                    file1.delete();
                                }
                            }
                            // The database row is deleted whether or not the downloaded video
                            // itself is still on the phone.
                            mVideoAdapter.dbHelperManager.deleteItem(Constant.getCurrentDeviceId(), FileUtils.getNoSuffixName(s));
                        }
                        showLoadingDialog(getString(R.string.deleting));
                        // Starts the device chain at index 0, with size as the number of files
                        // still to delete.
                        deleteFile(size, selectedFileList, 0);
                    } else {
                        ToastUtils.showToast(getString(R.string.select_no_less_one));
                    }
                }
            }
        });
    }

    /**
     * Image taps open the player; check taps toggle the file in the adapter's selected list.
     */
    private void initItemResponse() {
        if (mVideoAdapter != null) {
            mVideoAdapter.setOnItemChildClickedListener(new AlbumBaseAdapter.OnItemChildClickedListener() {
                @Override
                public void onImgClicked(int postion, PicFile picFile) {
                    Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                    intent.putExtra("video", picFile);
                    getActivity().startActivity(intent);
                }

                @Override
                public int onCheckedClicked(PicFile file, int prePosition) {
                    if (file != null) {
                        ArrayList<String> selectedFileList = mVideoAdapter.getSelectedFileList();
                        if (mVideoAdapter.isDownloading()) {
                            return 0;
                        } else {
                            if (selectedFileList.contains(file.getFilePath())) {
                                //如果已经存在列表里面，就移除
                                selectedFileList.remove(file.getFilePath());
                                return 1;
                            } else {
                                // Nine files is the cap, so a tenth selection is refused with a
                                // toast.
                                if (mVideoAdapter.getSelectedFileList().size() == 9) {
                                    ToastUtils.showToast(getString(R.string.no_more_than_nine));
                                    return 0;
                                }
                                // A file already downloaded only draws a warning; it is still
                                // added and will be downloaded again.
                                if (mVideoAdapter.getHasDownloadVid().contains(FileUtils.getNoSuffixName(file.getFilePath()))) {
                                    ToastUtils.showToast(getString(R.string.not_download_repeat));
                                }
                                selectedFileList.add(file.getFilePath());
                                return 1;
                            }
                        }
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * The right title works as a mode switch by its current text: select enters selection mode,
     * and quit cancels any running download and leaves selection mode.
     */
    public void changeBaseTitleEvent() {
        final TextView rightTitle = ((AlbumActivity) getActivity()).getRititle();
        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence selectTxt = ((TextView) v).getText();
                if (getString(R.string.picture_select).equals(selectTxt)) {
                    rightTitle.setText(getString(R.string.picture_quit));
                    initSelectedView();
                } else if (getString(R.string.picture_quit).equals(selectTxt)) {
                    rightTitle.setText(getString(R.string.picture_select));
                    clearNoDoneWork();
                    unSelectedView();
                }
            }
        });
    }


    /**
     * Shows the action bar with the pop-in animation, locks the tabs and view pager so the
     * selection stays on this page, and redraws the grid in selection state.
     */
    private void initSelectedView() {
        mDownLoadDeleteBgItem.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_show_anim);
        mDownLoadDeleteBgItem.startAnimation(animation);
        if (getBaseActivity() != null) {
            getBaseActivity().changeTabState(false);
            getBaseActivity().changeViewPagerState(false);
        }
        if (mVideoAdapter != null) {
            mVideoAdapter.setHasSelected(true);
            mVideoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes deleteTask[index] on the device; each success lowers count and posts DELTE_FILE with
     * the next index, so three files run as (3,0), (2,1), (1,2), and the third success reaches 0
     * and reloads the list. Any error ends the chain, resets the title and leaves selection mode.
     */
    private void deleteFile(final int count, final List<String> deleteTask, final int index) {
        MiniAPi.getInstance().deleteFile(deleteTask.get(index), new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
                getBaseActivity().getRititle().setText(getString(R.string.picture_select));
                unSelectedView();
                ToastUtils.showToast(getString(R.string.delete_file_error));
            }

            @Override
            public void onResponse(String response, int id) {
                int newCount = count - 1;
                if (newCount == 0) {
                    ToastUtils.showToast(getString(R.string.delete_file_success));
                    dismissLoadingDialog();
                    getBaseActivity().getRititle().setText(getString(R.string.picture_select));
                    initData(false);
                    return;
                } else {
                    // Posting through the main-looper handler runs the next request from
                    // handleMessage instead of starting it inside this callback.
                    Message msg = Message.obtain();
                    msg.arg1 = newCount;
                    msg.arg2 = index + 1;
                    msg.what = DELTE_FILE;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Reverses initSelectedView: hides the bar, unlocks tabs and pager, clears the adapter's
     * selecting and downloading flags and its selected list, then redraws.
     */
    private void unSelectedView() {
        Animation deleteBgAni = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_hide_anim);
        mDownLoadDeleteBgItem.startAnimation(deleteBgAni);
        mDownLoadDeleteBgItem.setVisibility(View.GONE);
        if (getBaseActivity() != null) {
            getBaseActivity().changeTabState(true);
            getBaseActivity().changeViewPagerState(true);
        }
        if (mVideoAdapter == null) {
            return;
        }
        mVideoAdapter.setHasSelected(false);
        mVideoAdapter.setDownloading(false);
        if (mVideoAdapter.getSelectedFileList().size() != 0) {
            mVideoAdapter.getSelectedFileList().clear();
        }
        mVideoAdapter.notifyDataSetChanged();
    }

    /**
     * Stops a running chain: clearing the flag stops onError from starting the next file, and the
     * current task is cancelled only when an id exists and the adapter reports it is downloading.
     */
    private void clearNoDoneWork() {
        isVideoDownLoading = false;
        if (downloadId != -1) {
            if (mVideoAdapter != null && mVideoAdapter.isDownloading()) {
                PRDownloader.cancel(downloadId);
            }
        }
    }

    /**
     * Runs each chain step on the main thread, whatever thread posted the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_DATABASE:
                    if (dbHelper != null) {
                        Log.i(TAG, "mag.obj = " + msg.obj);
                        LocalPicOrVideo localPicOrVideo = (LocalPicOrVideo) msg.obj;
                        int next = msg.arg1;
                        // Writes the saved path of the finished file to the row for its device id
                        // and name before starting the next index.
                        dbHelper.updateItem(localPicOrVideo.getDeviceId(), localPicOrVideo.getName(), localPicOrVideo.getResource());
                        downLoadSelectedVideoInparallel(next);
                    }
                    break;
                case NEXT_DOWN:
                    int next = msg.arg1;
                    downLoadSelectedVideoInparallel(next);
                    break;

                case DELTE_FILE:
                    int count = msg.arg1;
                    int index = msg.arg2;
                    // The handler reads the adapter's selected list, the same list the delete
                    // button passed in as deleteTask.
                    deleteFile(count, mVideoAdapter.getSelectedFileList(), index);
                    break;
            }
        }
    };
    /**
     * Header positions from the last date-grouping pass; each pass clears and refills it.
     */
    ArrayList<Integer> dateItemPositions = new ArrayList<>();

    /**
     * Reloads each time the fragment resumes, for example when returning from the guide or the
     * player.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData(false);
    }

    private void initRefresh() {
        mRefreshLayout.setEnabled(true);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.essence_tab_text_color_press));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Chooses the recorder interface by camera mode, builds the request map and matching callback,
     * and hands both to RecordCoreManager.loadFileList; isRefresh only controls the toasts.
     */
    private void initData(final boolean isRefresh) {
        BaseCallBack baseCallBack;
        HashMap<String, String> map = new HashMap<>();
        //小遇
        if (Constant.getCameraMode().equals("Xiaoyu")) {
            map.put("type", "VID");
            // In Xiaoyu mode a new XyRecorderSystem is installed on every load.
            RecordCoreManager.instance().setmRecordInterface(new XyRecorderSystem(getContext()));
            baseCallBack = new XyFileCallBack()  {
                @Override
                public void onError(Call call, Exception e, int id) {
                    mRefreshLayout.setRefreshing(false);
                    if (getContext() == null) return;
                    if (isRefresh) ToastUtils.showToast(getString(R.string.connection_erre));
                    // On failure the grid shows the list saved under "xy_video" by an earlier
                    // successful load.
                    ArrayList<PicFile> videos = SpUtils.getVideos(getContext(), "xy_video", PicFile.class);
                    if (videos.size() == 0) {
                        // With nothing cached, the net-failed layout appears while the guide has
                        // not been opened and the host IP differs from NetUtils.XY_IP; otherwise
                        // the empty tips appear.
                        if (DevicePictureFragment.isFirstGoConnect && !NetUtils.getHostIp().equals(NetUtils.XY_IP)) showLostConnected(true);
                        else {
                            showLostConnected(false);
                            showEmptyTips(true);
                        }
                    } else showEmptyTips(false);

                    mVideoList.clear();
                    mVideoList.addAll(videos);
                    mVideoAdapter.notifyDataSetChanged();
                }

                @Override
                public void onResponse(List<PicFile> response, int id) {
                    if (getContext() == null) return;
                    mRefreshLayout.setRefreshing(false);
                    if (response.size() == 0) {
                        showEmptyTips(true);
                        return;
                    } else {
                        showEmptyTips(false);
                        mVideoList.clear();
                        mVideoList.addAll(addDateItemInList(response));
                        L.e("mVideoList = " + mVideoList + ", mVideoAdapter  =" + (mVideoAdapter == null));
                        mVideoAdapter.notifyDataSetChanged();
                        if (isRefresh) ToastUtils.showToast(getString(R.string.net_refresh_success));
                    }
                    // The cache is only written after a non-empty response; an empty one returns
                    // early and keeps the old cache.
                    SpUtils.saveVideos(getContext(), "xy_video", JsonUtils.objectToString(response));
                }
            };
        } else { //其他记录仪
            map.put("action", "dir");
            map.put("property", "DCIM");
            map.put("format", "MP4"); //过滤掉其他格式的缩略图，防止重复
            // 2147483647 is Integer.MAX_VALUE, so the request asks for the whole listing starting
            // at index 0.
            map.put("count", "2147483647");
            map.put("from", "0");
            map.put("backward", "");
            // The Mini recorder interface is installed unless it is the current one already.
            if (!(RecordCoreManager.instance().mRecordInterface instanceof MiniRecorderSystem)){
                RecordCoreManager.instance().setmRecordInterface(new MiniRecorderSystem(getContext()));
            }
            baseCallBack = new MiniFileCallBack() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    L.e("onErrorxx=" + e.toString());
                    mRefreshLayout.setRefreshing(false);
                    if (getContext() == null) return;
                    if (isRefresh) ToastUtils.showToast(getString(R.string.connection_erre));
                    // Unlike the Xiaoyu path, the grid stays visible on failure and the net-failed
                    // layout is never shown.
                    showEmptyTips(false);
                    ArrayList<MiniFile> videos = SpUtils.getVideos(getContext(), "mini_video", MiniFile.class);
                    if (videos == null) return;
                    Log.i(TAG, "videos = " + videos);
                    mVideoList.clear();
                    mVideoList.addAll(videos);
                    mVideoAdapter.notifyDataSetChanged();
                }

                @Override
                public void onResponse(List<MiniFile> videoFiles, int id) {
                    if (getContext() == null) return;
                    Log.i(TAG, "videoFiles = " + videoFiles);
                    mRefreshLayout.setRefreshing(false);
                    if (videoFiles.size() == 0) {
                        showEmptyTips(true);
                        return;
                    } else {
                        showEmptyTips(false);
                        mVideoList.clear();
                        mVideoList.addAll(addDateItemInListForMini(videoFiles));
                        // A reload while the bar is visible, such as after a delete, ends
                        // selection mode; unSelectedView also notifies the adapter, so only the
                        // other branch notifies here.
                        if (mDownLoadDeleteBgItem.getVisibility() == View.VISIBLE) {
                            unSelectedView();
                            getBaseActivity().getRititle().setText(R.string.picture_select);
                        } else {
                            mVideoAdapter.notifyDataSetChanged();
                        }
                    }
                    SpUtils.saveVideos(getContext(), "mini_video", JsonUtils.objectToString(videoFiles));
                }
            };

        }

        RecordCoreManager.instance().loadFileList(map, baseCallBack);
    }

    /**
     * True replaces the grid with the empty tips; false restores the grid. Both hide the
     * net-failed layout.
     */
    private void showEmptyTips(boolean isShow) {
        if (isShow) {
            mNoInfoLayout.setVisibility(View.VISIBLE);
            video_recycler.setVisibility(View.GONE);
            mNetFailedLayout.setVisibility(View.GONE);
        } else {
            mNoInfoLayout.setVisibility(View.GONE);
            video_recycler.setVisibility(View.VISIBLE);
            mNetFailedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * False only hides the net-failed layout and leaves the grid and empty tips as they are.
     */
    private void showLostConnected(boolean isShow) {
        if (isShow) {
            mNetFailedLayout.setVisibility(View.VISIBLE);
            video_recycler.setVisibility(View.GONE);
            mNoInfoLayout.setVisibility(View.GONE);
        } else {
            mNetFailedLayout.setVisibility(View.GONE);
        }
    }

    public void downLoadSelectedVideoInparallel() {
        downLoadSelectedVideoInparallel(0);
    }

    /**
     * Linear search by full path; -1 means the path is not in the current list, and progress
     * redraws for that file are then skipped.
     */
    private int getCurrentDownloadPositionInVideoList(String fileName) {
        for (int i = 0; i < mVideoList.size(); i++) {
            if (fileName.equals(mVideoList.get(i).getFilePath())) return i;
        }
        return -1;
    }

    /**
     * Downloads the selected file at index next; a success, or giving up on a file, posts next +
     * 1, so the chain walks the selected list in order, one file at a time. With two files
     * selected, calls run for 0 and 1, and the call for 2 ends the chain with a toast and leaves
     * selection mode.
     */
    public void downLoadSelectedVideoInparallel(int next) {
        isVideoDownLoading = true;
        if (next > mVideoAdapter.getSelectedFileList().size() - 1) {
            ToastUtils.showToast(getString(R.string.download_has_done));
            mVideoAdapter.setDownloading(false);
            isVideoDownLoading = false;
            restoreRightTitle();
            unSelectedView();
            return;
        }
        final String savePath = Constant.getCameraMode().equals("Xiaoyu") ? SettingsContant.DOWN_LOAD_VID_RES :
                SettingsContant.DOWN_LOAD_MINI_VID_RES;
        final String filePath = mVideoAdapter.getSelectedFileList().get(next);

        final int position = getCurrentDownloadPositionInVideoList(filePath);
        final String fileName = FileUtils.getSubFileName(filePath);
        // In Xiaoyu mode, NetUtils.downLoadFileUrl gets the path Base64-encoded without line
        // breaks; in Mini mode, the path is appended directly to MiniAPi.HOST_NO_SLASH.
        final String downLoadUrl = Constant.getCameraMode().equals("Xiaoyu") ? NetUtils.downLoadFileUrl(Base64.encodeToString(filePath.getBytes(), Base64.NO_WRAP)) :
                (MiniAPi.HOST_NO_SLASH + filePath);
        final int nextIndex = next + 1;
        failedSince = 0;
        L.e("下载视频得url=" + downLoadUrl);
        downloadId = PRDownloader.download(downLoadUrl, savePath, fileName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        // Once the transfer starts, the bar is hidden and the adapter enters
                        // downloading state, in which onCheckedClicked refuses selection changes.
                        mDownLoadDeleteBgItem.setVisibility(View.GONE);
                        mVideoAdapter.setDownloading(true);
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Redraws at most every 500 ms, but always on the final update; 512 of
                        // 2048 bytes stores 25 as the percent for this path.
                        if (System.currentTimeMillis() - lastUpdateTime > 500 || progress.currentBytes == progress.totalBytes) {
                            mVideoAdapter.getProgressDownloading().put(filePath, (int) (progress.currentBytes * 100 / progress.totalBytes));
                            L.e(TAG + "--position=" + position);
                            if (position != -1) {
                                mVideoAdapter.notifyItemChanged(position);
                            }
                            lastUpdateTime = System.currentTimeMillis();
                        }
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Message msg = Message.obtain();
                        msg.what = UPDATE_DATABASE;
                        // The record name is the file name up to its first dot, so "clip.MP4"
                        // gives "clip", and the resource is the full saved path.
                        msg.obj = new LocalPicOrVideo(Constant.getCurrentDeviceId(), fileName.substring(0, fileName.indexOf(".")), null, savePath + fileName);
                        msg.arg1 = nextIndex;
                        // The media scanner broadcast makes the saved video visible to other apps
                        // on the phone.
                        getBaseActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savePath + fileName))));
                        mHandler.sendMessage(msg);
                        mVideoAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onError(Error error) {
                        L.e("下载错误 error = " + error);
                        // An error resumes the same download while the file has failed for less
                        // than 10 s, so a camera briefly out of reach finishes it; after that the
                        // chain moves on to the next file, unless the downloads have been stopped.
                        if (failedSince == 0) {
                            failedSince = System.currentTimeMillis();
                        }
                        if (System.currentTimeMillis() - failedSince < 10 * 1000) {
                            PRDownloader.resume(downloadId);
                        } else if (isVideoDownLoading) {
                            Message msg = Message.obtain();
                            msg.what = NEXT_DOWN;
                            msg.arg1 = nextIndex;
                            mHandler.sendMessage(msg);
                        }
                    }

                });

    }
    /**
     * Inserts a date header before the first file and before each file whose
     * FileUtils.getSpeciName(date, " ") differs from the previous file's. Headers found so far
     * plus i gives the index in the final list, since earlier headers shift later files. Dates A,
     * A, B give headers at 0 and 3: [hA, A, A, hB, B]. The given list itself is modified and
     * returned.
     */
    private ArrayList<PicFile> addDateItemInList(List<PicFile> list) {
        dateItemPositions.clear();
        ArrayList<PicFile> picFiles = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            int position = dateItemPositions.size() + i;
            if (i == 0) {
                picFiles.add(new PicFile(list.get(0).getFileDate()));
                dateItemPositions.add(0);
                continue;
            } else if (!FileUtils.getSpeciName(list.get(i).getFileDate(), " ").equals(FileUtils.getSpeciName(list.get(i - 1).getFileDate(), " "))) {
                picFiles.add(new PicFile(list.get(i).getFileDate()));
                dateItemPositions.add(position);
            }
        }
        while (count < picFiles.size()) {
            list.add(dateItemPositions.get(count), picFiles.get(count));
            count++;
        }
        return (ArrayList<PicFile>) list;
    }

    /**
     * Same grouping as addDateItemInList, building MiniFile headers for the Mini device's list.
     */
    private ArrayList<MiniFile> addDateItemInListForMini(List<MiniFile> list) {
        dateItemPositions.clear();
        ArrayList<MiniFile> picFiles = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            int position = dateItemPositions.size() + i;
            if (i == 0) {
                picFiles.add(new MiniFile(list.get(0).getFileDate()));
                dateItemPositions.add(0);
                continue;
            } else if (!FileUtils.getSpeciName(list.get(i).getFileDate(), " ").equals(FileUtils.getSpeciName(list.get(i - 1).getFileDate(), " "))) {
                picFiles.add(new MiniFile(list.get(i).getFileDate()));
                dateItemPositions.add(position);
            }
        }
        while (count < picFiles.size()) {
            list.add(dateItemPositions.get(count), picFiles.get(count));
            count++;
        }
        return (ArrayList<MiniFile>) list;
    }

    /**
     * Cancels any running download and drops queued handler messages, so no chain step runs after
     * the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearNoDoneWork();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }


}
