/*
 * Gathers constants shared by this package and its callers: debug switches that PrintInfoUtil
 * checks before writing to the console, the LANGUAGE key that BizConfig reads from base.ini, font
 * keys, #RRGGBB colour strings, icon paths and skin image file names. The switches are
 * package-private and not final, so code in this package can change them while running. HAND is
 * also not final and copies SWT's hand cursor code; every other field is a fixed string.
 */
package cn.jalsavel.cs.util;

import org.eclipse.swt.SWT;

public class KS {


	/*********版本号**********/
	/** 版本号 */
	public static final String VER = "3.0.1.05";
	public static final String KS_URL = "http://www.product.example";
	/*********杂项信息定义**********/
	/** 是否为开发环境 */
	static boolean isDev = false;
	/**
	 * Gates PrintInfoUtil.print(String), such as the language file path that BizConfig logs; off
	 * by default.
	 */
	static boolean isPrint = false; // 是否在控制台打印信息
	/**
	 * While false, PrintInfoUtil.sleep returns at once without pausing.
	 */
	static boolean isSleep = false; // 是否使用sleep方法
	/**
	 * The only switch on by default, so stack traces still reach the console through
	 * PrintInfoUtil.print(Throwable) while other output stays off.
	 */
	static boolean isPrintException = true;
	/**
	 * Gates PrintInfoUtil.printStatus.
	 */
	static boolean isPrintStatus = false; // 是否在控制台打印SocketStatus
	/**
	 * Gates PrintInfoUtil.printURL.
	 */
	static boolean isPrintUrl = false; // 是否在控制台打印URL地址
	/**
	 * Gates PrintInfoUtil.printTask, which writes to standard error rather than standard output.
	 */
	static boolean isPrintTask = false; // 是否在控制台打印任务信息
	
	/*********公共字段定义**********/
	/** 语言 */
	public static final String LANGUAGE = "LANGUAGE"; 
	
	/** 手形鼠标光标 */
	public static int HAND = SWT.CURSOR_HAND;

	/*********公共字体信息定义**********/
	/** 默认粗体字体 */
	public static final String FONT_DEFAULT_BOLD_12 = "font.de.12.bold";
	/**
	 * Each key encodes a point size and bold weight in the form font.de.<size>.bold. They are
	 * identifiers for looking up fonts, not fonts themselves.
	 */
	public static final String FONT_DEFAULT_BOLD_11 = "font.de.11.bold";
	public static final String FONT_DEFAULT_BOLD_10 = "font.de.10.bold";
	public static final String FONT_DEFAULT_BOLD_9 = "font.de.9.bold";
	public static final String FONT_DEFAULT_BOLD_8 = "font.de.8.bold";
	/** 默认字体 */
	public static final String FONT_DEFAULT = "font.de.9";
	/**
	 * Plain 8-point counterpart of FONT_DEFAULT.
	 */
	public static final String FONT_DEFAULT_8 = "font.de.8";

	
	/*
	 * 公共颜色定义 
	 */
	/**登录界面窗体内容部分背景色*/
	public static final String COLOR_BG_LOGINCONTENT = "#e5f2ff";
	/**登录界面按钮部分背景色*/
	public static final String COLOR_BG_LOGINBUTTONPANEL = "#c3e3fa";
	/**链接字体色*/
	public static final String COLOR_FONT_LINK = "#0006ff";
	  
	
	/**
	 * Colours are #RRGGBB strings that KSUtil.value16ToRgb turns into SWT RGB. Any value that is
	 * not exactly seven characters starting with # becomes black there.
	 */
	public static final String COLOR_LINK = "#036DB7";
	
	public static final String COLOR_TABLE_LINE = "#cccccc";

	public static final String COLOR_WHITE = "#FFFFFF";
	public static final String COLOR_BLACK = "#000000";

	public static final String COLOR_GREEN = "#06f85b";
	
	public static final String COLOR_RED = "#FF0000";
	
	public static final String COLOR_RED2 = "#D8E2E4";
	
	public static final String COLOR_REDDISH = "#FF4537";
	
	public static final String COLOR_GRAY = "#727070";
	
	
	
	
	
	/**
	 * A pair of border colours for icon buttons, in the same #RRGGBB form.
	 */
	public static final String COLOR_BG_KSICONBTN_BORDER1 = "#83D6F3";
	public static final String COLOR_BG_KSICONBTN_BORDER2 = "#FFFFFF";
	
	/**线的背景色*/
	public static final String COLOR_BG_LINE = "#e8f1f8";

	

	/************图标定义**************************************/
	/** KS LOGO 16*16 */
	public static final String ICON_KS16 = "images/icons/ks16.png";
	/**
	 * Paths are relative and share the images/icons/ folder; the number in each constant name
	 * matches the one in its file name.
	 */
	public static final String ICON_KS24 = "images/icons/ks24.png";
	public static final String ICON_KS32 = "images/icons/ks32.png";
	public static final String ICON_KS48 = "images/icons/ks48.png";
	public static final String ICON_KS = "images/icons/ksImg.png";
	/** 尖角标 */
	public static final String ICON_CHEVRONWHITE = "images/icons/chevron_white.gif";
	
	/*************通用皮肤控件图片******************************/
	/** 换肤按钮 */
	public static final String CS_BG_WSKIN = "w_skin.gif";
	/**
	 * Skin images are bare file names with no folder, unlike the ICON_ paths. Each button has a
	 * plain image plus _c and _h variants that share its base name.
	 */
	public static final String CS_BG_WSKINC = "w_skin_c.gif";
	public static final String CS_BG_WSKINH = "w_skin_h.gif";
	/** 窗体最小化按钮 */
	public static final String CS_BG_WMIN = "w_min.png";
	public static final String CS_BG_WMINC = "w_min_c.png";
	public static final String CS_BG_WMINH = "w_min_h.png";
	/** 窗体最大化按钮 */
	public static final String CS_BG_WMAX = "w_max.png";
	public static final String CS_BG_WMAXC = "w_max_c.png";
	public static final String CS_BG_WMAXH = "w_max_h.png";
	/** 窗体还原按钮 */
	public static final String CS_BG_WREV = "w_rev.png";
	public static final String CS_BG_WREVC = "w_rev_c.png";
	public static final String CS_BG_WREVH = "w_rev_h.png";
	/** 窗体关闭按钮 */
	public static final String CS_BG_WCLS = "w_cls.png";
	public static final String CS_BG_WCLSC = "w_cls_c.png";
	public static final String CS_BG_WCLSH = "w_cls_h.png";
	/** 菜单按钮 */
	public static final String CS_BG_WMENU = "w_menu.gif";
	public static final String CS_BG_WMENUC = "w_menu_c.gif";
	public static final String CS_BG_WMENUH = "w_menu_h.gif";
	/** 窗体四个角和边框 */
	public static final String CS_BG_WNW = "w_nw.png";
	public static final String CS_BG_WNE = "w_ne.png";
	public static final String CS_BG_WN = "w_n.png";
	public static final String CS_BG_WSE = "w_se.png";
	public static final String CS_BG_WSW = "w_sw.png";
	public static final String CS_BG_WW = "w_w.png";
	public static final String CS_BG_WE = "w_e.png";
	public static final String CS_BG_WS = "w_s.png";
	
	/**
	 * Single top-strip image, separate from the eight frame pieces.
	 */
	public static final String CS_BG_TOP = "w_top.png";
	
	/** 皮肤边框色 */
	public static final String SK_COLOR_BORDER = "#231815";

	/** 任务背景图标名称 */
	public static final String ICON_BARBACK = "update_barback.png";
	
	/** 底部背景 */
	public static final String ICONSKIN_BOTTOMBACK = "bottom_back.png";



	/** 开始下载图片 */
	public static final String ICONSKIN_DOWLOAD = "update_dowload.png";
	/** 取消按钮背景图片 */
	public static final String ICONSKIN_BUTTONBACK = "button_cls.png";
	/**
	 * Enter and down variants of the button_cls image. The set below ending in 2 repeats the same
	 * three states with separate files.
	 */
	public static final String ICONSKIN_BUTTONB_ENTER = "button_enter.png";
	public static final String ICONSKIN_BUTTONB_DOWN = "button_down.png";
	
	/** 取消按钮背景图片 */
	public static final String ICONSKIN_BUTTONBACK2 = "button_cls2.png";
	public static final String ICONSKIN_BUTTONB_ENTER2 = "button_enter2.png";
	public static final String ICONSKIN_BUTTONB_DOWN2 = "button_down2.png";
	/** 取消按钮禁用背景图片 */
	public static final String ICONSKIN_BUTTONBACK_DISABLED = "button_disabled.png";
	/** 更新异常 */
	public static final String ICONSKIN_UPDATEERROR = "update_error.png";
	/** 更新成功 */
	public static final String ICONSKIN_UPDATESUCCESS = "update_success.png";
	/** 更新成功 */
	public static final String ICONSKIN_UPDATESUC = "update_suc.png";
	/**
	 * Short-named counterpart of ICONSKIN_UPDATEERROR; update_suc and update_err form a second
	 * success and failure pair.
	 */
	public static final String ICONSKIN_UPDATEERR = "update_err.png";
	
	/************** 标题栏颜色 **********************/
	public static final String COLOR_TITLE_FOREGROUND = "#C3E4F5";
	
}
