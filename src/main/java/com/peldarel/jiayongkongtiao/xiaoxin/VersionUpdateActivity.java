/*
 * Runs the app-version screen: onCreate applies the chosen theme, builds the toolbar and message
 * view, then creates an AppUpdateManager on this activity, resets its data and starts the version
 * check. The outcome arrives through the two public methods. One writes the installed version name
 * and code into the message text. The other hands a downloaded APK to the package installer and
 * ends the process. onDestroy calls initData again, the same reset done before the check.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.peldarel.jiayongkongtiao.xiaoxin.util.AppUpdateManager;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomTextView;

import java.io.File;

/**
 * 版本更新界面，检测由AppUpdateManager完成，结果回调本界面
 */
public class VersionUpdateActivity extends AppCompatActivity {

    /** TAG */
    private static final String TAG = "VersionUpdateActivity";

    private CustomTextView messageText;

    private AppUpdateManager appUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any theme it sets applies to the views inflated next.
        Utils.setSelectedTheme(this);
        setContentView(R.layout.activity_version_update);
        // initView comes before the check so messageText is assigned before any result can reach
        // showNotUpdateMessage.
        initView();
        // 重置上次的服务器版本信息后检测
        appUpdateManager = new AppUpdateManager(this);
        appUpdateManager.initData();
        appUpdateManager.checkAppVersion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if onCreate stopped before the manager was created.
        if (appUpdateManager != null) {
            appUpdateManager.initData();
        }
    }

    /**
     * view初始化
     */
    private void initView() {
        // 添加ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Blanks the default action-bar title; the visible title is the CustomTextView inside the
        // toolbar, drawn in the app font.
        toolbar.setTitle("");
        CustomTextView title = (CustomTextView) findViewById(R.id.toolbar_title_text);
        title.setText(getString(R.string.version_update_toolbar_title));
        toolbar.setNavigationIcon(R.drawable.back_icon);
        // With the toolbar as support action bar, a tap on the navigation icon arrives as
        // android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(toolbar);

        messageText = (CustomTextView) findViewById(R.id.version_update_message_text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so none is passed on to the superclass.
        return true;
    }

    /**
     * 已是最新版本，显示本地版本
     */
    public void showNotUpdateMessage() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The string resource takes the installed versionName and versionCode as its two
            // format arguments.
            messageText.setText(getString(R.string.version_update_latest, info.versionName, info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the message text is left as it was; only the stack trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * Opens the system installer for the downloaded APK and then ends this process.
     */
    public void downloadFinish(String dir, String apkName) {
        if (Config.DEBUG_FLAG_D) {
            Log.d(TAG, "downloadFinish:" + dir + apkName);
        }
        File file = new File(dir, apkName);
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0及以上
            Uri apkUri = FileProvider.getUriForFile(VersionUpdateActivity.this, "com.peldarel", file);//在AndroidManifest中的android:authorities值
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // NEW_TASK starts the installer in its own task, so it survives the process kill below.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // The process ends right after the installer is launched.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
