package cn.jalsavel.cs.util;

/**
 * 打印信息工具
 * 
 */
public class PrintInfoUtil {

	/**
	 * 线程Sleep方法。
	 * 
	 * @param millis 毫秒
	 */
	public static void sleep(long millis){
		try{
			// With KS.isSleep false this returns at once. An interruption is only logged.
			if(KS.isSleep){
				Thread.sleep(millis);
			}
		}catch (Exception e) {
			PrintInfoUtil.print(e);
		}
	}
	
	/**
	 * 打印状态信息。 主要用于socket状态的输出。
	 * 
	 * @param string 内容
	 */
	public static void printStatus(String string){
		if(KS.isPrintStatus){
			System.out.println(string);
		}
	}

	/**
	 * 打印URL信息。
	 * 
	 * @param url String
	 */
	public static void printURL(String url){
		if(KS.isPrintUrl){
			System.out.println(url);
		}
	}


	/**
	 * 打印信息。 当<code>KS.isPrint</code>为true的时候打印，否则不打印。
	 * 
	 * @param string String
	 */
	public static void print(String string) {
		if (KS.isPrint) {
			System.out.println(string);
		}
	}

	/**
	 * 打印异常信息。 当<code>KS.isPrintException</code>为true的时候打印，否则不打印。
	 * 
	 * @param string
	 *            String
	 */
	public static void print(String string,Throwable e) {
		// Only the message depends on the flag here; the stack trace is handled by
		// print(Throwable).
		if (KS.isPrintException) {
			System.out.println(string);
		}
		print(e);
	}
	
	/**
	 * 打印异常信息。 当<code>KS.isPrintException</code>为true的时候打印，否则不打印。
	 * 
	 * @param e Throwable
	 */
	public static void print(Throwable e){
		if (KS.isPrintException) {
			e.printStackTrace();
		}
		StringBuilder traceString = new StringBuilder();
		StackTraceElement[] trace = e.getStackTrace();
		traceString.append(e.getMessage() + "\n");
		for (int i = 0; i < trace.length; i++){
			traceString.append("\tat " + trace[i] + "\n");
		}
	}

	/**
	 * 打印任务中的信息。 当KS.isPrintTask为true的时候打印，否则不打印。
	 * 
	 * @param string
	 *            String
	 */
	public static void printTask(String string) {
		if (KS.isPrintTask) {
			// Task messages go to stderr, unlike the other print methods.
			System.err.println(string);
		}
	}
}
