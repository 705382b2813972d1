/*
 * Message dialog with a wrapping label and a single OK button, fixed in size and without a
 * maximize button. Subclasses fill the label through setTitle, which createCenter calls once the
 * label exists. Pressing OK closes this dialog and, when the close flag is true, also the parent
 * shell given to the constructor.
 */
package cn.jalsavel.frame.view;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.ProjectGuiUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 消息提示框
 */
public abstract class KSHintDialog extends KSPublicDialog{
	
	// 弹窗 彻底关闭 false弹窗 true 真关闭
	protected boolean close = true;
	private Shell shell;

	protected CLabel title;
	
	protected KSHintDialog(Shell parentShell) {
		super(parentShell);
		shell = parentShell;
	}

	public void setSize(Shell newShell) {
	}

	/**
	 * Called by KSPublicDialog.createContents after the styler is built, so the styler these
	 * setters use already exists.
	 */
	public void setShow() {
		setResizable(false);
		setShowMaxButton(false);
		showProgress = false;
	}

	public void createCenter(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.FILL_VERTICAL));
		panel.setLayout(new GridLayout(1, false));		
		title = ProjectGuiUtil.createCLabel(panel, "", SWT.WRAP);
		setTitle();
	}
	
	/**
	 * 设置标题内容
	 */
	public abstract void setTitle();

	public void addButtons(Composite parent) {
		Composite statusBar = new Composite(parent, SWT.NONE);
		GridData barData = new GridData(GridData.FILL_HORIZONTAL);
		barData.horizontalSpan = 2;
		barData.heightHint = 25;
		statusBar.setLayoutData(barData);
		statusBar.setLayout(KSUtil.getGridLayoutMargin0(3));

		ProjectGuiUtil.createHorizLabel(statusBar);		
		ok = ProjectGuiUtil.createFocusButton(statusBar, 
				bc.getLanguageValue("BASE_OK"), new Listener() {
			public void handleEvent(Event event) {
				KSHintDialog.this.getShell().close();
				// close here is this class's own field, which hides the one in KSPublicDialog; it
				// defaults to true.
				if(close && shell != null && !shell.isDisposed())
					shell.close();
			}		
		});
		// Only OK is created, so cancel stays null and the parent's hover and press handling is
		// not attached.
		ok.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONBACK));
		
		ProjectGuiUtil.createHorizLabel(statusBar);
	}

	public void addListener() {
		
	}
	
	@Override
	public int open() {
		return super.open();
	}
	
}
