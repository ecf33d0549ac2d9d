/*
 * An Application subclass that stores the application context in a static field once onCreate
 * runs. It offers static helpers built on that context: typed reads and writes to a private
 * preference file named "sp", Java serialization of domain objects to files, and wiping of
 * preferences. Every static helper dereferences the context, so none of them works before the
 * application's onCreate. It also holds a Handler and one shared set of window layout parameters.
 */
package me.mivador.core.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.WindowManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import me.mivador.core.dao.domain.DomainObject;

public class ActivityGlobal extends Application 
{	
	Handler handler;
	private static Context context;
	
	/**
	 * The same instance is returned on every call, so a change made by one caller is seen by all
	 * of them.
	 */
	private WindowManager.LayoutParams wmParams=new WindowManager.LayoutParams();
	public  WindowManager.LayoutParams getWmParams()
	{
		return wmParams;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs, getContext returns null.
		context = getApplicationContext();
	}
	
	/**
	 * 获取全局上下文
	 */
	public static Context getContext() {
		return context;
	}
	
	
	public Handler getHandler()
	{
		return handler;
	}
	public void setHandler(Handler handler)
	{
		this.handler=handler;
	}
	
	public static void setSpString(String key, String val){
		SharedPreferences sp = getContext().getSharedPreferences("sp", Activity.MODE_PRIVATE);
	    // commit writes synchronously, so the calling thread waits until the preference file is
	    // saved.
	    sp.edit().putString(key, val).commit();  
	}
	
	public static String getSpString(String key, String defVal){
		SharedPreferences sp = getContext().getSharedPreferences("sp", Activity.MODE_PRIVATE);
	    return  sp.getString(key, defVal);
	}
	public static long getSpLong(String key, long defVal){
		SharedPreferences sp = getContext().getSharedPreferences("sp", Activity.MODE_PRIVATE);
	    return  sp.getLong(key, defVal);
	}
	public static void setSpLong(String key, long val){
		SharedPreferences sp = getContext().getSharedPreferences("sp", Activity.MODE_PRIVATE);
	    sp.edit().putLong(key, val).commit();
	}
	
	public static int getSpInteger(String key, int defVal){
		SharedPreferences sp = getContext().getSharedPreferences("sp", Activity.MODE_PRIVATE);
	    return  sp.getInt(key, defVal);
	}
	public static void setSpInteger(String key, int val){
		SharedPreferences sp = getContext().getSharedPreferences("sp", Activity.MODE_PRIVATE);
	    sp.edit().putInt(key, val).commit();
	}

	public static void setSpBoolean(String key, boolean val){
		SharedPreferences sp = getContext().getSharedPreferences("sp", Activity.MODE_PRIVATE);
	    sp.edit().putBoolean(key, val).commit();
	}
	
	public static boolean getSpBoolean(String key, boolean defVal){
		SharedPreferences sp = getContext().getSharedPreferences("sp", Activity.MODE_PRIVATE);
	    return  sp.getBoolean(key, defVal);
	}

	/**
	 * Serializes the object to a file in the files directory named by the key, replacing any
	 * earlier file. I/O errors are only printed.
	 */
	public static void setSpDomain(String key, DomainObject domainObject){
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(getContext().getFilesDir().getAbsolutePath()+"/"+key));
			oos.writeObject(domainObject);
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads back what setSpDomain wrote under the same key. A missing file, a read error or an
	 * unknown class all yield null.
	 */
	public static DomainObject getSpDomain(String key) {
		try (FileInputStream fis = new FileInputStream(getContext().getFilesDir().getAbsolutePath()+"/"+key);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			return (DomainObject)ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Removes every key from "sp" and returns whether the commit succeeded. Files written by
	 * setSpDomain are left in place.
	 */
	public static boolean clear(){
		SharedPreferences sp = getContext().getSharedPreferences("sp", Activity.MODE_PRIVATE);
	    return  sp.edit().clear().commit();
	}
	
	/**
	 * Keeps each key that starts with any given prefix and removes the rest, committing each
	 * removal separately. For example, with the prefix "user_", "user_id" stays and "token" goes.
	 * With no prefixes, every key is removed.
	 */
	public static void clear(String... excludes){
		SharedPreferences sp = getContext().getSharedPreferences("sp", Activity.MODE_PRIVATE);
	    Map<String, ?> map = sp.getAll();
	    for(String key : map.keySet()){
	    	boolean keep = false;
	    	for(String exc : excludes){
	    		if(key.startsWith(exc)){
	    			keep = true;
	    		}
	    	}
	    	if(!keep){
	    		sp.edit().remove(key).commit();
	    	}
	    }
	}
}
