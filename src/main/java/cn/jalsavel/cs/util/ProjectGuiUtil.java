/*
 * Static factories that build SWT labels, links, buttons, text fields, separators and combos
 * inside a parent composite, and return each new widget with the shared default font, grid layout
 * data and colors applied as needed. Every color, skin image and cursor comes from the one
 * ResourceManager held in rm, so widgets built here share the same cached resources. createLink
 * and createFocusButton also attach listeners. createFocusButton turns a CLabel into a focusable,
 * keyboard-operable button whose background image follows focus, hover and press, and which passes
 * a finished click on to a caller's Listener.
 */
package cn.jalsavel.cs.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ProjectGuiUtil {


	/**
	 * newInstance returns the single eagerly built instance, so loading this class also runs the
	 * ResourceManager constructor and its color and font loading.
	 */
	static ResourceManager rm = ResourceManager.newInstance();


	public static Label createSizeLabel(Composite panel) {
		// Defaults to an 8-pixel-wide spacer with no text.
		return createSizeLabel(panel, 8);
	}

	public static Label createSizeLabel(Composite panel, int width) {
		Label label = new Label(panel, SWT.NONE);
		// GridData(width, height) sets the width and height hints; SWT.DEFAULT leaves the height
		// to the layout.
		label.setLayoutData(new GridData(width, SWT.DEFAULT));
		return label;
	}

	public static Label createSizeLabel(Composite panel, int width, int height) {
		Label label = new Label(panel, SWT.NONE);
		label.setLayoutData(new GridData(width, height));
		return label;
	}

	public static Label createLabel(Composite panel) {
		Label label = new Label(panel, SWT.NONE);
		// An empty label that fills the cell horizontally, used as filler.
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return label;
	}

	public static Label createLabel(Composite panel, int height) {
		Label label = new Label(panel, SWT.NONE);
		GridData grid = new GridData(GridData.FILL_HORIZONTAL);
		// Fixes the height while the width still fills the cell.
		grid.heightHint = height;
		label.setLayoutData(grid);
		return label;
	}

	public static Label createHorizLabel(Composite panel) {
		Label label = new Label(panel, SWT.NONE);
		// GRAB_HORIZONTAL makes this cell take the spare horizontal space of the row.
		label.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL));
		return label;
	}

	public static Label createVerticaLabel(Composite panel) {
		Label label = new Label(panel, SWT.NONE);
		label.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		return label;
	}

	public static Label createTitleLabel(Composite panel, String str) {
		Label label = new Label(panel, SWT.RIGHT);
		label.setText(str);
		GridData grid = new GridData();
		// SWT.RIGHT in the style aligns the text inside the label, while horizontalAlignment
		// aligns the label inside its grid cell.
		grid.horizontalAlignment = SWT.RIGHT;
		label.setLayoutData(grid);
		label.setFont(SWTUtil.getDefaultFont());
		return label;
	}

	public static Label createTitle(Composite panel, String str) {
		Label label = new Label(panel, SWT.NONE);
		label.setText(str);
		label.setFont(SWTUtil.getDefaultFont());
		return label;
	}

	public static Label createTitle(Composite panel, String str, int style) {
		Label label = new Label(panel, style);
		label.setText(str);
		label.setFont(SWTUtil.getDefaultFont());
		return label;
	}

	public static Label createCLabelTitle(Composite panel, String str, GridData grid) {
		Label label = new Label(panel, SWT.WRAP);
		// With a null grid no layout data is set, and the layout treats the label with its
		// defaults.
		if(grid != null) label.setLayoutData(grid);
		label.setText(str);
		label.setFont(SWTUtil.getDefaultFont());
		return label;
	}

	public static CLabel createTitle(Composite panel, String str, GridData grid) {
		// A caller-supplied grid is used as is, but its horizontalAlignment is overwritten with
		// CENTER.
		if(grid == null) grid = new GridData(GridData.FILL_HORIZONTAL);
		CLabel label = new CLabel(panel, SWT.CENTER);
		grid.horizontalAlignment = SWT.CENTER;
		label.setText(str);
		label.setLayoutData(grid);
		label.setFont(SWTUtil.getDefaultFont());
		return label;
	}

	public static CLabel createCLabel(Composite panel, String str) {
		CLabel label = new CLabel(panel, SWT.NONE);
		label.setText(str);
		label.setFont(SWTUtil.getDefaultFont());
		return label;
	}
	public static CLabel createCLabel(Composite panel, String str, int style) {
		CLabel label = new CLabel(panel, style);
		label.setText(str);
		label.setFont(SWTUtil.getDefaultFont());
		return label;
	}

	public static CLabel createCLabel(Composite panel, String str, GridData grid) {
		// Default cell is 72 by 22 pixels, vertically centered.
		if(grid == null) {
			grid = new GridData();
			grid.verticalAlignment = SWT.CENTER;
			grid.widthHint = 72;
			grid.heightHint = 22;
		}
		CLabel label = new CLabel(panel, SWT.CENTER);
		label.setText(str);
		label.setLayoutData(grid);
		label.setFont(SWTUtil.getDefaultFont());
		return label;
	}

	public static Label createLabel(Composite panel, String str) {
		return createLabel(panel, str, null);
	}

	public static Label createLabel(Composite panel, String str, Integer cols) {
		Label label = new Label(panel, SWT.WRAP);
		label.setText(str);
		label.setForeground(rm.getColor(KS.COLOR_GRAY));
		GridData grid = new GridData(GridData.FILL_HORIZONTAL);
		// A null cols keeps GridData's default span of one column; for example, cols 3 lets the
		// gray label stretch across three columns.
		if(cols != null) grid.horizontalSpan = cols.intValue();
		label.setLayoutData(grid);
		label.setFont(SWTUtil.getDefaultFont());
		return label;
	}

	public static CLabel createCLabel(Composite panel) {
		CLabel label = new CLabel(panel, SWT.NONE);
		label.setForeground(rm.getColor(KS.COLOR_GRAY));
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return label;
	}

	public static CLabel createCLabelRow(Composite panel) {
		// Bare CLabel with no font, color or layout data.
		return new CLabel(panel, SWT.NONE);
	}

	public static Link crateLink(Composite panel,String str) {
		Link link = new Link(panel, SWT.NONE);
		// The whole string becomes the link text, so a selection listener on the Link fires for
		// any click on it.
		link.setText("<A>" + str + "</A>");
		link.setFont(SWTUtil.getDefaultFont());
		return link;
	}

	public static CLabel createLink(Composite parent,String str) {
		CLabel label = new CLabel(parent, SWT.NONE);
		label.setText(str);
		label.setForeground(rm.getColor(KS.COLOR_LINK));
		// The hand cursor is fetched once and kept in the static field, using the display of the
		// first parent passed here.
		if(hand == null) hand = rm.getCursor(parent.getDisplay(), KS.HAND);
		label.addMouseTrackListener(new MouseTrackAdapter(){
			public void mouseEnter(MouseEvent e) {
				try {
					Control c = (Control)e.widget;
					// Hovering switches to the hand cursor so the plain CLabel acts like a link.
					c.setCursor(hand);
				} catch (Exception exc) {
					PrintInfoUtil.print(exc);
				}
			}
			public void mouseExit(MouseEvent e) {
				try {
					Control c = (Control)e.widget;
					// A null cursor restores the control's default cursor.
					c.setCursor(null);
				} catch (Exception exc) {
					PrintInfoUtil.print(exc);
				}
			}
		});
		return label;
	}
	/**
	 * Shared by every label created through createLink.
	 */
	private static Cursor hand;
	public static Button createButton(Composite panel,String str) {
		return createButton(panel, str, SWT.PUSH);
	}
	public static Button createButton(Composite panel,String str, int style) {
		Button button = new Button(panel, style);
		button.setText(str);
		button.setFont(SWTUtil.getDefaultFont());
		return button;
	}

	public static Text createText(Composite panel, Integer length) {
		// Delegates with show set to true.
		return createText(panel, length, true);
	}

	public static Text createText(Composite panel, Integer length, boolean show) {
		Text text = new Text(panel, SWT.BORDER);
		// With show, the field is 30 pixels wide and the length (10 when null) goes to
		// SWTUtil.setTextDigitsListener. Without show, no layout data is set, and the text limit
		// is applied only when a length is given.
		if(show) {
			GridData grid = new GridData(30, SWT.DEFAULT);
			if(length == null) {
				length = 10;
			}
			text.setLayoutData(grid);
			SWTUtil.setTextDigitsListener(text, length.intValue());
		} else {
			if(length != null) text.setTextLimit(length);
		}
		text.setBackground(rm.getColor(KS.COLOR_WHITE));
		return text;
	}

	public static Text createText(Composite panel, int length, GridData grid, int type) {

		// The default cell is 130 by 18, fills the column width, centers vertically and grabs
		// spare vertical space.
		if(grid == null) {
			grid = new GridData(GridData.FILL, GridData.CENTER, false, true);
			grid.heightHint = 18;
			grid.widthHint = 130;
		}
		// type adds extra style bits to the border, for example SWT.PASSWORD or SWT.MULTI.
		Text text = new Text(panel, SWT.BORDER | type);
		text.setLayoutData(grid);
		// SWT rejects a zero text limit, so length must be at least 1.
		text.setTextLimit(length);
		text.setBackground(rm.getColor(KS.COLOR_WHITE));
		return text;
	}


	public static Label createSeparator(Composite panel) {
		return createSeparator(panel, null);
	}

	public static Label createSeparator(Composite panel, GridData grid) {
		Label label = new Label(panel, SWT.VERTICAL | SWT.SEPARATOR);
		if(grid == null) {
			grid = new GridData(1, 22);
		}
		label.setLayoutData(grid);
		return label;
	}


	public static Combo createCombo(Composite parent) {
		// READ_ONLY lets the user pick only from the items and not type free text.
		Combo combo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
		combo.setBackground(rm.getColor(KS.COLOR_WHITE));

		return combo;
	}


	/**
	 * 创建可获得焦点的按钮
	 */
	public static CLabel createFocusButton(Composite panel, String str, Listener clickListener) {
		// The button size is taken from the resting skin background, so the label matches its
		// image exactly.
		Image image = rm.getSkinImage(KS.ICONSKIN_BUTTONBACK);

		GridData grid = new GridData();
		grid.verticalAlignment = SWT.CENTER;
		grid.widthHint = image.getBounds().width;
		grid.heightHint = image.getBounds().height;

		// Because grid is non-null, createCLabel uses it as given with a centered CLabel.
		final CLabel btn = createCLabel(panel, str, grid);
		btn.setBackgroundImage(image);

		// Space, Enter and keypad Enter send MouseDown on press and MouseUp on release. The mouse
		// listener below therefore handles keyboard activation the same way it handles the mouse.
		btn.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
				if(e.keyCode == ' ' || e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					btn.notifyListeners(SWT.MouseUp, null);
				}
			}
			public void keyPressed(KeyEvent e) {
				if(e.keyCode == ' ' || e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					btn.notifyListeners(SWT.MouseDown, null);
				}
			}
		});
		// Background image 2 marks the focused state, and the plain background marks the unfocused
		// state.
		btn.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				btn.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONBACK));
			}
			public void focusGained(FocusEvent e) {
				btn.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONBACK2));
			}
		});
		btn.addTraverseListener(new TraverseListener() {

			@Override
			public void keyTraversed(TraverseEvent e) {
				// Allowing traversal lets Tab and similar keys move focus into and out of this
				// CLabel.
				e.doit = true;
			}
		});
		MouseListener ml = new SWTUtil.MouseClickListener() {
			public void mouseDown(MouseEvent e) {
				// Focus is forced first, so isFocusControl tells whether focus was taken. It picks
				// DOWN2 when it was and DOWN otherwise.
				btn.forceFocus();
				if(btn.isFocusControl()) {
					btn.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONB_DOWN2));
				} else {
					btn.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONB_DOWN));
				}
			}
			@Override
			public void mouseClick(MouseEvent e) {
					// clickListener takes an untyped Event, so the fields it can use are copied
					// from the MouseEvent by hand. Position and state mask are not copied.
					Event event = new Event();
			        event.widget = e.widget;
			        event.button = e.button;
			        event.count = e.count;
			        event.data = e.data;
			        event.display = e.display;
					clickListener.handleEvent(event);
			}
		};
		btn.addMouseListener(ml);
		final MouseTrackListener mt = new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				// Hover images also have a focused variant marked 2, so the focus highlight stays
				// visible while hovering.
				if(btn.isFocusControl()) {
					btn.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONB_ENTER2));
				} else {
					btn.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONB_ENTER));
				}
			}
			public void mouseExit(MouseEvent e) {
				// Leaving restores the resting image that matches the current focus state.
				if(btn.isFocusControl()) {
					btn.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONBACK2));
				} else {
					btn.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONBACK));
				}
			}
		};
		btn.addMouseTrackListener(mt);
		return btn;
	}


}
