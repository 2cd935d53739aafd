/*
 * Downloads one HTTP response into fileDir/fileName on a worker thread, feeding a ProgressDialog
 * with the bytes written. doInBackground returns a one-element status array. onPostExecute stores
 * that status in the caller's Bundle under "status", then sends the caller's Handler a message
 * whose what is the finish code. The message carries no data, so the receiver must read that same
 * Bundle.
 */
package torvatia.android.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

public class DownloadFileTask extends AsyncTask<Object,Integer,Object[]> {
    // 结果状态标识
    final String STATUS_FAIL = "FAIL";
    final String STATUS_SUCC = "SUCC";

	// 任务传入参数
	Handler mHandler;
	ProgressDialog mPDialog;
	String uri;
	Bundle mBundle;
	File fileDir;
	String fileName;
	int DOWNLOAD_FINISH;

	// 任务执行前方法
	protected void onPreExecute() {

		super.onPreExecute();
	}

	// 任务执行方法
	protected Object[] doInBackground(Object... params) {
		// 获取参数
		mHandler = (Handler) params[0];
		// Argument order is fixed: Handler, ProgressDialog, URL string, Bundle, target directory,
		// file name, finish code; a wrong type throws ClassCastException here, before any try
		// block.
		mPDialog = (ProgressDialog) params[1];
		uri = (String) params[2];
		mBundle = (Bundle) params[3];
		fileDir = (File)params[4];
		fileName = (String)params[5];
		DOWNLOAD_FINISH = (Integer) params[6];

		// 定义返回结果及参数
		String rtn_status = "";
		HttpURLConnection conn = null;
		FileOutputStream fileOutputStream = null;
		
		try {
			URL url = new URL(uri);
			conn = (HttpURLConnection)url.openConnection();
			if (conn != null) {
				// 设置链接及读取时间限制
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(5 * 1000);
				conn.setRequestMethod("POST");
				
				// 获取下载流内容
				InputStream inStream = conn.getInputStream();
				
				// getContentLength gives -1 when the server sends no length, and that value goes
				// to setMax unchanged.
				int contentLength = conn.getContentLength();
				mPDialog.setMax(contentLength);
				if (inStream != null) {
					File file = new File(fileDir, fileName);
					fileOutputStream = new FileOutputStream(file);

					byte[] buffer = new byte[4*1024];
					int len = -1;
					int finishLength = 0;
					
					while ((len = inStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, len);
						finishLength += len;
						// Progress is the running total, e.g. after chunks of 4096 and 1000 bytes
						// the dialog receives 4096 and then 5096.
						publishProgress(finishLength);
					}
					
					fileOutputStream.flush();
					fileOutputStream.close();
					
					inStream.close();

					// 下载成功时设置返回值为成功
					rtn_status = STATUS_SUCC;
				}
			}
		} catch(SocketTimeoutException sto){
			rtn_status= STATUS_FAIL;
		}catch (ConnectTimeoutException ct){
			rtn_status= STATUS_FAIL;
		} catch (MalformedURLException e) {
			// A malformed URL and other I/O or runtime failures only print a trace, so the status
			// keeps its initial value rather than FAIL.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnect and closing the file run on success and on every caught failure.
			if (conn != null) {
				conn.disconnect();
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		Object[] result = new Object[] { rtn_status };
		return result;
	}

	// 任务取消时方法
	protected void onCancelled() {

		super.onCancelled();
	}

	// 任务执行后方法
	protected void onPostExecute(Object[] result) {
		// 获取返回值
		mBundle.putString("status", (String) result[0]);

		Message message = new Message();
		message.what = DOWNLOAD_FINISH;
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
