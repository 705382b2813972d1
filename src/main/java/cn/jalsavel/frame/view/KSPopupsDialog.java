/*
 * Ready-made hint dialog whose icon, window title and message depend on which constructor built
 * it.
 */
package cn.jalsavel.frame.view;

import cn.jalsavel.cs.util.KSUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * 弹出框
 */
public class KSPopupsDialog extends KSHintDialog{

	private String titleStr = "";
	private String message = "";				//提示信息
	private boolean showError = false;
	private boolean showBc = false;	//是否要标题显示信息

	/**
	 * Only this constructor sets close; the others keep the true default from KSHintDialog.
	 */
	public KSPopupsDialog(Shell parentShell, String titleStr, String message,
			boolean showError, boolean close) {
		super(parentShell);
		this.close = close;
		this.titleStr = titleStr;
		this.message = message;
		this.showError = showError;
	}

	/**
	 * 设置弹出框属性
	 * @param parentShell			父类
	 * @param titleStr				标签
	 * @param message				内容
	 */
	public KSPopupsDialog(Shell parentShell, String titleStr, String message) {
		super(parentShell);
		this.titleStr = titleStr;
		this.message = message;
	}
	
	/**
	 * 消息按语言键取值后显示
	 * @param showBc				是否取语言信息
	 */
	public KSPopupsDialog(Shell parentShell, String message, boolean showBc){
		super(parentShell);
		// With showBc true, message is a language key, resolved in setTitle.
		this.showBc = showBc;
		this.message = message;
	}
	
	
	public void setTitle() {
		// The language-key case wins over showError and always uses the warning icon with a fixed
		// window title.
		if(showBc){
			getShell().setText("WARNING");
			title.setImage(getShell().getDisplay().getSystemImage(SWT.ICON_WARNING));
			title.setText(bc.getLanguageValue(message));
		}else{
			//设置标签内容
			if(showError){
				title.setImage(getShell().getDisplay().getSystemImage(SWT.ICON_ERROR));
				// An error replaces any title passed in, e.g. a title "Save" shows as "error!".
				titleStr = "error!";
			}else{
				
				title.setImage(getShell().getDisplay().getSystemImage(SWT.ICON_QUESTION));
			}
			getShell().setText(KSUtil.getString(titleStr));
			title.setText(KSUtil.getString(message));
		}
		
	}

}
