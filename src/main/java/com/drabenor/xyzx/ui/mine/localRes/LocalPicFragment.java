/*
 * Lists the files of one download folder as an expandable list grouped by a date token taken from
 * each file name, and lets the user select and delete them. On each resume the folder is read,
 * date tokens are pulled from the names, and each path is placed under every token its text
 * contains. A LocalResAdapter is then built over the dates and groups. Selection mode and the
 * selected paths are static state reached through LocalResAdapter and MyGridViewAdapter, so every
 * fragment and adapter instance shares them and unSelectedView has to reset them. The host must be
 * a LocalAlbumOfMineActivity, which supplies the title, count and tab views; LocalVidFragment
 * overrides only the folder scan.
 */
package com.drabenor.xyzx.ui.mine.localRes;

import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.constant.SettingsContant;
import com.drabenor.xyzx.ui.base.BaseFragment;
import com.drabenor.xyzx.utils.FileUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @desc 本地图片
 */

public class LocalPicFragment extends BaseFragment {
    /**
     * All non-directory paths in the folder in descending string order; select-all and the grid
     * listener compare the selection size against its size.
     */
    ArrayList<String> picPaths;
    /**
     * Distinct date tokens in descending order, one list group per token.
     */
    ArrayList<String> picDates;
    /**
     * Index-aligned with picDates: entry i holds every path whose text contains picDates.get(i).
     */
    ArrayList<List<String>> groupedPics;
    private LocalResAdapter mresAdapter;
    /**
     * Created in loadPics and reused by the adapters that updateAdapter and clearStaleGroups
     * rebuild; null until loadPics has found files with dates.
     */
    private MyGridViewAdapter.OnGridViewItemCheckListener mGridListener;
    LocalPreviewAdapter previewAdapter;
    /**
     * Views owned by the host activity and fetched in bindViews; they hold the selection-mode
     * toggle and the selected count.
     */
    TextView countText,selectText;
    TabLayout tabView;
    /**
     * Exit animation for the full-screen preview, loaded in onResume; null before the first
     * resume, so hidePreview then removes the view without animating.
     */
    private Animation animationQuit;
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(R.layout.fragment_local_res_view, group, false);
    }
    private ExpandableListView mExpandList;
    private LinearLayout mNoInfoLayout;
    private LinearLayout mDeleteWithSelected,mCheckedAll,mDelete;
    private ImageButton mIbtSelectedAll;
    private TextView mTextSlectedOrNo;
    @Override
    protected void bindViews(View view) {
        mExpandList= view.findViewById(R.id.pic_expand);
        mNoInfoLayout= view.findViewById(R.id.noinfo_layout);
        mDeleteWithSelected= view.findViewById(R.id.pic_delete_rl);
        mCheckedAll= view.findViewById(R.id.local_select_all);
        mDelete= view.findViewById(R.id.delete_confirm);
        mIbtSelectedAll= view.findViewById(R.id.ibt_select_all);
        mTextSlectedOrNo= view.findViewById(R.id.tx_slected_unSelected);
        // These casts require the host to be a LocalAlbumOfMineActivity; any other host throws
        // ClassCastException here.
        selectText= ((LocalAlbumOfMineActivity) getActivity()).getTextSelected();
        countText=((LocalAlbumOfMineActivity) getActivity()).getTextViewContent();
        tabView=((LocalAlbumOfMineActivity) getActivity()).getTabView();
        // The title toggle is installed only for these two exact class names, so LocalVidFragment
        // gets no toggle listener from this call.
        if (getClass().getSimpleName().equals("LocalPicFragment")||getClass().getSimpleName().equals("LocalMiniPicFragment"))
        {
            changeBaseTitleEvent();
        }
    }

    private void initSeletedAllResponse() {
        mCheckedAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select-all toggles by count alone: when the selection is as large as picPaths,
                // everything is cleared; otherwise the selection is replaced with all paths.
                // Example: 5 files with 5 selected clears all; 5 files with 3 selected selects all
                // 5.
                int selectLength=LocalResAdapter.getSelectedCollections().size();
                if (selectLength==picPaths.size())
                {
                    LocalResAdapter.getSelectedCollections().clear();
                    updateViewWithAllCheckedorNo(false);

                }else {
                    updateViewWithAllCheckedorNo(true);
                    LocalResAdapter.getSelectedCollections().clear();
                    LocalResAdapter.getSelectedCollections().addAll(picPaths);
                }
                if (mresAdapter != null) {
                    // Keeps the shared selection flag on so the grids still draw their check state
                    // after the change.
                    mresAdapter.setHasSelected(true);
                    mresAdapter.notifyDataSetChanged();
                }
                changeTitleText();
            }
        });
    }

    private void initDeleteResponse() {
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LocalResAdapter.getSelectedCollections().size()>0)
                {
                    // Only paths that still exist are deleted; missing ones are skipped.
                    for( String localPath:LocalResAdapter.getSelectedCollections()){
                        if (new File(localPath).exists())
                        {
                            new File(localPath).delete();
                        }
                    }
                    // Leaves selection mode first, which clears the shared selection, then rereads
                    // the folder so the deleted files drop out of the list.
                    unSelectedView();
                    updateAdapter();
                } else {
                    ToastUtils.showToast(getString(R.string.at_least_need_one));
                }
            }
        });
    }

    public void updateAdapter()
    {
        picPaths = loadDownloadPicPath();
        picDates = loadPicDate(picPaths);
        groupedPics = (ArrayList<List<String>>) makeGroup(picPaths,picDates);
        L.e("fileAbsPaths=" +picPaths + "\npicDates=" + picDates+"\nmAllGroupsPic="+groupedPics);
        // A new adapter is built only when one already exists. A fragment that never had dated
        // files keeps its current list until loadPics runs again.
        if (mresAdapter!=null)
        {
            mresAdapter=new LocalResAdapter(getActivity(),picDates,groupedPics);
            mresAdapter.setGridListener(mGridListener);
            mExpandList.setAdapter(mresAdapter);
            initExpandList();
        }
        if (previewAdapter!=null)
        {
            previewAdapter.notifyDataSetChanged();
        }
        // This only shows the placeholder; loadPics is the step that hides it again.
        if (picPaths.size()<=0||groupedPics.size()==0)
        {
            mNoInfoLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Runs on every resume. If the folder is empty, it shows the placeholder and empties the list
     * before returning.
     */
    protected void loadPics() {
        super.initData();
        picPaths = loadDownloadPicPath();
        if (picPaths.size() <= 0) {
            mNoInfoLayout.setVisibility(View.VISIBLE);
            clearStaleGroups();
            return;
        }
        mNoInfoLayout.setVisibility(View.GONE);
        picDates = loadPicDate(picPaths);
        L.e("fileAbsPaths=" +picPaths + "\npicDates=" + picDates);
        // Dates can be empty while paths are not, when no file name holds an underscore or a
        // hyphen. That case goes to clearStaleGroups and leaves an empty list with the placeholder
        // hidden.
        if (picDates.size()>0&&picPaths.size()>0 ) {
            groupedPics = (ArrayList<List<String>>) makeGroup(picPaths,picDates);
            mresAdapter=new LocalResAdapter(getActivity(),picDates,groupedPics);
            // The listener is stored in mGridListener in the same expression so that later rebuilt
            // adapters reuse it.
            mresAdapter.setGridListener(mGridListener = new MyGridViewAdapter.OnGridViewItemCheckListener() {

                @Override
                public int onChekcedClicked(String filePath, int flag) {
                    // Toggles the path in the shared selection, refreshes the count text and sets
                    // the select-all button by comparing sizes. Returns 1 when a path was given
                    // and 0 for null.
                    if (filePath != null) {
                        ArrayList<String> collections = LocalResAdapter.getSelectedCollections();
                        if (collections.contains(filePath)) {
                            collections.remove(filePath);
                        } else {
                            collections.add(filePath);
                        }
                        changeTitleText();
                        if (collections.size()<picPaths.size())
                        {
                            updateViewWithAllCheckedorNo(false);
                        }else {
                            updateViewWithAllCheckedorNo(true);
                        }
                        return 1;
                    }
                    return 0;
                }
            });
            mExpandList.setAdapter(mresAdapter);
            initExpandList();
        } else {
            clearStaleGroups();
        }
    }

    private void clearStaleGroups() {
        // Fresh empty lists keep initSelectedView and generateNewPosition from reading old groups.
        // The list view is reset only if an adapter was already set.
        picDates = new ArrayList<String>();
        groupedPics = new ArrayList<List<String>>();
        if (mresAdapter != null) {
            mresAdapter = new LocalResAdapter(getActivity(), picDates, groupedPics);
            mresAdapter.setGridListener(mGridListener);
            mExpandList.setAdapter(mresAdapter);
        }
    }

    private void initExpandList() {
        mExpandList.setGroupIndicator(null);// 隐藏左侧默认箭头图片
        mExpandList.setDivider(null);// 设置默认的divider不显示
        // Expands every group at once, and the group click listener below keeps them expanded so
        // every grid stays visible.
        for (int i = 0; groupedPics != null && i < groupedPics.size(); i++) {
            mExpandList.expandGroup(i);
        }
        // 组点击监听事件
        mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // 将事件拦截 ，实现不收缩
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        L.e("LocalPicFragment--onResume");
        // Listeners are reattached on every resume before the reload, so the delete and select-all
        // buttons do nothing until the first resume.
        initDeleteResponse();
        initSeletedAllResponse();
        loadPics();
        animationQuit=AnimationUtils.loadAnimation(getActivity(), R.anim.view_gone_animation);
    }

    /**
     * Builds one group per date, in picDates order, by substring match on the whole absolute path.
     * A path holding two tokens lands in both groups, and a path holding none is in no group.
     * Example: dates [b, a] and paths [x_b_1, x_a_2] give [[x_b_1], [x_a_2]].
     */
    private List<List<String>> makeGroup(ArrayList<String> fileAbsPaths, ArrayList<String> picNameDates) {
        List<List<String>> listAllGroup = new ArrayList<List<String>>();// 所有组
        listAllGroup.clear();
        for (int i = 0; i < picNameDates.size(); i++) {
            List<String> listOneGroup = new ArrayList<String>();// 一组
            for (int j = 0; j < fileAbsPaths.size(); j++) {
                if (fileAbsPaths.get(j).contains(picNameDates.get(i))) {
                    listOneGroup.add(fileAbsPaths.get(j));
                }
            }
            listAllGroup.add(listOneGroup);
        }
        L.e("listAllGroup= "+ listAllGroup);
        return listAllGroup;
    }
    /**
     * Adds only non-directory entries; a missing folder or a null listing gives an empty list.
     * Sorting and then reversing gives descending string order.
     */
    public ArrayList<String> loadDownloadPicPath() {
        ArrayList<String> filePaths = new ArrayList<String>();
        File sdRoot = new File(SettingsContant.DOWN_LOAD_PIC_RES);
        if (sdRoot.exists()) {
            File[] files = sdRoot.listFiles();
            for (File file : files != null ? files : new File[0]) {
                if (file.isDirectory()) {
                } else {
                    filePaths.add(file.getAbsolutePath());
                }
            }
        }
        L.e("before sort="+filePaths);
        Collections.sort(filePaths);//按初始字母正序
        Collections.reverse(filePaths);
        L.e("after sort=" + filePaths);
        return filePaths;
    }


    /**
     * Takes the token after the first underscore or, if the name has no underscore, the token
     * before the first hyphen; names with neither add no token. Example: p_k_z gives k and k-z
     * gives k. A name whose only underscores end it splits into one element, so index 1 throws.
     * Tokens are deduplicated and sorted descending like the paths.
     */
    private ArrayList<String> loadPicDate(ArrayList<String> fileAbsPaths) {
        ArrayList<String> picDateTimes = new ArrayList<String>();
        for (String path : fileAbsPaths) {
            String pathSub = FileUtils.getSubFileName(path);
            if (pathSub.contains("_")) {
                String date = pathSub.split("_")[1];
                if (!picDateTimes.contains(date)) {
                    picDateTimes.add(date);
                }
            } else if (pathSub.contains("-")) {
                String date = pathSub.split("-")[0];
                if (!picDateTimes.contains(date)) {
                    picDateTimes.add(date);
                }
            }
        }
        Collections.sort(picDateTimes);
        Collections.reverse(picDateTimes);
        return picDateTimes;
    }



    /**
     * Turns a group index and a cell index into one flat index by adding the sizes of all earlier
     * groups. Example: group sizes [3, 2, 4], i = 2, j = 1 gives 3 + 2 + 1 = 6.
     */
    public  int generateNewPosition(int i,int j)
    {
        int generatePosition=0;
        for (int p=0;p<i;p++)
        {
            generatePosition= generatePosition+groupedPics.get(p).size();
        }
        return generatePosition+j;
    }
    /**
     *删除大图
     * */
    public  boolean hidePreview()
    {
        // Looks for the view with full_screen_id under the activity's content root. If it is
        // found, the view is animated and removed and the method returns true; otherwise it
        // returns false.
        if (getActivity().getWindow().getDecorView().findViewById(android.R.id.content).findViewById(R.id.full_screen_id)!=null) {
            ViewGroup rootContent = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            View fullScreenView = rootContent.findViewById(R.id.full_screen_id);
            if (animationQuit != null) {
                fullScreenView.startAnimation(animationQuit);
            }
            rootContent.removeView(fullScreenView);
            return true;
        }
        return false;
    }

    /**
     * The title text is the only state checked. When it contains the picture_select string the
     * fragment enters selection mode; otherwise it leaves it.
     */
    public void changeBaseTitleEvent()
    {
        if (selectText!=null) {
            selectText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view instanceof TextView)
                    {
                        TextView selectText = (TextView) view;
                        String selectTextCotent = selectText.getText().toString();
                        if (selectTextCotent.contains(getString(R.string.picture_select))) {   //处于选择状态
                            initSelectedView();

                        } else {    //处于非选择状态
                            unSelectedView();
                        }
                    }
                }
            });
        }
    }

    private void initSelectedView() {
        // The delete bar appears only when there is something to delete. The flag, pager and title
        // updates below run either way.
        if (picPaths.size() > 0 && groupedPics.size() > 0) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_show_anim);
            mDeleteWithSelected.startAnimation(animation);
            mDeleteWithSelected.setVisibility(View.VISIBLE);
        }
        // Acts only when the shared flag goes from off to on, and only then calls
        // changeViewPagerState with false.
        if (mresAdapter != null && !mresAdapter.isHasSelected()) {
            mresAdapter.setHasSelected(true);
            mresAdapter.notifyDataSetChanged();
            if (getThisActivity() != null)
                getThisActivity().changeViewPagerState(false);
        }
        if (selectText!=null&&countText!=null&&tabView!=null) {
            selectText.setText(getString(R.string.picture_quit));
            countText.setVisibility(View.VISIBLE);
            tabView.setVisibility(View.GONE);
        }
    }

    private void unSelectedView()
    {
        // The reverse of initSelectedView. The shared selection is cleared only inside the adapter
        // branch, that is, when an adapter exists and the flag is on.
        if (mDeleteWithSelected.getVisibility()==View.VISIBLE)
        {
            Animation animationGone = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_hide_anim);
            mDeleteWithSelected.startAnimation(animationGone);
            mDeleteWithSelected.setVisibility(View.GONE);
        }
        if (mresAdapter != null && mresAdapter.isHasSelected()) {
            mresAdapter.setHasSelected(false);
            LocalResAdapter.getSelectedCollections().clear();
            mresAdapter.notifyDataSetChanged();
            if (getThisActivity() != null) {
                getThisActivity().changeViewPagerState(true);
            }
        }
        if (mIbtSelectedAll!=null&&mTextSlectedOrNo!=null)
        {
            mIbtSelectedAll.setImageResource(R.drawable.icon_all_item_unselcted);
            mTextSlectedOrNo.setText(getString(R.string.select_all));
        }
        if (selectText!=null&&countText!=null&&tabView!=null) {
            selectText.setText(getString(R.string.picture_select));
            changeTitleText();
            countText.setVisibility(View.GONE);
            tabView.setVisibility(View.VISIBLE);
        }

    }
    private LocalAlbumOfMineActivity getThisActivity() {
        if (getActivity() != null)
            return (LocalAlbumOfMineActivity) getActivity();
        else
            return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the static selection flag and list when the fragment is destroyed, so they do not
        // carry over to another fragment that shares them.
        unSelectedView();
    }
    private void changeTitleText()
    {
        ArrayList<String> collections = LocalResAdapter.getSelectedCollections();
        if (collections.size() <= 0) {
            countText.setText(getString(R.string.unselect));
        } else {
            // number_of_selectd is a format string that receives the selected count as its single
            // argument.
            String tag= String.format(getString(R.string.number_of_selectd),collections.size());
            countText.setText(tag);
        }
    }

    /**
     *更新全选按钮状态
     * */
    public void updateViewWithAllCheckedorNo(boolean isAll)
    {
        if (!isAll)
        {
            mIbtSelectedAll.setImageResource(R.drawable.icon_all_item_unselcted);
            mTextSlectedOrNo.setText(getString(R.string.select_all));
        }else {
            mIbtSelectedAll.setImageResource(R.drawable.icon_all_item_selected);
            mTextSlectedOrNo.setText(getString(R.string.unselect_all));
        }
    }
}
