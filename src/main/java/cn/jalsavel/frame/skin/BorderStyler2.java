/*
 * Draws a custom window frame with a skinned title bar, caption buttons and resizable edges around
 * an SWT Shell, and hands back an inner Composite for the real content. decorateShell builds a
 * three-row grid of skin images and border labels; the show/resize setters must be called before
 * it, because their flags are read only while the frame is built. Edge and corner pieces share one
 * ExtrudeListener type whose six flags drive extrude, and the title label drives move; both paths
 * record the press in the shared point field and then open a modal Tracker. Minimize and maximize
 * toggle between saved bounds and a small strip or the display client area. Strips are spread out
 * through a static set shared by every instance.
 */
package cn.jalsavel.frame.skin;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ResourceManager;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.view.MainShell;
import cn.jalsavel.cs.view.PublicShell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tracker;

public class BorderStyler2 extends PublicShell implements IBorderControlProvider
{
	/**
	 * Source of system cursors, coordinate mapping and Trackers; the three public constructors set
	 * it, and the protected one does not.
	 */
	private Display display;
	/**
	 * The minimum size is applied only in setShellBound and setShellSize, so it limits a finished
	 * resize drag, not a move or a maximize.
	 */
	private int minWidth;
	private int minHeight;
	/*
	 * 窗口是否可以改变大小
	 */
	private boolean resizable;
	/*
	 * 是否显示最大化按钮
	 */
	private boolean showMaxButton;
	/*
	 * 是否显示最小化按钮
	 */
	private boolean showMinButton;
	/*
	 *是否双击最大化/恢复大小
	 */
	private boolean maximizeWhenDoubleClick;
	/*
	 * 移动的容忍度
	 */
	private int TOLERANCE = 8;
	private MainShell mainShell;
	/**
	 * When not empty, this wins over the shell's own text as the title bar caption.
	 */
	private String title;

	/**
	 * Unlike the other constructors, this one does not call initializeVariables or set display.
	 */
	protected BorderStyler2(Composite panel)
	{
		super(panel);
	}

	public BorderStyler2(String title)
	{
		super(null);
		this.display = Display.getCurrent();
		this.title = title;
		initializeVariables();
	}
	
	public BorderStyler2()
	{
		super(null);
		this.display = Display.getCurrent();
		initializeVariables();
	}
	
	/**
	 * Takes the display from the given shell rather than from the calling thread.
	 */
	public BorderStyler2(MainShell main)
	{
		super(null);
		this.mainShell = main;
		this.display = main.getDisplay();
		initializeVariables();
	}
	
	/**
	 * Sets the defaults that the setters can override, as long as they are called before
	 * decorateShell.
	 */
	protected void initializeVariables()
	{
		this.rm = ResourceManager.newInstance();
		// 窗口是否可以改变大小
		this.resizable = true;
		// 是否显示最大化按钮
		this.showMaxButton = true;
		// 是否显示最小化按钮
		this.showMinButton = true;
		// 是否双击最大化/恢复大小
		this.maximizeWhenDoubleClick = true;
		this.minHeight=100;
		this.minWidth=100;
	}
	
	/**
	 * Builds the whole frame inside the given shell and returns the center Composite, which
	 * callers fill with content. The flags resizable, showSkin, showMenu, showMinButton and
	 * showMaxButton are read only here, so changing them afterwards has no effect on this frame.
	 */
	public Composite decorateShell(Shell setShell)
	{
		// Storing this styler under STYLER lets code that holds only the shell find its frame
		// again.
		shell = setShell;
		// 存储这个边框
		shell.setData(STYLER, this);
		// A one-column grid stacks the three rows: title bar, body with side borders, and bottom
		// edge.
		shell.setLayout(KSUtil.getGridLayoutMargin0(1));

		// ///////////////////////////////////////第一排//////////////////////////////////////////////////
		topPanel = new Composite(setShell, SWT.NONE);
		// Three columns: title area with the top-left corner, the caption buttons, and the
		// top-right corner.
		topPanel.setLayout(KSUtil.getGridLayoutMargin0(3));
		GridData grid = new GridData(GridData.FILL_HORIZONTAL);
		Image img = this.rm.getSkinImage(KS.CS_BG_TOP);
		// The title bar height follows the height of the top background image, so a taller skin
		// image gives a taller bar.
		grid.heightHint = img.getBounds().height;
		topPanel.setLayoutData(grid);
		topPanel.setBackgroundImage(img);
		// INHERIT_FORCE makes every child draw the bar's background image instead of its own
		// background.
		topPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Composite panent = new Composite(topPanel, SWT.NONE);
		panent.setLayout(KSUtil.getGridLayoutMargin0(2));
		panent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		Composite leftTop = new Composite(panent, SWT.NONE);
		Image image = this.rm.getSkinImage(KS.CS_BG_WNW);
		GridData gd = new GridData();
		// The top-left corner is a square whose side is the corner image's height.
		gd.widthHint = gd.heightHint = image.getBounds().height;
		leftTop.setLayoutData(gd);
		leftTop.setBackgroundImage(image);
		// Flags in order are extX, extY, extW, extH, incW, incH; this corner moves x and y and
		// resizes both ways, and width and height grow when the pointer moves left or up.
		if (resizable)
			addExtrudeListener(leftTop, SWT.CURSOR_SIZENWSE, new ExtrudeListener(true, true, true, true,
					false, false));

		top = new Label(panent, SWT.LEFT);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		// A 5-pixel strip across the top acts as the top resize handle.
		gd.heightHint = 5;
		top.setLayoutData(gd);
		if (resizable)
			addExtrudeListener(top, SWT.CURSOR_SIZENS, new ExtrudeListener(false, true, false, true,
					false, false));
		// /////////////////////////左边的标签
		addLeftLabel(panent);
		// The title label doubles as the drag handle for moving and the double-click target; its
		// listeners are attached in addListener.
		labelLeve = new CLabel(panent, SWT.NONE);
		if (KSUtil.isNotEmpty(title))
		{
			labelLeve.setText(title);
		}
		else
		{
			// The shell text is copied once, so later changes to the shell title do not reach this
			// label.
			labelLeve.setText(shell.getText());// 把Shell文本抄过来
		}
		labelLeve.setForeground(this.rm.getColor(KS.COLOR_TITLE_FOREGROUND));

		labelLeve.setImage(shell.getImage());
		grid = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
		labelLeve.setLayoutData(grid);
		labelLeve.setFont(this.rm.getFont(KS.FONT_DEFAULT_BOLD_11));

		// /////////////////////////右边的标签
		Composite centerPanent = new Composite(topPanel, SWT.NONE);
		centerPanent.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		// All margins and spacing are zeroed so the button images sit flush against each other.
		RowLayout row = new RowLayout();
		row.marginTop = 0;
		row.marginLeft = 0;
		row.marginWidth = 0;
		row.marginBottom = 0;
		row.marginHeight = 0;
		row.spacing = 0;
		centerPanent.setLayout(row);
		addButton(centerPanent);

		Composite rightPanent = new Composite(topPanel, SWT.NONE);
		rightPanent.setLayout(KSUtil.getGridLayoutMargin0(2));
		rightPanent.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		Composite rightTop = new Composite(rightPanent, SWT.NONE);
		rightTop.setBackgroundImage(this.rm.getSkinImage(KS.CS_BG_WNE));
		gd = new GridData();
		gd.heightHint = 5;
		gd.widthHint = 5;
		gd.horizontalSpan = 2;
		rightTop.setLayoutData(gd);
		if (resizable)
			addExtrudeListener(rightTop, SWT.CURSOR_SIZENESW, new ExtrudeListener(false, true, true,
					true, true, false));

		// A 4-pixel spacer under the top-right corner keeps the right column as wide as the corner
		// above it.
		Label label = new Label(rightPanent, SWT.NONE);
		gd = new GridData(GridData.FILL_VERTICAL);
		gd.widthHint = 4;
		label.setLayoutData(gd);

		addRightLabel(rightPanent);

		// /////////////////////////////第二层///////////////////////////////////////////////////////
		Composite centerPanel = new Composite(shell, SWT.NONE);
		// The body row is left border, center and right border; the borders created here replace
		// the top row's in the left and right fields.
		centerPanel.setLayout(KSUtil.getGridLayoutMargin0(3));
		centerPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		addLeftLabel(centerPanel);
		// This is the only Composite meant for caller content; it fills all free space of the body
		// row.
		center = new Composite(centerPanel, SWT.NONE);
		center.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		center.setLayout(KSUtil.getGridLayoutMargin0(1));
		addRightLabel(centerPanel);
		// /////////////////////////////第三层///////////////////////////////////////////////////
		Composite bottomPanel = new Composite(shell, SWT.NONE);
		bottomPanel.setLayout(KSUtil.getGridLayoutMargin0(3));
		bottomPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		leftBottom = new Composite(bottomPanel, SWT.NONE);
		gd = new GridData();
		gd.heightHint = 5;
		gd.widthHint = 5;
		leftBottom.setLayoutData(gd);
		// The bottom row mirrors the top row: two 5x5 corners around a 5-pixel-high edge.
		leftBottom.setBackgroundImage(this.rm.getSkinImage(KS.CS_BG_WSW));
		
		if (resizable)
			addExtrudeListener(leftBottom, SWT.CURSOR_SIZENESW, new ExtrudeListener(true, false, true,
					true, false, true));

		bottom = new Label(bottomPanel, SWT.LEFT);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 5;
		bottom.setLayoutData(gd);
		bottom.setBackgroundImage(this.rm.getSkinImage(KS.CS_BG_WS));
		// The bottom edge changes only the height and grows it when the pointer moves down.
		if (resizable)
			addExtrudeListener(bottom, SWT.CURSOR_SIZENS, new ExtrudeListener(false, false, false,
					true, false, true));

		rightBottom = new Composite(bottomPanel, SWT.NONE);
		gd = new GridData();
		gd.heightHint = 5;
		gd.widthHint = 5;
		rightBottom.setLayoutData(gd);
		rightBottom.setBackgroundImage(this.rm.getSkinImage(KS.CS_BG_WSE));
		if (resizable)
			addExtrudeListener(rightBottom, SWT.CURSOR_SIZENWSE, new ExtrudeListener(false, false,
					true, true, true, true));
		// Must run after addButton, because it attaches listeners only to the button labels that
		// were created.
		addListener();
		
		return center;
	}

	/**
	 * Key under which decorateShell stores this styler as shell data.
	 */
	public static final String STYLER = "styler";
	private Shell shell;
	private Label top;
	private Label left;
	private Composite topDown;
	private CLabel labelLeve;
	private Label right;
	private Composite center;
	private Composite leftBottom;
	private Label bottom;
	private Composite rightBottom;
	private Composite topPanel;

	/**
	 * Adds a 1-pixel border column. It is called for both the top row and the body row, so the
	 * right field ends up holding the body row's label. A drag here changes only the width and
	 * grows it when the pointer moves right.
	 */
	private void addRightLabel(Composite panel)
	{
		right = new Label(panel, SWT.LEFT);
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		gd.widthHint = 1;
		right.setLayoutData(gd);
		right.setBackground(this.rm.getColor(KS.SK_COLOR_BORDER));
		if (resizable)
			addExtrudeListener(right, SWT.CURSOR_SIZEWE, new ExtrudeListener(false, false, true,
					false, true, false));
	}

	/**
	 * Same as addRightLabel for the left side. A drag here moves x and widens the window when the
	 * pointer moves left.
	 */
	private void addLeftLabel(Composite panel)
	{
		left = new Label(panel, SWT.LEFT);
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		gd.widthHint = 1;
		left.setLayoutData(gd);
		left.setBackground(this.rm.getColor(KS.SK_COLOR_BORDER));
		if (resizable)
			addExtrudeListener(left, SWT.CURSOR_SIZEWE, new ExtrudeListener(true, false, true, false,
					false, false));
	}

	/**
	 * Skin and menu buttons are off by default and have no setter effect once decorateShell has
	 * run.
	 */
	private boolean showSkin = false;
	private Label skin;
	private boolean showMenu = false;
	private Label menu;
	private Label lblMin;
	private Label lblMax;
	private Label lblClose;

	/**
	 * Buttons are added left to right in this order; each optional one stays null when it is
	 * switched off, and later code checks for null.
	 */
	private void addButton(Composite topDown)
	{
		if (showSkin)
			skin = addLabel(topDown, KS.CS_BG_WSKIN);
		if (showMenu)
			menu = addLabel(topDown, KS.CS_BG_WMENU);
		if (showMinButton)
			lblMin = addLabel(topDown, KS.CS_BG_WMIN);

		if (showMaxButton)
			lblMax = addLabel(topDown, KS.CS_BG_WMAX);
		
		// The close button is always created, so lblClose is non-null after decorateShell.
		lblClose = addLabel(topDown, KS.CS_BG_WCLS);
	}

	private Label addLabel(Composite topDown, String imageName)
	{
		Label label = new Label(topDown, SWT.TOP);
		label.setImage(this.rm.getSkinImage(imageName));
		return label;
	}

	/**
	 * Gives the piece a resize cursor and routes both press/release and motion to the same
	 * listener, so they share the press point.
	 */
	private void addExtrudeListener(Control control, int cursorStyle, ExtrudeListener listener)
	{
		control.setCursor(display.getSystemCursor(cursorStyle));
		control.addMouseListener(listener);
		control.addMouseMoveListener(listener);
	}

	/**
	 * Wires hover images, clicks and title dragging. One listener of each kind serves every label,
	 * and it tells them apart by comparing the event source with the stored fields.
	 */
	private void addListener()
	{
		MouseTrackListener mt = new MouseTrackAdapter()
		{
			@Override
			public void mouseEnter(MouseEvent e)
			{
				// The cast holds because this listener is attached only to Label fields.
				Label lbl = (Label) e.getSource();

				if (lbl == skin)
				{
					setLabelImage(lbl, KS.CS_BG_WSKINC);
				}
				else if (lbl == lblMin)
				{
					// While minimized, the minimize button shows the restore image set instead of
					// the minimize one; the same rule applies to maximize below.
					setLabelImage(lbl, isMined ? KS.CS_BG_WREVC : KS.CS_BG_WMINC);
				}
				else if (lbl == lblMax)
				{
					setLabelImage(lbl, isMaxed ? KS.CS_BG_WREVC : KS.CS_BG_WMAXC);
				}
				else if (lbl == lblClose)
				{
					setLabelImage(lbl, KS.CS_BG_WCLSC);
				}
			}

			@Override
			public void mouseExit(MouseEvent e)
			{
				Label lbl = (Label) e.getSource();
				if (lbl == skin)
				{
					setLabelImage(lbl, KS.CS_BG_WSKIN);
				}
				else if (lbl == lblMin)
				{
					setLabelImage(lbl, isMined ? KS.CS_BG_WREV : KS.CS_BG_WMIN);
				}
				else if (lbl == lblMax)
				{
					setLabelImage(lbl, isMaxed ? KS.CS_BG_WREV : KS.CS_BG_WMAX);
				}
				else if (lbl == lblClose)
				{
					setLabelImage(lbl, KS.CS_BG_WCLS);
				}
			}
		};

		if (skin != null)
			skin.addMouseTrackListener(mt);
		if (lblMin != null)
			lblMin.addMouseTrackListener(mt);
		if (lblMax != null)
			lblMax.addMouseTrackListener(mt);
		if (lblClose != null)
			lblClose.addMouseTrackListener(mt);

		MouseListener ml = new SWTUtil.MouseClickListener()
		{
			@Override
			public void mouseDown(MouseEvent e)
			{
				Object lbl = e.getSource();
				if (e.getSource() == labelLeve)
				{
					// Only the first mouse button starts a title drag; the press position is kept
					// in label coordinates.
					if (e.button == 1)
					{
						point = new Point(e.x, e.y);
					}
				}
				else if (lbl == skin)
				{
					setLabelImage(lbl, KS.CS_BG_WSKINC);
				}
				else if (lbl == lblMin)
				{
					setLabelImage(lbl,isMined?KS.CS_BG_WREVH: KS.CS_BG_WMINH);
				}
				else if (lbl == lblMax)
				{
					setLabelImage(lbl, isMaxed ? KS.CS_BG_WREVH : KS.CS_BG_WMAXH);
				}
				else if (lbl == lblClose)
				{
					setLabelImage(lbl, KS.CS_BG_WCLSH);
				}
				else if (lbl == menu)
				{
					// The menu reacts on press, not on click, and delegates to setMenu.
					setMenu(menu);
				}
			}

			@Override
			public void mouseClick(MouseEvent e)
			{
				Object lbl = e.getSource();
				if (lbl == skin)
				{
					setLabelImage(lbl, KS.CS_BG_WSKINH);
				}
				else if (lbl == lblMin)
				{
					// The pressed image is set first, and doMinimized may then replace it when
					// restoring.
					setLabelImage(lbl, KS.CS_BG_WMINH);
					doMinimized();
				}
				else if (lbl == lblMax)
				{
					doMaximize();
				}
				else if (lbl == lblClose)
				{
					shell.close();
				}
				else if (lbl == labelLeve)
				{
					// A completed click on the title clears the press, so a later move without a
					// new press does not drag.
					point = null;
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
				PrintInfoUtil.print("mouseDoubleClick.getSource():" + e.getSource());
				if (e.getSource() == labelLeve)
				{
					PrintInfoUtil.print("mouseDoubleClick.getSource():" + e.getSource());
					// Both flags are read at event time, so a hidden maximize button also disables
					// double-click maximize.
					if (maximizeWhenDoubleClick && showMaxButton)
					{
						PrintInfoUtil.print("begin:maximizeWhenDoubleClick");
						// Clearing point first keeps the double-click's press from turning into a
						// drag.
						point = null;
						doMaximize();
						PrintInfoUtil.print("end:maximizeWhenDoubleClick");
					}
				}
			}
		};
		if (labelLeve != null)
			labelLeve.addMouseListener(ml);
		if (skin != null)
			skin.addMouseListener(ml);
		if (lblMin != null)
			lblMin.addMouseListener(ml);
		if (lblMax != null)
			lblMax.addMouseListener(ml);
		if (lblClose != null)
			lblClose.addMouseListener(ml);
		if (menu != null)
			menu.addMouseListener(ml);
		MouseMoveListener mv = new MouseMoveListener()
		{
			@Override
			public void mouseMove(MouseEvent e)
			{
				if (e.getSource() == labelLeve)
				{
					// No press recorded, or a maximized window, means no drag.
					if (point == null || isMaxed)
						return;
					// Offset between the press and the current pointer, in label coordinates;
					// pressing at (50,10) and moving to (53,25) gives x=-3 and y=-15.
					int x = BorderStyler2.this.point.x - e.x;
					int y = BorderStyler2.this.point.y - e.y;
					// A drag starts only once the pointer has left an 8-pixel square around the
					// press. In the example, |y|=15 passes the test even though |x|=3 is below it.
					if (Math.abs(x) < TOLERANCE && Math.abs(y) < TOLERANCE)
						return;
					move(x, y);
					// move normally clears point already; this clears it again when the Tracker
					// was cancelled.
					point = null;
				}
			}
		};
		if (labelLeve != null)
			labelLeve.addMouseMoveListener(mv);
	}

	public void setMenu(Label menu)
	{

	}

	/**
	 * Minimize and restore share one toggle, so this restores when the window is minimized and
	 * minimizes otherwise.
	 */
	public void doRevMinimized()
	{
		doMinimized();
	}

	/**
	 * Toggles between the normal window and a 160x30 strip. Restoring reuses the bounds saved in
	 * oldBound and removes the shell from the shared strip set. Minimizing saves the bounds,
	 * places the strip at the client area's screen position and lets checkMinPosition move it away
	 * from other strips.
	 */
	private void doMinimized()
	{
		if (isMined)
		{
			// 都是通过这个参数来传递的，setBounds与setLocation传递不是一个方法上所以要以setLocation
			// 为准。
			shell.setBounds(oldBound);
			shell.setLocation(oldBound.x, oldBound.y);
			if(miniShellSet!=null)
			{
				miniShellSet.remove(shell);
			}
			setLabelImage(lblMin, KS.CS_BG_WMIN);
		}
		else
		{
			oldBound = shell.getBounds();
			// The window is minimized and then un-minimized around the resize, so it ends up
			// visible as a small strip, not iconified.
			shell.setMinimized(true);
			PrintInfoUtil.print("shell.getClientArea():" + display.map(shell, null, shell.getClientArea())
					+ "  shell.getBounds():" + display.map(shell, null, shell.getBounds()) + "  display.getBounds():" + display.getBounds()
					+ "  display.getClientArea():" + display.getClientArea());
			// The client area is mapped to display coordinates so the strip starts where the
			// window content was on screen.
			Rectangle r = display.map(shell, null, shell.getClientArea());
			r.width=160;
			r.height=30;
			checkMinPosition(r);
			shell.setBounds(r);
			shell.setMinimized(false);
			PrintInfoUtil.print("shell.getClientArea():" + display.map(shell, null, shell.getClientArea())
					+ "  shell.getBounds():" + display.map(shell, null, shell.getBounds()) + "  display.getBounds():" + display.getBounds()
					+ "  display.getClientArea():" + display.getClientArea());
		}
		// Flipped only after the branch ran, so the branches above read the state from before the
		// toggle.
		isMined = !isMined;
	}
	
	
	/**
	 * Moves r so it does not overlap the strips of other minimized shells, then records this shell
	 * in the static set. When the set is empty, r stays unchanged.
	 */
	private void checkMinPosition(Rectangle r)
	{
		if ( miniShellSet==null)
		{
			miniShellSet = new HashSet<Shell>();
		}
		if(miniShellSet.size()>0)
		{
			List<Rectangle> rlist=new ArrayList<Rectangle>();
			List<Shell> delList=new ArrayList<Shell>();
			
			// Disposed or null shells are collected and removed after the loop, because removing
			// from a HashSet while iterating it would throw.
			for(Shell s:miniShellSet)
			{
				if(s!=null&&!s.isDisposed())
				{
					rlist.add(s.getBounds());
				}
				else
				{
					delList.add(s);
				}
			}
			miniShellSet.add(shell);
			if(delList.size()>0)
			{
				miniShellSet.removeAll(delList);
			}
			// 从下向上，从左到右
			if(rlist.size()>0)
			{
				// Existing strips are sorted from the lowest on screen upward (larger y first),
				// then left to right.
				Collections.sort(rlist, new Comparator<Rectangle>()
						{

							@Override
							public int compare(Rectangle o1, Rectangle o2)
							{
								int r=o2.y-o1.y;
								return r==0?(o1.x-o2.x):r;
							}
						});
				Rectangle disRect = shell.getDisplay().getClientArea();
				
				// 反复移动，直到不再与任何已最小化窗口重叠
				while (true)
				{
					// Each pass moves r right of the first strip it hits, wrapping to x=0 one row
					// higher when it would pass the right edge. Example: r at (300,200) hitting a
					// strip at (300,200,160,30) moves to x=462; on a 600-wide client area 462
					// exceeds 440, so r becomes (0,168).
					boolean moved = false;
					for(Rectangle rect:rlist)
					{
						if(rect.intersection(r).isEmpty())
						{
							continue;
						}
						r.x=rect.x+rect.width+2;
						if (r.x > disRect.width-r.width)
						{
							r.x=0;
							r.y=r.y - r.height-2;
						}
						moved = true;
						break;
					}
					// A full pass with no overlap means r is placed; the shell was already added
					// to the set above.
					if (!moved)
					{
						return;
					}
				}
			}
		}
		// Reached when the set was empty or held no live shells; adding again is harmless because
		// it is a set.
		miniShellSet.add(shell);
		return;
	}
	
	/**
	 * Toggled by doMaximize and doMinimized; the hover and press handlers read them to choose
	 * between normal and restore images.
	 */
	private boolean isMaxed = false;
	private boolean isMined = false;
	Tracker tracker;
	/**
	 * The press point shared by the title drag and every border piece; null means no press is
	 * active. It starts in widget coordinates and is mapped to display coordinates before a
	 * resize.
	 */
	private Point point = null;
	/**
	 * Kept apart from oldMaxBound, so minimize and maximize each restore their own saved bounds.
	 */
	private Rectangle oldBound;
	private Rectangle oldMaxBound;

	/**
	 * Toggles between the display's client area and the bounds saved before maximizing.
	 */
	protected void doMaximize()
	{
		if (isMaxed)
		{
			// 都是通过这个参数来传递的，setBounds与setLocation传递不是一个方法上所以要以setLocation
			// 为准。
			shell.setBounds(oldMaxBound);
			shell.setLocation(oldMaxBound.x, oldMaxBound.y);
		}
		else
		{
			oldMaxBound = shell.getBounds();
			// The location is reset before the bounds are applied; the bounds then cover the whole
			// client area.
			shell.setLocation(0, 0);
			shell.setBounds(display.getClientArea());
			setLabelImage(lblMin, KS.CS_BG_WMIN);
		}
		isMaxed = !isMaxed;
	}

	/**
	 * Does nothing for anything that is not a Label, including null, so calls with a button that
	 * was never created are harmless.
	 */
	private void setLabelImage(Object lbl, String imageName)
	{
		if (lbl instanceof Label)
		{
			Label label = (Label) lbl;
			label.setImage(this.rm.getSkinImage(imageName));
		}
	}

	/**
	 * Shows a stippled outline of the client area in a modal Tracker and moves the shell to where
	 * the user drops it. Returns at once when no press is recorded.
	 */
	protected void move(int x, int y)
	{
		if (point == null)
			return;
		Rectangle rect = shell.getClientArea();
		rect = display.map(shell, null, rect);

		// One Tracker is reused; Move listeners left by an earlier extrude are removed so a stale
		// resize handler does not run during a move.
		if (tracker == null || tracker.isDisposed())
			tracker = new Tracker(display, SWT.NONE);
		else
			removeTrackerListener();
		tracker.setStippled(true);
		tracker.setRectangles(new Rectangle[] { rect });
		// open blocks until the user releases or cancels; a cancel returns without moving the
		// window.
		if (!tracker.open())
			return;
		rect = tracker.getRectangles()[0];
		// The shell's location is set to the dropped rectangle's corner, which came from the
		// client area's screen position.
		shell.setLocation(rect.x, rect.y);
		point = null;
	}

	@Override
	public void createContents(Composite panel)
	{
	}

	/**
	 * Read only while decorateShell builds the buttons, like the other show setters below.
	 */
	public void setShowMenu(boolean showMenu)
	{
		this.showMenu = showMenu;
	}

	public void setShowSkin(boolean showSkin)
	{
		this.showSkin = showSkin;
	}

	public void setShowMinButton(boolean showMinButton)
	{
		this.showMinButton = showMinButton;
	}

	public void setShowMaxButton(boolean showMaxButton)
	{
		this.showMaxButton = showMaxButton;
	}

	public void setResizable(boolean resizable)
	{
		this.resizable = resizable;
	}

	/**
	 * Read at double-click time, so unlike the other setters it takes effect even after
	 * decorateShell.
	 */
	public void setMaximizeWhenDoubleClick(boolean maximizeWhenDoubleClick)
	{
		this.maximizeWhenDoubleClick = maximizeWhenDoubleClick;
	}

	/**
	 * Turns a press and drag on a border piece into a resize. The six flags are extX, extY, extW,
	 * extH, incW and incH in that order: move the left or top side, change width or height, and
	 * whether the size grows with the pointer's movement or against it.
	 */
	class ExtrudeListener extends MouseAdapter implements MouseMoveListener
	{
		public ExtrudeListener(boolean... extArgs)
		{
			// Up to six flags are copied; extra arguments are ignored and missing ones stay false.
			for (int i = 0; i < extArgs.length && i < this.extArgs.length; i++)
			{
				this.extArgs[i] = extArgs[i];
			}
		}

		boolean[] extArgs = new boolean[6];

		@Override
		public void mouseMove(MouseEvent e)
		{
			// Motion without a press on this piece, such as plain hovering, is ignored.
			if (BorderStyler2.this.point == null)
				return;
			
			// 把按下时的坐标映射为屏幕坐标
			BorderStyler2.this.point = display.map((Control) e.widget, null,
					BorderStyler2.this.point);
			extrude(extArgs[0], extArgs[1], extArgs[2], extArgs[3], extArgs[4], extArgs[5]);
		}

		@Override
		public void mouseDown(MouseEvent e)
		{
			BorderStyler2.this.point = new Point(e.x, e.y);
		}

		@Override
		public void mouseUp(MouseEvent e)
		{
			BorderStyler2.this.point = null;
		}
	}

	/**
	 * Removes every Move listener from the shared Tracker; an empty array simply does nothing.
	 */
	private void removeTrackerListener()
	{
		Listener[] mls = tracker.getListeners(SWT.Move);
		if (mls != null)
		{
			for (int i = 0; i < mls.length; i++)
			{
				tracker.removeListener(SWT.Move, mls[i]);
			}
		}
	}

	/**
	 * Runs a modal Tracker resize from the recorded press point and applies the result with a
	 * minimum size. Each Move event rebuilds the outline from the starting client area shella, so
	 * the outline does not drift as events arrive.
	 */
	protected void extrude(final boolean extX, final boolean extY, final boolean extW,
			final boolean extH, final boolean incW, final boolean incH)
	{
		if (point == null)
			return;
		Rectangle rect = shell.getClientArea();
		rect = display.map(shell, null, rect);
		if (tracker == null || tracker.isDisposed())
			tracker = new Tracker(display, SWT.NONE);
		else
			removeTrackerListener();
		tracker.setStippled(true);
		tracker.setRectangles(new Rectangle[] { rect });

		// Snapshot of the starting screen rectangle; every Move computes from this and the press,
		// not from the previous outline.
		final Rectangle shella = display.map(shell, null, shell.getClientArea());
		tracker.addListener(SWT.Move, new Listener()
		{
			@Override
			public void handleEvent(Event e)
			{
				Rectangle rect = tracker.getRectangles()[0];
				if (extW)
				{
					// Example for the left edge: pressing at x=500 and moving to 480 gives
					// change=-20; incW is false, so it becomes 20 and the width grows by 20, while
					// x moves to shella.x-20 below.
					int change = e.x - BorderStyler2.this.point.x;
					if (!incW)
					{
						change = -change;
					}

					rect.width = shella.width + change;
				}
				else
				{
					rect.width = shella.width;
				}
				if (extH)
				{
					int change = e.y - BorderStyler2.this.point.y;
					if (!incH)
					{
						change = -change;
					}
					rect.height = shella.height + change;
				}
				else
				{
					rect.height = shella.height;
				}
				// 向左拉动的动画
				if (extX)
				{
					// Moving the left or top side keeps the opposite edge still, because the width
					// or height grows by the same amount that x or y drops.
					rect.x = shella.x + e.x - BorderStyler2.this.point.x;
				}
				else
				{
					rect.x = shella.x;
				}
				if (extY)
				{
					rect.y = shella.y + e.y - BorderStyler2.this.point.y;
				}
				else
				{
					rect.y = shella.y;
				}
				tracker.setRectangles(new Rectangle[] { rect });
			}
		});
		// A cancelled Tracker clears the press and leaves the bounds unchanged.
		if (!tracker.open())
		{
			point = null;
			return;
		}
		rect = tracker.getRectangles()[0];
		setShellBound(rect);
		point = null;
	}
	
	/**
	 * Enforces the minimum size on the dropped rectangle. A 60x300 outline becomes 100x300 while
	 * keeping its x and y.
	 */
	private void setShellBound(Rectangle bound)
	{
		bound.width = Math.max(this.minWidth,bound.width);
		bound.height = Math.max(this.minHeight,bound.height);
		shell.setBounds(bound);
	}

	/**
	 * Same minimum as setShellBound, but for a size change without a move.
	 */
	private void setShellSize(Point size)
	{
		size.x = Math.max(this.minWidth,size.x);
		size.y = Math.max(this.minHeight,size.y);
		shell.setSize(size);
	}

	public boolean isMined()
	{
		return isMined;
	}

	public Composite getCenter()
	{
		return center;
	}

	public CLabel getLabelLeve()
	{
		return labelLeve;
	}

	/**
	 * lblClose exists only after decorateShell, so this must not be called earlier.
	 */
	public void setLblClose(boolean enabled)
	{
		this.lblClose.setEnabled(enabled);
	}

	public Label getMenu()
	{
		return menu;
	}

	public Composite getTopPanel()
	{
		return topPanel;
	}

	/**
	 * The field holds the last left border created, which is the body row's label, not the top
	 * row's.
	 */
	@Override
	public Control getLeft()
	{
		return this.left;
	}

	@Override
	public Control getRight()
	{
		return this.right;
	}

	@Override
	public Control getTop()
	{
		return this.top;
	}

	@Override
	public Control getBottom()
	{
		return this.bottom;
	}

	public Composite getLeftBottom()
	{
		return leftBottom;
	}

	public Composite getRightBottom()
	{
		return rightBottom;
	}
	
	/**
	 * Size of each placeholder shell built by addMiniShell; this is separate from the 160x30 strip
	 * used by doMinimized.
	 */
	private int miniHeight=30;
	private int miniWidth=200;
	/**
	 * Static, so every styler shares the same placeholder map and strip set.
	 */
	private static Map<Shell, Shell> miniShells;
	private static Set<Shell> miniShellSet;

	/**
	 * Creates or reuses a small placeholder shell for this shell and places it where it does not
	 * overlap other placeholders. Entries whose owner or placeholder is disposed are removed along
	 * the way.
	 */
	void addMiniShell()
	{
		if (miniShells == null)
		{
			miniShells = new HashMap<Shell, Shell>();
		}
		Shell ms = miniShells.get(shell);
		if (ms == null)
		{
			ms = new Shell(Display.getDefault());
			// When the owner is disposed, its placeholder is removed from the map and disposed as
			// well.
			shell.addDisposeListener(new DisposeListener()
			{
				@Override
				public void widgetDisposed(DisposeEvent e)
				{
					Shell ms = miniShells.remove(shell);
					ms.dispose();
				}
			});
			Label label = new Label(ms, SWT.NONE);
			label.setBounds(0, 0, miniWidth, miniHeight);
			miniShells.put(shell, ms);
		}
		// The keys are copied because the loop removes entries from the map it would otherwise be
		// iterating.
		Set<Shell> set = new HashSet<Shell>();
		set.addAll(miniShells.keySet());
		// 记住已使用的Rectangle。为新的shell找到一个合理的位置。
		List<Rectangle> rects = new ArrayList<Rectangle>();
		for (Shell s : set)
		{
			if (s != null && !s.isDisposed())
			{
				Shell ts = miniShells.get(s);
				if (ts == null || ts.isDisposed())
				{
					miniShells.remove(s);
				}
				else
				{
					if (ts == ms)
					{
						// The shell's own placeholder is skipped, so it is never counted as a
						// conflict with itself.
						continue;
					}
					rects.add(ts.getBounds());
				}
			}
			else
			{
				Shell ts = miniShells.remove(s);
				if (ts != null && !ts.isDisposed())
				{
					ts.dispose();
				}
			}
		}
		Rectangle disRect = ms.getDisplay().getClientArea();
		// When the client area is narrower than one placeholder, a 3*miniWidth by 800 area is used
		// instead.
		if (disRect.width < miniWidth)
		{
			disRect = new Rectangle(0, 0, 3 * miniWidth, 800);
		}
		int i = 0;
		int j = 1;
		while (true)
		{
			// Candidate slots are tried left to right in steps of miniWidth; past the right edge
			// the column resets and the row index j grows. y is disRect.y minus j times
			// miniHeight, and the first slot that hits no other placeholder is used.
			int x = disRect.x + i++ * miniWidth;
			if (x > disRect.width + disRect.x)
			{
				i = 0;
				x = disRect.x;
				j++;
			}
			int y = disRect.y - j * miniHeight;
			Rectangle curRect = new Rectangle(x, y, miniWidth, miniHeight);
			boolean conflict = false;
			for (Rectangle r : rects)
			{
				if (r.intersection(curRect).isEmpty())
				{
					continue;
				}
				else
				{
					conflict = true;
					break;
				}
			}
			if (!conflict)
			{
				ms.setBounds(curRect);
				break;
			}
		}
	}
}
