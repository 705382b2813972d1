/*
 * Shared resource and language managers, reached by every class that implements this interface.
 */
package cn.jalsavel.frame.view;

import cn.jalsavel.cs.util.BizConfig;
import cn.jalsavel.cs.util.ResourceManager;

/**
 * 对话框公共资源
 */
public interface PublicDialog {
	public static ResourceManager rm = ResourceManager.newInstance();	// 资源管理类
	public static BizConfig bc = BizConfig.newInstance();				// 语言管理类
}
