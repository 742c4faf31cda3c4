/*
 * Wraps the Universal Image Loader singleton. The first getInstance call configures it with a disc
 * cache under MKZX/Cache, an 8 MB frequency-limited memory cache and a three-thread LIFO queue;
 * later calls return the same ToolImage. The display methods pass a URI and ImageView to the
 * loader with one of three option fields, and getFilePath looks a name up in the same cache
 * directory.
 */
package com.pelviza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelviza.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public final class ToolImage {
	private static final String FILE_CACHE = "MKZX/Cache";
	private static ToolImage instance;
	/**
	 * Static and set by initImageLoader, so getFilePath works only after getInstance has run.
	 */
	private static Context mContext;
	private static ImageLoader imageLoader;
	private static DisplayImageOptions options;
	private static DisplayImageOptions options_group;
	private static DisplayImageOptions optionspic;
	
	/* 最好别用这个方法 */
	private ToolImage(){
		
	}
	
	private ToolImage(Context context){
		initImageLoader(context);
	}

	/**
	 * Only the context of the first call is used; contexts passed later are ignored.
	 */
	public static ToolImage getInstance(Context context){
		if(instance == null){
			synchronized (ToolImage.class) {
				if(instance == null){
					instance = new ToolImage(context);
				}
			}	
		}
		
		return instance;
	}
	
	public void initImageLoader(Context context){
		mContext = context;
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, FILE_CACHE);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration
				.Builder(context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2).memoryCache(new UsingFreqLimitedMemoryCache(8 * 1024 * 1024)) // 自定义内存缓存实现
				.memoryCacheSize(8 * 1024 * 1024).discCacheSize(20 * 1024 * 1024)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator()) // 将保存的时候的URI名称用HashCode命名
				.tasksProcessingOrder(QueueProcessingType.LIFO).discCacheFileCount(100) // 缓存的文件数量
				.discCache(new UnlimitedDiscCache(cacheDir)) // 自定义缓存路径
				.build(); // 构建
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		
		// The group options show admin_pic while loading, on failure and for an empty URI alike.
		options_group= getFadeOptions(R.drawable.admin_pic,R.drawable.admin_pic,R.drawable.admin_pic);
	}
	
	/**
	 * RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, IN_SAMPLE_POWER_OF_2 downsamples
	 * by factors of 2, and a fade of 0 ms makes images appear at once.
	 */
	public DisplayImageOptions getFadeOptions(int ResId,int errorResId,int emptyRec){
		// 使用 DisplayImageOptions.Builder() 创建DisplayImageOptions
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(ResId) // 设置图片在下载期间显示的图片
				.showImageOnFail(errorResId) // 设置图片加载/解码过程中错误时候显示的图片
				.showImageForEmptyUri(emptyRec)// 设置图片Uri为空的时候显示的图片
				.cacheInMemory() // 启用内存缓存
				.cacheOnDisc() // 启用外存缓存
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.delayBeforeLoading(0) // 在图片加载前设置延迟
				.displayer(new FadeInBitmapDisplayer(0)) // 是否图片加载好后渐明
		.build(); // 构建完成
		return options;
	}
	
	DisplayImageOptions getDefaultOptions(){
		return DisplayImageOptions.createSimple();
	}
	
	/**
	 * Empties both memory and disc caches; imageLoader is static and set only by initImageLoader,
	 * so getInstance must run first.
	 */
	public void clearCache(){
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
	}
	
	public void displayImage(String uri, ImageView imageView){
		imageLoader.displayImage(uri, imageView, options);
	}
	public void displayImageKaiqing(String uri, ImageView imageView){
		imageLoader.displayImage(uri, imageView, optionspic);
	}
	
	public void displayImageForGroup(String uri,ImageView imageView){
		System.out.println("toolImage_uri="+uri);
		imageLoader.displayImage(uri, imageView, options_group);
	}
	
	/**
	 * Returns the path when the file exists in the cache directory, otherwise an empty string,
	 * never null.
	 */
	public String getFilePath(String fileName){
		File cacheDir = StorageUtils.getOwnCacheDirectory(mContext, FILE_CACHE);
		File f = new File(String.format("%s/%s", cacheDir.getPath(), fileName));
		if(f != null && f.exists()){
			return f.getPath();
		}else{
			return "";
		}
		
	}
	

}
