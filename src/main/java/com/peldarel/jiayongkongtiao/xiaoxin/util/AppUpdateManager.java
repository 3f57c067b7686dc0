/*
 * Checks a remote JSON file for a newer app version, asks the user whether to update, and
 * downloads the new APK to external storage while showing progress. Work moves through one
 * Handler: checkAppVersion posts an HTTP check, and a background thread fetches and parses the
 * JSON into static fields. That thread then posts a finish message, which compares the server
 * version code with the installed one and shows an update dialog or a failure notice. The download
 * runs on another thread and reports progress, completion or failure back through the same
 * Handler. Server fields and dialogs are static, so every instance shares them until initData
 * resets them, and many branches act only when the context is VersionUpdateActivity or
 * DeviceLinkedListActivity.
 */
package com.peldarel.jiayongkongtiao.xiaoxin.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.peldarel.jiayongkongtiao.xiaoxin.DeviceLinkedListActivity;
import com.peldarel.jiayongkongtiao.xiaoxin.R;
import com.peldarel.jiayongkongtiao.xiaoxin.VersionUpdateActivity;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.text.NumberFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdateManager {

    private static final String TAG = "AppUpdateManager";

    // 服务器下载地址
    public static final String BASE_URL = "https://updates.example/app/DS-RA/xiaoxin.apk";
    // 服务器版本文件路径
    public static final String BASE_URL_JSON = "https://updates.example/app/DS-RA/xiaoxin.json";
    /**
     * Message codes dispatched by mHandler; each value is distinct so the switch can tell them
     * apart.
     */
    public static final int MSG_CHECK_START = 0x01; // 正在检测标识
    public static final int MSG_CHECK_FINISH = 0x02; // 检测完成标识
    public static final int MSG_DOWNLOAD_FINISH = 0x03; // 下载完毕标识
    public static final int MSG_CHECK_HTTP_CONNECT = 0x04; //检测去http console获取xiaoxin.json内容
    public static final int MSG_DOWNLOAD_FAIL = 0x05; //下载失败
    public static final int MSG_PROGRESS_UPDATE = 0x06; //下载进度更新

    // 默认下载保存文件夹
    public static final String SAVE_DIR = "/APK/";

    /**
     * Server-side version data filled by parseJsonContent; while the name is still the empty
     * literal and the code is 0, isNeedUpdate reports that no information has arrived yet.
     */
    private static String appNamefromSer = "";
    private static String apkNamefromSer = "";
    private static int appVerCodefromSer = 0;
    private static String appVerNameFromSer = "";
    private static String apkSizeFromSer = "";
    private static String historyfromSer = "";
    private static int mustUpdate = 0;
    /**
     * Static, so a dialog created by one instance is seen, cancelled or replaced by any other
     * instance.
     */
    private static CustomDialog.Builder dialogBuilder = null;
    private static CustomDialog dialog = null;
    private static Dialog progressDialog = null;
    private static ProgressBar progressBarHorizontal = null;
    /**
     * Emptied with removeAllViews in downloadNewVer just before layoutHorizontal becomes the
     * download dialog's content.
     */
    private LinearLayout dialogProgress = null;
    private static LinearLayout layoutHorizontal = null;
    private static CustomTextView messageHorizontal = null;
    private Context mContext = null;

    /**
     * Incremented on the main thread each time a fetch thread starts; the fetch thread's finally
     * block compares it with 3 to stop retrying even if no version ever arrives.
     */
    private int httpConnectCount = 0;//http请求json文件次数
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the UI
     * work in handleMessage runs there and not on the worker threads that post to it.
     */
    private Handler mHandler = new Handler() {

        // Counts MSG_CHECK_START messages: the first three each call checkAppVersion, and the
        // fourth and later ones go straight to MSG_CHECK_FINISH.
        private int searchCount = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_START: // 检测更新三次，就跳出
                    if (searchCount <= 3) {
                        checkAppVersion();
                    } else {
                        mHandler.sendEmptyMessage(MSG_CHECK_FINISH);
                    }
                    searchCount++;
                    break;
                case MSG_CHECK_FINISH:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // Stored as a three-state value: true means update, false means up to date,
                    // and null means the server data never arrived.
                    Config.isNeedUpdate = isNeedUpdate();
                    if (Config.DEBUG_FLAG_D) {
                        Log.d(TAG, "MSG_CHECK_FINISH:" + Config.isNeedUpdate);
                    }

                    // With no server data, any open dialog is dropped and checkNetWork runs; it
                    // shows the failure and closes only a VersionUpdateActivity.
                    if (Config.isNeedUpdate == null) {
                        if (mContext instanceof VersionUpdateActivity) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.cancel();
                            }
                            dialog = null;
                            checkNetWork();
                        } else if (mContext instanceof DeviceLinkedListActivity) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.cancel();
                            }
                            dialog = null;
                            checkNetWork();
                        }
                    } else {
                        // isNeedUpdate is non-null here, so passing it to showDialog's boolean
                        // parameter unboxes without error.
                        if (mContext instanceof VersionUpdateActivity) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.cancel();
                            }
                            dialog = null;
                            showDialog(isNeedUpdate());
                        } else if (mContext instanceof DeviceLinkedListActivity) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.cancel();
                            }
                            dialog = null;
                            showDialog(isNeedUpdate());
                        }
                    }
                    break;
                case MSG_DOWNLOAD_FINISH:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    // Hands the host activity the same directory and file name that downloadNewVer
                    // writes to.
                    if (mContext instanceof VersionUpdateActivity) {
                        ((VersionUpdateActivity) mContext).downloadFinish(Environment.getExternalStorageDirectory() + SAVE_DIR, "xiaoxin.apk");
                    } else if (mContext instanceof DeviceLinkedListActivity) {
                        ((DeviceLinkedListActivity) mContext).downloadFinish(Environment.getExternalStorageDirectory() + SAVE_DIR, "xiaoxin.apk");
                    }
                    break;
                case MSG_CHECK_HTTP_CONNECT: //检测http请求xiaoxin.json文件中的内容
                    // The request runs on its own thread because Android forbids network calls on
                    // the main thread.
                    new Thread() {
                        public void run() {
                            HttpClient client = new DefaultHttpClient();
                            HttpGet get = new HttpGet(BASE_URL_JSON);
                            HttpResponse res;
                            try {
                                res = client.execute(get);
                                HttpEntity entity = res.getEntity();
                                InputStream in = entity.getContent();
                                if (null != in) {
                                    String str = changeInputString(in);
                                    // An empty body, like any answer without a version, is fetched
                                    // again by the finally block, which also sends the finish.
                                    if (!TextUtils.isEmpty(str) && Utils.isVerUpJson(str)) {
                                        parseJsonContent(str);
                                    }
                                }
                                if (in != null) {
                                    in.close();
                                }
                            } catch (SocketException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Retries after one second while no version has been parsed; once
                                // data exists or the attempt limit is reached, the check ends
                                // through MSG_CHECK_FINISH.
                                if (isNeedUpdate() == null && httpConnectCount < 3) { //尚未取得版本信息则重试
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CHECK_HTTP_CONNECT), 1 * 1000);
                                } else {
                                    mHandler.sendEmptyMessage(MSG_CHECK_FINISH);
                                }
                            }
                        }

                    }.start();
                    // Counted after start, so each message sent for this case adds one attempt
                    // regardless of how the request ends.
                    httpConnectCount++;
                    break;
				case MSG_DOWNLOAD_FAIL:
					if(dialog!=null && dialog.isShowing()) {
						dialog.cancel();
					}
					// Removes the partly written APK so a truncated file is never passed on later.
					File destFile = new File(Environment.getExternalStorageDirectory() + SAVE_DIR,"xiaoxin.apk");
					if(destFile.exists()) {
						destFile.delete();
					}
					// VersionUpdateActivity gets a toast and is closed by downloadFail;
					// DeviceLinkedListActivity only gets the toast and stays open.
					if(mContext instanceof VersionUpdateActivity) {
						downloadFail();
					} else if(mContext instanceof DeviceLinkedListActivity) {
						Utils.showToast(mContext, R.string.err_check_network_fail);
					}

					break;
			case MSG_PROGRESS_UPDATE:
				if(dialog != null && dialog.isShowing()) {
					// The ratio is shown as a whole percent, for example arg1 512000 and arg2
					// 1024000 give 0.5, which is formatted as "50%" and displayed as "已更新50%".
					NumberFormat nt = NumberFormat.getPercentInstance();
					nt.setMinimumFractionDigits(0);
					float f = (float)msg.arg1/msg.arg2;
					StringBuilder sb = new StringBuilder();
					sb.append("已更新");
					sb.append(nt.format(f));
					messageHorizontal.setText(sb.toString());
				}
				break;
			}
		}
	};

	/**
	 * Inflates the progress layout once and keeps references to its parts; the static view fields
	 * are overwritten by every new instance.
	 */
	public AppUpdateManager(Context context) {
		this.mContext = context;
		View view = LayoutInflater.from(mContext).inflate(R.layout.progressbar, null);
		dialogProgress = (LinearLayout) view.findViewById(R.id.dialog_progress);
		layoutHorizontal = (LinearLayout) view.findViewById(R.id.layout_horizontal);
		progressBarHorizontal = (ProgressBar) view.findViewById(R.id.progress_bar_horizontal);
		messageHorizontal = (CustomTextView) view.findViewById(R.id.horizontal_message);

	}


	/**
	 * @Title: checkAppVersion
	 * @Description: 版本更新检测
	 */
	public void checkAppVersion() {
		if (Config.DEBUG_FLAG_D) {
			Log.d(TAG, "checkAppVersion()");
		}
		// Only VersionUpdateActivity gets a loading dialog, built once while progressDialog is
		// null; the horizontal progress row is hidden during the check.
		if (mContext instanceof VersionUpdateActivity) {
            if (progressDialog == null) {
                layoutHorizontal.setVisibility(View.GONE);
                progressDialog = Utils.createLoadingDialog(mContext, "正在检测更新");
                progressDialog.show();
            }
        }

        // Version data already held in the static fields skips the network and goes straight to
        // the finish step.
        if (isNeedUpdate() == null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_CHECK_HTTP_CONNECT));
        } else {
            if (Config.DEBUG_FLAG_D) {
                Log.d(TAG, "checkAppVersion()-MSG_CHECK_FINISH");
            }
            mHandler.sendEmptyMessage(MSG_CHECK_FINISH);
        }
    }

    // 判断版本号（尚未取得服务器版本信息时返回null）
    private Boolean isNeedUpdate() {
        // Returns true when the server code exceeds the local one, for example server 12 against
        // local 11; if the local lookup failed, the local code is -1, so any parsed code of 0 or
        // more gives true.
        if (Config.DEBUG_FLAG_D) {
            Log.d(TAG, "appVerCodefromSer:" + appVerCodefromSer);
        }
        if (appVerCodefromSer > getVerCode()) {
            return true;
        } else {
            // Compares by reference, so it matches only while the field still holds the empty
            // literal set at start or in initData; parseJsonContent always stores a newly built
            // String.
            if (appNamefromSer == "" && appVerCodefromSer == 0) {
                return null;
            } else {
                return false;
            }
        }
    }

    // 获取本地APP版本号
    private int getVerCode() {
        // Stays -1 if the package lookup throws.
        int verCode = -1;
        try {
            verCode = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * @Title: getHistoryfromSer
     * @return: 需要更新的内容
     */
    public String getHistoryfromSer() {
        return historyfromSer;
    }

    /**
     * @Title: changeInputString
     * @Description: 把http请求回来的xiaoxin.json文件中的内容转换成String
     * @return: String
     */
    private String changeInputString(InputStream in) {
        // Reads the whole stream in 1 KB chunks and decodes it with the platform default charset;
        // an empty body or any read error yields "".
        String jsonString = "";
        ByteArrayOutputStream outPutStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = in.read(data)) != -1) {
                outPutStream.write(data, 0, len);
            }
            jsonString = new String(outPutStream.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    /**
     * @Title: parseJsonContent
     * @Description: 解析json文件
     */
    private void parseJsonContent(String jsonString) {
        try {
            // Expects a JSON array and uses only its first object; an empty array leaves every
            // field unchanged, so isNeedUpdate stays null and the fetch is retried.
            JSONArray arr = new JSONArray(jsonString);
            JSONObject obj;
            if (arr.length() > 0) {
                // A missing or mistyped key throws part-way through, and fields assigned before it
                // keep their new values; for example, without "MustUpdate" the name, APK name,
                // version name and version code are already set.
                obj = arr.getJSONObject(0);
                appNamefromSer = new String(obj.getString("AppName").getBytes("UTF-8"), "UTF-8");
                apkNamefromSer = obj.getString("ApkName");
                appVerNameFromSer = obj.getString("VerName");
                appVerCodefromSer = obj.getInt("VerCode");
                mustUpdate = obj.getInt("MustUpdate");
                apkSizeFromSer = obj.getString("ApkSize");
                historyfromSer = new String(obj.getString("History").getBytes("UTF-8"), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Title: downloadNewVer
     * @Description: 下载新版本
     */
    public void downloadNewVer() {
        // Closes the update prompt before the progress dialog takes its place.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        //有网络连接就下载新版本
        if (Constants.NETWORK_NONE != Utils.getNetWorkState(mContext)) {

            // The horizontal row is made visible again because checkAppVersion hides it for the
            // loading dialog.
            layoutHorizontal.setVisibility(View.VISIBLE);
            dialogBuilder = new CustomDialog.Builder(mContext, 2);
            messageHorizontal.setText("已更新");

            dialogProgress.removeAllViews();
            dialog = dialogBuilder.setContentView(layoutHorizontal).create();
            dialog.show();

            new Thread() {
                public void run() {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(BASE_URL);
                    HttpResponse response;
                    try {
                        response = client.execute(get);
                        HttpEntity entity = response.getEntity();
                        // HttpEntity reports a negative length when the size is unknown; the value
                        // is used both as the bar maximum and as arg2 of every progress message.
                        long length = entity.getContentLength();
                        if (progressBarHorizontal != null) {
                            progressBarHorizontal.setMax((int) length);
                        }
                        InputStream is = entity.getContent();
                        FileOutputStream fileOutputStream = null;
                        if (is != null) {
                            File fileDires = new File(Environment
                                    .getExternalStorageDirectory()
                                    + File.separator + SAVE_DIR);

                            // 判断文件目录是否存在
                            if (!fileDires.exists()) {
                                // mkdir creates only the final directory level under the external
                                // storage root.
                                fileDires.mkdir();
                            }
                            // Writes to the same fixed file name each time, replacing any earlier
                            // download.
                            File file = new File(fileDires, "/xiaoxin.apk");
                            fileOutputStream = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            int ch = -1;
                            int count = 0;
                            // Every chunk adds to the running byte total and posts one progress
                            // message, so the text updates about once per kilobyte.
                            while ((ch = is.read(buf)) != -1) {
                                fileOutputStream.write(buf, 0, ch);
                                count += ch;
                                if (progressBarHorizontal != null) {
                                    progressBarHorizontal.setProgress(count);

                                    Message msg = new Message();
                                    msg.what = MSG_PROGRESS_UPDATE;
                                    msg.arg1 = count;
                                    msg.arg2 = (int) length;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }
                        fileOutputStream.flush();
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        // Sent only after the whole body has been written and the file closed.
                        mHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);
                    } catch (SocketException e) {
                        mHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
					} catch (IOException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
					}
				}

			}.start();
		} else {
			Utils.showToast(mContext, R.string.ver_up_net_error);
		}
	}

	/**
	 * Storage permissions requested before downloading; the request code is passed with the
	 * request so the host activity's result callback can recognise it.
	 */
	private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
	private static final int REQUEST_EXTERNAL_STORAGE = 1;

	/**
	 * 显示是否更新的对话框
	 */
	public void showDialog(boolean isUpdate) {

        // A false value inside VersionUpdateActivity shows the activity's own message; a false
        // value elsewhere passes the outer test only outside DeviceLinkedListActivity, and the
        // inner isUpdate check then shows nothing.
        if (!isUpdate && mContext instanceof VersionUpdateActivity) {

            ((VersionUpdateActivity) mContext).showNotUpdateMessage();

        } else if (isUpdate || !(mContext instanceof DeviceLinkedListActivity)) {
            // The prompt is built only when no dialog exists, so a repeated finish message does
            // not stack prompts.
            if (isUpdate && dialog == null) {
                dialogBuilder = new CustomDialog.Builder(mContext, 2);
                dialogBuilder.setMessage(mContext.getResources().getString(R.string.need_update), true).setPositiveButton(mContext.getResources().getString(R.string.dialog_confirm),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 返回确定键
                                if (Build.VERSION.SDK_INT >= 24) {
                                    int permission = ActivityCompat.checkSelfPermission(mContext,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    if (permission != PackageManager.PERMISSION_GRANTED) {
                                        // We don't have permission so prompt the user
                                        if (mContext instanceof VersionUpdateActivity) {
                                            ActivityCompat.requestPermissions((VersionUpdateActivity) mContext, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                                        } else if (mContext instanceof DeviceLinkedListActivity) {
                                            ActivityCompat.requestPermissions((DeviceLinkedListActivity) mContext, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                                        }
                                    } else {
                                        dialog.dismiss();
                                        downloadNewVer();
                                    }
                                } else {
                                    dialog.dismiss();
                                    downloadNewVer();
                                }
                            }
                        });

                // Cancel is offered unless the update is mandatory, except in
                // VersionUpdateActivity, which always gets it; a mandatory update in
                // DeviceLinkedListActivity therefore has only the confirm button.
                if (mustUpdate == 0 || mContext instanceof VersionUpdateActivity) {
                    dialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 返回取消键
                                    if (mContext instanceof VersionUpdateActivity) {
                                        ((VersionUpdateActivity) mContext).finish();
                                    }
                                    dialog.dismiss();
                                }
                            });
                }

                dialog = dialogBuilder.create();

                // Showing a window for an activity that is finishing would fail, so the prompt is
                // skipped then; the cast assumes the context is an Activity.
                if (!((Activity) mContext).isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    /**
	 * @Title: checkNetWork
	 * @Description: 检测不到更新文件提示
	 */
    public void checkNetWork() {
        // Has an effect only in VersionUpdateActivity, which gets a toast and is closed.
        if (mContext instanceof VersionUpdateActivity) {
            Utils.showToast(mContext, R.string.err_check_ver_fail);
            ((VersionUpdateActivity) mContext).finish();
        }
    }

    /**
     * @Title: downloadFail
     * @Description: 下载文件失败
     */
    public void downloadFail() {
        // Casts the context to Activity; within this file it is called only from the
        // VersionUpdateActivity branch.
        Utils.showToast(mContext, R.string.err_check_network_fail);
        ((Activity) mContext).finish();
    }

    /**
     * @Title: initData
     * @Description: 重置服务器版本信息和对话框
     */
    public void initData() {
        // Restores the empty defaults so isNeedUpdate returns null again and the next check
        // fetches fresh data.
        appNamefromSer = "";
        apkNamefromSer = "";
        appVerCodefromSer = 0;
        appVerNameFromSer = "";
        apkSizeFromSer = "";
        historyfromSer = "";

        // Clearing dialog lets showDialog build a new prompt, since it only builds one when dialog
        // is null.
        dialogBuilder = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        progressDialog = null;
    }

}
