/*
 * Declares every call the game side can make into the native layer: photo capture and pick, device
 * info, login and logout, role event reports, payment, sharing and invites, clipboard access and
 * order handling. All methods return void, so MainActivity, which implements it, delivers results
 * later as Unity messages.
 */
package com.sollarix.sango.sega;

public interface ForSDK {
	void takePhoto();
    void pickPhoto();
    void getDirveInfo();
    void login();
    void logout();
    void extendInfoSubmit(String roleId,String roleName,String roleLevel,String roleCTime,String serverId,String serverName,String type);
    void IsInstallPak(String packagename);

    void pay(String roleId,String roleName,String roleLevel,String roleCTime,String serverId,String serverName,String orderNo,long money,String productId , String productName, String productDesc, int count, String productUnit,String extendInfo);

    void FBShare(int type,String reportstr,String reportjson);
    void FBInvite(String url,String imagePath);
    void showFloatView();
    void closeFloatView();

    void gameExit();
    
    void copyTextToClipboard(String text);
    void getTextFromClipboard();
    void bindUser();

    void finishOrders(String extInfo);

    void checkUnfinishOrders();

    void getAnnouncementInfo();
}
