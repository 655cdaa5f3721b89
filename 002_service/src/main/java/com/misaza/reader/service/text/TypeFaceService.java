/*
 * Holds the typeface used for rendering and remembers a chosen font for each app, user and book in
 * shared preferences. On construction it loads the saved asset path if there is one, else the
 * bundled yahei.ttf; if both fail the typeface stays null. Only setRunningTypeface(String) writes
 * the preference, and only after the asset loads; the other setters change the typeface for this
 * instance alone.
 */
package com.misaza.reader.service.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.app.base.service.android.SharedPreferenceService;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.service.SDKParameterInfo;

/**
 * 字体服务
 */
public class TypeFaceService {
	private final static String TAG = "TypeFaceService";
	//字体
	private Typeface typeface;
	private Book book ;
	private SDKParameterInfo sdkParameterInfo;
	private SharedPreferenceService sharedPreferenceService;
	private Context context;
	public TypeFaceService(Book book ,SDKParameterInfo sdkParameterInfo ,SharedPreferenceService sharedPreferenceService , Context context ){
		this.book = book;
		this.sdkParameterInfo = sdkParameterInfo;
		this.sharedPreferenceService = sharedPreferenceService;
		this.context = context;
		initTypeFace();
	}
	public Typeface getTypeface(){
		return this.typeface;
	}
	/**
	 * Unlike setRunningTypeface, this accepts null and stores it.
	 */
	public void setTypeface(Typeface newTypeface){
		this.typeface = newTypeface;
	}
	
	private String makeTypeFaceKey(){
    	
    	String appId = sdkParameterInfo.appId;
    	String userId = book.userId;
    	String bookId = book.bookId;
    	
		// Joins the three ids with dashes, e.g. app a1, user u7 and book b9 give a1-u7-b9, so each
		// user has one saved font per book.
		String typeFaceKey = appId + "-" + userId + "-" + bookId;
		return typeFaceKey;
	}
	
	/**
	 * 初始化字体
	 * <li> rule 1 : 本地字体为最高优先级
	 * <li> rule 2 : 软件默认字体为最后考虑的字体
	 */
	private void initTypeFace(){
		String typeFaceKey = makeTypeFaceKey();
		
		//优先本地保存的字体路径
		String typeFaceFilePath = sharedPreferenceService.getValue(typeFaceKey, null);
		// A saved path that fails to load is logged and the default font is tried instead; the
		// preference entry is left as it is.
		if(typeFaceFilePath != null ){
			Typeface createFromAsset = loadAssetTypeface(typeFaceFilePath);
			if(createFromAsset != null ){
        		typeface = createFromAsset;
        		return;
        	}
        	else{
        		Log.d(TAG, "Typeface file : "+typeFaceFilePath+" load fail !!");
        	}
		}
		if(typeface != null ){
			return;
		}
		//没找到使用默认字体
		Typeface createFromAsset = loadAssetTypeface("yahei.ttf");
		if(createFromAsset != null ){
			typeface = createFromAsset;
			return ;
		}
	}
	
	/**
	 * The platform throws instead of returning null when the asset is missing; that case gives
	 * null here, so callers log it and go on.
	 */
	private Typeface loadAssetTypeface(String path){
		try {
			return Typeface.createFromAsset(context.getAssets(), path);
		} catch (RuntimeException e) {
			return null;
		}
	}
	
	/**
	 * 设置运行时字体
	 * @param fontTypeface 字体
	 */
	public void setRunningTypeface(Typeface fontTypeface){
		if(fontTypeface == null ){
			return;
		}
		// Not saved to preferences, so the next construction falls back to the saved path or the
		// default font.
		this.typeface = fontTypeface;
	}
	
	/**
	 * 从 assets 加载字体，成功后保存字体路径
	 * @param typefaceFilePath 字体文件在 assets 中的路径
	 */
	public void setRunningTypeface(String typefaceFilePath){
		if(typefaceFilePath == null ){
			return;
		}
    	Typeface createFromAsset = loadAssetTypeface(typefaceFilePath);
    	if(createFromAsset != null ){
    		this.typeface = createFromAsset;
    		String typeFaceKey = makeTypeFaceKey();
    		// The path is stored only after a successful load, so a path that fails never replaces
    		// a working saved one.
    		sharedPreferenceService.putValue(typeFaceKey, typefaceFilePath);
    	}
    	else{
    		Log.d(TAG, "Typeface file : "+ typefaceFilePath +" load fail !!");
    	}
	}
	
}
