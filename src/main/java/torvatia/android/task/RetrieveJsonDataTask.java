/*
 * Fetches an HTTP response fully into memory on a worker thread, updating a ProgressDialog with
 * the bytes received, then hands status and body to the caller. doInBackground returns a
 * two-element array of status and bytes. onPostExecute stores them under "status" and "result"
 * before sending a message whose what is the caller's code, so the receiver should read the Bundle
 * only after that message arrives.
 */
package torvatia.android.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 功能描述 : 异步从Service端取回json数据
 */
public class RetrieveJsonDataTask extends AsyncTask<Object,Integer,Object[]> {
    // 结果状态标识
    final String STATUS_FAIL = "FAIL";
    final String STATUS_SUCC = "SUCC";

	// 任务传入参数
	Handler mHandler;
	ProgressDialog mPDialog;
	String uri;
	Bundle mBundle;
	int UPDATE_FINISH;

	// 任务执行前方法
	protected void onPreExecute() {

		super.onPreExecute();
	}

	// 任务执行方法
	protected Object[] doInBackground(Object... params) {
		// 获取参数
		mHandler = (Handler) params[0];
		// Five positional arguments: Handler, ProgressDialog, URL string, Bundle, finish code.
		mPDialog = (ProgressDialog) params[1];
		uri = (String) params[2];
		mBundle = (Bundle) params[3];
		UPDATE_FINISH = (Integer) params[4];

		// 定义返回结果及参数
		byte[] data = null;
		String rtn_status = "";
		HttpURLConnection conn = null;
		
		try {
			URL url = new URL(uri);
			conn = (HttpURLConnection)url.openConnection();
			if (conn != null) {
				// 设置链接及读取时间限制
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(5 * 1000);
				conn.setRequestMethod("POST");
				
				// 获取返回内容
				InputStream inStream = conn.getInputStream();
				
				// A missing length gives -1 here, and it is passed to setMax as is.
				int contentLength = conn.getContentLength();
				mPDialog.setMax(contentLength);
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();

				byte[] buffer = new byte[4*1024];
				int len = -1;
				int finishLength = 0;
				
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
					finishLength += len;
					publishProgress(finishLength);
					// Pauses 200 ms after every chunk, so a 40 KB body read in ten 4 KB chunks
					// takes at least two seconds; an interrupt here is swallowed below, leaving
					// data null and the status at its initial value.
					Thread.sleep(200);
				}
				data = outStream.toByteArray();
				
				inStream.close();
				outStream.close();

				// 下载成功时设置返回值为成功
				rtn_status = STATUS_SUCC;
			}
		} catch (InterruptedException e) {
		} catch(SocketTimeoutException sto){
			rtn_status= STATUS_FAIL;
		}catch (ConnectTimeoutException ct){
			rtn_status= STATUS_FAIL;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		Object[] result = new Object[] { rtn_status, data};
		return result;
	}

	// 任务已开始、尚未结束且未被取消时返回true
	public boolean isDownloading() {
		return getStatus() == AsyncTask.Status.RUNNING && !isCancelled();
	}

	// 任务取消时方法
	protected void onCancelled() {

		super.onCancelled();
	}

	// 任务执行后方法
	protected void onPostExecute(Object[] result) {
		// 获取返回值
		mBundle.putString("status", (String) result[0]);
		// result[1] is null whenever the body was not read to the end, so the receiver must check
		// status before using the bytes.
		mBundle.putByteArray("result", (byte[]) result[1]);

		Message message = new Message();
		message.what = UPDATE_FINISH;
		mHandler.sendMessage(message);
		
		super.onPostExecute(result);
	}

	// 更新进度方法
	@Override
	protected void onProgressUpdate(Integer... values) {
		mPDialog.setProgress(values[0]);
		
		super.onProgressUpdate(values[0]);
	}
	
}
