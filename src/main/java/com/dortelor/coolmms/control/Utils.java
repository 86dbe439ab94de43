/*
 * Static helpers used across the app. They keep a counter for view ids, look up device and package
 * details, and read and write string and int settings in one private preferences file. They also
 * build intents that hand SMS and MMS text to the messaging app, normalise and prefix-check phone
 * numbers, and read and write UTF-8 files. The [IMG]…[/IMG] marks in message text link several of
 * them: ExistsUBB detects the marks, delUBB strips them, and sendMms turns them into an
 * attachment, with getFileName and getMimeType supplying the file's name and type.
 */
package com.dortelor.coolmms.control;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class Utils {
	/**
	 * Ids start at 45531 and rise by one on each getSeq call for the life of the process. Every
	 * caller shares the same counter.
	 */
	private static int i_seq = 45531;
	public static int getSeq(){
		return i_seq++;
	}
	public static String  getImei(Context mContext){ 
		TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE); 
		String imei = telephonyManager.getDeviceId(); 
		return imei; 
	} 
	/**
	 * Returns 0 when no package is installed under that name.
	 */
	static public int getVersion(Context context){
		int version = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo("com.dortelor.coolmms", 0);
			version = info.versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
		
	}
	static public String getVersionName(Context context){
		// Falls back to "1.0" when the package lookup fails.
		String versionname = "1.0";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo("com.dortelor.coolmms", 0);
			versionname = info.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionname;
		
	}
	
	
    public static String getImsi(Context mContext) 
    { 
        TelephonyManager telephonyManager = (TelephonyManager)mContext 
                .getSystemService(Context.TELEPHONY_SERVICE); 
        String imsi = telephonyManager.getSubscriberId(); 
        return imsi; 
    }
    
    /**
     * Both setIni overloads write to the private coolmms.ini preferences that getIniString and
     * getIniInt read, and commit saves the change before returning.
     */
    public static void setIni(Context context,String key,String mode_value)
    {
		SharedPreferences sp = context.getSharedPreferences("coolmms.ini",
				Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putString(key, mode_value);
    	editor.commit();
    }
    public static void setIni(Context context,String key,int mode_value)
    {
		SharedPreferences sp = context.getSharedPreferences("coolmms.ini",
				Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putInt(key, mode_value);
    	editor.commit();
    }
    public static String getIniString(Context context,String key)
    {
		String value = "";
        // A missing key gives the empty string, and any exception, such as the key holding an int,
        // is swallowed and gives the same result.
        try
        {
    		SharedPreferences sp =context.getSharedPreferences("coolmms.ini",
    				Context.MODE_PRIVATE);
            value = sp.getString(key, "");
        }
        catch(Exception ex)
        {
        }

		return value;
    }
    public static int getIniInt(Context context,String key)
    {
		int value = 0;
        // A missing key or any failure gives 0, so a stored 0 and an absent key look the same to
        // callers.
        try
        {
    		SharedPreferences sp =context.getSharedPreferences("coolmms.ini",
    				Context.MODE_PRIVATE);
            value = sp.getInt(key, 0);
        }
        catch(Exception ex)
        {
        }

		return value;
    }
	
	public static void sendSms(Context context, String mobileno,String smscontent) {
        	// ACTION_SENDTO with an smsto URI opens a compose screen addressed to the number with
        	// sms_body filled in. Nothing is sent from here.
        	Uri smsToUri = Uri.parse("smsto:"+mobileno);
        	Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        	intent.putExtra("sms_body", smscontent);
        	context.startActivity(intent);
	}

	static public String getMimeType(String filename) {
        
		// Only the text after the last dot is tested, lower-cased; with no dot, the whole name is
		// tested. So "a.JPG" gives image/jpeg and "photo" gives unknow.
		int pos = filename.lastIndexOf('.');
		if ( pos > -1 ) {
			filename = filename.substring(pos + 1);  
		}
		filename = filename.toLowerCase();
		if(filename.endsWith("jpg") || filename.endsWith("jpeg") || filename.endsWith("jpe")){
			return "image/jpeg";
		}
		if(filename.endsWith("gif")){
			return "image/gif";
		}
		if(filename.endsWith("png")){
			return "image/png";
		}
		if(filename.endsWith("bmp")){
			return "image/x-ms-bmp";
		}
			
	
		return "unknow"; 
	}
	
	public static String getFileName(String file_path) {  
		   int pos = file_path.lastIndexOf('/');  
		   // "kx/a/b.png" gives "b.png", and a name with no slash is returned unchanged.
		   return pos >= 0 ? file_path.substring(file_path.lastIndexOf('/') + 1) : file_path;  
	}  
	
	public static void  sendMms(Context context,String mobileno, String title, String content )
	{
		// split takes a regular expression, so the brackets in begin are escaped, while end is
		// matched literally by indexOf.
		String begin = "\\[IMG\\]";
		String end = "[/IMG]";
		Uri imageUri = null;
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.fromParts("mmsto", mobileno, null));             
		// NEW_TASK lets this start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
		intent.putExtra("address", mobileno);  
		intent.putExtra("compose_mode", false);  
		intent.putExtra("exit_on_sent",true);  
		intent.putExtra("subject", title);  
		// The text around the [IMG]…[/IMG] marks is joined into the body, and each mark attaches
		// a file from /sdcard/coolmms. Each putExtra replaces the previous one, so only the last
		// image is kept.
		String[] strs = content.split(begin); 
		String body = "";
		for(int i = 0; i<strs.length; i++) {
			int pos = strs[i].indexOf(end);
			if ( pos < 0) {
				body += strs[i];
			}else {
				// For "hi[IMG]x/a.png[/IMG]there", the split yields "hi" and "x/a.png[/IMG]there".
				// In the second piece the end mark sits at 7, so the file is a.png and "there"
				// joins the body, giving "hithere".
				String filename = Utils.getFileName(strs[i].substring(0,pos));
				body += strs[i].substring(end.length() + pos);
				imageUri = Uri.fromFile(new File("/sdcard/coolmms" + File.separator + filename));
				intent.putExtra(Intent.EXTRA_STREAM, imageUri);
				intent.setType(Utils.getMimeType(filename));
			}
		}
		intent.putExtra("sms_body", body);
		
		
		context.startActivity(intent);
	}
	
	public static void showMsg(Context context,String msg){
		Toast toast=Toast.makeText(context,msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, -100);
		toast.show();		
	}
	static public String getShortPhoneNo(String mobile){
		
		String pre = "86";
		
		// Dashes and plus signs are removed first, then a leading 86 is cut once:
		// "+86-13800000000" becomes "8613800000000" and then "13800000000".
		String s = mobile.replace("-", "");
		s = s.replace("+", "");
		if ( s.startsWith(pre)){
			s = s.substring(pre.length(), s.length());
		}
		return s;
		
	}
	static public boolean checkPhoneNo(String mobile){
		
		// Only the leading digits are checked, with no length test, so "13912345678" passes and so
		// does "13".
		String[] pre = {"13","14","15","18"};
		
		for(int i = 0; i < pre.length; i++){
			if (mobile.startsWith(pre[i])){
				return true;
			}
		}
		return false;
	}
	public static boolean checkSDExist()
	{
		 String SDCardState;
		 SDCardState = Environment.getExternalStorageState();
		 // Only MEDIA_MOUNTED counts; read-only and every other state return false.
		 if (SDCardState.equals(Environment.MEDIA_MOUNTED))
		 {
			 return true;
		 }else
		 {
			 return false;
		 }
	}
	public static boolean ExistsUBB(String str)
	{
		String begin = "[IMG]";
		// True for any [IMG], even when no [/IMG] follows it.
		int ibegin = str.indexOf(begin);
		if ( ibegin>-1)
			return true;
		else
			return false;
	}
	/**
	 * Each pass cuts from the first [IMG] through the end of the first [/IMG] after it, and
	 * replace drops every copy of that span. An [IMG] with no [/IMG] after it stays.
	 */
	public static String delUBB(String str)
	{
		String begin = "[IMG]";
		String end = "[/IMG]";
		int ibegin = str.indexOf(begin);
		// The search for [/IMG] starts at the [IMG] index, so a close mark before the first open
		// is skipped. With no [IMG], ibegin is -1 and the loop never runs. "hi[IMG]a.png[/IMG]yo"
		// ends as "hiyo".
		int iend = str.indexOf(end, ibegin);
		while(ibegin >-1 && iend > -1){
			String newstr = str.substring(ibegin, end.length() + iend);
			str = str.replace(newstr, "");
			ibegin = str.indexOf(begin);
			iend = str.indexOf(end, ibegin);
		}
		return str;
	}
	public static void writeSDCardFile(final String path, byte[] buffer)
	        throws IOException
	{
		File file = new File(path);
		// The stream creates the file or truncates an existing one, and the finally block closes
		// it even when write throws.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(buffer);
		} finally {
			fos.close();
		}
	}
	
	public static String readSDCardFile(final String path)throws IOException{
		File file = new File (path);
		FileInputStream fis = new FileInputStream(file);
		try {
			String result = streamRead(fis);
			return result;
		} finally {
			fis.close();
		}
	}
	
	private static String streamRead(InputStream is)throws IOException{
		// The whole stream is read in one call into a buffer sized by available(), then decoded as
		// UTF-8.
		int buffersize = is.available();
		byte[] buffer = new byte[buffersize];
		is.read(buffer);
		is.close();
		String result = EncodingUtils.getString(buffer, "UTF-8");
		return result;
	}
}
