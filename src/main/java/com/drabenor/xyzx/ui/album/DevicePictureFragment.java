/*
 * Lists the pictures stored on a connected camera in a three-column grid, with a header entry
 * inserted before each new calendar day, and lets the user select up to nine of them to copy to
 * local storage or delete from the device. loadData picks the request parameters and callback for
 * the current camera mode. A successful reply fills three shared lists: the full list with
 * headers, the slice shown in the grid (grown 20 entries at a time while scrolling) and the
 * header-free list used by the full-screen preview pager. Each reply is also saved to preferences
 * and read back from there when a later request fails. Download copies run on a worker thread and
 * remote deletes run one file at a time, and both hand control back to the main-thread handler.
 */
package com.drabenor.xyzx.ui.album;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.drabenor.xyzx.manager.recorder.MiniRecorderSystem;
import com.drabenor.xyzx.manager.recorder.RecordCoreManager;
import com.drabenor.xyzx.manager.recorder.XyRecorderSystem;
import com.drabenor.xyzx.net.MiniAPi;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.net.callback.MiniFileCallBack;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.net.callback.XyFileCallBack;
import com.drabenor.xyzx.ui.adapter.AlbumBaseAdapter;
import com.drabenor.xyzx.ui.adapter.PicItemAdapter;
import com.drabenor.xyzx.ui.adapter.PreviewPicAdapter;
import com.drabenor.xyzx.ui.base.BaseFragment;
import com.drabenor.xyzx.utils.FileUtils;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.NetUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;
import com.drabenor.xyzx.widget.CustomViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import okhttp3.Call;

public class DevicePictureFragment extends BaseFragment {

    private static final String TAG = "BaseFragment_DeviceP";

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return  inflater.inflate(R.layout.fragment_picture_view, container, false);
    }

    /**
     * Returns null once the fragment is detached, and the callbacks and handler cases check this
     * to stop before touching views or resources; otherwise the host is cast to AlbumActivity.
     */
    private AlbumActivity getBaseActivity(){
        if (getActivity() != null) {
            return (AlbumActivity) getActivity();
        }
        return null;
    }

    /**
     * Once the user has been sent to the connect guide (isFirstGoConnect cleared), the
     * connection-failed layout is hidden on return, and the grid is rebound on every resume so its
     * items reflect anything changed while away.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstGoConnect) {
            showLostConnected(false);
        }
        if(mPicItemAdapter!=null){
            mPicItemAdapter.notifyDataSetChanged();
        }
    }

    private RecyclerView mPicRecycler;
    private ViewPager mPicViewPager;
    /**
     * The lists below are only cleared and refilled, never reassigned, so the adapters built from
     * them in initData keep working on the same instances.
     */
    private PicItemAdapter<? extends PicFile> mPicItemAdapter;
    private PreviewPicAdapter previewPicAdapter;
    /**
     * Every entry of the last reply with date headers inserted; onLoadMore pages out of this list.
     */
    private ArrayList<PicFile> mImageList = new ArrayList<>();
    /**
     * The part of mImageList handed to the grid: the first PAGE_SISE entries after a load,
     * extended by onLoadMore.
     */
    private ArrayList<PicFile> mAdapterList = new ArrayList<>();
    /**
     * Pictures of the last reply in device order without headers, feeding the preview pager; grid
     * positions are mapped into it by subtracting the headers before them.
     */
    private ArrayList<PicFile> mRealList = new ArrayList<>();
    /**
     * Index in mImageList of each date header, in ascending order; the first entry is 0 whenever
     * the reply was non-empty.
     */
    ArrayList<Integer> dateIndexList = new ArrayList<>();
    private SwipeRefreshLayout mRefreshLayout;  // 图片下拉刷新组件
    private ImageButton mDownload, mDelete;
    private LinearLayoutManager mLayoutManager;
    private static final int SPAN_COUNT = 3;
    private LinearLayout mDownLoadDeleteBgItem;
    private LinearLayout mNoInfoLayout;
    private LinearLayout mNetFailedLayout;
    private TextView mGotoConnect;

    /**
     * Entries added per page. page is the next page index given to onLoadMore; it is reset to 1
     * after each load because page 0 is filled with the reply itself.
     */
    private int PAGE_SISE = 20;
    private int page = 1;

    /**
     * Finds the views and wires the listeners, ending with unSelectedView so the download/delete
     * bar starts hidden and the host's tabs and pager start enabled.
     */
    @Override
    protected void bindViews(View contentView) {
        mNoInfoLayout = contentView.findViewById(R.id.noinfo_layout);
        mRefreshLayout = contentView.findViewById(R.id.swipe_refresh);
        mNetFailedLayout = contentView.findViewById(R.id.net_failed);
        mGotoConnect = contentView.findViewById(R.id.wlan_net_connected);
        mPicRecycler = contentView.findViewById(R.id.pic_recycler);
        mPicViewPager = contentView.findViewById(R.id.pic_view_Pager);
        mDownload = contentView.findViewById(R.id.download_btn_album);
        mDelete = contentView.findViewById(R.id.delete_btn_album);
        mDownLoadDeleteBgItem = contentView.findViewById(R.id.pic_down_and_delete);
        initConnect();
        initRefresh();
        initTaskForDownAndDelete();
        changeBaseTitleEvent();
        unSelectedView();
    }

    /**
     * 前往连接设备
     */
    private void initConnect() {
        // The static flag cleared here is read in onResume and in the Xiaoyu error path, where it
        // stops the failed layout from being shown after the user has visited the guide.
        mGotoConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), HelperGuideActivity.class));
                isFirstGoConnect = false;
            }
        });
    }


    /**
     * 删除下载图片
     */
    private void initTaskForDownAndDelete() {
        // Ignored while the grid adapter doesn't exist yet; an empty selection only shows a toast.
        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPicItemAdapter!=null){
                    if (mPicItemAdapter.getSelectedFileList().size() <= 0) {
                        ToastUtils.showToast(getString(R.string.at_least_need_one));
                        return;
                    }
                    downLoadPicture(mPicItemAdapter.getSelectedFileList());
                }
            }
        });

        // Xiaoyu mode has no remote delete, so the button is hidden here and the click listener
        // repeats the mode check.
        if(Constant.getCameraMode().equals("Xiaoyu")){
            mDelete.setVisibility(View.GONE);
        }

        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Constant.getCameraMode().equals("Xiaoyu")){
                    ToastUtils.showToast("目前不支持远程删除设备上的图片");
                } else if (mPicItemAdapter != null) {
                    ArrayList<String> selectedFileList = mPicItemAdapter.getSelectedFileList();
                    // count is read before the loop and handed to deleteFile as the number of
                    // remote deletes still to run.
                    int count = selectedFileList.size();
                    if (selectedFileList.size() <= 0) {
                        ToastUtils.showToast(getString(R.string.at_least_need_one));
                        return;
                    }
                    // Local copies and their database rows are removed before the remote delete
                    // starts. A selected name with no database row has no local copy and is
                    // skipped here.
                    for (String name : selectedFileList) {
                        LocalPicOrVideo item = mPicItemAdapter.dbHelperManager.querItem(Constant.getCurrentDeviceId(),FileUtils.getNoSuffixName(name), "albumPic");
                        if (item == null) {
                            continue;
                        }
                        L.e("file=" + item.getResource());
                        File file = new File(item.getResource());
                        if (file.exists()) {
                            file = new File(item.getResource());
                            file.delete();
                        }

                        // The database row is removed even when the local file was already gone.
                        int i = mPicItemAdapter.dbHelperManager.deleteItem(Constant.getCurrentDeviceId(),FileUtils.getNoSuffixName(name));
                        L.e("i="+i);
                    }
                    // The dialog stays up until the last remote delete succeeds or the first one
                    // fails; both outcomes dismiss it in deleteFile.
                    showLoadingDialog(getString(R.string.deleting));
                    // Starts with index 0; each later file is reached through a DELTE_FILE
                    // message.
                    deleteFile(count, selectedFileList, 0);
                }
            }
        });
    }

    /**
     * 改变title
     */
    public void changeBaseTitleEvent() {
        // The title's text decides the mode: the select string enters selection mode, the quit
        // string leaves it, and any other text is ignored. The host must be an AlbumActivity,
        // since it is cast without a null check.
        final TextView titleView = ((AlbumActivity) getActivity()).getRititle();
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                CharSequence title = tv.getText();
                if (getString(R.string.picture_select).equals(title)) {
                    titleView.setText(getString(R.string.picture_quit));
                    initSelectedView();
                } else if (getString(R.string.picture_quit).equals(title)) {
                    titleView.setText(getString(R.string.picture_select));
                    unSelectedView();
                }
            }
        });
    }

    /**
     * 恢复未选择
     */
    private void unSelectedView() {
        // Leaves selection mode: hides the bar with an animation, re-enables the host's tabs and
        // pager, clears the selection and rebinds the grid so the check marks disappear. Before
        // the adapter exists, only the bar and host state are reset.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_hide_anim);
        mDownLoadDeleteBgItem.startAnimation(anim);
        mDownLoadDeleteBgItem.setVisibility(View.GONE);
        if (getBaseActivity() != null) {
            getBaseActivity().changeTabState(true);
            getBaseActivity().changeViewPagerState(true);
        }
        if (mPicItemAdapter == null) return;
        mPicItemAdapter.setHasSelected(false);
        if (mPicItemAdapter.getSelectedFileList().size() != 0) {
            mPicItemAdapter.getSelectedFileList().clear();
        }
        mPicItemAdapter.notifyDataSetChanged();
    }

    /**
     * 向下滚动刷新
     */
    private void initRefresh() {
        // The pull-to-refresh listener itself is set in initData and calls loadData(true).
        mRefreshLayout.setEnabled(true);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.essence_tab_text_color_press));
    }

    @Override
    public void initData() {
        super.initData();
        // GridLayoutManager extends LinearLayoutManager, so this field can hold it and the scroll
        // listener can call findLastVisibleItemPosition; an existing manager is reused.
        if (mLayoutManager == null) {
            mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        }
        mPicRecycler.setLayoutManager(mLayoutManager);
        // Both adapters are created before the first load so its callbacks can notify them, and
        // before initItemResponse, which does nothing while the adapter is null.
        mPicItemAdapter = new PicItemAdapter<>(getActivity(), mAdapterList);
        mPicRecycler.setAdapter(mPicItemAdapter);
        previewPicAdapter = new PreviewPicAdapter((AlbumActivity) getActivity(), mRealList);
        loadPicFromDevice();
        initItemResponse();
        mPicRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down with the last visible item among the last three positions loads
                // the next page, but only while the grid holds fewer entries than mImageList.
                // page++ passes the current value and then advances it. Example: 50 entries with
                // 20 shown; last visible 17 is greater than 16, so onLoadMore(1, 20) runs.
                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                if (dy > 0 && lastVisibleItem > totalItemCount - 4
                        && totalItemCount < mImageList.size()) {
                    onLoadMore(page++, totalItemCount);
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
    }

    /**
     * Appends the next slice of mImageList starting at PAGE_SISE * lastPosition: a full page when
     * more than PAGE_SISE entries remain beyond totalItemCount, else the rest. Example with 50
     * entries: onLoadMore(1, 20) sees 30 > 20, adds 20..40 and notifies 20 inserted at 20;
     * onLoadMore(2, 40) sees 10 left, so count = 50 - 40 = 10 and 40..50 are added at 40. The
     * slice start relies on the grid holding exactly lastPosition full pages.
     */
    private void onLoadMore(final int lastPosition, int totalItemCount) {
        final int count;
        if ((mImageList.size() - totalItemCount) > PAGE_SISE)
            count = PAGE_SISE;
        else
            count = mImageList.size() - mAdapterList.size();
        if ((mImageList.size() - totalItemCount) > PAGE_SISE) {
            mAdapterList.addAll(mImageList.subList(PAGE_SISE * (lastPosition),
                    PAGE_SISE * (lastPosition + 1)));
        } else {
            mAdapterList.addAll(mImageList.subList(PAGE_SISE * (lastPosition),
                    mImageList.size()));
        }
        mPicItemAdapter.notifyItemRangeInserted(PAGE_SISE * (lastPosition), count);
    }

    /**
     * 加载设备图片
     */
    private void loadPicFromDevice() {
        // The first load passes false, so no refresh toast is shown.
        loadData(false);
    }

    /**
     * 选中
     */
    private void initSelectedView() {
        // Enters selection mode: disables the host's tabs and pager swiping, flags the adapter and
        // shows the bar; the grid is rebound only when the flag actually changes.
        if (getBaseActivity() != null) {
            getBaseActivity().changeTabState(false);
            getBaseActivity().changeViewPagerState(false);
        }
        if (mPicItemAdapter != null && !mPicItemAdapter.isHasSelected()) {
            mPicItemAdapter.setHasSelected(true);
            mPicItemAdapter.notifyDataSetChanged();
        }
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_show_anim);
        mDownLoadDeleteBgItem.startAnimation(anim);
        mDownLoadDeleteBgItem.setVisibility(View.VISIBLE);
    }

    /**
     * 下载图片到本地
     */
    private void downLoadPicture(ArrayList<String> downLoadFile) {
        // Selected paths are reduced by FileUtils.getSubFileName to the names used in the app's
        // Downloads/thumb directory, and only names already present there get copied.
        final ArrayList<String> newList = new ArrayList<>();
        final ArrayList<File> downLoadList = new ArrayList<>();
        for (String picName : downLoadFile) {
            newList.add(FileUtils.getSubFileName(picName));
        }
        final String dir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/thumb").getAbsolutePath() + "/";

        File src;
        // The destination directory depends on the camera mode and is created when missing.
        if (Constant.getCameraMode().equals("Xiaoyu")) {
            src = new File(SettingsContant.DOWN_LOAD_PIC_RES);
        } else {
            src = new File(SettingsContant.DOWN_LOAD_MINI_PIC_RES);
        }

        if (!src.exists()) {
            src.mkdirs();
        }
        final File finalSrc = src;
        // Copies run on a new single-thread executor, off the main thread. The finish message is
        // sent even when nothing was copied, so selection mode still ends.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (String name : newList) {     //  拿到下载下来的数据，将其保存到目录中
                    File dest = new File(dir + name);
                    if(dest.exists()){
                        File dest2 = new File(finalSrc, name);
                        // Only a picture copied whole is listed as saved.
                        if (FileUtils.copy(new File(dir+name), dest2)) {
                            downLoadList.add(dest2);
                        }
                    }
                }
                Message msg = Message.obtain();
                msg.what = PIC_DOWNLOD_FINISH;
                msg.obj = downLoadList;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Message codes for mHandler: 0x100 ends a download, and DELTE_FILE (1) runs the next delete
     * step.
     */
    private final int PIC_DOWNLOD_FINISH = 0x100;    //  图片下载完毕

    /**
     * Bound to the main looper, so both cases run on the UI thread and may touch views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PIC_DOWNLOD_FINISH:
                    if (getBaseActivity() == null) break;
                    ToastUtils.showToast(getString(R.string.save_to_local));
                    if (msg.obj != null) {
                        List<File> files = (List<File>) msg.obj;
                        for (int i = 0; i < files.size(); i++) {
                            // Each copied file is announced with a media-scanner broadcast so the
                            // media store indexes it.
                            getContext().sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile( files.get(i))));
                        }
                    }
                    unSelectedView();
                    ((AlbumActivity)getActivity()).getRititle().setText(getString(R.string.picture_select));
                    break;
                case DELTE_FILE:
                    int remainCount = msg.arg1;
                    int index = msg.arg2;
                    // The next step reads the adapter's current selection list rather than the one
                    // first passed in; arg1 carries the deletes remaining and arg2 the next index.
                    deleteFile(remainCount, mPicItemAdapter.getSelectedFileList(), index);
                    break;
            }
        }
    };

    private static final int DELTE_FILE = 1;

    /**
     * 删除远程文件
     */
    private void deleteFile(final int count, List<String> deleteFileList, final int index) {
        // Deletes deleteFileList[index] on the device; on success it counts down and either posts
        // the next step through mHandler or reloads at zero. Example with 3 selected:
        // deleteFile(3, l, 0) posts (2, 1), which posts (1, 2), and that step reaches 0 and
        // reloads. The first error ends the chain: the dialog is dismissed, selection mode ends
        // and a toast is shown, while files already deleted stay deleted.
        MiniAPi.getInstance().deleteFile(deleteFileList.get(index), new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Dismissed before the detach check, so the dialog is closed even when the
                // fragment is gone.
                dismissLoadingDialog();
                if (getBaseActivity() == null) return;
                getBaseActivity().getRititle().setText(getString(R.string.picture_select));
                unSelectedView();
                ToastUtils.showToast(getString(R.string.delete_file_error));
            }

            @Override
            public void onResponse(String response, int id) {
                if (getBaseActivity() == null) {
                    return;
                }
                int remainCount = count - 1;
                if (remainCount == 0) {
                    ToastUtils.showToast(getString(R.string.delete_file_success));
                    dismissLoadingDialog();
                    getBaseActivity().getRititle().setText(getString(R.string.picture_select));
                    // The reload replaces the lists, and the Mini reply then leaves selection mode
                    // because the bar is still visible.
                    loadData(false);
                } else {
                    Message msg = Message.obtain();
                    msg.arg1 = remainCount;
                    msg.arg2 = index + 1;
                    msg.what = DELTE_FILE;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    private static final String TAG_ALBUM = "BaseFragment_DeviceP";

    /**
     * 加载数据
     *
     * @param fromRefresh 是否为下拉刷新
     */
    private void loadData(final boolean fromRefresh) {
        // Picks parameters and callback by camera mode and installs the matching recorder system
        // in the RecordCoreManager singleton before loadFileList runs the request; fromRefresh
        // only decides the toasts.
        BaseCallBack callBack;
        HashMap<String,String> params = new HashMap<>();
        if(Constant.getCameraMode().equals("Xiaoyu")){
            params.put("type", "PIC");
            RecordCoreManager.instance().setmRecordInterface(new XyRecorderSystem(getContext()));
            callBack = new XyFileCallBack(){
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.i(TAG_ALBUM, "error = " + e);
                    if (getContext() == null) return;
                    if (fromRefresh) {
                        ToastUtils.showToast(getString(R.string.connection_erre));
                    }
                    mRefreshLayout.setRefreshing(false);
                    String realJson = SpUtils.getRealPicJson(getContext());
                    String picJson = SpUtils.getPicJsonStr(getContext());
                    // When either cached string equals "null", nothing is restored and the current
                    // lists are kept.
                    if ("null".equals(realJson) || "null".equals(picJson)) {
                        return;
                    }
                    if (mPicItemAdapter != null && previewPicAdapter != null) {
                        // The saved full list, headers included, goes straight into mAdapterList,
                        // so the restored grid is not paged and mImageList keeps its old contents.
                        mAdapterList.clear();
                        mRealList.clear();
                        mRealList.addAll(JsonUtils.stringToList(SpUtils.getRealPicJson(getContext()), PicFile.class));
                        mAdapterList.addAll(JsonUtils.stringToList(SpUtils.getPicJsonStr(getContext()), PicFile.class));
                        dateIndexList.clear();
                        dateIndexList.addAll(SpUtils.getDateIndexStr(getContext()));
                        if (mRealList.size() != 0 && mAdapterList.size() != 0) {
                            showEmptyTips(false);
                            mPicItemAdapter.notifyDataSetChanged();
                            previewPicAdapter.notifyDataSetChanged();
                        } else if (isFirstGoConnect && !NetUtils.getHostIp().equals(NetUtils.XY_IP)) {
                            showLostConnected(true);
                        } else {
                            showLostConnected(false);
                            showEmptyTips(true);
                        }
                    }
                }
                @Override
                public void onResponse(List<PicFile> response, int id) {
                    if (getContext() == null) return;
                    mRefreshLayout.setRefreshing(false);
                    // An empty reply shows the empty tip and keeps the previous lists.
                    if (response.size() == 0) {
                        showEmptyTips(true);
                        return;
                    }
                    showEmptyTips(false);
                    // mRealList is filled before headers are inserted into response, so the
                    // preview holds pictures only.
                    mRealList.clear();
                    mRealList.addAll(response);
                    previewPicAdapter.notifyDataSetChanged();
                    if (fromRefresh) {
                        ToastUtils.showToast(getString(R.string.net_refresh_success));
                    }
                    final ArrayList<PicFile> picFiles = new ArrayList<>();
                    dateIndexList.clear();
                    // A header is added when the day part (text before the first space) differs
                    // from the previous picture's. Each new index is the count of earlier headers
                    // plus i, which is its final position after those inserts. Example with days
                    // A, A, B, B, C: i=0 gives 0, i=2 gives 1+2=3, i=4 gives 2+4=6, so the list is
                    // [0, 3, 6].
                    for (int i = 0; i < response.size(); i++) {
                        if (i == 0) {
                            picFiles.add(new PicFile(response.get(0).getFileDate()));
                            dateIndexList.add(0);
                        } else {
                            String dateSub = FileUtils.getSpeciName(response.get(i).getFileDate(), " ");    //  分割年月日
                            String lastDateSub = FileUtils.getSpeciName(response.get(i - 1).getFileDate(), " ");
                            if (!dateSub.equals(lastDateSub)) {
                                picFiles.add(new PicFile(response.get(i).getFileDate()));
                                dateIndexList.add(dateIndexList.size() + i);
                            }
                        }
                    }

                    // Inserting in ascending order keeps each stored index valid: the example
                    // becomes [hA, A, A, hB, B, B, hC, C], with headers at 0, 3 and 6.
                    for (int i = 0; i < picFiles.size(); i++) {
                        response.add(dateIndexList.get(i), picFiles.get(i));
                    }
                    mImageList.clear();
                    mAdapterList.clear();
                    mImageList.addAll(response);
                    // Only the first page goes to the grid; later pages come from the scroll
                    // listener.
                    if (mImageList.size() >= PAGE_SISE) {
                        mAdapterList.addAll(mImageList.subList(0, PAGE_SISE));
                    } else {
                        mAdapterList.addAll(mImageList);
                    }
                    mPicItemAdapter.notifyDataSetChanged();
                    page = 1;
                    // The cached list includes the headers, like mImageList.
                    savePicItemLocal(response);
                }
            };
        } else {
            // Asks for the jpeg photo listing with count set to Integer.MAX_VALUE as a decimal
            // string, starting at 0, so the whole listing comes in one reply and paging happens
            // locally.
            params.put("action", "dir");
            params.put("property", "Photo");
            params.put("format", "jpeg");
            params.put("count", Integer.MAX_VALUE + "");
            params.put("from", "0");
            params.put("backward", "");
            RecordCoreManager.instance().setmRecordInterface(new MiniRecorderSystem(getContext()));
            callBack = new MiniFileCallBack(){
                @Override
                public void onError(Call call, Exception e, int id) {
                    L.e("error = " + e);
                    // Unlike the Xiaoyu path, the spinner stops before the detach check, and this
                    // path doesn't toggle the empty or failed layouts.
                    mRefreshLayout.setRefreshing(false);
                    if (getContext() == null) return;
                    if (fromRefresh) {
                        ToastUtils.showToast(getString(R.string.connection_erre));
                    }
                    String realJson = SpUtils.getRealPicJson(getContext());
                    String picJson = SpUtils.getPicJsonStr(getContext());
                    if ("null".equals(realJson) || "null".equals(picJson)) {
                        return;
                    }
                    if (mPicItemAdapter != null && previewPicAdapter != null) {
                        mAdapterList.clear();
                        mRealList.clear();
                        mRealList.addAll(JsonUtils.stringToList(SpUtils.getRealPicJson(getContext()), MiniFile.class));
                        mAdapterList.addAll(JsonUtils.stringToList(SpUtils.getPicJsonStr(getContext()), MiniFile.class));
                        dateIndexList.clear();
                        dateIndexList.addAll(SpUtils.getDateIndexStr(getContext()));
                        mPicItemAdapter.notifyDataSetChanged();
                        previewPicAdapter.notifyDataSetChanged();
                    }
                }
                @Override
                public void onResponse(List<MiniFile> response, int id) {
                    if (getContext() == null) return;
                    // Stops the spinner, drops pending handler messages and sets the empty tip; an
                    // empty reply ends handling here with the previous lists kept.
                    if (requestDeviceResponseStateChanged(response)) return;
                    mRealList.clear();
                    mRealList.addAll(response);
                    previewPicAdapter.notifyDataSetChanged();
                    if (fromRefresh) {
                        ToastUtils.showToast(getString(R.string.net_refresh_success));
                    }
                    final ArrayList<MiniFile> picFiles = new ArrayList<>();
                    dateIndexList.clear();
                    for (int i = 0; i < response.size(); i++) {
                        if (i == 0) {
                            picFiles.add(new MiniFile(response.get(0).getFileDate()));
                            dateIndexList.add(0);
                        } else {
                            String dateSub = FileUtils.getSpeciName(response.get(i).getFileDate(), " ");    //  分割年月日
                            String lastDateSub = FileUtils.getSpeciName(response.get(i - 1).getFileDate(), " ");
                            if (!dateSub.equals(lastDateSub)) {
                                picFiles.add(new MiniFile(response.get(i).getFileDate()));
                                dateIndexList.add(dateIndexList.size() + i);
                            }
                        }
                    }

                    for (int i = 0; i < picFiles.size(); i++) {
                        response.add(dateIndexList.get(i), picFiles.get(i));
                    }
                    mImageList.clear();
                    mAdapterList.clear();
                    mImageList.addAll(response);
                    if (mImageList.size() >= PAGE_SISE) {
                        mAdapterList.addAll(mImageList.subList(0, PAGE_SISE));
                    } else {
                        mAdapterList.addAll(mImageList);
                    }
                    // Leaving selection mode also rebinds the grid, so the grid is notified once
                    // on either branch.
                    if (mDownLoadDeleteBgItem.getVisibility() == View.VISIBLE) {
                        unSelectedView();
                    } else {
                        mPicItemAdapter.notifyDataSetChanged();
                    }
                    page = 1;
                    savePicItemLocal(response);
                }
            };
        }
        RecordCoreManager.instance().loadFileList(params,callBack);
    }

    /**
     * Stores the three strings the error paths read back; it is generic because the list holds
     * PicFile or MiniFile entries.
     */
    private <T> void savePicItemLocal(List<T> list) {
        SpUtils.savePicJsonStr(JsonUtils.objectToString(list), getContext());
        SpUtils.saveRealPicJsonStr(JsonUtils.objectToString(mRealList), getContext());
        SpUtils.saveDateIndexStr(JsonUtils.objectToString(dateIndexList), getContext());
    }

    /**
     * Static, so shared by every instance; stays true until the user taps the connect link.
     */
    public static boolean isFirstGoConnect=true;

    /**
     * Wires the grid callbacks: a tap on a picture opens the preview, and a tap on its check mark
     * toggles the selection.
     */
    private void initItemResponse() {
        if (mPicItemAdapter != null) {
            mPicItemAdapter.setOnItemChildClickedListener(new AlbumBaseAdapter.OnItemChildClickedListener() {
                @Override
                public void onImgClicked(int position, PicFile picFile) {
                    // Maps the grid position to a preview index by subtracting the headers at or
                    // before it. Example with dateIndexList [0, 3, 6]: position 1 becomes 0;
                    // position 4 lies between 3 and 6 at i=1, giving 4-1-1=2; position 7 is past
                    // the last header at i=2, giving 7-2-1=4.
                    mPicViewPager.setAdapter(previewPicAdapter);
                    Log.i(TAG_ALBUM, "indexList = " + Arrays.toString(dateIndexList.toArray()));
                    Log.i(TAG_ALBUM, "position = " + position);
                    int listSize = dateIndexList.size();
                    if (listSize == 1 || position < dateIndexList.get(1)) {
                        position--;
                    } else {
                        for (int i = 1; i < listSize; i++) {
                            if (i == listSize - 1 && position > dateIndexList.get(i)) {
                                position = position - i - 1;
                                break;
                            }
                            if (position > dateIndexList.get(i) && position < dateIndexList.get(i + 1)) {
                                position = position - i - 1;
                                break;
                            }
                        }
                    }
                    Log.i(TAG_ALBUM, "__ position = " + position);
                    mPicViewPager.setCurrentItem(position);
                    // Set while the preview is shown and cleared in hidePreview; the grid's
                    // refresh layout is hidden meanwhile.
                    CustomViewPager.CHILDREQUESTDISINTERCEPT = true;
                    mPicViewPager.setVisibility(View.VISIBLE);
                    mRefreshLayout.setVisibility(View.GONE);
                }

                @Override
                public int onCheckedClicked(PicFile picFile,int isCheckTag) {
                    if (picFile == null || mPicItemAdapter == null)
                        return 0;
                    ArrayList<String> selectedFileList = mPicItemAdapter.getSelectedFileList();
                    if (selectedFileList.contains(picFile.getFilePath())) {
                        selectedFileList.remove(picFile.getFilePath());
                    } else {
                        if (mPicItemAdapter.getSelectedFileList().size() == 9) {
                            ToastUtils.showToast(getString(R.string.no_more_than_nine));
                            return 0;
                        }
                        selectedFileList.add(picFile.getFilePath());
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * 隐藏预览
     */
    public boolean hidePreview() {
        // Returns true only when it hid a visible preview, and false when there was nothing to
        // close.
        if (mPicViewPager != null && mPicViewPager.getVisibility() != View.GONE) {
            CustomViewPager.CHILDREQUESTDISINTERCEPT = false;
            mPicViewPager.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * 是否显示无内容提示
     *
     * @param show
     */
    private void showEmptyTips(boolean show) {
        // Exactly one of the empty tip and the grid is shown, and the failed layout is hidden
        // either way.
        if (show) {
            mNoInfoLayout.setVisibility(View.VISIBLE);
            mPicRecycler.setVisibility(View.GONE);
            mNetFailedLayout.setVisibility(View.GONE);
        } else {
            mNoInfoLayout.setVisibility(View.GONE);
            mPicRecycler.setVisibility(View.VISIBLE);
            mNetFailedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示连接失败提示
     *
     * @param hasException
     */
    private void showLostConnected(boolean hasException) {
        // Showing the failed layout hides the grid and the empty tip; hiding it leaves the grid's
        // visibility to showEmptyTips.
        if (hasException) {
            mNetFailedLayout.setVisibility(View.VISIBLE);
            mPicRecycler.setVisibility(View.GONE);
            mNoInfoLayout.setVisibility(View.GONE);
        } else {
            mNetFailedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 请求发生变化
     */
    private boolean requestDeviceResponseStateChanged(List list) {
        // Shared first step of the Mini reply: clears any queued delete or download message on
        // mHandler along with the spinner.
        mRefreshLayout.setRefreshing(false);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (list.size() == 0) {
            showEmptyTips(true);
            return true;
        } else {
            showEmptyTips(false);
            return false;
        }
    }
}
