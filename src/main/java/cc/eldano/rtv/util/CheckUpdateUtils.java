/*
 * Checks a remote software catalogue for a newer build of this app by name, then downloads the APK
 * and launches the installer. The three-argument checkUdpate gets a token through NetUtils,
 * decrypts it and hands off to the token overload, which runs the HTTP query on a new thread. The
 * UpdateResult from onStart is what download needs; download streams the file to external storage,
 * reports progress and starts the system installer. The callbacks called here run on these worker
 * threads, not on the caller's thread.
 */
package cc.eldano.rtv.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import cc.eldano.utils.AESUtil;
import cc.eldano.utils.LogUtils;
import cc.eldano.utils.beans.LoginData;

import com.vise.xsnow.http.callback.ACallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CheckUpdateUtils {
   private static String TAG = "UPDATE";
   public static boolean isDebug;
   
   /**
    * Logs at error level only when the static isDebug flag is true, and it is false by default.
    */
   public static void log(String message) {
      if(isDebug){
         Log.e(TAG, message);
         
      }
   }


   /**
    * On success the decrypted token goes to the four-argument overload; on failure the NetUtils
    * error code goes straight to onFailed and no catalogue query is made.
    */
   public static void checkUdpate(final Context context,final String updateName,final CheckUpdateCallback callback) {
	      NetUtils.getToken(new ACallback<LoginData>() {
	         @Override
	         public void onSuccess(LoginData result) {
	            checkUdpate(context,updateName, AESUtil.aesDecrypt(result.getToken()),callback);
	         }

	         @Override
	         public void onFail(int errCode, String errMsg) {
	            callback.onFailed(errCode);
	         }
	      },"checkUdpate");
	   }
   /**
    * On a background thread, uses the V2 endpoint with a token parameter when a token is present
    * and the plain endpoint when it is null; the update name is URL-encoded as UTF-8.
    */
   public static void checkUdpate(final Context context,final String updateName,final String token,final CheckUpdateCallback callback) {
	      new Thread(new Runnable() {
	         @Override
	         public void run() {
	            try {
	            	
					String urlPath="";
					if (token != null) {
						 urlPath = "https://update.vendor.example/m-server/api/software/getSoftwareByName_V2?name="+ URLEncoder.encode(updateName, "UTF-8")+"&token="+token;
					}else {
						 urlPath = "https://update.vendor.example/m-server/api/software/getSoftwareByName?name="+ URLEncoder.encode(updateName, "UTF-8");
					}
				
				  // 日志中不输出 token
				  LogUtils.i("升级链接：" + urlPath.replace("&token=" + token, "")+";"+"升级名称："+updateName);
	              


	               URL url = new URL(urlPath);
	               HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	      
	               if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	                  byte[] deBuf = new byte[200 * 1024];
	                  ByteArrayOutputStream bout = new ByteArrayOutputStream();
	                  int len = 0;
	                  // Reads the body in chunks of up to 200 KB until end of stream, collects it
	                  // in memory and then decodes it with the platform default charset.
	                  while((len = conn.getInputStream().read(deBuf))!=-1){
	                     bout.write(deBuf,0,len);
	                  }
	                  String result = bout.toString();
	                  log("升级结果：" + result);
	                  if (result != null) {
	                     JSONObject jObj = new JSONObject(result);
	                     // Only a JSON code of 1000 counts as a hit; any other code, including a
	                     // missing one that optInt reads as 0, is reported as failure 10000.
	                     if (jObj.optInt("code") == 1000) {

	                        UpdateResult updateresult = new UpdateResult();
	                        JSONObject dataObj = jObj.optJSONObject("data");
	                        String fileUrl = dataObj.optString("fileUrl");
	                        int version = dataObj.optInt("version");
	                        String desc = dataObj.optString("desc");
	                        String updateTime = dataObj.optString("updateTime");
	                        
	                        updateresult.setName(updateName);
	                        updateresult.setFileUrl(fileUrl);
	                        updateresult.setDesc(desc);
	                        updateresult.setVersionCode(version);
	                        updateresult.setUpdateTime(updateTime);
	                        // Compares the installed versionCode with the server's integer
	                        // version. For example, installed 12 against server 13 gives
	                        // onStart(true, ...), and 13 against 13 gives onStart(false, ...);
	                        // both pass the filled result.
	                        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

	                        if (versionCode < version) {
	                           callback.onStart(true,updateresult);
	                        } else{
	                           log("当前已安装版本："+versionCode);
	                           callback.onStart(false,updateresult);
	                        }
	                        
	                     } else {
	                        log("无结果：" + result);
	                        callback.onFailed(10000);
	                     }
	                  }else {
	                     log("数据为空");
	                     callback.onFailed(10000);
	                  }
	      
	                 
	               } else {
	                  log("请求失败：" + conn.getResponseCode());
	                  // A non-200 response passes the HTTP status itself as the error code, such
	                  // as 404.
	                  callback.onFailed(conn.getResponseCode());
	               }
	               conn.disconnect();
	            
	            } catch (Exception e) {
	               e.printStackTrace();
	               callback.onFailed(0);
	            } 
	         }
	      }).start();
	   }

   /**
    * On a new thread, downloads the result's file URL to the external storage root as the package
    * name, then the version code, then .apk; for example, version 13 of package p is saved as
    * p13.apk.
    */
   public static void download(final Context context,final String name,final UpdateResult updateResult,final CheckUpdateCallback callback) {
      new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               
               if (updateResult != null) {
                  File file = null;
                  String path = Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + updateResult.getVersionCode() + ".apk";

                  URL url = new URL(updateResult.getFileUrl());
                  HttpURLConnection conn = (HttpURLConnection) url.openConnection();
               
                  log("下载路径：" + updateResult.getFileUrl());
                  if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                     InputStream is = conn.getInputStream();
                     int len = -1;
                     int totalLen = conn.getContentLength();
                     log("下载长度：" + totalLen);
                     file = new File(path);
                     
                     FileOutputStream dos = new FileOutputStream(file);
                     
                     byte[] deBuf = new byte[200 * 1024];
                     int writeLen = 0;
                     try {
                        while((len = is.read(deBuf))>0){
                           
                           dos.write(deBuf,0,len);
                           dos.flush();
                           writeLen += len;
                           // Progress is the written byte count as a percentage of Content-Length,
                           // computed in float and truncated; for example, 51200 of 204800 bytes
                           // gives 25.
                           int progress = (int)((float)writeLen/totalLen*100);
                           log("进度：" + progress);
                           callback.onProgress(progress,path);
                        }
                     } finally {
                        dos.close();
                        is.close();
                     }
                     
                     
                     Intent installIntent = new Intent(Intent.ACTION_VIEW);
                     // NEW_TASK is needed because the context passed in may not be an Activity.
                     installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     Uri uri;
                     if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//大于等于24
                        uri = FileProvider.getUriForFile(context, "cc.eldano.rtv", file);
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                     }else{
                        uri = Uri.fromFile(file);
                     }
                     
                     log("安装包Uri："+uri);
                     installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

                     context.startActivity(installIntent);

                  } else {
                     callback.onFailed(conn.getResponseCode());
                  }
                  
               }else {
                  // A null updateResult is reported as error code 2000 without any network access.
                  log("内存卡不可用，或者解析错误");
                  callback.onFailed(2000);
               }
               
            } catch (IOException e) {
               // Only IOExceptions are caught here, and they are reported as error code 0.
               e.printStackTrace();
               callback.onFailed(0);
            } 
         }
      }).start();
   }
   
   /**
    * onStart reports whether the server version is newer, onProgress gives a percentage with the
    * target path, and onFailed gives an HTTP status or one of the codes used here: 0, 2000 or
    * 10000.
    */
   public interface CheckUpdateCallback{
      public void onStart(boolean needUpdate,UpdateResult updateResult);
      public void onProgress(int progress,String filePath);
      public void onFailed(int errorCode);
      public void onFinish(String filePath);
   }
   
   
   /**
    * Holds one catalogue entry; checkUdpate fills it from the response's data object, and download
    * reads its URL and version code.
    */
   public static class UpdateResult{
      private String name;
      private String fileUrl;
      private String desc;
      private int versionCode;
      private String updateTime;
      /**
       * @return the name
       */
      public String getName() {
         return name;
      }
      /**
       * @param name the name to set
       */
      public void setName(String name) {
         this.name = name;
      }
      /**
       * @return the fileUrl
       */
      public String getFileUrl() {
         return fileUrl;
      }
      /**
       * @param fileUrl the fileUrl to set
       */
      public void setFileUrl(String fileUrl) {
         this.fileUrl = fileUrl;
      }
      /**
       * @return the desc
       */
      public String getDesc() {
         return desc;
      }
      /**
       * @param desc the desc to set
       */
      public void setDesc(String desc) {
         this.desc = desc;
      }
     
      public String getUpdateTime() {
         return updateTime;
      }
      public void setUpdateTime(String updateTime) {
    	  this.updateTime = updateTime;
      }
      
      /**
       * @return the versionCode
       */
      public int getVersionCode() {
         return versionCode;
      }
      /**
       * @param versionCode the versionCode to set
       */
      public void setVersionCode(int versionCode) {
         this.versionCode = versionCode;
      }
      
   }
}
