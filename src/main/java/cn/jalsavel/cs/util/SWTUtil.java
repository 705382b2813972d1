/*
 * Utility methods shared by the SWT views: a lazily created default font, digit-only text input, a
 * preset page-size combo, row-height and tooltip helpers, tree selection with ancestor expansion,
 * and deferred focus. It also holds reflection-based copying between getter/setter beans and maps,
 * with string-to-type conversion for setters. The nested MouseClickListener turns a mouse-up into
 * a click only when the release lands on the control. Everything is static except that listener.
 */
package cn.jalsavel.cs.util;

import java.io.IOException;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class SWTUtil {
	
	public final static boolean SHOW_DEFINEMENU = false;

	private static boolean showToolTip = false;

	private static Font defaultFont;

	private static BizConfig bc = BizConfig.newInstance();

	public static Font getDefaultFont() {
		// The font is built once and cached in the static field, so every later caller gets the
		// same Font instance.
		if (defaultFont == null) {
			// Display.getCurrent() is only non-null on a UI thread, so the first call must come
			// from the display thread.
			Font defFont = Display.getCurrent().getSystemFont();
			FontData data[] = defFont.getFontData();
			FontData titleData = null;
			if (data.length > 0) {
				PrintInfoUtil.print("---------- 取得系统的默认字体-----");
				// Copies name, height and style of the first system font entry; the fallback below
				// is used only when the system font reports no data.
				titleData = new FontData(data[0].getName(), data[0].getHeight(), data[0].getStyle());
			} else {
				titleData = new FontData("宋体", 12, SWT.BOLD);
			}
			defaultFont = new Font(Display.getDefault(), titleData);
		}

		return defaultFont;
	}

	public static void programLaunchByIE(String string) {
		// Runs the "explorer" command with the given string; only an IOException from exec falls
		// back to SWT's Program.launch.
		String command = "explorer " + string;
		try {
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			Program.launch(string);
		}
	}
	
	public static void setTextDigitsListener(final Text text) {
		// SWT.Verify fires before text is inserted, and e.text holds only the inserted part, so
		// deletions (empty text) pass unchanged.
		text.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event e) {
				String string = e.text;// 获取当前输入的内容
				char[] chars = new char[string.length()];// 转换数组
				string.getChars(0, chars.length, chars, 0);// 转换成单个字符
				for (int i = 0; i < chars.length; i++) {
					// One non-digit rejects the whole insertion, e.g. pasting "12a" inserts
					// nothing, not "12".
					if (!('0' <= chars[i] && chars[i] <= '9')) {// 如果不是数字
						e.doit = false;// 不允许输入
						return;
					}
				}
			}
		});
	}
	
	public static Combo createCombo(Composite pagePanel, String[] items) {
		if (items == null || items.length < 1) {
			// A null or empty array is replaced by the page-size presets.
			items = new String[] { "5", "10", "15", "20", "25", "35", "50", "100" };
		}
		Combo combo = new Combo(pagePanel, SWT.BORDER | SWT.READ_ONLY);
		combo.setItems(items);
		// Index 3 selects "20" in the defaults; with caller items shorter than four entries SWT
		// ignores the out-of-range index and nothing is selected.
		combo.select(3);
		combo.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		return combo;
	}
	
	public static void setTextDigitsListener(final Text text, int textLimit) {
		text.setTextLimit(textLimit);
		text.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event e) {
				String string = e.text;// 获取当前输入的内容
				char[] chars = new char[string.length()];// 转换数组
				string.getChars(0, chars.length, chars, 0);// 转换成单个字符
				for (int i = 0; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {// 如果不是数字
						e.doit = false;// 不允许输入
						return;
					}
				}
			}
		});
	}
	
	public static void setTableRowHeight(Table table, final int height) {
		table.addListener(SWT.MeasureItem, new Listener() {
			public void handleEvent(Event event) {
				// A height of zero or less leaves the table's own measured row height.
				if (height > 0) {
					event.height = height;
				}
			}
		});
	}

	public static void setToolTipText(Control control, String string) {
		if (control == null || control.isDisposed() || string == null) {
			return;
		}
		// Tooltips are applied only when showToolTip is true; it starts false and nothing in this
		// class changes it.
		if (showToolTip) {
			control.setToolTipText(string);
		}
	}
	
	public static Map setBean2Map(Object from) {
		if (from == null) {
			return null;
		}
		Map<String, Object> rmap = new HashMap<String, Object>();
		// getDeclaredMethods returns only methods declared on the object's own class, so inherited
		// getters are not copied.
		Method[] ms = from.getClass().getDeclaredMethods();
		if (ms != null) {
			for (int i = 0; i < ms.length; i++) {
				Method m = ms[i];
				String mName = m.getName();
				if (mName.startsWith("get")) {
					// The key is the getter name without "get" and with its first letter
					// lowercased, e.g. getUserName becomes "userName".
					String key = mName.substring(3, 4).toLowerCase() + mName.substring(4);
					try {
						// A getter that needs arguments or throws is printed and leaves its key
						// absent from the map.
						rmap.put(key, m.invoke(from));
						PrintInfoUtil.print("key: " + key + "  " + rmap.get(key));
					} catch (Exception e) {
						PrintInfoUtil.print(e);
					}
				}
			}
			return rmap;
		} else {
			return rmap;
		}
	}
	
	public static void map2Bean(Map<String, Object> map, Object bean) {
		Class clazz = bean.getClass();
		// getMethods includes public inherited setters, unlike the getter side above.
		Method[] ms = clazz.getMethods();
		for (Method m : ms) {
			String name = m.getName();
			if (name.startsWith("set")) {
				String key = name.substring(3, 4).toLowerCase() + name.substring(4);
				// Null map values are skipped, so a null never overwrites a bean field.
				if (map.get(key) != null) {
					try {
						// The raw value is tried first; on failure its toString() is converted for
						// the parameter type, e.g. "42" for setAge(int) becomes Integer 42.
						m.invoke(bean, map.get(key));
					} catch (Exception e) {
						Object o = mapinvoke(m, map.get(key).toString());
						if (o != null) {
							try {
								m.invoke(bean, o);
							} catch (Exception e1) {}
						}
					}
				}
			}
		}
	}

	private static SimpleDateFormat formatutil = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static SimpleDateFormat formatsql = new SimpleDateFormat("yyyy-MM-dd");

	private static Object mapinvoke(Method m, String value) {
		// wrap() maps a primitive parameter type to its wrapper, so int becomes Integer and the
		// String-constructor path below can handle it.
		Class c = MethodType.methodType(m.getParameterTypes()[0]).wrap().returnType(); //基本类型按包装类处理
		if (Boolean.class.equals(c)) {
			// Only "1" or "true" in any case yields true; every other string yields false rather
			// than null.
			return ("1".equals(value) || "true".equalsIgnoreCase(value)) ? true : false;
		}

		if (Date.class.equals(c)) {
			try {
				// The full date-time pattern is tried first, then the date-only pattern; null when
				// both fail, so map2Bean skips the setter.
				return formatutil.parse(value);
			} catch (Exception e) {
				try {
					return formatsql.parse(value);
				} catch (ParseException e1) {
					return null;
				}
			}
		}

		if (java.sql.Date.class.equals(c)) {
			try {
				return new java.sql.Date(formatsql.parse(value).getTime());
			} catch (ParseException e) {
				return null;
			}
		}

		try {
			// Other types need a public constructor taking one String; types without it, or values
			// it rejects, give null.
			return c.getConstructor(String.class).newInstance(value);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static void setTreeItemSelection(TreeItem item) {
		if (item == null || item.isDisposed()) {
			return;
		}
		// Ancestors are expanded first so the selected item is visible in the tree.
		setParentTreeItemExpanded(item, true);
		Tree tree = item.getParent();
		tree.select(item);
	}
	
	public static void setParentTreeItemExpanded(TreeItem item, boolean expanded) {
		TreeItem parentItem = item.getParentItem();
		// Recursion ends at a root item or a disposed ancestor.
		if (parentItem == null || parentItem.isDisposed()) {
			return;
		}
		parentItem.setExpanded(expanded);
		setParentTreeItemExpanded(parentItem, expanded);
	}
	
	public static void setControlFocus(final Control control) {
		if (control == null || control.isDisposed()) {
			return;
		}
		// asyncExec defers setFocus until the display processes its queued runnables, after the
		// current event finishes.
		control.getDisplay().asyncExec(new Runnable() {
			public void run() {
				control.setFocus();
			}
		});
	}
	
	/**
	 * Subclasses override mouseClick; mouseUp is final so the inside-the-control check cannot be
	 * skipped.
	 */
	public static abstract class MouseClickListener extends MouseAdapter {

		@Override
		public final void mouseUp(MouseEvent e) {
			try {
				Control c = (Control) e.widget;
				if (c == null || c.isDisposed()) {
					return;
				}
				Rectangle b = c.getBounds();
				// Event coordinates are relative to the control, so its bounds are moved to the
				// origin before the contains test.
				b.y = 0;
				b.x = 0;
				boolean doit = false;
				Point p = new Point(e.x, e.y);
				// A release inside the control, or an event at exactly 0,0, counts as a click.
				if (b.contains(p) || (e.x == 0 && e.y == 0)) {
					doit = true;
				} else {
					// 查询事件监听器
					Control pc = c;
					// Otherwise the point is mapped into each ancestor in turn; the first ancestor
					// containing it decides, and only if this same listener is registered there
					// for MouseUp.
					while ((pc = pc.getParent()) != null) {
						Listener[] ls = pc.getListeners(SWT.MouseUp);
						b = pc.getBounds();
						b.y = 0;
						b.x = 0;
						p = c.getDisplay().map(c, pc, e.x, e.y);
						if (b.contains(p)) {
							for (int i = 0; i < ls.length; i++) {
								if (ls[i] == this) {
									doit = true;
									break;
								}
							}
							break;
						}
					}
				}
				if (doit) {
					mouseClick(e);
				}
			} catch (Exception ee) {
				PrintInfoUtil.print(ee);
			}
		}

		public void mouseClick(MouseEvent e) {}
	}

}
