/*
 * Serves as the single process-wide entry point of the reader. getInstance hands out a lazily
 * created singleton, and initSDK must run first to store the app's credentials and create an
 * SDKConfigService for the user. The setters then forward one setting each to that service.
 * startReader checks the book, packs the credentials, the Book and the path type into an Intent's
 * extras and launches ReaderActivity. setRunningTypeFace goes to ReaderDeveloperService instead,
 * and clearBookParsedCache is static, so neither needs initSDK.
 */
package com.misaza.reader.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderDeveloperService;
import com.misaza.reader.service.configservice.SDKConfigService;

import java.io.File;
import java.util.List;

/**
 * Reader SDK类
 */
public class ReaderSDK {

    /**
     * Extras key under which startReader stores the FilePathType as its int code, not as the enum.
     */
    public static final String FILE_PATH_TYPE_KEY = "FilePathTypeKey";
    /**
     * Extras key for the serialised Book handed to ReaderActivity.
     */
    public static final String BOOK_KEY = "bookKey";

    private static ReaderSDK readerSDK;
    /**
     * This field and sdkConfigService stay null until initSDK succeeds. Calling startReader, exit
     * or any setter that forwards to sdkConfigService before then throws NullPointerException.
     */
    private SDKParameterInfo sdKParameter;
    private SDKConfigService sdkConfigService;

    /* 单实例  */
    public synchronized static ReaderSDK getInstance() {
        if (readerSDK == null) {
            readerSDK = new ReaderSDK();

            return readerSDK;
        } else {
            return readerSDK;
        }
    }

    /**
     * 初始化Reader SDK
     *
     * @param sdkParameterInfo SDK参数 实体类
     */
    public void initSDK(Context context, SDKParameterInfo sdkParameterInfo) {

        if (sdkParameterInfo == null) {
            throw new RuntimeException(" Please set SDK Parameter  !! ");
        }
        if (sdkParameterInfo.appId == null || "".equalsIgnoreCase(sdkParameterInfo.appId.trim())) {
            throw new RuntimeException(" Please set appId !! ");
        }
        if (sdkParameterInfo.appKey == null || "".equalsIgnoreCase(sdkParameterInfo.appKey.trim())) {
            throw new RuntimeException(" Please set appKey !! ");
        }
        if (sdkParameterInfo.userId == null || "".equalsIgnoreCase(sdkParameterInfo.userId.trim())) {
            throw new RuntimeException(" Please set userId !! ");
        }
        this.sdKParameter = sdkParameterInfo;
        sdkConfigService = new SDKConfigService(sdkParameterInfo.userId);
    }

    /**
     * 开启阅读器
     *
     * @param activity         阅读器在哪个Activity中显示
     * @param book             处理Book类
     * @param filePathType     默认为本地文件或网络URL
     */
    public void startReader(Activity activity, Book book, FilePathType filePathType) {
        if (activity == null) {
            throw new RuntimeException("Please set parameter activity !!");
        }
        if (book == null) {
            throw new RuntimeException("Book parameter is NULL !!");
        }
        if (book.id == null || "".equals(book.id.trim())) {
            throw new RuntimeException("Book's path is NULL !!");
        }
        if (book.path == null) {
            throw new RuntimeException("Book's path is NULL !!");
        }
        if (filePathType == FilePathType.Local_File) {
            File file = new File(book.path);
            if (!file.exists()) {
                throw new RuntimeException("Book file is not exist!!");
            }
        }
        // The credentials are stored under the SDKParameterInfo key constants, so the receiving
        // activity has to read them with the same keys.
        Bundle bundle = new Bundle();
        bundle.putString(SDKParameterInfo.appIdKey, sdKParameter.appId);
        bundle.putString(SDKParameterInfo.appKeyKey, sdKParameter.appKey);
        bundle.putString(SDKParameterInfo.userIdKey, sdKParameter.userId);
        bundle.putString(SDKParameterInfo.userNameKey, sdKParameter.userName);
        bundle.putSerializable(BOOK_KEY, book);
        bundle.putInt(FILE_PATH_TYPE_KEY, filePathType.getValue());
        Intent intent = new Intent();
        intent.setClass(activity, ReaderActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 设置当前页面样式
     *
     * @param name
     */
    public void setCurrentPageStyle(String name) {
        // Selects a style by name only; setPageStyle is the call that passes the PageStyle objects
        // themselves.
        sdkConfigService.setCurrentPageStyle(name);
    }

    /**
     * 设置页面样式
     *
     * @param initPageStyleList
     */
    public void setPageStyle(List<PageStyle> initPageStyleList) {
        sdkConfigService.setPageStyle(initPageStyleList);
    }

    /**
     * 设置显示目录
     */
    public void setShowCatalog() {
        sdkConfigService.setShowCatalog();
    }

    /**
     * 设置隐藏目录
     */
    public void setHideCatalog() {
        sdkConfigService.setHideCatalog();
    }

    public void setScreenBrightness(int value) {
        // The value is passed through as given; no range is checked here.
        sdkConfigService.setScreenBrightness(value);
    }

    /**
     * 设置动画类型
     *
     * @param animationType 动画类型
     */
    public void setAnimationType(AnimationType animationType) {
        sdkConfigService.setAnimationType(animationType);
    }

    /**
     * 设置动画速度
     *
     * @param animationSpeed 动画速度
     */
    public void setAnimationSpeed(int animationSpeed) {
        // Forwarded separately from setAnimationSpeedFactor; this class neither combines nor
        // checks the two values.
        sdkConfigService.setAnimationSpeed(animationSpeed);
    }

    public void setAnimationSpeedFactor(float animationSpeedFactor) {
        sdkConfigService.setAnimationSpeedFactor(animationSpeedFactor);
    }

    /**
     * 设置正文字号
     *
     * @param textSize      页面正文字体的大小
     */
    public void setTextSize(TextSize textSize) {
        sdkConfigService.setTextSize(textSize);
    }

    /**
     * 设置页面的默认字体 (如果用户自定义页面样式里没有设置字体那么用该字体)
     *
     * @param typeFace 字体样式
     */
    public void setDefaultTypeface(Typeface typeFace) {
        // Stored through SDKConfigService.setTypeface as a Typeface object, whereas
        // setRunningTypeFace selects a face by name through a different service.
        sdkConfigService.setTypeface(typeFace);
    }

    /**
     * 设置页面的左右页空
     *
     * @param leftRightSpace
     */
    public void setLeftRightSpace(int leftRightSpace) {
        // Forwarded to setLeftRigthSpace under that spelling; the up and down space has its own
        // call, setUpDownSpace.
        sdkConfigService.setLeftRigthSpace(leftRightSpace);
    }

    public void setUpDownSpace(int upDownSpace) {
        sdkConfigService.setUpDownSpace(upDownSpace);
    }


    /**
     * 设置行间距
     *
     * @param lineSpace 行间距倍数
     */
    public void setLineSpacing(LineSpace lineSpace) {
        sdkConfigService.setLineSpacing(lineSpace);
    }

    /**
     * 设置搜索和重点线的粗细
     * @param stressLineThickness 搜索和重点线的粗细
     */
    public void setStressLineThickness(int stressLineThickness) {
        sdkConfigService.setStressLineThickness(stressLineThickness);
    }

    /**
     * 设置搜索和重点线颜色
     *
     * @param color 搜索和重点线颜色
     */
    public void setStressLineColor(ColorService color) {
        sdkConfigService.setStressLineColor(color);
    }

    /**
     * 设置查找并突出显示颜色
     *
     * @param color 查找并突出显示颜色
     */
    public void setStressColor(ColorService color) {
        sdkConfigService.setStressColor(color);

    }

    /**
     * 设置是否显示时钟
     *
     * @param isShowTime 'true' 显示时钟   false 不显示时钟
     */
    public void setShowTime(boolean isShowTime) {
        sdkConfigService.setIsShowTime(isShowTime);
    }

    /**
     * 设置是否显示页码
     *
     * @param isShowPageNumber ture显示页码
     */
    public void setShowPageNumber(boolean isShowPageNumber) {
        sdkConfigService.setShowPageNumber(isShowPageNumber);
    }

    /**
     * 设置是否显示电池
     *
     * @param isShowBattery 'true' 显示电池   false 不显示电池
     */
    public void setShowBattery(boolean isShowBattery) {
        sdkConfigService.setIsShowBattery(isShowBattery);
    }

    /**
     * 设置字体切换功能是否可用
     *
     * @param typefaceSwitchEnable 'true' 字体切换功能可用  false 字体切换功能不可用
     */
    public void setTypefaceSwitchEnable(boolean typefaceSwitchEnable) {
        sdkConfigService.setTypefaceSwitchEnable(typefaceSwitchEnable);
    }


    /**
     * 设置开启分享功能
     *
     * @param enable 是否开启分享功能 true：启用   false：禁用
     */
    public void setShareEnable(boolean enable) {
        sdkConfigService.setShareEnable(enable);
    }
    /**
     * 设置开启解密功能
     *
     * @param isEncrypted 是否开启解密功能
     */
    public void setDecrypt(boolean isEncrypted) {
        sdkConfigService.setDecrypt(isEncrypted);
    }

    /**
     * 设置SDKInteractive接口类路径
     *
     * @param classPath SDKInteractive接口类路径
     */
    public void setSDKInteractiveClassPath(String classPath) {
        // Only the string is stored; nothing here checks that the named class exists or implements
        // SDKInteractive.
        sdkConfigService.setSDKInteractiveClassPath(classPath);
    }

    /**
     * 设置定制服务接口类路径
     *
     * @param classPath 定制服务接口类路径
     */
    public void setCustomServiceClassPath(String classPath) {
        sdkConfigService.setCustomServiceClassPath(classPath);
    }

    /**
     * 设置退出事件接口类路径
     *
     * @param classPath 退出事件接口
     */
    public void setReaderEventClassPath(String classPath) {
        sdkConfigService.setReaderEventClassPath(classPath);
    }


    /**
     * 设置阅读器运行中所使用的字体
     *
     * @param typeFaceName 字体名称
     */

    public void setRunningTypeFace(String typeFaceName) {
        // Does not touch sdkConfigService, so it also works before initSDK.
        ReaderDeveloperService.getInstance().setRunningTypeFace(typeFaceName);
    }

    /**
     * 清除书籍解析的缓存文件
     *
     * @param book    book
     * @param context
     */
    public static void clearBookParsedCache(Book book, Context context) {
        // Static, so it can run without getInstance or initSDK.
        SDKConfigService.clearBookParsedCache(book, context);
    }

    /**
     * 退出阅读器
     */
    public void exit() {
        // Delegates to SDKConfigService.exitReader; like the setters, it needs initSDK to have
        // run.
        sdkConfigService.exitReader();
    }

    /**
     * 用于传输文件路径类型
     */
    public enum FilePathType {
        /**
         * URL文件路径
         */
        URL_File(2),
        /**
         * URL网页路径
         */
        URL_WEB_Page(3),
        /**
         * 本地文件路径
         */
        Local_File(1);
        /**
         * The codes are declared out of order (URL_File 2, URL_WEB_Page 3, Local_File 1), so
         * ordinal() differs from getValue(). Only getValue is written into the extras, and this
         * enum has no int-to-constant lookup.
         */
        private int value;

        private FilePathType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
