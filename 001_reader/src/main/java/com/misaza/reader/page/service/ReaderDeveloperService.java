/*
 * Acts as a lazily created singleton entry point for the reader's outside integrations. It routes
 * sharing, typeface switching, toolbar setup, feedback and decryption to an SDKInteractive object,
 * and exit notices to a ReaderEvent object. Time text and image sizing go to a CustomService.
 * init() must run before use because it builds all three objects. Calls on the SDK and event
 * objects quietly do nothing while their object is null. getCurrentTime and getImageSize call the
 * custom service directly, so they depend on init() having set it.
 */
package com.misaza.reader.page.service;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.app.base.common.util.Size;
import com.misaza.reader.sdk.CustomService;
import com.misaza.reader.sdk.DefaultCustomServivce;
import com.misaza.reader.sdk.FeedBack;
import com.misaza.reader.sdk.ReaderEvent;
import com.misaza.reader.sdk.SDKInteractive;
import com.misaza.reader.sdk.ShareEntity;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.java.common.service.ClassService;

/**
 * @category （业务接口）与其他系统集成时以单例该类为入口.
 * @help:初始化后可执行的动作可参考本类
 */
public class ReaderDeveloperService {
	private static ReaderDeveloperService instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static final ReaderDeveloperService getInstance() {
		if (instance == null) {
			instance = new ReaderDeveloperService();
		}
		return instance;
	}

	private SDKInteractive sdkInteractive;
	private ReaderEvent readerEvent;
	private CustomService customService;

	private ReaderDeveloperService() {
	}

	/**
	 * @category 初始化第三方服务，如分享，文件下载等.
	 */
	public void init() {
		// Each of the three objects is built from a class path read from the configuration. The
		// null checks in the methods below cover the case where no object was produced.
		sdkInteractive = (SDKInteractive) ClassService.classInstance(ConfigServiceHandler.Instance()
				.getSDKInteractiveClassPath());
		readerEvent = (ReaderEvent) ClassService.classInstance(ConfigServiceHandler.Instance()
				.getReaderEventClassPath());
		customService = (CustomService) ClassService.classInstance(ConfigServiceHandler.Instance()
				.getCustomServiceClassPath());

		// Only the custom service gets a fallback, so the time and image-size calls always have a
		// target after init().
		if (customService == null) {
			customService = new DefaultCustomServivce();// 未配置时使用默认实现
		}
	}

	public void exit() {
		if (readerEvent == null) {
			return;
		}
		readerEvent.exit();// 通知第三方退出

	}

	/** @category （业务接口）分享 */
	public void share(ShareEntity shareInfo, Activity activity) {
		if (sdkInteractive == null) {
			return;
		}
		sdkInteractive.share(shareInfo, activity);
	}

	/** @category （业务接口）字体切换 */
	public void typefaceSwitch(Activity activity) {
		if (sdkInteractive == null) {
			return;
		}
		sdkInteractive.typefaceSwitch(activity);
	}

	/** @category （业务接口）工具条添加 */
	public void toolsBar(RelativeLayout belowLayout, Activity activity) {
		if (sdkInteractive == null) {
			return;
		}
		sdkInteractive.toolsBar(belowLayout, activity);
	}

	/** @category （业务接口）反馈接口 */
	public void feedback(FeedBack feedBack) {
		if (sdkInteractive == null) {
			return;
		}
		sdkInteractive.feedback(feedBack);
	}

	/**
	 * @category 运行中的字体设置
	 **/
	public void setRunningTypeFace(String typefaceName) {
		// Goes straight to ReaderService and does not depend on init().
		ReaderService.Instance().setRunningTypeface(typefaceName);
	}

	/** @category （业务接口）解密 */
	public void decrypt(String path, String outPath) {
		if (sdkInteractive == null) {
			return;
		}
		sdkInteractive.decrypt(path, outPath);
	}

	/* 自定义服务 */
	/** @category （业务接口）获取自定义格式文字时间 */
	public String getCurrentTime() {
		return customService.getCurrentTime();
	}

	/**
	 * @category （业务接口）图片大小获取
	 */
	public Size getImageSize(float bitWidth, float bitHeight,
			float viewWidth, float viewHeight) {
		return customService.getImageSize(bitWidth, bitHeight, viewWidth,
				viewHeight);
	}
}
