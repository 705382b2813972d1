/*
 * Base for border-less JFace dialogs drawn with a custom frame and a skinned bottom bar of label
 * buttons. JFace calls configureShell, where the subclass sizes the shell, then createContents,
 * which runs setShow, decorates the shell, then calls createCenter, addButtons when showButtons is
 * true, and addListener in that order. The bar routes OK to saveData, Cancel to close and the
 * optional default button to restoreDefault, swapping skin images on hover and press. close
 * disposes the shell and records that it ran.
 */
package cn.jalsavel.frame.view;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ProjectGuiUtil;
import cn.jalsavel.frame.skin.BorderStyler2;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 一些公共属性方法
 */
public abstract class KSPublicDialog extends Dialog implements PublicDialog{
	
	public static String NAME = "name";
	public static String VALUE = "value";
	
	// 界面大小
	protected int width = 100;
	protected int height = 100;
	
	// 是否销毁
	protected boolean close = false;
	// 加载状态
	protected boolean showProgress = true;
	// 底部按钮状态
	protected boolean showButtons = true;
	// 保存和取消按钮状态
	protected boolean optionStatus = false;
	// 底部默认按钮状态
	protected boolean showDefaults = false;
	
	private Composite parent;	

	protected CLabel ok;
	protected CLabel cancel;
	protected CLabel restoreDefaults;  // 默认还原按钮
	
	/**
	 * Created in createContents; setResizable, setShowMaxButton and setTopTitle dereference it, so
	 * they must run only after that point.
	 */
	private BorderStyler2 styler;
	
	protected KSPublicDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * 窗口样式设置，去掉系统边框
	 */
	protected void setShellStyle(int newShellStyle) {
		// OR keeps the style JFace passes in and adds NO_TRIM, dropping the native title bar and
		// border.
		super.setShellStyle(newShellStyle | SWT.NO_TRIM);
	}
	
	/**
	 * 界面属性设置
	 */
	protected void configureShell(Shell newShell) {
		// The subclass sizes the shell before KSUtil positions it.
		setSize(newShell);//设置对话框大小
		KSUtil.setShellLocation(newShell);  //设置对话框位置居中
	}
	
	//创建界面
	protected Control createContents(Composite panel) {
		panel.getShell().setImage(rm.getImage(KS.ICON_KS16));

		styler = new BorderStyler2();
		styler.setMaximizeWhenDoubleClick(false);
		// setShow goes between creating and applying the styler, so resize and maximize settings
		// reach decorateShell.
		setShow();
		// The composite returned by the styler, not panel, is the parent for all dialog content
		// and is what this method returns.
		Composite parent = styler.decorateShell(panel.getShell());
		parent.setLayout(KSUtil.getGridLayoutMargin0(1));
		createCenter(parent);

		// When showButtons is false, ok, cancel and restoreDefaults stay null.
		if(showButtons)
			addButtons(parent);
		addListener();
		return parent;
	}
	
	//设置界面大小
	public abstract void setSize(Shell newShell);
	
	//设置界面动作
	public abstract void setShow();
	
	//绘制主界面
	public abstract void createCenter(Composite parent);
	
	//加入底部按钮
	public void addButtons(Composite parent) {
		Composite statusBar = new Composite(parent, SWT.NONE);
		GridData barData = new GridData(GridData.FILL_HORIZONTAL);
		barData.horizontalSpan = 2;
		barData.heightHint = 36;
		statusBar.setLayoutData(barData);
		statusBar.setLayout(KSUtil.getGridLayoutMargin0(9));
		statusBar.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BOTTOMBACK));
		// INHERIT_FORCE makes the labels placed on the bar draw over its background image.
		statusBar.setBackgroundMode(SWT.INHERIT_FORCE);
		
		ProjectGuiUtil.createHorizLabel(statusBar);
		
		// restoreDefaults is created only when showDefaults is true; otherwise it stays null,
		// which addBottonListener checks.
		if (showDefaults) {
			restoreDefaults = ProjectGuiUtil.createCLabel(statusBar, 
					bc.getLanguageValue("BASE_DEFAULT") , null);
			restoreDefaults.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONBACK));
			ProjectGuiUtil.createSizeLabel(statusBar, 17);
		}
		
		ok = ProjectGuiUtil.createCLabel(statusBar, bc.getLanguageValue("BASE_OK"), null);
		ok.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONBACK));
		
		ProjectGuiUtil.createSizeLabel(statusBar, 17);
		cancel = ProjectGuiUtil.createCLabel(statusBar, bc.getLanguageValue("BASE_CANCEL"), null);
		cancel.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONBACK));
		ProjectGuiUtil.createSizeLabel(statusBar);
		
		// setButtonText runs after the labels exist so subclasses can change their text before
		// listeners are attached.
		setButtonText();
		addBottonListener();
	}
	
	/**
	 * 底部按钮点击事件
	 */
	private void addBottonListener(){
		// One listener serves every button and picks the action by comparing the event source with
		// each field.
		MouseListener ml = new MouseAdapter(){

			// By default OK calls the empty saveData, so it does nothing unless a subclass
			// overrides it.
			public void mouseUp(MouseEvent e) {
				if(e.getSource() == ok){
					saveData();
				}else if(e.getSource() == cancel){
					close();
				}else if(e.getSource() == restoreDefaults){
					restoreDefault();
				}
			}

			// Press shows the pressed image; mouseExit later restores the normal one.
			public void mouseDown(MouseEvent e) {
				if(e.getSource() == ok){
					ok.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONB_DOWN));
				}else if(e.getSource() == cancel){
					cancel.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONB_DOWN));
				}else if(e.getSource() == restoreDefaults){
					restoreDefaults.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONB_DOWN));
				}
			}
			
		};
		ok.addMouseListener(ml);
		cancel.addMouseListener(ml);
		if(restoreDefaults != null)
			restoreDefaults.addMouseListener(ml);
		
		MouseTrackListener mt = new MouseTrackAdapter(){
			public void mouseEnter(MouseEvent e) {
				if(e.getSource() == ok){
					ok.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONB_ENTER));
				}else if(e.getSource() == cancel){
					cancel.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONB_ENTER));
				}else if(e.getSource() == restoreDefaults){
					restoreDefaults.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONB_ENTER));
				}
			}
			public void mouseExit(MouseEvent e) {
				if(e.getSource() == ok){
					ok.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONBACK));
				}else if(e.getSource() == cancel){
					cancel.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONBACK));
				}else if(e.getSource() == restoreDefaults){
					restoreDefaults.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONBACK));
				}
			}
		};
		ok.addMouseTrackListener(mt);
		cancel.addMouseTrackListener(mt);
		if(restoreDefaults != null)
			restoreDefaults.addMouseTrackListener(mt);
	}

	/**
	 * 设置底部按钮内容
	 */
	protected void setButtonText() {
		
	}
	
	public abstract void addListener();
	
	/**
	 * 保存
	 */
	public void saveData(){

	}
	
	/**
	 * 默认还原
	 */
	public void restoreDefault(){

	}
	
	//绘制主面板
	protected Control createDialogArea(Composite panel) {
		// createContents is overridden and builds the content itself, so this just hands back
		// panel.
		return panel;
	}
	
	/**
	 * 屏蔽系统默认按钮
	 * @param panel
	 */
	protected final void createButtonsForButtonBar(Composite panel){
		
	}
	
	/**
	 * 关闭事件
	 */
	public boolean close() {
		PrintInfoUtil.print("---KSCommonDialog close-----");
		// Disposes the shell directly rather than through Dialog.close, and always reports true.
		close = true;
		getShell().dispose();
		return close;
	}
	
	public boolean isClose() {
		return close;
	}
	
	/**
	 * 设置界面是否可以改变大小
	 * @param show
	 */
	public void setResizable(boolean show){
		styler.setResizable(show);
	}
	
	/**
	 * 设置是否有最大化按钮
	 * @param showMaxButton
	 */
	public void setShowMaxButton(boolean showMaxButton){
		styler.setShowMaxButton(showMaxButton);
	}
	
	/**
	 * 动态设置对话框标题
	 * @param str
	 */
	public void setTopTitle(String str){
		// Changes the text of the label the styler exposes, so it needs the styler created in
		// createContents.
		CLabel labelLeve = styler.getLabelLeve();
		labelLeve.setText(str);
	}
	
}
