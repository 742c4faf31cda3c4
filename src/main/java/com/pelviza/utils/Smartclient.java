/*
 * Sends files to a server and fetches files from it using Apache HttpClient. upload PUTs a
 * multipart body with a "Token" Authorization header and reads the stored filename from the JSON
 * reply. uploadImage POSTs an image and returns the raw reply; both block the calling thread. file
 * saves a URL to a given file or to an MD5-named cache file. It either returns an existing copy at
 * once, or streams the download on a new thread and posts length, progress and outcome to a
 * SmartFileCallback on the main thread. Each call builds and shuts down its own DefaultHttpClient,
 * so calls share no connection state.
 */
package com.pelviza.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cc.zuv.android.fileio.StorageUtil;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelviza.util.bean.FilePut;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件上传下载
 * 
 * @name {@link Smartclient}
 */
public class Smartclient {
	private final static Logger logger = LoggerFactory.getLogger(Smartclient.class);

	/**
	 * Set once by the constructor; upload uses it for the network check and the toast.
	 */
	private Context context;

	/**
	 * Compared with the HTTP status line in upload, so any other code, 201 included, counts as a
	 * failed upload.
	 */
	private static final int API_ERRCODE_SUCCESS = 200; // 200表示上传成功

	private AsyncHttpClient client;

	/**
	 * Configures the AsyncHttpClient with a user agent and JSON Accept and Content-Type headers,
	 * while the request methods below each build their own DefaultHttpClient.
	 */
	public Smartclient(Context context) {
		this.context = context;
		this.client = new AsyncHttpClient();
		this.client.setUserAgent("ChromeOS");
		this.client.addHeader("Accept", "application/json");
		this.client.addHeader("Content-Type", "application/json");
	}

	/**
	 * Blocks for up to the 15 s connect and 60 s read timeouts, so call it off the main thread,
	 * where Android rejects network work. Returns the server-side filename, or null for a null url
	 * or file, a non-200 status, a reply without result 0 and data, or any caught I/O failure.
	 */
	public  String upload(String url, File file,String token,int max,Context m_context,
			RequestQueue mQueue) {
		logger.info("图片准备上传中");
		if(url==null || file==null) return null;
		 logger.info("url="+url+",file="+ file.getPath());
		String imageName = null;
		// A missing connection only shows a toast; the request is still attempted.
		if(!Utils.isNetworkConnected(context)){			
			Utils.setToast(context, "网络连接失败");
		}
		// 得到httpclient对象
		DefaultHttpClient client = new DefaultHttpClient();
		// 在此处进行重定向处理
		RedirectHandler rh = new RedirectHandler();
		client.setRedirectHandler(rh);
		// 设置请求等待数据超时时间15秒钟 根据业务调整
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
		// 设置读数据超时时间60秒钟 根据业务调整
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		HttpPut put=null;
        put = new HttpPut(url);
        // The token follows a literal "Token " prefix, e.g. "Token abc123".
        put.addHeader("Authorization", "Token " + token);
	

		try {
			String filename = file.getName();
			// 此处可根据业务情况，添加处理体
			MultipartEntity reqEntity = new MultipartEntity();
		    reqEntity.addPart("filename",new StringBody(filename,Charset.forName(HTTP.UTF_8)));
			FileBody filebody = new FileBody(file,filename,"application/octet-stream",HTTP.UTF_8);
			// The file part is keyed by the file's own name, beside a text part keyed "filename":
			// uploading photo.jpg sends filename=photo.jpg plus a photo.jpg part holding the
			// bytes.
			reqEntity.addPart(filename, filebody);
			put.setEntity(reqEntity);
			HttpResponse response =null;
			response = client.execute(put);
			
			if (response.getStatusLine().getStatusCode() == API_ERRCODE_SUCCESS) {// 200 为上传成功
				// 获取响应网络体 --响应业务体对象，也可获取返回行头信息等。


				String jsonString = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
                logger.info("upload : " + jsonString);
		
				Gson gson = new Gson();
				try {

					FilePut filePut = gson.fromJson(jsonString, FilePut.class);
					// imageName is set only when the reply parses with result 0 and data; a
					// JsonSyntaxException is swallowed and leaves it null.
					if (filePut != null && filePut.getResult() == 0 && filePut.getData() != null) {
						imageName = filePut.getData().getFilename();
					}
				} catch (JsonSyntaxException e) {

				}
			}else {
				logger.error("图片上传失败");
				
			}

			} catch (UnsupportedEncodingException e) {
				logger.error("字符转换错误", e);	
			} catch (ClientProtocolException e) {
				logger.error("协议错误", e);
			} catch (SocketTimeoutException e) {
				logger.error("请求超时", e);
			} catch (IOException e) {
				logger.error("读写错误", e);
			} finally {
				// The client is created per call, so shutting its connection manager here releases
				// the connection after success and after every caught failure.
				client.clearResponseInterceptors();
				client.getConnectionManager().shutdown();
			}

			return imageName;
	}
	
	/**
	 * Blocking POST of one multipart part named image, typed image/jpeg. Returns the reply body
	 * whatever its status, or null when the file is missing or an I/O error is caught.
	 */
	public String uploadImage(String url,String filePath){
		File file = new File(filePath);
		if(!file.exists()){
			logger.info("tester", "file not exists");
			return null;
		}
		
		HttpClient client = new DefaultHttpClient(); 
		HttpPost post = new HttpPost(url);  
		FileBody fileBody = new FileBody(file, "image/jpeg");
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("image", fileBody);
		post.setEntity(entity);
		
		String responseBody = null;	
		
		try {	
			HttpResponse response = client.execute(post);	
			responseBody = EntityUtils.toString(response.getEntity(), "utf-8");
		} catch (ClientProtocolException e) {		
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return responseBody;
	}



	/**
	 * 获取文件
	 * 
	 */
	public void file(String url, File dstfile, SmartFileCallback callback, boolean usecache, String token) {
		// Delegates to the other overload with token and usecache in swapped positions.
		file(url,dstfile,callback,token,usecache);
	}

	
	/**
	 * Without a dstfile the target is StorageUtil.getAvaRoot()/zuv/cache under an MD5-based name
	 * of the url, so one url always maps to one cache file. A cache hit calls onSuccess at once on
	 * the caller's thread, without posting.
	 */
	public void file(String url, File dstfile, SmartFileCallback callback,String token, boolean usecache) {
		// 默认缓存目录
		if (dstfile == null) {
			Md5FileNameGenerator generator = new Md5FileNameGenerator();
			String key = generator.generate(url);
			File cacheDir = new File(StorageUtil.getAvaRoot() + "/zuv/cache");
			cacheDir.mkdirs();
			dstfile = new File(cacheDir, key);
		}
		// 判断是否使用缓存
		if (usecache && dstfile.exists()) {
			callback.onSuccess(dstfile);
			return;
		}
		
		// dstfile is reassigned above and so can't be captured by the thread, so its path is
		// captured instead.
		final String filepath = dstfile.getPath();
		
		// The download runs on its own thread; onLength, onProgress, onSuccess and onFailure are
		// posted to the main thread, so callers may show what they get.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				if(Utils.isNotEmpty(token)){
				      httpGet.addHeader("Authorization", "Token "+token);
				}
				InputStream input = null;
				FileOutputStream w = null;
				try {
					HttpResponse response = httpclient.execute(httpGet);
					HttpEntity entity = response.getEntity();
					// HttpEntity reports a negative length when the server gives none, and
					// onLength receives that value unchanged.
					long length = entity.getContentLength();
					main.post(() -> callback.onLength(length));
					File dstfile = new File(filepath);
					// Any earlier copy is removed before writing, so a failed download also leaves
					// no old file behind.
					if (dstfile.exists()) {
						dstfile.delete();
					}
					input = entity.getContent();
					if (input == null) {
						main.post(() -> callback.onFailure("输入流为空"));
						return;
					}
					w = new FileOutputStream(dstfile);
					byte[] buf = new byte[1024];
					int len = 0;
					long readlen = 0;
					// onProgress gets the running total: a 2500-byte body read in full 1024-byte
					// chunks reports 1024, 2048, 2500.
					while ((len = input.read(buf)) != -1) {
						w.write(buf, 0, len);
						readlen += len;
						// Copied to a final local because the lambda can capture only effectively
						// final values.
						final long done = readlen;
						main.post(() -> callback.onProgress(done));
					}
					w.flush();
					// Closed before onSuccess so the callback sees the complete file; closing a
					// FileOutputStream again in finally has no effect.
					w.close();
					main.post(() -> callback.onSuccess(dstfile));
				} catch (ClientProtocolException e) {
					logger.error(e.getMessage());
					main.post(() -> callback.onFailure("协议错误:" + e.getMessage()));
				} catch (IOException e) {
					logger.error(e.getMessage());
					if (w != null) {
						// A download cut off midway leaves no part file for the cache to return.
						new File(filepath).delete();
					}
					main.post(() -> callback.onFailure("文件读写错误:" + e.getMessage()));
				} finally {
					if (w != null) {
						try {
							w.close();
						} catch (IOException e) {
							logger.error("close writer error",e);
						}
					}
					// Shutting the client down closes the response's connection, and with it its stream.
					httpclient.getConnectionManager().shutdown();

				}
			};
		}.start();

	
	}

	
	
}
