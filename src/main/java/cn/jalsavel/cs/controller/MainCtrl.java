/*
 * Runs an update window: it loads configuration and language text, measures the file to fetch,
 * opens the shell and runs a background job that downloads and applies an update while the SWT
 * event loop runs. When ifUpdateAll is false, the job fetches the archive at siteURL1 into a temp
 * folder and unpacks it into the application folder. When ifUpdateAll is true, or when that path
 * throws, it fetches siteURL2, launches the downloaded file and exits. The worker thread changes
 * widgets only through Display asyncExec or syncExec, reading the shell and mainShell fields that
 * openApp sets before scheduling.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.cs.util.BizConfig;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.view.MainShell;
import cn.jalsavel.frame.view.KSSuccessDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MainCtrl {
	/**
	 * Lazily created shared instance returned by newInstance.
	 */
	private static MainCtrl INSTANCE;
	
	/**
	 * Configuration and language table set by initConfigs; UI callbacks read localized messages
	 * from it through getLanguageValue.
	 */
	private BizConfig bc;

	/**
	 * Readable total size of the file being fetched, for example "12.50MB". It is computed in
	 * openApp, recomputed for siteURL2 when the archive update fails, and passed to the progress
	 * display by setProgressData.
	 */
	private String sizeStr; 
	
	/**
	 * Returns the shared controller, creating it on the first call.
	 */
	public static MainCtrl newInstance() {
		if(INSTANCE == null) {
			INSTANCE = new MainCtrl();
		}
		return INSTANCE;
	}

	private MainShell mainShell;  
	private Shell shell;
	/**
	 * Order matters here: startDownload returns without scheduling unless mainShell and shell are
	 * set, and sizeStr must exist before download progress shows it. If initConfigs fails, nothing
	 * is shown and the method returns. Otherwise the loop dispatches events until the shell is
	 * disposed, then ends the JVM.
	 */
	public void openApp(String siteURL1,String siteURL2, Boolean ifUpdateAll,String[] args){ 
		
		mainShell = new MainShell(args);
		boolean isConfig = initConfigs(); 
		PrintInfoUtil.printTask(" ====isConfig: "+isConfig);
		if(isConfig){
			// The size comes from a separate HTTP request made before the download starts.
			sizeStr = getDownloadSize(ifUpdateAll, siteURL1, siteURL2); 
			mainShell.configureShell();
			Display display = mainShell.getDisplay(); 
			shell = mainShell.getShell();
			// The job is scheduled before shell.open. The UI changes it posts run only when the
			// event loop below dispatches them.
			startDownload(siteURL1, siteURL2, ifUpdateAll); 
			//启动界面
			shell.open();  
			while (shell != null && !shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} 
			System.exit(0);
		}
	}

	/**
	 * Moves the network and unzip work off the UI thread. The job always returns OK_STATUS;
	 * failures are only logged or routed to manualDownload.
	 */
	private void startDownload(final String siteURL1,final String siteURL2, final Boolean ifUpdateAll){
		PrintInfoUtil.print("---------------siteURL1---: "+siteURL1+"  siteURL2: "+siteURL2); 
		if (mainShell == null) {
			return;
		}
		 
		if (shell != null && !shell.isDisposed()) {
			Job job = new Job("download"){
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try{
						String sPath = null;
						
						try {
							// Temp folder choice, in order: the TEMP property if non-empty,
							// otherwise AppData/Local/Temp under USERPROFILE, otherwise a Temp
							// folder under the documents directory.
							sPath  = KSUtil.getProperty("TEMP");
							
						} catch (IOException el) { 
							PrintInfoUtil.print("文件下载地址  ", el);
						}
						String savePath; 
						if(KSUtil.isNotEmpty(sPath)){
							PrintInfoUtil.print("--------------S:"+sPath); 
							savePath = sPath +"/"; 
						}else{
							String userProfile = System.getenv("USERPROFILE");
							savePath = userProfile +"/AppData/Local/Temp/"; 
							// The USERPROFILE-based path is kept only when that variable is set;
							// otherwise the documents fallback replaces it and the folder is
							// created.
							if(KSUtil.isEmpty(userProfile)){
								savePath = KSUtil.getMyDocumentDir() +"/Temp/"; 
								FileUtil.createPath(savePath);
							} 
						}  
						
						// The local name is the last path segment of the URL, so a URL ending in
						// /pkg/update.zip gives update.zip.
						File file = new File(siteURL1);
						String fileName = file.getName();  
						// Entries are written relative to the application folder, and
						// FileOutputStream replaces any existing file of the same name.
						String zippath = FileUtil.getAppPath()+"/";  
						
						try { 
							PrintInfoUtil.printTask(" savePath:   "+savePath+" fileName: "+fileName + "  zippath: "+ zippath+" ifUpdateAll2: "+ifUpdateAll);
							if(!ifUpdateAll){
								Display.getDefault().asyncExec(new Runnable() {
									
									public void run() {
										if (shell != null && !shell.isDisposed()) {
											mainShell.setProgressBarVisible(true);  
										}
									}
								});   
								
								//先滚动一下
								moveProgressBar(-1);
								
								getFileFromServer(siteURL1,savePath+fileName);
								Display.getDefault().asyncExec(new Runnable() {
									
									public void run() {
										if (shell != null && !shell.isDisposed()) {
											mainShell.setProgressBarVisible(false);  
											mainShell.setText(bc.getLanguageValue("KS_INSTALL"), false); 
											mainShell.setProgressBarVisible(true);
											mainShell.setShowParenl(false);
										}
									}
								});  
								
								// Resets the bar to 0, because moveProgressBar only moves forward
								// and the finished download left it near 100.
								moveProgressBar(-1);
									
								    //解压开始
									
								int lastProgress = -1;
							    long sum = 0;
								long size = 0;
							    // Makes two passes over the entries: the first sums the
							    // uncompressed sizes so that extraction can be shown as a
							    // percentage of the total.
							    ZipFile zf = new ZipFile(savePath+fileName);
								Enumeration<?> entries1 = zf.entries();  
								while (entries1.hasMoreElements()) {    
									ZipEntry entry = (ZipEntry) entries1.nextElement();    
									size += entry.getSize(); 
								}
							    
							    
							    Enumeration<?> entries = zf.entries();  
							    while (entries.hasMoreElements()) {		
							    	ZipEntry entry = (ZipEntry) entries.nextElement();    
							    	boolean isDir = entry.isDirectory();//是文件夹 
							    	// Directory entries are created and skipped. File entries are
							    	// written under zippath with their archive path.
							    	if (isDir) {  
							    		FileUtil.createPath(zippath+entry.getName());  
							    		continue;    
							    	}  

							    	String zipEntryName = entry.getName();//压缩文件中某个文件的名字  
							    	InputStream in = zf.getInputStream(entry);  
							    	OutputStream out = new FileOutputStream(zippath+zipEntryName);  
							    	byte[] buffer = new byte[8*1024]; 
							    	int readLen = 0;
							    	while ((readLen = in.read(buffer, 0, buffer.length)) != -1) {  
							    		sum += readLen;  
								    	// Percent of all bytes written so far, across every entry;
								    	// for example, 3 MB written of 12 MB gives 25.
								    	// moveProgressBar runs only when this integer changes, not
								    	// for every 8 KB buffer.
								    	int progress = (int) (sum * 100 / size);
								    	if(lastProgress != progress){
							    			moveProgressBar(progress);
							    			lastProgress = progress;
								    	}
								    	  
							    		out.write(buffer, 0, readLen);  
							    	}  
							    	in.close();  
							    	out.close();  
							    }  
							    zf.close(); 
									 
									if(mainShell != null || shell != null){
										Display.getDefault().asyncExec(new Runnable() {
											
											public void run() {
												try {
													if (shell != null && !shell.isDisposed()) {
														mainShell.setProgressBarSelection(100);
														mainShell.setProgressBarVisible(false);  
														mainShell.setText(bc.getLanguageValue("KS_UPGRADECOMPLETE"), true); 
													}
												} catch (Throwable e) {
													PrintInfoUtil.print(e);
												}
											}
										}); 
									}
								
							}else{
								// A full update goes straight to the installer download.
								manualDownload(siteURL2, savePath);
							}
						} catch (Throwable e) {
							PrintInfoUtil.print(e); 
							PrintInfoUtil.printTask(e.getMessage());
							// Any failure in the archive path, whether download, HTTP status or
							// unzip, falls back to the full installer. The size label is
							// recomputed for siteURL2 first.
							sizeStr = getDownloadSize(true, siteURL1, siteURL2);  
							
							manualDownload(siteURL2, savePath);
						} 
						
				    } catch (Throwable e) {
				    	PrintInfoUtil.print("开始下载",e);
				    }
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
	}
	
	/**
	 * Fetches and runs a full installer from siteURL2. With no siteURL2 it only shows a failure
	 * dialog. On success it launches the file with the system's associated program and exits at
	 * once. On failure it shows siteURL2 as a link so the user can fetch it by hand.
	 */
	private void manualDownload(final String siteURL2, String savePath){
		if(KSUtil.isEmpty(siteURL2)){
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					if (mainShell != null && shell != null && !shell.isDisposed()) {
						mainShell.setProgressBarVisible(false); 
						KSSuccessDialog.open(shell, null,bc.getLanguageValue("KS_UPDATEFIAL"), true,true);
					}
				}
			});
		}else{
			File file = new File(siteURL2);
			String fileName = file.getName(); 
			try{ 
				Display.getDefault().asyncExec(new Runnable() {

					public void run() {
						if (shell != null && !shell.isDisposed()) {
							mainShell.setProgressBarVisible(false); 
							mainShell.setText(bc.getLanguageValue("KS_SYSTEMUPDATEERROR"), false);
							mainShell.setProgressBarVisible(true);
						}
					}
				}); 
				moveProgressBar(-1);
				getFileFromServer(siteURL2,savePath+fileName);
				Display.getDefault().asyncExec(new Runnable() {
					
					public void run() {
						if (shell != null && !shell.isDisposed()) {
							mainShell.setProgressBarSelection(105);
							mainShell.setProgressBarVisible(false); 
							}
					}
				});
				String appPath = savePath + fileName;
				Program.launch(appPath);
		    	System.exit(0);
		    }catch (Exception e1) {
		    	PrintInfoUtil.print("下载新版失败 3 333\n  ", e1);
		    	Display.getDefault().asyncExec(new Runnable() {

					public void run() {
						if (shell != null && !shell.isDisposed()) {
							mainShell.setProgressBarVisible(false);  
			    			mainShell.setText(bc.getLanguageValue("KS_LINKADDRESS"), false);
			    			mainShell.setLinkText(siteURL2, KS.ICONSKIN_UPDATEERROR);
						}
					}
				}); 
			}   
		}
	}
    
	/**
	 * 从网络Url中下载文件
	 * @param url
	 * @param filePath
	 */
	public void getFileFromServer(String url, String filePath) throws HttpException{
		// Streams a GET response body to filePath, reporting progress as a percent of
		// Content-Length. A non-200 status, or a missing or zero length, raises HttpException
		// before the file is created. IOExceptions are rethrown wrapped in HttpException, and the
		// connection and its manager are released in every case.
		GetMethod get = new GetMethod(url);
		Display.getDefault().asyncExec(new Runnable() {
			
			public void run() {
				if (shell != null && !shell.isDisposed()) {
					mainShell.setProgressBarVisible(true);  
				}
			}
		});
		MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		try { 
			// 执行get
			HttpClient client = new HttpClient(connectionManager);
			int statusCode = client.executeMethod(get);
			long contentLen = 0;
			// Because of short-circuit evaluation, contentLen is read only for a 200 response. The
			// percent below divides by it.
			if (statusCode != HttpStatus.SC_OK
					|| (contentLen = get.getResponseContentLength()) <= 0) {
				throw new HttpException("文件下载失败!");
			}
			File pic = new File(filePath);
			FileOutputStream out = new FileOutputStream(pic);
			InputStream in = get.getResponseBodyAsStream();
			int pos = 0;    //游标
	    	int count = -1;
	    	int j = 1;  //序列
	    	int opos = 0; //旧游标
	    	double cost = 0.0; //消耗时间(s)
			int size = 1024*1024;  //1Mb
			byte[] buffer = new byte[size];
			Date bdate = new Date(); 
			long c_date = System.currentTimeMillis();
			int lastProgress = -1;
			while ((count = in.read(buffer, 0, size)) != -1) {
    			if(opos == 0){
    				opos = pos; 
    			}
    			long c_cost = System.currentTimeMillis() - c_date; 
    			// The speed and remaining-time label is refreshed only on reads that come more
    			// than 50 ms after the last refresh, which limits the blocking syncExec calls.
    			if(c_cost > 50){
    				c_date = System.currentTimeMillis();
			    	opos = pos; 
    			}
    			pos += count;
    			cost =  (System.currentTimeMillis() - bdate.getTime())*1.0/1000; 
    			// For example, 5 MB received of 20 MB gives b 0.25 and progress 25.
    			double b = pos * 1.0/contentLen;
    			int progress = (int)(b * 100);
    			PrintInfoUtil.print("----------------b: "+progress+" b2: "+b);
    			if (pos > 0 && cost > 0 && c_cost > 50) {
    				// Average speed since the start, in bytes per second. The remaining time is
    				// the bytes left divided by it; for example, 15 MB left at 1 MB/s gives 15 s,
    				// shown as "00:00:15 ".
    				double speed = pos / cost;  //平均速度
    				long  ipos = contentLen - pos;
    				double time =  ipos/speed;  //s 
    		    	String date = formatTime(time);
    		    	setProgressData(date, pos, speed);  
    			} 
				out.write(buffer, 0, count);
				PrintInfoUtil.print("progress1: "+progress+" qw:"+lastProgress);
				if(lastProgress != progress){
	    			moveProgressBar(progress);
	    			lastProgress = progress;
		    	}
			}
			out.close();
		} catch (IOException e) {
			throw new HttpException("IOException", e);
		} finally {
			// 释放资源
			get.releaseConnection();
			connectionManager.shutdown();
		}
	}

	
	/**
	 * Rounds to the nearest second and formats the result as hh:mm:ss. For example, 3725.4 becomes
	 * 3725, giving h 1, m 2, sec 5 and "01:02:05 ". Hours of 100 or more are printed in full.
	 */
	private static String formatTime(double times) {
		
		int sec = (int)(times+0.5); // 换算为秒
		int h = sec / 3600; // 算出小时
		sec %= 3600; // 余数
		int m = sec / 60; // 算出分钟
		sec %= 60; // 余数
		StringBuffer s = new StringBuffer();
		
		if(h!=0){
			if(h < 10){
				s.append("0"+h).append(":");
		    }else
		    	s.append(h).append(":");
		}else{
	    	s.append("00:");
		}
		
		if(m!=0){
			if(m < 10){
				s.append("0"+m).append(":");
		    }else
		    	s.append(m).append(":");
		}else{
	    	s.append("00:");
		}
		
		if(sec!=0){
			if(sec < 10){
				s.append("0"+sec).append(" ");
		    }else
		    	s.append(sec).append(" ");
		}else{
	    	s.append("00");
		}
		
		//不足1秒
		if(h==0&&m==0&&sec==0)
			s.append("0");
	    return s.toString();
	}
	
	/**
	 * Formats speed and position with two decimals, switching from KB to MB at 1 MiB. For example,
	 * 1536000 bytes/s shows "1.46MB/s" and 512000 bytes shows "500.00KB". It runs through
	 * syncExec, so the download thread waits until the UI has taken the values.
	 */
	public void setProgressData(final String date,final int ipos,final double speed) {
		Display.getDefault().syncExec(new Runnable() {
			
			public void run() { 
				DecimalFormat decim = new DecimalFormat("0.00"); 
				String v = "";
				double s = speed / (1024*1024);
				if(s < 1){
					s = speed / 1024; 
					v = decim.format(s)+"KB/s";
				}else{
					v = decim.format(s)+"MB/s";
				}
				String pos = ""; 
				final double p =  ipos*1.0 / (1024*1024);
				if(p < 1){
					double pb = ipos*1.0 / 1024; 
					pos = decim.format(pb)+"KB";
				}else{
					pos = decim.format(p)+"MB";
				} 
				PrintInfoUtil.print("----------pos: "+pos);
				if (shell != null && !shell.isDisposed()) {
					mainShell.setProgressBarData(date,pos,v,sizeStr);
				}
			}
		});
	}
	
	/**
	 * Blocks the caller until the UI thread has run. A value of -1 resets the bar to 0. Any other
	 * value only moves the bar forward, so a lower percent is ignored unless -1 was sent first.
	 */
	public void moveProgressBar(final int progress){
		Display.getDefault().syncExec(new Runnable() { 
			public void run() { 
				PrintInfoUtil.print("---------22222--------progress: "+mainShell.getProgressBar().getSelection()+"  :"+progress);
				if (shell != null && !shell.isDisposed()) {
					if(progress == -1){
						mainShell.setProgressBarSelection(0);
					}else if(mainShell.getProgressBar().getSelection() < progress){
						mainShell.setProgressBarSelection(progress);
					} 
				} 
			}
		}); 
	}
	
	/**
	 * Creates the shared BizConfig once, then reloads the base values and the "updateLanguage_"
	 * language entries on every call. Any exception is logged and returned as false, which keeps
	 * openApp from showing the window.
	 */
	public boolean initConfigs() {
		try{
			//初始化类
			if(bc == null){
				bc = BizConfig.newInstance();
			}
			bc.initBaseConfigValues();
			bc.initBizLanguage("updateLanguage_");
			return true;
		}catch(Exception  e){
			PrintInfoUtil.print("初始化配置", e);
			return false;
		}
	}
	
	/**
	 * Measures siteURL2 for a full update and siteURL1 otherwise, and formats the length the same
	 * way as setProgressData. For example, 2621440 bytes gives "2.50MB".
	 */
	private String getDownloadSize(Boolean ifUpdateAll,String siteURL1,String siteURL2){
		String totalSize = "";
		long length;
		if (ifUpdateAll) {
			length = getContentLength(siteURL2);
		}else{
			length = getContentLength(siteURL1);
		}
		DecimalFormat decim = new DecimalFormat("0.00"); 
		double size = length*1.0 / (1024*1024);  
		if(size < 1){
			double sizeB = length*1.0 / 1024; 
			totalSize = decim.format(sizeB)+"KB";
		}else{
			totalSize = decim.format(size)+"MB";
		}  
		return totalSize;
	}
	
	/**
	 * Opens a connection only to read the Content-Length header, then disconnects. It returns -1
	 * when the URL is malformed, the connection cannot be opened, or the server reports no length.
	 */
	private int getContentLength(String url){
		    URL downloadURL = null;
		    HttpURLConnection con = null;
		    try{
		    	downloadURL = new URL(url);
		    	con = (HttpURLConnection)downloadURL.openConnection();
		    }catch(Exception e){
		    	PrintInfoUtil.print(e);
		    }
		    
		    // unknown size when the connection could not be opened
		    int size = -1;
		    if (con != null) {
		    	size = con.getContentLength();
		    	con.disconnect();
		    }
		    return size;
		}
}
