/*
 * Runs the settings screen, where each option row passes its taps to the checkbox inside it, and
 * public handlers that take a View open the privacy page, email feedback and this app's store
 * listing, clear the image caches, or log out. onResume and onPause report the start and end of
 * the "设置" page to the analytics agent. Logging out wipes the stored config and token, then swaps
 * this screen for the login activity.
 */
package com.torverex.amihui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.amihui.R;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.utils.ToastMgr;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseActivity {



    /**
     * The three checkboxes are toggled only through performClick from their rows; this class never
     * reads their checked state.
     */
    private CheckBox ck_isPush;

    private CheckBox ck_isSavePic;

    private CheckBox ck_isPlayMedia;

    /**
     * Each row layout forwards its taps to the checkbox inside it, so a tap anywhere on the row
     * toggles that option.
     */
    private RelativeLayout rl_ispush;

    private RelativeLayout rl_isSavePic;

    private RelativeLayout rl_isPlayMedia;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


        initView();


    }


    private void initView() {

        /*
            各个应用配置开关
         */

        //是否接收消息开关
        ck_isPush = (CheckBox) findViewById(R.id.cb_switch_push);

        //是否开启省流开关
        ck_isSavePic = (CheckBox) findViewById(R.id.cb_switch_pic);

        //是否开启媒体开关
        ck_isPlayMedia = (CheckBox) findViewById(R.id.cb_switch_media);

        //是否接收消息布局
        rl_ispush = (RelativeLayout)findViewById(R.id.rl_ispush);
        //是否开启省流布局
        rl_isSavePic = (RelativeLayout)findViewById(R.id.rl_issavepic);
        //是否开启媒体布局
        rl_isPlayMedia = (RelativeLayout)findViewById(R.id.rl_ispalymedia);

        //接收消息监听器
        rl_ispush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the box and fires its own listeners, just as a direct tap
                // on the checkbox would.
                ck_isPush.performClick();
            }
        });

        //开启媒体
        rl_isPlayMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ck_isPlayMedia.performClick();
            }
        });

        //开启省流模式
        rl_isSavePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ck_isSavePic.performClick();
            }
        });

    }



    @Override
    protected void onResume()
    {
        super.onResume();

        // Paired with onPageEnd and onPause below, so the time counted for this page runs from
        // resume to pause.
        MobclickAgent.onPageStart("设置");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        MobclickAgent.onPageEnd("设置");
        MobclickAgent.onPause(this);
    }


    //隐私声明
    public void onPrivacy(View v) {
        Intent privacy_intent = new Intent(SettingActivity.this, PrivacyActivity.class);
        startActivity(privacy_intent);
    }


    // 意见反馈
    public void onAdvise(View v) {

        // ACTION_SENDTO with a mailto URI narrows the handlers to mail apps; subject and body
        // start empty for the user to fill in.
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:feedback@app.example"));
        data.putExtra(Intent.EXTRA_SUBJECT, "");
        data.putExtra(Intent.EXTRA_TEXT, "");
        // Devices without a mail app throw here, so a toast is shown instead of crashing.
        try {
            startActivity(data);
        } catch (ActivityNotFoundException e) {
            ToastMgr.showShort(this, "没有可用的邮件应用");
        }

    }


    // 清除缓存
    public void onClearChache(View v) {
        // Both the memory and the disk caches are cleared, so images are fetched again the next
        // time they are shown.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        ToastMgr.showShort(this,"已清除");

    }


    // 评分鼓励
    public void onAppraise(View v) {

        // The market URI uses this app's own package name, so it opens this app's listing; with no
        // store app installed the catch shows a toast.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
        }

    }


    // 退出登录
    public void onLoginOut(View v) {
        // clear() drops every value held through the config's editor, and commit() saves that
        // before the login screen opens.
        MyApplication.appConfig.editor.clear().commit();
        // An empty token means later requests that read it send no valid token.
        MyApplication.instance().setToken("");
        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
        startActivity(intent);

        // finish() takes settings off the back stack, so pressing back on the login screen does
        // not return here.
        finish();

    }


}
