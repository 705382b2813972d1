/*
 * Static helpers for SWT screens and strings: null-to-empty conversion, #RRGGBB to RGB and back, a
 * zero-margin GridLayout, centring a Shell, and clipping a Composite to rounded corners. It also
 * looks up a JVM property that an environment variable can override, and creates a folder under
 * the user's default directory. ControlPaint builds a Region of the client area and calls
 * subtractCorner once per corner before installing it. No state is kept between calls.
 */
package cn.jalsavel.cs.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.filechooser.FileSystemView;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * KS自己的一些公共方法等。
 * 
 */
public class KSUtil {
	
	/**
	 * 设置对话框位置。 当为了让对话框在屏幕中央，可以使用此方法
	 * @param shell 对话框的shell
	 */
	public static void setShellLocation(Shell shell){
		if (null == shell || shell.isDisposed()) { // 保证窗体不为null
			return;
		}
		int dw = shell.getDisplay().getClientArea().width;
		int dh = shell.getDisplay().getClientArea().height;
		Point size = shell.getSize();
		int width = size.x;
		int height = size.y;
		// Centres within the display's client area: a 1920x1080 area and an 800x600 shell give
		// (560, 240). A shell larger than the area is pinned to 0 on that axis.
		int x = (dw - width) / 2; // start.x
		int y = (dh - height) / 2; // start.y
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		shell.setLocation(x, y);
		shell.layout();
	}
	
	/**
	 * 获取字符串。 当字符串为null的时候，返回空字符串。
	 * 
	 * @param string String
	 * @return String
	 */
	public static String getString(String string) {
		if (string == null) {
			return "";
		} else {
			return string;
		}
	}
	
	/**
	 * 获取字符串。 当字符串为null的时候，返回空字符串。
	 * 
	 * @param value Object
	 * @return String
	 */
	public static String getString(Object value) {
		if (value == null) {
			return "";
		} else {
			return value.toString();
		}
	}
	
	
	/**
	 * 布尔判断。
	 * @param string String
	 * @return boolean 是否为true
	 */
	public static boolean isTrue(String string){
		Boolean b = null;
		try{
			// Boolean(String) is true only for "true" in any letter case; null or any other text
			// gives false.
			b = new Boolean(string);
		}catch(Exception e){
			b = false;
		}

		if(b == null){
			return false;
		}
		return b;
	}
	
	/**
	 * 验证字符串是否为空。 判断字符串是否为空字符串或是null 返回true。
	 * 
	 * @param string String
	 * @return boolean 是否为空
	 */
	public static boolean isEmpty(String string) {
		if (string == null || string.length() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 验证字符串是否不为空。 字符串为空字符串或是null 返回false。
	 * 
	 * @param string String
	 * @return boolean 是否不为空
	 */
	public static boolean isNotEmpty(String string) {
		return !isEmpty(string);
	}
	
	/**
	 * 16进制转RGB
	 * @param value String 16进制字符串
	 * @return RGB
	 */
	public static RGB value16ToRgb(String value){
		// Only the seven-character # form is parsed and anything else becomes black. A non-hex
		// digit in the right shape makes Hex2Int throw NumberFormatException.
		if(value == null || !value.startsWith("#") || value.length() !=7){
			return new RGB(0, 0, 0);
		}

		return new RGB(KSUtil.Hex2Int(value.substring(1, 3)), KSUtil
				.Hex2Int(value.substring(3, 5)), KSUtil
				.Hex2Int(value.substring(5, 7)));
	}
	/**
	 * RGB转16进制字符串类型
	 *
	 * @param rgb RGB
	 * @return String
	 */
	public static String rgbTo16Value(RGB rgb){
		if(rgb == null){
			rgb = new RGB(0, 0, 0);
		}
		StringBuilder sb = new StringBuilder();
		sb.append('#').append(int2Hex(rgb.red)).append(
				int2Hex(rgb.green)).append(int2Hex(rgb.blue));
		return sb.toString();
	}
	/**
	 * Pads to two upper-case digits: 10 gives 0A and 183 gives B7, so RGB(3,109,183) becomes
	 * #036DB7.
	 */
	private static String int2Hex(int i) {
		String s = Integer.toHexString(i);
		if (s.length() == 1)
			s = "0" + s;
		return s.toUpperCase();
	}
	
	
	private static int Hex2Int(String s) {
		return Integer.valueOf(s, 16);
	}
	
	public static GridLayout getGridLayoutMargin0(int numColumns){
		GridLayout gl = new GridLayout(numColumns,false);
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		return gl;
	}
	
	public static String getProperty(String key) throws IOException {
		if(key == null || key.length() < 1){
			System.out.println("未指定key，现列出所有JVM环境变量：");
			System.getProperties().list(System.out);
			return "未指定key，上面是所有JVM环境变量：";
		}
		// The JVM property is the fallback. The environment listing from cmd /c set on Windows, or
		// env on Linux, AIX or Unix, overrides it. Any other system returns the JVM value alone.
		String value = System.getProperty(key);
		// 从系统环境变量中查找，找到则覆盖JVM属性值
		String OS = System.getProperty("os.name").toLowerCase();
		 Process p = null;
		 if(OS.indexOf("windows")>-1){
			 p = Runtime.getRuntime().exec("cmd /c set");
		 }else if(OS.indexOf("linux")>-1 || OS.indexOf("aix")>-1 || OS.indexOf("unix")>-1){
			 p = Runtime.getRuntime().exec("env");
		 }
		if (p == null) {
			return value;
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line;
		int i;
		while ((line = br.readLine()) != null) {
			// Names match case-insensitively and only the first = splits the line, so PATH=a=b
			// yields a=b; the first matching line wins.
			if ((i = line.indexOf("=")) > -1
					&& key.equalsIgnoreCase(line.substring(0, i))) {
				value = line.substring(i + 1);
				break;
			}
		}
		br.close();
		p.destroy();
		return value;
	}
	
	
	
	public static String getMyDocumentDir(){
		String docDir = null;
		FileSystemView fsv = FileSystemView.getFileSystemView();
		// The folder is created when absent, and the path, ending in a slash, is returned.
		docDir = fsv.getDefaultDirectory().getAbsolutePath() + "/KuaiShangData/";
		File file = new File(docDir);
		if(!file.exists() || !file.isDirectory()){
			file.mkdirs();
		}
		return docDir;
	}

	/**
	 * 从区域中减去以end为圆心、radius为半径的圆弧之外、位于start与end之间矩形内的像素。
	 */
	public static void subtractCorner(Point start, Point end, int radius, Region region){
		int bx, ex, by, ey;
		if(start.x > end.x){
			bx = end.x;
			ex = start.x;
		}else{
			ex = end.x;
			bx = start.x;
		}
		if(start.y > end.y){
			by = end.y;
			ey = start.y;
		}else{
			ey = end.y;
			by = start.y;
		}
		// Scans the half-open box from the lower to the higher coordinate on each axis, removing
		// each pixel whose squared distance to end exceeds radius squared. With radius 5 and end
		// (5,5), pixel (0,0) scores 50 and (4,0) scores 26, so both go, while (4,1) scores 17 and
		// stays.
		int w2 = radius * radius;
		int x, y;
		for(int i = bx; i < ex ; i++){
			for(int j = by; j < ey; j++){
				x = end.x - i;
				y = end.y - j;
				if((x * x + y * y) > w2){
					region.subtract(i,j,1,1);
				}
			}
		}
	}
	
	public static void ControlPaint(Composite control , int radius){
		KSUtil.ControlPaint(control, radius, true);
	}
	
	/**
	 * 将控件裁剪为圆角。show为false时只处理上方两个角。
	 */
	public static void ControlPaint(Composite control , int radius, boolean show){
		Region oldR = control.getRegion();
		Region newR = new Region();
		Rectangle area = control.getClientArea();
		Point p1 = new Point(area.x, area.y);
		// Each corner pairs the area's corner with a centre radius pixels inward on both axes, so
		// only the pixels outside that quarter circle are cut.
		Point p = new Point(area.x + radius, area.y + radius);
		newR.add(area);
		KSUtil.subtractCorner(p1, p, radius, newR);
		p1 = new Point(area.x + area.width, area.y);
		p = new Point(p1.x - radius, p1.y + radius);
		KSUtil.subtractCorner(p1, p, radius, newR);
		if(show){
			p1 = new Point(area.x, area.y + area.height);
			p = new Point(p1.x + radius, p1.y  - radius);
			KSUtil.subtractCorner(p1, p, radius, newR);
			p1 = new Point(area.x + area.width, area.y + area.height);
			p = new Point(p1.x - radius, p1.y - radius);
			KSUtil.subtractCorner(p1, p, radius, newR);
		}
		// The previous region is disposed only after the new one is set, because every call
		// allocates a fresh Region.
		control.setRegion(newR);
		if(oldR != null){
			oldR.dispose();
		}
	}
}
