/*
 * Downloads one URL to a file on its own thread and reports to a Unity object by name through
 * UnitySendMessage: the byte count after each read goes to the progress handler, and "true" or
 * "false" goes to the completion handler. An existing file is resumed with a Range request unless
 * forceDelete is set, and a per-download speed limit can throttle the read loop. DisableDownload
 * and StopDownload set a flag that the loop checks before each read; once it is set, no completion
 * message is sent. The streams and connection are fields so that StopDownload, which also runs in
 * run's finally block, can close them.
 */
package com.norravex.sh;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class HttpDownloader extends Thread {
	FileOutputStream fos = null;
	HttpURLConnection httpURLConnection = null;
	BufferedOutputStream bos = null;
	BufferedInputStream bis = null;
	private String gameObject;
	private String downLoadProgressHandler;
	private String downloadCompleteHandler;
	private String filePath;
	private String url;
	private boolean disableDownload = false;
	private boolean forceDelete = false;
	/**
	 * Bytes per millisecond; any value at or below zero turns throttling off.
	 */
	private float  limitSpeedInBytePerMills = -1f;

	/**
	 * @param gameObject						回傳對象,避免有同時下載多檔案時,要收到正確的進度或下載完成通知
	 * @param downLoadProgressHandler	回傳值函式名稱 value 目前檔案下載多少
	 * @param downloadCompleteHandler	回傳值函式名稱	value true下載成功														false失敗
	 * @param filePath							儲存到的路徑
	 * @param url
	 */
	public HttpDownloader(String gameObject , String downLoadProgressHandler , String downloadCompleteHandler,  String filePath , String url, boolean forceDelete) {
		this.gameObject = gameObject;
		this.downLoadProgressHandler = downLoadProgressHandler;
		this.downloadCompleteHandler = downloadCompleteHandler;
		this.filePath = filePath;
		this.url = url;
		this.limitSpeedInBytePerMills = -1f;
		this.forceDelete = forceDelete;
	}

	public void SetSpeedLimit(int speedLimitInKBS){
		if( speedLimitInKBS > 0) {
			// Kilobytes per second become bytes per millisecond: 100 gives 100 * 1024 / 1000 =
			// 102.4.
			limitSpeedInBytePerMills = speedLimitInKBS * 1024f / 1000f;
		}else{
			limitSpeedInBytePerMills = -1f;
		}
	}

	public void DisableDownload(){
		disableDownload = true;
	}

	/**
	 * Closes whatever the download still holds and sets the fields to null, so a second call, such
	 * as the one in run's finally block after an outside call, finds nothing left to close.
	 */
	public void StopDownload() {
		disableDownload = true;
		try {
			if (bis != null) bis.close();
			bis = null;
			if (bos != null) bos.close();
			bos = null;
			if (fos != null) fos.close();
			fos = null;

			if (httpURLConnection != null) {
				if (httpURLConnection.getInputStream() != null) {
					httpURLConnection.getInputStream().close();
				}
				httpURLConnection.disconnect();
			}
			httpURLConnection = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		long downloadedSize = 0L;
		bos = null;
		bis = null;
		httpURLConnection = null;

		try {
			URL url = new URL(this.url);
			boolean isHttps = false;
			if (url.getProtocol().toUpperCase().equals("HTTPS")) {
				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				https.setSSLSocketFactory(new MySSLSocketFactory(https.getSSLSocketFactory()));
				httpURLConnection = https;
				isHttps = true;
			} else {
				httpURLConnection = (HttpURLConnection) url.openConnection();
			}
			httpURLConnection.setReadTimeout(10 * 1000);

			File file = new File(filePath);
			// Resume path: the first connection is used only to read the full length. When the
			// file already has that many bytes, progress and success are reported without reading
			// a body.
			if (file.exists() && !forceDelete) {
				//TODO 檢查長度+InputStream(判断是否读不出东西)
				downloadedSize = file.length();
				long totalSize = httpURLConnection.getContentLength();
				// 関閉資源
				httpURLConnection.disconnect();
				if (downloadedSize == totalSize) {
					//TODO 要不要再多檢查inputStream ======
					UnityPlayer.UnitySendMessage(gameObject, downLoadProgressHandler, String.valueOf(downloadedSize));
					UnityPlayer.UnitySendMessage(gameObject, downloadCompleteHandler, "true");
					return;
				}
				// 必須重新建立連線
				if (isHttps) {
					HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
					https.setSSLSocketFactory(new MySSLSocketFactory(https.getSSLSocketFactory()));
					httpURLConnection = https;
				} else {
					httpURLConnection = (HttpURLConnection) url.openConnection();
				}
				httpURLConnection.setReadTimeout(10 * 1000);
				// Asks for the bytes from the current file length onward; with 1000 bytes kept,
				// this sends "bytes=1000-".
				httpURLConnection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
				httpURLConnection.connect();
				// A server that ignores the range answers 200 with the whole file, which then
				// replaces the partial one.
				if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) downloadedSize = 0;

			} else {
				// 檔案不存在 創建新的但必須先刪除不完整或舊有的檔案
				if (file.exists()) file.delete();
				// 建立資料夾
				if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) throw new IOException("cannot create " + file.getParent());
				// 建立檔案
				file.createNewFile();
			}

			// Append mode puts resumed bytes after the existing ones; a new file was just created
			// empty, and a whole-file answer to a resume overwrites the partial one.
			fos = new FileOutputStream(file, downloadedSize > 0);
			bos = new BufferedOutputStream(fos);

			bis = new BufferedInputStream(httpURLConnection.getInputStream());
			// The length the file must reach: the bytes kept plus the answer's length, or -1 when
			// the server gives no length.
			long totalSize = httpURLConnection.getContentLength() < 0 ? -1 : downloadedSize + httpURLConnection.getContentLength();
			byte[] buffer = new byte[2048];
			int count;// 從輸入流讀出來的位元計數
			long preTime = System.currentTimeMillis();
			long postTime = System.currentTimeMillis();
			long delta = 0;// 舊的讀取毫秒計數
			int frameDelta = 0;
			long readCountForLime = 0;
			// The flag is checked only between reads, so a stop set from another thread ends the
			// loop after the current read returns, or when StopDownload closes the stream beneath
			// it.
			while(!disableDownload ){
				count = bis.read(buffer);
				if (count == -1) {
					break;//读取结束
				}
				// 傳出(bufferSize)個byte的資料到記憶體(讀出)然後寫檔
				bos.write(buffer, 0, count);
				// Flushing after every chunk keeps the written file in step with the progress
				// count just reported.
				bos.flush();
				// 計算到目前為止下載過的檔案
				downloadedSize += count;

				UnityPlayer.UnitySendMessage(gameObject, downLoadProgressHandler, String.valueOf(downloadedSize));


				delta += System.currentTimeMillis() - preTime;
				readCountForLime += count;
				frameDelta += 1 ;
				// Throttling is measured over short windows. After every two reads, or after one
				// read that took 10 ms or more, the window's bytes and time go to Limiting and all
				// three counters restart.
				if ( frameDelta >= 2 || delta >= 10 ) {
					if( limitSpeedInBytePerMills > 0f){
						Limiting(delta, readCountForLime);
					}

					delta = 0 ;
					frameDelta = 0;
					readCountForLime = 0;
				}

				preTime = System.currentTimeMillis();
			}

			// Success requires the file length to equal that total, including the resumed part;
			// without a length any end counts. When stopped through disableDownload, no completion
			// message is sent.
			if ((totalSize < 0 || file.length() == totalSize) && !disableDownload)
				UnityPlayer.UnitySendMessage(gameObject, downloadCompleteHandler, "true");
			else {
				// 臨界強制停止不回傳已經在下載的狀況
				if (!disableDownload) UnityPlayer.UnitySendMessage(gameObject, downloadCompleteHandler, "false");
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a stream closed by StopDownload, reports "false" unless the
			// disable flag is set.
			if (!disableDownload)
				UnityPlayer.UnitySendMessage(gameObject, downloadCompleteHandler, "false");
			return;
		} finally {
			StopDownload();
		}
	}

	/**
	 * Sleeps until the window's bytes would have taken at least readSize / limit milliseconds.
	 * With a limit of 102.4 bytes/ms, 4096 bytes read in 10 ms give 409.6 bytes/ms, which is over
	 * the limit, so it waits (int)(4096 / 102.4) - 10 = 30 ms. A delta below 1 ms always counts as
	 * over the limit.
	 */
	private void Limiting(long delta, long readSize) {
		if ( limitSpeedInBytePerMills > 0f ) {
			if (readSize > 0 && (delta < 1 || ((float)readSize / (float)delta) > limitSpeedInBytePerMills)) {
				long needWaitTimeInMills = ( (int)((float)readSize/limitSpeedInBytePerMills) ) - delta;
				if ( needWaitTimeInMills > 0) {
					try {
						Thread.sleep(needWaitTimeInMills);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}



	/**
	 * Passes every check to the platform's default hostname verifier, so its answer is exactly
	 * that verifier's answer.
	 */
	public final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * Replaces the process-wide default socket factory for HttpsURLConnection with one built from
	 * the platform's default trust managers; failures are only printed.
	 */
	public static void trustAllHosts() {
		// Install the platform's default trust managers
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, tmf.getTrustManagers(), new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



}
