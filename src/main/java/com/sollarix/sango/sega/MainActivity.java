/*
 * Unity host activity that connects the game to two SDKs and to Android camera, gallery, crop and
 * clipboard features: A8CSDKGameCenter receives event reports, and A8SDK handles accounts, payment
 * and sharing. Unity calls the ForSDK methods, and results go back through
 * UnityPlayer.UnitySendMessage, mostly to SDKSystemMessage under method names starting with an
 * underscore, and photo results to UI_TakePhotoOrPick. A successful login fills uId_ and uName_,
 * which later role reports and payments read, so those calls carry a user only after login
 * succeeds. The photo feature is a chain of activity results: take or pick, then crop, then one
 * success or named failure message.
 */
package com.sollarix.sango.sega;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.a8.csdk.http.A8CSDKGameCenter;
import com.a8.csdk.http.CsdkMobileGameListener;
import com.sollarix.sdk.A8SDK;
import com.sollarix.sdk.SDKCallback;
import com.sollarix.sdk.model.PaymentInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewApi lint is suppressed for the whole class, so no member is flagged for API-level checks.
 */
@SuppressLint("NewApi")
public class MainActivity extends UnityPlayerActivity implements ForSDK{

    /**
     * Same object as this, set in onCreate before initSDK runs; SDK calls pass it as their
     * Activity.
     */
    private Activity mActivity;
    /**
     * uName_ and uId_ are set by onLoginSuccess and cleared by login and onLogoutSuccess; an empty
     * string, never null, means no user.
     */
    private String uName_="";
    private String uId_ = "";
    /**
     * Holds the extendInfo of the latest pay call so onPayResult can echo it back; a second pay
     * before the first result overwrites it.
     */
    private String extendInfo_ = "";

    /**
     * Assigned after initSDK, so it is still null while initSDK runs; only the photo and file code
     * reads it, later.
     */
    Context mContext = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        initSDK();
        mContext = this;
    }

    /**
     * Starts both SDKs. Their results are only logged or forwarded to Unity, and any exception
     * thrown during setup is printed and swallowed, so the activity still starts.
     */
    private void initSDK(){
        try {

            // The init payload is a JSON string with a fixed gameId and channelId; ext marks the
            // call as init.
            JSONObject initInfo = new JSONObject();
            initInfo.put("gameId", "10005");
            initInfo.put("channelId", "android_zyfc_hw");
            initInfo.put("ext","Init");
            A8CSDKGameCenter.getInstance().onInit(this, initInfo.toString(), new CsdkMobileGameListener() {

                @Override
                public void onResponse(String result) {

                    try {
                        // A null or empty response takes the last branch. Otherwise a result of 0
                        // takes the first branch and any other value takes the second.
                        if (result != null && !"".equals(result)) {
                            JSONObject json = new JSONObject(result);
                            // getInt and getString throw when a key is missing; the catch below
                            // sends the exception message to Unity as a log.
                            int code = json.getInt("result");
                            String msg = json.getString("msg");
                            if (code == 0) {
                                showLog("CSDK Init Fial:" + msg);
                            }else{
                                showLog("CSDK Init Success:" + msg);
                            }
                        } else {
                            showLog("CSDK Init Fail:NULL");
                        }

                    } catch (Exception e) {
                        showLog(e.getMessage());
                    }
                }
            });

            A8SDK.getInstance(mActivity).A8Init(new SDKCallback() {
                        @Override
                        public void onInitResult(int code, String result) {
                            showLog("A8SDK Init Code=" + code + ";desc=" + result);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onLoginSuccess(String uid, String token, String userName) {

                            // Stores the user before telling Unity, so role reports and payments
                            // made after the login message already see it.
                            uId_ = uid;
                            uName_ = userName;
                            // Builds the login JSON by concatenation, with LoinResult always "1",
                            // msg empty, and uid and token inserted as is; for example, uid 42 and
                            // token ab give {"LoinResult":"1","msg":"","uid":"42","token":"ab"}.
                            String tContent = "{\"LoinResult\":\"1\",\"msg\":\""+"\",\"uid\":\""+uid+"\",\"token\":\""+token+"\"}";
                            SendMessageToUnity("_login", tContent);
                        }

                        @Override
                        public void onLogoutSuccess() {
                            uId_="";
                            uName_="";
                            SendMessageToUnity("_logout", "A8SDK Logout Success");
                        }

                        @Override
                        public void onPayResult(int code, String result) {

                            // Unity receives code|result|extendInfo, with code 0 sent as 1; for
                            // example, a success with result ok and extendInfo x sends "1|ok|x",
                            // and code 2 sends "2|ok|x".
                            if(code == 0)
                                SendMessageToUnity("_pay", "1"+"|"+result+"|"+extendInfo_);
                            else
                                SendMessageToUnity("_pay", code+"|"+result+"|"+extendInfo_);
                        }

                        @Override
                        public void onBindSuccess(int thirdType) {
                            showLog("A8SDK Bind Success!ThirdType="+thirdType);
                        }
                    }
            );


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Every SDK-side message goes to the Unity object SDKSystemMessage; method selects the handler
     * there.
     */
    private static void SendMessageToUnity(String method, String msg) {
        UnityPlayer.UnitySendMessage("SDKSystemMessage", method, msg);
    }

    /**
     * Cached device id. An empty or null value means not read yet, so a read that yields no value
     * is tried again on the next call.
     */
    String imei_ = "";

    /**
     * Returns the telephony device id. It falls back to Settings.Secure.ANDROID_ID when the device
     * id is null or reading it throws, and gives an empty string if that fallback throws as well.
     */
    String IMEIInfo(){

        if(!TextUtils.isEmpty(imei_))
            return imei_;

        try{
            TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);

            if(telephonyManager.getDeviceId()!=null){
                imei_ = telephonyManager.getDeviceId();
            }else
                imei_ =  Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception ex){
            showLog(ex.getMessage());
            try{
                imei_ =  Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            catch (Exception te){
                showLog(te.getMessage());
                imei_ = "";
            }
        }
        return imei_;
    }

    /**
     * Log lines go to Unity as _log messages, not to logcat.
     */
    public void  showLog(String content){

        SendMessageToUnity("_log", content);
    }

    /**
     * Both photo files live in the app's external files directory: the raw capture is the crop
     * input, and the crop activity writes the cropped PNG.
     */
    private final String PhotoName_Raw = "photo_raw.jpg";
    private final String PhotoName_Croped = "photo_croped.png";

    /**
     * Request codes route results in onActivityResult, so each must differ from the others.
     */
    private static final int RC_CustomHeadIcon_TakePhoto = 30001;
    private static final int RC_CustomHeadIcon_CropPhoto = 30002;
    private static final int RC_CustomHeadIcon_PickPhoto = 30003;
    private static final int RC_OBBDownloader = 40001;

    /**
     * Each photo step either starts the next one or reports a named failure. Whatever branch runs,
     * the result is then passed to A8SDK and to the superclass, so SDK and Unity results still
     * arrive.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == RC_CustomHeadIcon_TakePhoto){
            Log.i("takePhoto",requestCode+"");
            Log.i("takePhoto",resultCode+"");
            if(resultCode == Activity.RESULT_OK) {
                // The camera writes to the file given as EXTRA_OUTPUT in takePhoto, so a missing
                // file after RESULT_OK is reported separately.
                File file = new File(mContext.getExternalFilesDir(null), PhotoName_Raw);
                if(file.exists()) {
                    // A null uri tells startCrop to crop the raw capture file.
                    startCrop(null);
                }
                else{
                    informUnity("TakePhoto_CannotFound");
                }
            }
            else{
                informUnity("TakePhoto_Failed");
            }
        }
        else if(requestCode == RC_CustomHeadIcon_CropPhoto){
            Log.i("takePhoto",requestCode+"");
            Log.i("takePhoto",resultCode+"");
            if(resultCode == Activity.RESULT_OK) {
                // Success uses the two-argument informUnity, so Unity gets method
                // takePhoto_success with an empty message; every failure goes to takePhoto_failed
                // with a reason.
                informUnity("takePhoto_success","");
            }
            else{
                informUnity("TakePhoto_CropFailed");
            }
        }
        else if(requestCode == RC_CustomHeadIcon_PickPhoto ){
            Log.i("takePhoto",requestCode+"");
            Log.i("takePhoto",resultCode+"");
            if(resultCode == Activity.RESULT_OK){
                if(data != null && data.getData() != null){
                    // A picked image is cropped straight from its content uri, and no raw file is
                    // written.
                    startCrop(data.getData());
                }
                else{
                    informUnity("TakePhoto_PickedNotFound");
                }
            }
            else{
                informUnity("TakePhoto_PickFailed");
            }
        }
        else if(requestCode == RC_OBBDownloader && resultCode == RC_OBBDownloader){
            UnityPlayer.UnitySendMessage("Canvas", "FinishOBBDownload", "");
        }

        A8SDK.getInstance(this).onActivityResult(requestCode, resultCode,
                data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // A8SDK is notified first, while the activity is still intact.
        A8SDK.getInstance(this).onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // The exit event is sent after default back handling, which may already be finishing the
        // activity.
        A8CSDKGameCenter.getInstance().onExit();
    }


    @Override
    public void getDirveInfo(){

        // Replies through _driverInfo with the cached or freshly read device id.
        SendMessageToUnity("_driverInfo", IMEIInfo());
    }

    @Override
    public void login(){

        // Clears the stored user first, so a failed login leaves role reports and payments with
        // empty ids rather than the previous account's ids.
        uId_ = "";
        uName_ = "";

        showLog("login......");

        // The outcome arrives later through the A8Init callbacks, either onLoginSuccess or nothing
        // stored.
        A8SDK.getInstance(mActivity).A8Login(this);
    }

    @Override
    public void logout() {
        A8SDK.getInstance(mActivity).A8Logout(this);
    }

    @Override
    public void bindUser() {
        A8SDK.getInstance(mActivity).A8BindUser(this);
    }

    @Override
    public void extendInfoSubmit(String roleId, String roleName, String roleLevel, String roleCTime, String serverId, String serverName, String type) {

        try {
            JSONObject extendData = new JSONObject();

            // createRole and enterServer send the same role and server fields and differ only in
            // ext and the game-center method.
            if(type.equals("createRole")){
                extendData.put("serverId", serverId);
                extendData.put("serverName", serverName);
                extendData.put("roleId", roleId);
                extendData.put("roleName", roleName);
                extendData.put("roleLevel", roleLevel);
                extendData.put("ext","CreateRole");
                A8CSDKGameCenter.getInstance().onCreateRole(extendData.toString());
            }
            else if(type.equals("enterServer")){
                extendData.put("serverId", serverId);
                extendData.put("serverName", serverName);
                extendData.put("roleId", roleId);
                extendData.put("roleName", roleName);
                extendData.put("roleLevel", roleLevel);
                extendData.put("ext","EnterGmae");
                A8CSDKGameCenter.getInstance().onEnterGame(extendData.toString());
            }
            else if(type.equals("onLogin")){
                // Uses the account stored at login rather than the arguments, so uid and uname are
                // empty unless onLoginSuccess has run.
                extendData.put("uid", uId_);
                extendData.put("uname", uName_);
                extendData.put("ext","Login");
                A8CSDKGameCenter.getInstance().onLogin(extendData.toString());
            }
            else if(type.equals("register")){
                extendData.put("uid", uId_);
                extendData.put("uname", uName_);
                extendData.put("ext","Login");
            }
            else if(type.equals("levelUp")){
                extendData.put("serverId", serverId);
                extendData.put("serverName", serverName);
                extendData.put("roleId", roleId);
                extendData.put("roleName", roleName);
                extendData.put("roleLevel", roleLevel);
                extendData.put("ext","onLevelUp");
            }
            else{
                showLog("extendInfoSubmit error type:"+type);
            }

        }catch(JSONException e){
            showLog("extendInfoSubmit error:"+e.getMessage());
        }

    }

    //is install app ---------------
    @Override
    public void IsInstallPak(String targetPackage) {

        showLog("IsInstallPak:"+targetPackage);

        PackageManager pm = getPackageManager();
        String result="false";
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if(pinfo.get(i).packageName.equalsIgnoreCase(targetPackage))
            {
                result="true";
                break;
            }
        }
        showLog("IsInstallPak result: "+result);
        SendMessageToUnity("_isInstallPak",result);
    }


    @Override
    public void pay(String roleId, String roleName, String roleLevel, String roleCTime, String serverId, String serverName, String orderNo, long money, String productId , String productName, String productDesc, int count, String productUnit,String extendInfo) {
        extendInfo_ = extendInfo;

        try {
            JSONObject extendData = new JSONObject();

            extendData.put("orderId", orderNo);
            extendData.put("price", money / 100.0F);
            extendData.put("count", count);
            extendData.put("goodsId", productId);
            extendData.put("goodsName",productName);
            extendData.put("title",productDesc);

            extendData.put("ext",extendInfo);
            A8CSDKGameCenter.getInstance().onPay(extendData.toString());
            showLog("CSDK Payment Event Report!");
        }catch(JSONException e){
            showLog(e.getMessage());
        }

        PaymentInfo payInfo = new PaymentInfo();
        // accounts is the uid stored by onLoginSuccess and is empty before a login.
        payInfo.accounts = uId_;
        // The int cast keeps only the low 32 bits for values outside the int range.
        payInfo.price = (int) money;
        payInfo.goodsId = productId;
        payInfo.goodsName = productName;
        payInfo.gameOrderId = orderNo;
        payInfo.roleId =  roleId;
        payInfo.roleName = roleName;
        payInfo.cpParam = extendInfo;
        A8SDK.getInstance(mActivity).A8Pay(this,payInfo);
    }

    @Override
    public void copyTextToClipboard(String text) {
        // Replaces any current clip with a plain-text clip labelled data.
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData textCd = ClipData.newPlainText("data",text);
        clipboard.setPrimaryClip(textCd);
    }

    @Override
    public void getTextFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only a plain-text primary clip is read, and only its first item; without one, Unity gets "".
        if(clipboard != null && clipboard.hasPrimaryClip()
                && clipboard.getPrimaryClipDescription().hasMimeType("text/plain"))
            UnityPlayer.UnitySendMessage("SDKSystemMessage", "_getTextFromClipboard",clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        else
            UnityPlayer.UnitySendMessage("SDKSystemMessage", "_getTextFromClipboard","");
    }

    @Override
    public void checkUnfinishOrders() {
    }

    @Override
    public void finishOrders(String extInfo) {
    }

    @Override
    public void FBShare(int type, String reportstr,String reportjson) {

        // reportjson is not passed on, and null goes in its place. Unity is sent _share true right
        // after the call returns, whatever the share outcome.
        A8SDK.getInstance(mActivity).FBShare(this,type,reportstr,null);
        SendMessageToUnity("_share","true");
    }

    @Override
    public void getAnnouncementInfo() {
    }

    @Override
    public void FBInvite(String link,String imageUrl) {

        A8SDK.getInstance(mActivity).FBInvite(mActivity,link,imageUrl);
    }

    @Override
    public void showFloatView() {


    }

    @Override
    public void closeFloatView(){

    }

    @Override
    public void gameExit() {
    }

    @Override
    public void takePhoto(){
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = new File(mContext.getExternalFilesDir(null), PhotoName_Raw);
        Uri imgUri = FileProvider7.getUriForFile(mContext, file);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);

        // A null from resolveActivity means no app handles the intent, and starting it anyway
        // would throw ActivityNotFoundException, so Unity gets a named failure instead.
        if (intent.resolveActivity(getPackageManager()) == null) {
            informUnity("TakePhoto_AppNotFound_Camera");
        } else {
            startActivityForResult(intent, RC_CustomHeadIcon_TakePhoto);
        }
    }

    @Override
    public void pickPhoto(){
        // Opens an image picker over external media; the picked uri comes back in the result
        // intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        if (intent.resolveActivity(getPackageManager()) == null) {
            informUnity("TakePhoto_AppNotFound_Pick");
        } else {
            startActivityForResult(intent, RC_CustomHeadIcon_PickPhoto);
        }
    }

    /**
     * Builds a crop intent for either the raw capture (uri null) or a picked image, asking for a
     * 1:1 crop scaled to 128 by 128. The result returns under RC_CustomHeadIcon_CropPhoto.
     */
    private void startCrop(Uri uri){
        Intent intent = new Intent("com.android.camera.action.CROP");
        if(uri == null) {
            FileProvider7.setIntentDataAndType(mContext,
                    intent, "image/*", new File(mContext.getExternalFilesDir(null), PhotoName_Raw), true);
        }
        else{
            intent.setDataAndType(uri, "image/*");
        }

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);//裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 128);//输出图片大小
        intent.putExtra("outputY", 128);

        // return-data false asks the crop app to write to EXTRA_OUTPUT instead of returning a
        // bitmap, so the crop branch never reads the result intent.
        intent.putExtra("return-data", false);
        // Output uses a plain file uri from Uri.fromFile, unlike the FileProvider7 uri used for
        // the raw capture.
        Uri imgUri = Uri.fromFile(new File(mContext.getExternalFilesDir(null), PhotoName_Croped));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);


        // The same resolveActivity check as takePhoto, so a device without a crop handler reports
        // TakePhoto_AppNotFound_Crop.
        if (intent.resolveActivity(getPackageManager()) == null) {
            informUnity("TakePhoto_AppNotFound_Crop");
        } else {
            startActivityForResult(intent, RC_CustomHeadIcon_CropPhoto);
        }
    }

    private boolean saveBitMap(Bitmap bitmap, String fileName) throws IOException {
        String strFileName =  mContext.getExternalFilesDir(null).getAbsolutePath() + "/" + fileName;

        FileOutputStream fOut = null;
        try{
            fOut = new FileOutputStream(strFileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (SecurityException se)
        {
            se.printStackTrace();
        }

        boolean ret = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        if(ret == false)
            return false;
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * The one-argument form always calls takePhoto_failed, passing the reason as the message.
     */
    private void informUnity(String message){
        UnityPlayer.UnitySendMessage("UI_TakePhotoOrPick", "takePhoto_failed", message);
    }

    private void informUnity(String methodName, String message){
        UnityPlayer.UnitySendMessage("UI_TakePhotoOrPick", methodName, message);
    }

    /**
     * Checks whether this activity's own class is the top activity of the current task.
     */
    public static boolean isForeground(Activity context)
    {
        return isForeground(context, context.getClass().getName());
    }


    /**
     * A null context or an empty class name returns false. getRunningTasks(1) returns at most the
     * top task, and the class name is compared with that task's top activity.
     */
    public static boolean isForeground(Context context, String className)
    {
        if (context == null || TextUtils.isEmpty(className))
        {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0)
        {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName()))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(isForeground(this)){
            UnityPlayer.UnitySendMessage("Canvas", "OBB_OnForceground", "");
        }
    }
}
