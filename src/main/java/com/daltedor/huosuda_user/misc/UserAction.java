/*
 * Sends the customer account requests: login, logout and SMS verification codes. Each is posted
 * through OkGo as a JSON body to an address from Urls. Replies arrive in a JsonCallback, where
 * Gson turns the body back into JSON and an errcode of 0 means success. A successful login stores
 * the Base64 account, the hashed password, the token and the phone in the app's SharedPreferences
 * wrapper. submit also stores a permission flag and opens HomeActivity, while logout blanks the
 * saved account and password and opens LoginActivity. Because OkGo's execute with a callback is
 * asynchronous, every int a method returns is read before that request's own reply is handled.
 */
package com.daltedor.huosuda_user.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.daltedor.huosuda_user.callback.JsonCallback;
import com.daltedor.huosuda_user.utils.Base64Utils;
import com.daltedor.huosuda_user.utils.Prompt;
import com.daltedor.huosuda_user.utils.Sha256Utils;
import com.daltedor.huosuda_user.utils.SharedPreferences;
import com.daltedor.huosuda_user.view.HomeActivity;
import com.daltedor.huosuda_user.view.LoginActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserAction {
    private static final String TAG = "UserAction";
    /**
     * Last errcode written by getVerificationCodes. The field is shared by every call made on this
     * object.
     */
    private int errcode;
    public UserAction() {
    }

    public static UserAction instance = null;

    /**
     * Creates the shared object on the first call while holding the class lock; later calls return
     * the same object.
     */
    public static synchronized UserAction getInstance() {
        if (instance == null) {
            instance = new UserAction();
        }
        return instance;
    }
    /**
     * Counts failed login replies seen by submit. It rises on each non-zero errcode and goes back
     * to 0 on a successful login; loginIn returns it without changing it.
     */
    private int error_Frequency = 0;
    public int submit(final String account, final String password, final Context mContext) {
        final Map<String, String> params = new HashMap<>();

        params.put("userName", account);
        // The password is hashed with SHA-256 before it is sent. The same hash is what gets stored
        // on success, so this class never saves the plain text.
        params.put("password", Sha256Utils.getInstance().getSHA256StrJava(password));
        params.put("userType", "customer");
        params.put("deviceId", App.getInstance().mImei);
        JSONObject paramsJsonObject = new JSONObject(params);
        OkGo.<Object>post(Urls.LOGIN)
                .upJson(paramsJsonObject)
                .execute(new JsonCallback<Object>() {
                    //对返回的数据进行操作
                    @Override
                    public void onSuccess(Response<Object> response)
                    {
                        try
                        {
                            Gson gson=new Gson();
                            // The callback body is an untyped Object, so Gson serialises it and
                            // org.json parses it again. A missing errcode reads as -1 and counts
                            // as a failure.
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            if(jsonObject.optInt("errcode", -1) == 0){
                                // Account and password are saved before the nested result fields
                                // are read. If result or currentUser is missing, the exception
                                // that follows leaves them saved, with no new token or phone and
                                // no navigation.
                                SharedPreferences.getInstance().setString("account", Base64Utils.encode(account));
                                SharedPreferences.getInstance().setString("password",Sha256Utils.getInstance().getSHA256StrJava(password));
                                JSONObject result = new JSONObject(jsonObject.optString("result"));
                                String token = result.optString("token");
                                JSONObject resultObject = jsonObject.optJSONObject("result");
                                JSONObject userObject = resultObject.optJSONObject("currentUser");
                                String phone = userObject.optString("sphone");
                                JSONObject currentUser = resultObject.optJSONObject("currentUser");
                                // permission is read through its string form and parsed again.
                                // This works whether the server sends a nested object or a JSON
                                // string, and optBoolean stores false when releaseCar is absent.
                                JSONObject permission = new JSONObject(currentUser.optString("permission"));
                                SharedPreferences.getInstance().setBoolean("releaseCar",permission.optBoolean("releaseCar"));
                                SharedPreferences.getInstance().setString("phone",phone);
                                SharedPreferences.getInstance().setString("token",token);
                                // mContext must be an Activity, because it is cast and finished
                                // right after HomeActivity starts, which removes the login screen.
                                Intent intent = new Intent(mContext, HomeActivity.class);
                                mContext.startActivity(intent);
                                ((Activity)mContext).finish();
                                error_Frequency = 0;
                                Prompt.show("登录成功");
                            }else{
                                // The counter is raised before the message is read. If the reply
                                // has no "message", get throws and the catch below swallows it
                                // without showing anything.
                                error_Frequency++;
                                Prompt.show(jsonObject.get("message").toString());

                            }


                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<Object> response) {
                        super.onError(response);
                        // A transport failure shows a network-error toast and leaves
                        // error_Frequency unchanged.
                        Prompt.show("网络错误");
                    }
                });

        // Returned as soon as the request is queued, so the count reflects earlier replies, not
        // this one.
        return  error_Frequency;
    }

    /**
     * Sends the same login request as submit. On success it stores only the account, password,
     * token and phone: no permission flag, no navigation and no counter change.
     */
    public int loginIn(final String account, final String password) {
        final Map<String, String> params = new HashMap<>();

        params.put("userName", account);
        params.put("password", Sha256Utils.getInstance().getSHA256StrJava(password));
        params.put("userType", "customer");
        params.put("deviceId", App.getInstance().mImei);
        JSONObject paramsJsonObject = new JSONObject(params);
        OkGo.<Object>post(Urls.LOGIN)
                .upJson(paramsJsonObject)
                .execute(new JsonCallback<Object>() {
                    //对返回的数据进行操作
                    @Override
                    public void onSuccess(Response<Object> response)
                    {
                        try
                        {
                            Gson gson=new Gson();
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            if(jsonObject.optInt("errcode", -1) == 0){
                                SharedPreferences.getInstance().setString("account", Base64Utils.encode(account));
                                SharedPreferences.getInstance().setString("password",Sha256Utils.getInstance().getSHA256StrJava(password));
                                JSONObject result = new JSONObject(jsonObject.optString("result"));
                                String token = result.optString("token");
                                SharedPreferences.getInstance().setString("token",token);
                                // The token is saved before the phone is read. A missing result or
                                // currentUser throws here and leaves the new token stored without
                                // a phone.
                                String phone = jsonObject.optJSONObject("result").optJSONObject("currentUser").optString("sphone");
                                SharedPreferences.getInstance().setString("phone",phone);
                                Prompt.show("登录成功");
                            }else{
                                Prompt.show(jsonObject.get("message").toString());
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<Object> response) {
                        super.onError(response);
                        Prompt.show("网络错误");
                    }
                });

        return  error_Frequency;
    }

    /**
     * Posts the saved token to the logout endpoint. Only on errcode 0 are the stored account and
     * password set to empty strings and LoginActivity opened. The token and phone stay stored, a
     * non-zero errcode shows nothing, and mContext must be an Activity for the finish.
     */
    public void loginOut(final Context mContext){
        final Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferences.getInstance().getString("token"));
        JSONObject paramsJsonObject = new JSONObject(params);
        OkGo.<Object>post(Urls.LOGINOUT)
                .upJson(paramsJsonObject)
                .execute(new JsonCallback<Object>() {
                    //对返回的数据进行操作
                    @Override
                    public void onSuccess(Response<Object> response)
                    {
                        try {
                            Gson gson=new Gson();
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            if(jsonObject.optInt("errcode", -1) == 0) {
                                SharedPreferences.getInstance().setString("account", "");
                                SharedPreferences.getInstance().setString("password", "");
                                Intent i = new Intent(mContext, LoginActivity.class);
                                mContext.startActivity(i);
                                ((Activity) mContext).finish();
                            }
                        }catch(Exception e){
                            Log.i(TAG,e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<Object> response) {
                        super.onError(response);
                        Prompt.show("网络错误");
                    }
                });
    }

    /**
     * Requests an SMS code for a phone number alone. Only success shows a toast; any other errcode
     * is ignored silently.
     */
    public void getVerificationCode(String phone) {
        final Map<String, String> params = new HashMap<>();
        params.put("phone", phone);

        JSONObject paramsJsonObject = new JSONObject(params);
        OkGo.<Object>post(Urls.MESSAGEGET)
                .upJson(paramsJsonObject)
                .execute(new JsonCallback<Object>() {
                    //对返回的数据进行操作
                    @Override
                    public void onSuccess(Response<Object> response) {
                        try {
                            Gson gson=new Gson();
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            if(jsonObject.optInt("errcode", -1) == 0) {
                                Prompt.show("获取验证码成功");
                            }
                        }catch(Exception e){
                            Log.i(TAG,e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<Object> response) {
                        super.onError(response);
                        Prompt.show("网络错误");
                    }
                });

    }
    /**
     * Same request as the overload below, with userName added, but the server's errcode goes into
     * the shared errcode field.
     */
    public int getVerificationCodes(final String phone, String userName) {
        final Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("userName",userName);
        JSONObject paramsJsonObject = new JSONObject(params);
        // Reset to -1 before posting. The callback overwrites this same field whenever its reply
        // arrives, which is normally after the return below.
        errcode = -1;
        OkGo.<Object>post(Urls.MESSAGEGET)
                .upJson(paramsJsonObject)
                .execute(new JsonCallback<Object>() {
                    //对返回的数据进行操作
                    @Override
                    public void onSuccess(Response<Object> response) {
                        try {
                            Gson gson=new Gson();
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            Log.i("jsonObjectToString",jsonObject.toString());
                            errcode = jsonObject.optInt("errcode", -1);
                            Log.i("errCode1231",errcode+"");



                        }catch(Exception e){
                            e.printStackTrace();
                            Log.i(TAG,e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<Object> response) {
                        super.onError(response);
                        Prompt.show("网络错误");
                    }
                });
        Log.i("errCode123",errcode+"");
        return  errcode;
    }

    public int[] getVerificationCode(String phone,String userName) {
        final Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("userName",userName);
        JSONObject paramsJsonObject = new JSONObject(params);
        // A one-element array lets the anonymous callback change the result, since it can only
        // capture effectively final locals. A caller that keeps the array can read errCode[0] once
        // the reply has arrived; until then it holds -1.
        final int[] errCode = {-1};
        OkGo.<Object>post(Urls.MESSAGEGET)
                .upJson(paramsJsonObject)
                .execute(new JsonCallback<Object>() {
                    //对返回的数据进行操作
                    @Override
                    public void onSuccess(Response<Object> response) {
                        try {
                            Gson gson=new Gson();
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            errCode[0] = jsonObject.optInt("errcode", -1);
                            Log.i("errCode123",errCode[0]+"");
                        }catch(Exception e){
                            Log.i(TAG,e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<Object> response) {
                        super.onError(response);
                        Prompt.show("网络错误");
                    }
                });
        Log.i("errCode123",errCode.toString());
        return  errCode;
    }
}
