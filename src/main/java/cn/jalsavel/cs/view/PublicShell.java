/*
 * Abstract base for SWT views that builds its widgets from the constructor and gives subclasses
 * resource and language helpers.
 */
package cn.jalsavel.cs.view;

import cn.jalsavel.cs.util.BizConfig;
import cn.jalsavel.cs.util.ResourceManager;

import org.eclipse.swt.widgets.Composite;

public abstract class PublicShell {
	
	protected String CLASS = "class";
	protected String COM = "com";
	
	protected ResourceManager rm = ResourceManager.newInstance();
	protected BizConfig bc = BizConfig.newInstance();
	
	/**
	 * createContents runs inside this constructor, before any subclass field initializers have
	 * run.
	 */
	protected PublicShell(Composite panel){
		createContents(panel);
	}
	
	/**
	 * 创建界面
	 * @param panel
	 */
	public abstract void createContents(Composite panel);
	
	protected void addLisener(){}
	
}
