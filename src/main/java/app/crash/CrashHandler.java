/*
 * Builds a text crash report for an uncaught exception, queues it for upload through StatReporter,
 * and then passes the exception on to the handler that was the default when this object was built.
 * buildReport supplies the header with app, configuration and device details. buildAppInfo fills
 * the configuration part from SdkContext, and buildCrashLog appends the stack traces and process
 * id. reportCrashLog logs the text, queues the upload on the background pool and then waits a
 * second. The previous handler is captured in the constructor, so whichever default is set at that
 * moment is the one called on a crash.
 */
package app.crash;

import app.config.SdkContext;
import app.util.AppUtils;
import app.util.DeviceInfo;

import android.content.Context;
import android.text.TextUtils;

import com.brivivia.framework.debug.LogUtil;
import com.brivivia.framework.utils.NetWorkUtil;
import com.brivivia.framework.utils.SDCardUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

// 全局的异常处理程序处理类.UncaughtExceptionHandler接口
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
    // 系统默认的UncaughtException处理类
    public Thread.UncaughtExceptionHandler previousHandler;
  
    public CrashHandler() {  
        // 获取系统默认的UncaughtException处理器
    	previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }  
  
    @Override  
    public void uncaughtException(Thread thread, Throwable ex) {  
        // A null throwable is ignored entirely, so neither the report nor the previous handler
        // runs.
        if (ex != null) { 
            // Exceptions from any step are caught and printed so the handler itself never throws;
            // if reportCrashLog throws, the previous handler and the later steps are skipped.
            try {  
            	// 上报崩溃日志
            	reportCrashLog(ex);
            	// 回调系统原始处理器
            	if (previousHandler != null) previousHandler.uncaughtException(thread, ex);
            	// 阻止回调
            	Thread.setDefaultUncaughtExceptionHandler(null);
            	// 关闭所有界面
                AppUtils.finishAllActivities();
            } catch (Exception e) {  
                e.printStackTrace();  
            }
        }  
    }
    
    // 输出并上报崩溃日志
    public final void reportCrashLog(Throwable ex) {
    	if (ex != null) {
    		// 创建崩溃日志的主体内容
    		String errorlog = buildCrashLog(ex);
    		// buildCrashLog returns an empty string for null input or when building fails, so in
    		// those cases nothing is logged or queued.
    		if (!TextUtils.isEmpty(errorlog)) {
				LogUtil.d("crash", errorlog);
				// The upload runs on StatReporter's thread pool, so this call returns before
				// anything is sent.
				StatReporter.report(2, "0", errorlog);
		    	try {
					// Blocks the crashing thread for one second, which gives the queued upload
					// time to run before control returns to uncaughtException.
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	}
    }
    
    // 创建崩溃日志的主体内容
    public final String buildCrashLog(Throwable ex) {
    	if (ex != null) { 
            try {
            	// 设置崩溃日志的主体内容
            	StringBuffer sb = new StringBuffer("");
            	// 设置标准的头部信息
            	sb.append(buildReport(SdkContext.getAppContext()));
            	// 设置异常详细信息
            	StringWriter info = new StringWriter();  
                PrintWriter printWriter = new PrintWriter(info);  
                // The top throwable's trace is written first, then the loop writes each cause in
                // turn, following getCause until it returns null.
                ex.printStackTrace(printWriter);  
                Throwable cause = ex.getCause();  
                // 输出异常原因
                while (cause != null) {  
                    cause.printStackTrace(printWriter);  
                    cause = cause.getCause();  
                }
                // Closing flushes the PrintWriter into the StringWriter, so toString sees all of
                // the text.
                printWriter.close();  
                String result = info.toString();  
                sb.append("--崩溃日志--\n");
                sb.append(result);
                // The process id ends the report, for example "PID=1234" on the last line.
                sb.append("\nPID=" + android.os.Process.myPid());
                
                return sb.toString();
        		
            } catch (Exception e) {  
                e.printStackTrace();
            }
        }
    	// Reached for null input or when building fails; callers treat the empty string as
    	// "nothing to report".
    	return "";
    }
    
    /**
     * 构建上报内容
     */
    public String buildReport(Context context) {
    	// Sections come in a fixed order, each with a header line and a blank line after it: app
    	// name, a literal SDK version, the configuration from buildAppInfo, then device details as
    	// one "label：value" line each.
    	StringBuilder sb = new StringBuilder();
    	String appInfo = buildAppInfo();
    	sb.append("--游戏名称--\n");
    	sb.append(DeviceInfo.getAppName(context)).append("\n\n");
    	sb.append("--SDK版本--\n");
    	sb.append("2.1.5").append("\n\n");
    	sb.append("--配置信息--\n");
    	sb.append(appInfo).append("\n\n");
    	sb.append("--手机信息--\n");
    	sb.append("机型：").append(DeviceInfo.getDeviceModel()).append("\n");
    	sb.append("系统：").append(DeviceInfo.getOsVersion()).append("\n");
    	sb.append("sdkInt：").append(DeviceInfo.getSdkVersion()).append("\n");
    	sb.append("是否有SD卡：").append(SDCardUtil.hasSDCard()).append("\n");
    	sb.append("网络类型：").append(NetWorkUtil.getNetworkType()).append("\n");
    	sb.append("分辨率：").append(DeviceInfo.getScreenSizeString()).append("\n");
    	sb.append("可用内存：").append(DeviceInfo.getAvailableStorage()).append("\n");
    	sb.append("总内存：").append(SDCardUtil.getTotalInternalMemorySize()).append("\n");
    	sb.append("机器码：").append(DeviceInfo.getDeviceSn()).append("\n");
		return sb.toString();
    }
    
    /**
     * 构造APP信息
     */
    public static String buildAppInfo() {
    	StringBuilder sb = new StringBuilder();
    	// If a getter throws partway, the text appended so far is kept, so the result may be
    	// partial or empty; for example, a failing getAppKey leaves just "AppId=<id>\n".
    	try {
			// Produces three lines with no trailing newline, and buildReport adds the separating
			// blank line.
			sb.append("AppId=").append(SdkContext.getAppId()).append("\n")
				.append("AppKey=").append(SdkContext.getAppKey()).append("\n")
				.append("ChannelId=").append(SdkContext.getChannelId());
		} catch (Exception e) {
			e.printStackTrace();
		}
        return sb.toString();
    }
}
