/*
 * Checks the installed app's version code against a version record from the server and, when the
 * server's is higher, offers a dialog that downloads the APK to external storage on a background
 * thread and hands it to the package installer. syncServerVersionToUpdate fetches the record once,
 * caches it in App.getInstance().jsonVersion and reuses it on later calls; then toCompare,
 * showDialogUpdate, loadNewVersionProgress, getFileFromServer and installApk run in that order.
 * The activity, package manager and package name are static and set only by the three-argument
 * getInstance, so they must be supplied before a comparison or download. getVersionJSON hands the
 * record to a callback without starting any update.
 */
package com.daltedor.huosuda_user.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.R;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.misc.App;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VersionUpdateUtils {

    /**
     * Keys for the server's version response: the record sits under JSON_RESULT, and apkUrl and
     * versionCode are read from that record.
     */
    public static final String JSON_APK_URL = "apkUrl";
    public static final String JSON_VERSION_CODE = "versionCode";
    private static final String TAG = "VersionUpdateUtils";
    public static final String JSON_VERSION_NAME = "versionName";
    public static final String JSON_MESSAGE = "message";
    public static final String JSON_ERRORCODE = "errcode";
    public static final String JSON_RESULT = "result";


    /**
     * Static, so every instance shares whatever the last three-argument getInstance passed in; an
     * object from getInstanceWithoutParam sees those same values.
     */
    private static Activity activity;
    private static PackageManager packageManager;
    private static String packageName;

    /**
     * Per-instance copy of the server's version record; toCompare and loadNewVersionProgress read
     * it, so it must be set by syncServerVersionToUpdate before they run.
     */
    private JSONObject serverVersionJSON;

    private VersionUpdateUtils(PackageManager packageManager, Activity activity, String packageName) {
        this.packageManager = packageManager;
        this.activity = activity;
        this.packageName = packageName;
    }

    private VersionUpdateUtils() {

    }

    /**
     * Builds a new object on each call; nothing but the static fields carries over between calls.
     */
    public static VersionUpdateUtils getInstance(PackageManager packageManager, Activity activity, String packageName) {

        return new VersionUpdateUtils(packageManager, activity, packageName);
    }

    public static VersionUpdateUtils getInstanceWithoutParam() {

        return new VersionUpdateUtils();
    }

    //比较服务器版本，自动更新
    public void syncServerVersionToUpdate(final boolean showToast) {
        // The server is asked only while App has no cached record; after one successful fetch,
        // later calls skip the network and compare at once.
        if (App.getInstance().jsonVersion == null) {


            Map<String, String> params = new HashMap<>();
            // Sent as the JSON body {"which":"customer"}.
            params.put("which", "customer");

            JSONObject jsonObject = new JSONObject(params);
            Log.d("ok_params", params.toString());
            PostRequest<Object> request = OkGo.post("https://www.app-server.example/customer/messagercenter/getCustomerApkVersion").upJson(jsonObject);
            request.execute(new JsonCallback<Object>() {


                @Override
                public void onSuccess(Response<Object> response) {
                    Gson gson = new Gson();

                    try {

                        // The body is re-serialised with Gson and parsed into org.json so that
                        // optInt and getJSONObject can be used on it.
                        JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));

                        // A missing errcode defaults to -1, so only an explicit 0 counts as
                        // success; any other value shows the server's message instead.
                        if (jsonObject.optInt("errcode", -1) == 0) {//errcode == 0 即正常

                            Log.i(TAG, "从服务器获取serverVersionJSON的值 : " + jsonObject.toString());


                            serverVersionJSON = jsonObject.getJSONObject(JSON_RESULT);


                            //全局保存serverVersionJSON的值

                            App.getInstance().jsonVersion = serverVersionJSON;

                            // Runs only after serverVersionJSON has been set, since the comparison
                            // and the download both read it.
                            toCompare(showToast);

                        } else {
                            Prompt.show(jsonObject.get("message").toString());

                        }
                    } catch (Exception e) {

                        // Parse failures, such as a missing result or message field, are only
                        // printed and the user sees no prompt.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Response<Object> response) {
                    super.onError(response);
                    Prompt.show("网络错误！");

                }
            });
        } else {
            // Cached path: the comparison runs synchronously inside this call.
            serverVersionJSON = App.getInstance().jsonVersion;
            Log.i(TAG, "syncServerVersionToUpdate: serverVersionJSON的值已经存在！" + serverVersionJSON);
            toCompare(showToast);
        }


    }


    //返回版本VersionJSON
    public void getVersionJSON(final CallBack callBack) {
        // Unlike syncServerVersionToUpdate, a successful fetch here does not write App's cache, so
        // each call made while the cache is empty sends a new request.
        if (App.getInstance().jsonVersion == null) {


            // This request carries no JSON body.
            PostRequest<Object> request = OkGo.post("https://www.app-server.example/customer/messagercenter/getCustomerApkVersion");
            request.execute(new JsonCallback<Object>() {
                @Override
                public void onSuccess(Response<Object> response) {
                    Gson gson = new Gson();

                    try {

                        JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));

                        if (jsonObject.optInt("errcode", -1) == 0) {//errcode == 0 即正常

                            Log.i(TAG, "从服务器获取serverVersionJSON的值 : " + jsonObject.toString());


                            serverVersionJSON = jsonObject.getJSONObject(JSON_RESULT);

                            callBack.onSuccess(serverVersionJSON);

                        } else {
                            Prompt.show(jsonObject.get("message").toString());

                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }


                @Override
                public void onError(Response<Object> response) {
                    super.onError(response);
                    Prompt.show("网络错误！");

                }
            });
        } else {
            // With a cached record the callback runs synchronously, before this method returns.
            callBack.onSuccess(App.getInstance().jsonVersion);
        }


    }

    //获取当前版本号
    public int getVersionCode() throws Exception {
        // Needs the static packageManager and packageName from the three-argument getInstance; an
        // unknown package name makes getPackageInfo throw NameNotFoundException.
        PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
        Log.e("TAG", "版本号" + packInfo.versionCode);
        Log.e("TAG", "版本名" + packInfo.versionName);
        return packInfo.versionCode;
    }


    private void toCompare(boolean showToast) {
        try {

            // For example, installed code 5 and server code 6 open the update dialog; 6 against 6
            // only shows the up-to-date prompt when showToast is true. A missing versionCode makes
            // getInt throw, which is caught below.
            if (getVersionCode() < serverVersionJSON.getInt(JSON_VERSION_CODE)) {

                showDialogUpdate();

            } else {
                if (showToast)
                    Prompt.show("当前已经是最新的版本");
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    // 弹出版本更新
    private void showDialogUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Built on the shared activity; the positive button starts the download, and the null
        // negative listener only dismisses the dialog.
        AlertDialog alertDialog = builder.setTitle("版本升级").setIcon(R.mipmap.icon_logo).setMessage("发现新版本！请及时更新")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {


                        Prompt.show("准备下载最新版本程序");
                        loadNewVersionProgress();
                    }
                }).setNegativeButton("取消", null).create();

        alertDialog.show();
    }


    private void loadNewVersionProgress() {


        try {

            // Read before the progress dialog is shown, so a missing apkUrl ends here with just a
            // log line.
            final String uri = serverVersionJSON.getString(JSON_APK_URL);


            final ProgressDialog pd;    //进度条对话框
            pd = new ProgressDialog(activity);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage("正在下载更新");
            pd.show();
            // The download runs off the main thread and drives the progress dialog from there.
            new Thread() {
                @Override
                public void run() {
                    try {
                        File file = getFileFromServer(uri, pd);
                        // Waits three seconds after the download finishes before opening the
                        // installer.
                        sleep(3000);
                        installApk(file);
                        pd.dismiss(); //结束掉进度条对话框
                    } catch (Exception e) {
                        pd.dismiss();
                        Prompt.show("下载最新版本失败！");
                        Log.i(TAG, "run: " + e.getMessage());

                    }
                }
            }.start();
        } catch (Exception e) {
            Log.i(TAG, "loadNewVersionProgress: " + e.getMessage());
        }


    }


    /**
     * Downloads only when external storage is mounted, otherwise returns null. The content length
     * becomes the progress maximum, and the file name starts with the current time in milliseconds
     * so each download gets a new name.
     */
    private static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set to 5 seconds; reads use the connection's default.
            conn.setConnectTimeout(5000);
            //获取到文件的大小
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + "updata.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            try {
                // Reads in 1 KB chunks and reports the running byte total; a 3,000-byte file
                // reports 1024, 2048, then 3000.
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    //获取当前下载量
                    pd.setProgress(total);
                }
            } finally {
                // In a finally block, so all three streams are closed even when a read or write
                // throws.
                fos.close();
                bis.close();
                is.close();
            }
            return file;
        } else {
            return null;
        }
    }


    /**
     * 安装apk
     */
    private void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

}
