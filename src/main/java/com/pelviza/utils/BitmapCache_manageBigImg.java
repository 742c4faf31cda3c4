/*
 * Loads an image by URL, first looking for a copy in a folder on external storage and otherwise
 * downloading it over HTTP and writing it there, so later calls for the same URL read the file.
 * The constructor fixes the folder, and query derives a file name from the URL, checks the folder,
 * falls back to HttpUrl_img and saves the result. decodeBitmap is separate: it reads only an
 * image's bounds and turns its longest side into a shrink factor using halveUntil.
 */
package com.pelviza.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 管理Imgview 加载SD卡
 */
public class BitmapCache_manageBigImg {

	int longestSide;
	String sp = File.separator;
	String IMAGE_PATH = "";
	ImageView imgview = null;
	String BitmapFormat="";
	String files;
	int scaleneed;

	static BitmapCache_manageBigImg bitmapCache2;

	public BitmapCache_manageBigImg(ImageView imgview, String files,int scaleneed) throws IOException {

		this.imgview = imgview;
		this.files = files;
		this.scaleneed=scaleneed;
		// When storage is not mounted IMAGE_PATH stays empty, and query then skips both the cache
		// lookup and the save and only downloads.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			IMAGE_PATH = Environment.getExternalStorageDirectory().getPath()+sp+"downloadgkzx"+sp+files+sp;
		}
	}

     public Bitmap query(String filename) {
		Bitmap bitmap = null;
		if (filename == null || filename.trim().equals("")) {
			return null;
		}
		String imgurl = filename;
		
		//取图片名
		 int endcut=filename.lastIndexOf("?");
		 // The URL must contain '?': with none, lastIndexOf gives -1 and substring throws. The
		 // name joins the last path segment to the query text, so .../img/a?1.jpg gives a1.jpg,
		 // and BitmapFormat, the text after the first '.', gives jpg.
		 String topstr= filename.substring(0, endcut);
		 String bitmap_mid= topstr.substring(topstr.lastIndexOf("/")+1);
		 String bitmapname= bitmap_mid+filename.substring(endcut+1);
		 int last= bitmapname.indexOf(".");
		 BitmapFormat=bitmapname.substring(last+1);

		if (IMAGE_PATH != null && !IMAGE_PATH.equals("")) {
			System.out.println(IMAGE_PATH);
			// 判断存储卡路径是否存在
			File file = new File(IMAGE_PATH);
			// 不存在就创建一个
			if (!file.exists()) {
				file.mkdirs();
			}
		    
			if (file.listFiles() != null) {

				File[] cacheFile = file.listFiles();
				for (int i = 0; i < cacheFile.length; i++) {
					// Only an exact name match counts. The decoded file is returned even when
					// decoding gives null, and no download is tried.
					if (bitmapname.equals(cacheFile[i].getName())) {
						// 图片名相等的话，就有这个文件，输出这个文件
						bitmap = BitmapFactory.decodeFile(IMAGE_PATH + bitmapname);
						return bitmap;
					}
				}
			}
		}

		try {
			// A download failure is printed and leaves bitmap null, which skips the save below and
			// makes query return null.
			bitmap = HttpUrl_img(imgurl);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 保存到本地
		if (bitmapname != null && !bitmapname.equals("") && bitmap != null && IMAGE_PATH != null && !IMAGE_PATH.equals("")) {
			try {
				// 寻找指定的SD卡中的文件
				File bitmapFile = new File(IMAGE_PATH, bitmapname);
				if (!bitmapFile.exists()) {
					try {
						bitmapFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				FileOutputStream fos = new FileOutputStream(bitmapFile);
				// An empty format still creates or truncates the file but writes no image data
				// into it.
				if (BitmapFormat == "" || BitmapFormat.equals("")) {

				} else if (!BitmapFormat.equals("jpg") && !BitmapFormat.equals("jpeg")) {
					// png, and gif, webp and the rest, which cannot be written as they are.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				} else if (BitmapFormat.equals("jpg") || BitmapFormat.equals("jpeg")) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				}
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return bitmap;
	}

	

	public Bitmap HttpUrl_img(String imgurl) throws IOException {
		Bitmap bitmap = null;
		HttpGet httpRequest = new HttpGet(imgurl);
		HttpClient httpclient = new DefaultHttpClient();
		// 发出HTTP request
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		// Any status other than 200 gives null without reading the body.
		if (httpResponse.getStatusLine().getStatusCode() == 200) {

			// 获取相应的输入流对象
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream inputStream = httpEntity.getContent();
			System.out.println(inputStream.available());
			System.out.println("Get, Yes!");
			// decode成Bitmap对象
			bitmap = BitmapFactory.decodeStream(inputStream);
			
			// 释放资源
			inputStream.close();
		}
		// Each call builds its own client and shuts its connection manager down here, so
		// connections are not reused between calls.
		httpclient.getConnectionManager().shutdown();
		return bitmap;

	}

	
	/**
	 * Reads from the stream to get the bounds, so the caller needs a fresh or reset stream to
	 * decode the pixels afterwards. The longest side is also kept in the longestSide field.
	 */
	public int decodeBitmap(InputStream is,int scaleneed) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置为true，opts加载器仅会去读取图片的属性信息，数据域部分的数据不会被加载
		opts.inJustDecodeBounds = true;
		// 加载信息
		BitmapFactory.decodeStream(is, null, opts);
		// 获得图片原始的宽高
		float realWidth = opts.outWidth;
		float realHeight = opts.outHeight;
		float size = realWidth;
		if (realHeight > realWidth) {
			size = realHeight;
		}
		// Longest side, so 1000 by 600 gives 1000. With scaleneed 300, halveUntil halves it to 500
		// and then 250, giving 1000/250 = 4.
		longestSide=(int)size;
		// 原始尺寸与减半到不超过scaleneed后的尺寸之比
		return longestSide / halveUntil(longestSide, scaleneed);
		
	}
	

	  /**
	   * Halves size with integer division while it is larger than scaleneed. A scaleneed of 0, or
	   * a longest side of 0, makes this return 0, and decodeBitmap then divides by zero. A
	   * negative scaleneed never ends the recursion.
	   */
	  private int halveUntil(int size,int scaleneed){
	          if(size>scaleneed){
	        	 
	                  return halveUntil(size/2,scaleneed);
	          }else{
	                  return size;
	          }
	  }
}
