/*
 * Opens a KSPopupsDialog from any thread by queueing it on the parent shell's display thread.
 */
package cn.jalsavel.frame.view;

import cn.jalsavel.cs.util.PrintInfoUtil;

import org.eclipse.swt.widgets.Shell;

/**
 * 公共信息弹窗类
 */
public class KSSuccessDialog{
	
	/**
	 * 在界面线程中异步显示弹窗
	 * @param parentShell
	 * @param titleStr
	 * @param message
	 * @param showError
	 * @param close
	 */
	public static void open(final Shell parentShell, final String titleStr, 
			final String message, final boolean showError, final boolean close){
		// Null or disposed parent: nothing is shown; any error while building or opening the
		// dialog is logged, not rethrown.
		if (parentShell != null && !parentShell.isDisposed()) {
			parentShell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					try{
						KSPopupsDialog dialog =	new KSPopupsDialog(parentShell, titleStr, message, showError, close);
						dialog.open();
					} catch (Throwable e) {
						PrintInfoUtil.print("自定义弹窗", e);
					}
				}
			});
		}
	}
	
}
