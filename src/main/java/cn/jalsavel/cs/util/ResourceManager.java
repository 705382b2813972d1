/*
 * A process-wide singleton that caches SWT colors, fonts, images and cursors and manages a skin
 * package. The constructor registers the base hex colors and the default fonts. setSkinPackage
 * checks that a skin directory exists, then loads its color.ini into skColorKV as upper-case hex
 * strings, each registered in the separate skin color registry. getSkinImage loads images lazily,
 * first from the skin directory and then from images/icon. getImage, getColor and getCursor also
 * create resources on the first request and reuse them after that.
 */
package cn.jalsavel.cs.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * ResourceManager 单实例类，(请使用ResourceManager)
 * 主要用于资源管理，如图片、颜色、字体
 * 皮肤包中图片， 皮肤包中颜色
 */
public class ResourceManager {

	/**
	 * Built eagerly when the class loads, so the registries below are created at that moment.
	 */
	private final static ResourceManager instance = new ResourceManager();

	public static ResourceManager newInstance() {
		return instance;
	}

	private ResourceManager() {
		PrintInfoUtil.print("----------new ResourceManager---------");
		loadColor();
		loadFont();
	}

	/**
	 * Holds the relative prefix images/skins/<name>/ once setSkinPackage succeeds.
	 */
	private String skinPackage = "";
	//皮肤包中颜色
	private ColorRegistry crSkin = new ColorRegistry();
	//皮肤包中图片
	private ImageRegistry irSkin = new ImageRegistry();
	//皮肤包中图片key
	private Set<String> skImageKey = new HashSet<String>();
	//皮肤包中颜色（key-value）
	private Map<String, String> skColorKV = new HashMap<String, String>();

	//颜色
	private ColorRegistry cr = new ColorRegistry();
	//图片
	private ImageRegistry ir = new ImageRegistry();
	//字体
	private FontRegistry fr = new FontRegistry();

	/**
	 * Keyed by SWT cursor constant; clear() disposes every entry.
	 */
	private Map<Integer, Cursor> cursors = new HashMap<Integer, Cursor>();


	public void loadFont() {
		PrintInfoUtil.print("-------ResourceManager loadFont-------");
		// Registers seven descriptions: bold at 12 down to 8 points, plus normal at 9 and 8
		// points. FontRegistry builds the actual Font on first get.
		FontData fontData = new FontData("", 12, SWT.BOLD);
		fr.put(KS.FONT_DEFAULT_BOLD_12, new FontData[] { fontData });

		fontData = new FontData("", 11, SWT.BOLD);
		fr.put(KS.FONT_DEFAULT_BOLD_11, new FontData[] { fontData });

		fontData = new FontData("", 10, SWT.BOLD);
		fr.put(KS.FONT_DEFAULT_BOLD_10, new FontData[] { fontData });

		fontData = new FontData("", 9, SWT.BOLD);
		fr.put(KS.FONT_DEFAULT_BOLD_9, new FontData[] { fontData });

		fontData = new FontData("", 8, SWT.BOLD);
		fr.put(KS.FONT_DEFAULT_BOLD_8, new FontData[] { fontData });

		fontData = new FontData("", 9, SWT.NORMAL);
		fr.put(KS.FONT_DEFAULT, new FontData[] { fontData });

		fontData = new FontData("", 8, SWT.NORMAL);
		fr.put(KS.FONT_DEFAULT_8, new FontData[] { fontData });
	}

	/**
	 * 基础颜色,构造函数初始化使用
	 */
	public void loadColor() {
		// Each addColor parses a hex key and registers it once in cr.
		PrintInfoUtil.print("-------ResourceManager loadColor-------");
		addColor(KS.COLOR_BG_LOGINBUTTONPANEL);
		addColor(KS.COLOR_BG_LOGINCONTENT);
		addColor(KS.COLOR_BLACK);
		addColor(KS.COLOR_FONT_LINK);
		addColor(KS.COLOR_GREEN);
		addColor(KS.COLOR_TABLE_LINE);

		addColor(KS.COLOR_WHITE);
		addColor(KS.COLOR_RED);

		addColor(KS.COLOR_REDDISH);

		addColor(KS.COLOR_BG_KSICONBTN_BORDER1);
		addColor(KS.COLOR_BG_KSICONBTN_BORDER2);
		addColor(KS.COLOR_BG_LINE);
		addColor(KS.COLOR_GRAY);
	}

	/**
	 * 设置皮肤包
	 */
	public boolean setSkinPackage(String skinPackage) throws Exception {
		// The existence check uses getAppSkinsPath, but colors then load from
		// getAppPath()/images/skins/<name>/color.ini, so both paths must name the same directory.
		File file = new File(FileUtil.getAppSkinsPath() + "/" + skinPackage);
		if (file.exists() && file.isDirectory()) {
			this.skinPackage = "images/skins/" + skinPackage + "/";
			loadSKColors();
			PrintInfoUtil.printTask("---ResourceManager setSkinPackage--皮肤包是:" + skinPackage);
			return true;
		} else {
			// On failure skinPackage and the loaded colors stay unchanged.
			throw new Exception("--找不到皮肤包--");
		}
	}

	/**
	 * 加载配置文件中定义的皮肤当前皮肤包颜色
	 * @throws Exception
	 */
	public void loadSKColors() throws Exception {
		InputStream is = null;
		try {
			String filePath = this.skinPackage	+ "color.ini";
			PrintInfoUtil.print("---ResourceManager 加载配置文件中定义的皮肤对应的颜色=" + filePath);
			is = new FileInputStream(FileUtil.getAppPath() + "/" + filePath);
			Properties colors = new Properties();
			colors.load(is);
			Enumeration<?> keys = colors.propertyNames();
			while(keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				String value = colors.getProperty(key).trim();
				// Keys already present are skipped, so the first loaded value wins until
				// clearSkinColorAndImage empties the map.
				if(skColorKV.get(key) == null) {
					// For example, a value of ff8800 is stored and registered as FF8800.
					String value16 = value.toUpperCase();
					skColorKV.put(key, value16);
					addSkinColor(value16);
				}
			}
		} catch (Exception e) {
			// Any error, such as a missing file or a bad hex value, becomes one generic exception.
			// Entries added before the error remain.
			throw new Exception("---加载配置文件中定义的皮肤对应的颜色 失败---");
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (Exception e2) {}
			}
		}
	}

	/**
	 * 获得皮肤包中的图片，皮肤包中没有时从图标目录加载
	 */
	public Image getSkinImage(String name) {
		Image image = irSkin.get(name);
		// Reloads when the image is not cached, is disposed, or its key was cleared from
		// skImageKey. Clearing the keys therefore makes the next request read from the current
		// skin.
		if (image == null || image.isDisposed() || !skImageKey.contains(name)) {
			PrintInfoUtil.print("########添加皮肤图片----=" + skinPackage + name);
			try {
				String path = FileUtil.getAppPath() + "/" + skinPackage + name;
				File file = new File(path);
				if(file.exists()) {
					Image img = new Image(Display.getDefault(), path);
					// ImageRegistry.put rejects a key that is already present, so the old entry is
					// removed first.
					irSkin.remove(name);
					irSkin.put(name, img);
					skImageKey.add(name);
					return img;
				}

				// The fallback is the shared icon directory.
				path = FileUtil.getAppPath() + "/images/icon/" + name;
				
				PrintInfoUtil.print("-添加皮肤图片--2222-------: " + path);
				Image img = new Image(Display.getDefault(), path);
				irSkin.remove(name);
				irSkin.put(name, img);
				skImageKey.add(name);
				return img;
			} catch (Throwable e) {
				PrintInfoUtil.print("获得皮肤包中的图片", e);
				// On failure the earlier registry entry is returned, which may be null or
				// disposed.
				return image;
			}
		} else {
			return image;
		}
	}

	/**
	 * 获得图片
	 */
	public Image getImage(String name) {
		Image image = ir.get(name);
		if (image == null || image.isDisposed()) {
			try {
				Image img = new Image(Display.getDefault(), FileUtil.getAppPath() + "/" + name);
				ir.put(name, img);
				image = ir.get(name);
			} catch (Exception e) {
				PrintInfoUtil.print("获得图片", e);
			}
		}
		return image;
	}

	/**
	 * 根据颜色KEY 返回16进制的颜色
	 */
	public String getSkinColorValue16(String name) {
		if(name == null) {
			name = "";
		}
		//获得颜色的value16值
		String value16 = skColorKV.get(name);
		return value16;
	}

	/**
	 * 根据颜色KEY 返回颜色
	 */
	public Color getSkinColor(String name) {
		if(name == null) {
			name = "";
		}
		//获得颜色的value16值
		String value16 = skColorKV.get(name);
		PrintInfoUtil.print("   value16 : " +  value16);
		// Unknown keys fall back to black, which is registered in the skin registry so that
		// crSkin.get can resolve it.
		if(value16 ==  null) {
			value16 = KS.COLOR_BLACK;
			addSkinColor(value16);
		}
		return crSkin.get(value16);
	}

	/**
	 * 增加颜色
	 */
	public Color addColor(String value16) {
		if(value16 == null) {
			return null;
		}
		// Upper-casing makes "ff0000" and "FF0000" share one entry.
		value16 = value16.toUpperCase();
		if (cr.get(value16) == null) {
			//取出10进制的RGB ，因为cr.put 接收是 10进制的，函数本身不支持16进制的
			RGB rgb = KSUtil.value16ToRgb(value16);
			cr.put(value16, new RGB(rgb.red, rgb.green, rgb.blue));
		}
		return cr.get(value16);
	}

	/**
	 * 根据16进制颜色值获取颜色，不存在时增加
	 */
	public Color getColor(String name) {
		if(name == null) {
			name = "";
		}
		// Normalizes the name the same way as addColor, then creates the color on a cache miss.
		name = name.toUpperCase();
		Color color = cr.get(name);
		if(color == null) {
			return addColor(name);
		}
		return color;
	}


	/**
	 * 增加皮肤颜色
	 */
	public void addSkinColor(String value16) {
		if(value16 == null) {
			return;
		}
		value16 = value16.toUpperCase();
		//取出10进制的RGB ，因为cr.put 接收是 10进制的，函数本身不支持16进制的
		RGB rgb = KSUtil.value16ToRgb(value16);
		// Registers the color again even when it already exists, replacing the RGB under that key.
		crSkin.put(value16, new RGB(rgb.red, rgb.green, rgb.blue));
	}


	/**
	 * 得到指定类型的游标，按类型缓存
	 */
	public Cursor getCursor(Display display, int type) {
		Cursor cur = cursors.get(type);
		if (cur == null) {
			// Later calls reuse the cached cursor whatever display they pass.
			cur = new Cursor(display, type);
			cursors.put(type, cur);
		}
		return cur;
	}

	/**
	 * 根据名称获取字体，未设置返回NULL
	 */
	public Font getFont(String name) {
		return fr.get(name);
	}

	public void clearSkinColorAndImage() {
		// The registries keep their entries, but clearing these keys lets loadSKColors accept new
		// values and makes getSkinImage reload images.
		skColorKV.clear();
		skImageKey.clear();
	}


	public void clear() {
		for (Map.Entry<Integer, Cursor> kvs : cursors.entrySet()) {
			kvs.getValue().dispose();
		}
		cursors.clear();
		// After this the map is gone, so clear must be the last call on the cursor cache.
		cursors = null;
	}
}
