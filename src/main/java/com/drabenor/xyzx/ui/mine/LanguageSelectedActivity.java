/*
 * Language picker with four rows that mark the current choice with an icon, plus a confirm button
 * that applies it. initLanguageShow marks the row that matches the stored app language. Each row
 * click updates the icons and records the chosen code and row id in mCurrentLanguage and
 * mCurrentId. Confirm passes that code to LocalUtils.selectLanguage and then restarts MainActivity
 * in a fresh task. initLanguageShow only changes icons, so mCurrentLanguage stays null until a row
 * is tapped on this screen.
 */
package com.drabenor.xyzx.ui.mine;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drabenor.xyzx.MainActivity;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.LocalUtils;
import com.drabenor.xyzx.utils.SpUtils;

/*
* 语言切换界面
* */
public class LanguageSelectedActivity extends BaseActivity {


    public static final String CHANGE_LANGUAGE = "change_language";
    private RelativeLayout mSimpleChinese;
    private RelativeLayout mEnglish;
    private RelativeLayout mJapanese;
    private RelativeLayout mGenermy;
    private ImageView mChineseIcon;
    private ImageView mEnglishIcon;
    private ImageView mJapanIcon;
    private ImageView mGermanyIcon;

    private Button mConfimLanguageChanged;

    /*
    * 记录当前按下的控件的id来判断有没有重复点击同一个而有效去处理请求
    * */
    private int mCurrentId;

    /*
    记录切换的语言，当点击确定时启动
    * */
    private String mCurrentLanguage;

    @Override
    protected void initViews() {
        titleView.setText(getString(R.string.laungage_select));
        mSimpleChinese = findViewById(R.id.simple_chinese_rl);
        mEnglish = findViewById(R.id.simple_english_rl);
        mJapanese = findViewById(R.id.jpan_rl);
        mGenermy = findViewById(R.id.generl_rl);
        mChineseIcon = findViewById(R.id.chinese_img);
        mEnglishIcon = findViewById(R.id.english_img);
        mJapanIcon = findViewById(R.id.jpan_img);
        mGermanyIcon = findViewById(R.id.gener_img);

        mConfimLanguageChanged = findViewById(R.id.confim_selected);

        mSimpleChinese.setOnClickListener(this);
        mEnglish.setOnClickListener(this);
        mJapanese.setOnClickListener(this);
        mGenermy.setOnClickListener(this);

        mConfimLanguageChanged.setOnClickListener(this);


        initLanguageShow();


    }


    @Override
    protected int getLayoutId() {
        return R.layout.language_selected_activity;
    }

    private void initLanguageShow(){
        String appLanguage = SpUtils.getInstance().getAppLanguage(this);

        // The codes matched here are the same strings onClick stores: zh, en, jp and german. Any
        // other stored value leaves the icons as the layout draws them. mCurrentId is not set
        // here, so the first tap on the row already marked still runs its case.
        switch (appLanguage){
            case "zh":
                setSelectIcon(true,false,false,false);
                break;
            case "en":
                setSelectIcon(false,true,false,false);
                break;
            case "jp":
                setSelectIcon(false,false,true,false);
                break;
            case "german":
                setSelectIcon(false,false,false,true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Repeated taps on the most recently chosen row are ignored. mCurrentId starts at 0, which
        // is never a resource id, so the first click always passes.
        if (mCurrentId == view.getId()) {
            return;
        }

        switch (view.getId()) {
            case R.id.simple_chinese_rl:
                setSelectIcon(true, false, false, false);
                mCurrentId = R.id.simple_chinese_rl;
                mCurrentLanguage = "zh";
                break;
            case R.id.simple_english_rl:
                setSelectIcon(false, true, false, false);
                mCurrentId = R.id.simple_english_rl;
                mCurrentLanguage = "en";
                break;
            case R.id.jpan_rl:
                setSelectIcon(false, false, true, false);
                mCurrentId = R.id.jpan_rl;
                mCurrentLanguage = "jp";
                break;
            case R.id.generl_rl:
                setSelectIcon(false, false, false, true);
                mCurrentId = R.id.generl_rl;
                mCurrentLanguage = "german";
                break;
            case R.id.confim_selected:

                //获取用户当前选择的语言环境，然后修改语言
                LocalUtils.selectLanguage(mCurrentLanguage);

                restartActivity();
                break;
        }

    }

    /**
     * 设置当前控件的选中状态
     */
    private void setSelectIcon(boolean state1, boolean state2, boolean state3, boolean state4) {

            // Exactly one flag is true in every call made in this class, so one row shows the
            // selected drawable and the other three show the choice drawable.
            mChineseIcon.setImageResource(state1 ? R.drawable.btn_language_selected : R.drawable.btn_language_choice);
            mEnglishIcon.setImageResource(state2 ? R.drawable.btn_language_selected : R.drawable.btn_language_choice);
            mJapanIcon.setImageResource(state3 ? R.drawable.btn_language_selected : R.drawable.btn_language_choice);
            mGermanyIcon.setImageResource(state4 ? R.drawable.btn_language_selected : R.drawable.btn_language_choice);


    }

    private void restartActivity(){
        Intent mStartActivity = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task before
        // MainActivity starts, so all screens are built again from scratch.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mStartActivity);
    }
}
