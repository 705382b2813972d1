/*
 * Builds a borderless 440x296 download-progress window decorated by BorderStyler2, with a title
 * row, progress bar, speed and estimate labels, a hidden success panel and an OK/Cancel status
 * bar. The constructor creates only the shell; configureShell must run before any setter, because
 * it creates the widgets they use. A caller then drives the view through setProgressBarVisible,
 * setProgressBarSelection and setProgressBarData, and finishes with setText(text, true) for
 * success or setLinkText for a failure link. OK launches another program built from the
 * command-line arguments and exits the process; clicking the link opens its URL and exits.
 */
package cn.jalsavel.cs.view;

import cn.jalsavel.cs.util.BizConfig;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ProjectGuiUtil;
import cn.jalsavel.cs.util.ResourceManager;
import cn.jalsavel.frame.skin.BorderStyler2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class MainShell {

	private Shell shell;

	private Display display;

	private ResourceManager rm;

	private BizConfig bc;
	
	private String[] args;

	private Composite mainPanel;

	private CLabel title;
	
	private Link link;

	private Composite schedulePanel;

	private ProgressBar progressBar;

	private CLabel times;

	private CLabel current;
	
	private CLabel image;

	private Composite showPanel;

	private Composite successPanel;

	private CLabel succImage;

	protected CLabel ok;

	protected CLabel cancel;

	/**
	 * Display.getDefault() creates the display when none exists, so constructing this is enough to
	 * start SWT; the arguments are kept for saveData.
	 */
	public MainShell(String[] arguments) {
		args = arguments;
		display = Display.getDefault();
		shell = new Shell(display, SWT.NO_TRIM);
		shell.setSize(440, 296);
		KSUtil.setShellLocation(shell);
	}

	/**
	 * Resources and language texts are loaded here, not in the constructor, so every
	 * widget-creating step has to follow this call.
	 */
	public void configureShell() {
		rm = ResourceManager.newInstance();
		bc = BizConfig.newInstance();
		shell.setText(bc.getLanguageValue("KS_TITLE"));
		shell.setImage(rm.getImage(KS.ICON_KS24));
		BorderStyler2 styler = new BorderStyler2(shell.getText());
		styler.setMaximizeWhenDoubleClick(false);
		styler.setShowSkin(false);
		styler.setShowMenu(false);
		styler.setResizable(false);
		styler.setShowMaxButton(false);
		// 装饰shell
		styler.decorateShell(shell);
		Composite center = styler.getCenter();
		shell.addControlListener(new ControlListener() {
			public void controlResized(ControlEvent e) {
				KSUtil.ControlPaint(shell, 6);
			}
			public void controlMoved(ControlEvent e) {}
		});
		// All content goes into the styler's center area, under the decorated title bar.
		createCanvas(center);
	}

	private void createCanvas(Composite center) {
		Composite parent = new Composite(center, SWT.NONE);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout lay = KSUtil.getGridLayoutMargin0(1);
		lay.marginLeft = 15;
		parent.setLayout(lay);
		parent.setBackgroundImage(rm.getSkinImage(KS.ICON_BARBACK));
		// INHERIT_FORCE makes every child draw the parent's background image instead of its own
		// background.
		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		// title
		Composite titlePanel = new Composite(parent, SWT.NONE);
		GridData grid = new GridData(GridData.FILL_HORIZONTAL);
		grid.heightHint = 50;
		titlePanel.setLayoutData(grid);
		lay = KSUtil.getGridLayoutMargin0(2);
		lay.marginTop = 5;
		titlePanel.setLayout(lay);
		image = ProjectGuiUtil.createCLabel(titlePanel, "");
		grid = new GridData();
		// The icon spans both rows, so the title and the link stack beside it in the second
		// column.
		grid.verticalSpan = 2;
		image.setLayoutData(grid);
		image.setImage(rm.getSkinImage(KS.ICONSKIN_DOWLOAD));
		title = ProjectGuiUtil.createCLabel(titlePanel, bc.getLanguageValue("KS_INDOWNLOAD"));
		title.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
		link = ProjectGuiUtil.crateLink(titlePanel, " 请稍后");
		link.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true));
		// The link stays hidden until setLinkText fills in a URL.
		link.setVisible(false);
		// 只把可见的子控件交给布局
		mainPanel = new Composite(parent, SWT.NONE){
			// Hidden children are left out, so GridLayout gives no column to successPanel until it
			// is shown and mainPanel.layout() runs again.
			public Control[] getChildren() {
				List<Control> rs = new ArrayList<Control>();
				for (Control ct : super.getChildren()) {
					if (ct.getVisible()) rs.add(ct);
				}
				return rs.toArray(new Control[rs.size()]);
			}
		};
		mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		lay = KSUtil.getGridLayoutMargin0(2);
		lay.marginRight = 15;
		mainPanel.setLayout(lay);
		schedulePanel = new Composite(mainPanel, SWT.NONE);
		schedulePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		lay = KSUtil.getGridLayoutMargin0(1);
		lay.marginTop = 50;
		lay.horizontalSpacing = 5;
		lay.marginLeft = 25;
		lay.marginRight = 25;
		schedulePanel.setLayout(lay);
		progressBar = new ProgressBar(schedulePanel, SWT.NONE);
		grid = new GridData(GridData.FILL_HORIZONTAL);
		grid.heightHint = 24;
		progressBar.setLayoutData(grid);
		// With a 0–100 range, setProgressBarSelection takes a percentage.
		progressBar.setMaximum(100);
		progressBar.setMinimum(0);
		// The bar is hidden until setProgressBarVisible(true).
		progressBar.setVisible(false);
		showPanel = new Composite(schedulePanel, SWT.NONE);
		showPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		lay = KSUtil.getGridLayoutMargin0(2);
		lay.marginTop = 20;
		showPanel.setLayout(lay);
		ProjectGuiUtil.createTitleLabel(showPanel, bc.getLanguageValue("KS_ESTIMATE") + "：");
		times = ProjectGuiUtil.createCLabel(showPanel, "");
		times.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ProjectGuiUtil.createTitleLabel(showPanel, bc.getLanguageValue("KS_CURRENT") + "：");
		current = ProjectGuiUtil.createCLabel(showPanel, "");
		current.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Starts at zero speed until setProgressBarData supplies a value.
		current.setText("0 KB/s");
		successPanel = new Composite(mainPanel, SWT.NONE);
		successPanel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
		successPanel.setLayout(new FillLayout());
		succImage = ProjectGuiUtil.createCLabel(successPanel, "");
		// Stays hidden until setText(..., true) or setLinkText shows it.
		successPanel.setVisible(false);
		// The status bar is a sibling of the content panel inside center, so it sits below it.
		Composite statusBar = new Composite(center, SWT.NONE);
		grid = new GridData(GridData.FILL_HORIZONTAL);
		grid.heightHint = 36;
		statusBar.setLayoutData(grid);
		statusBar.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BOTTOMBACK));
		statusBar.setBackgroundMode(SWT.INHERIT_FORCE);
		// Five columns: a spacer, OK, a fixed-width spacer, Cancel, and a trailing spacer.
		statusBar.setLayout(KSUtil.getGridLayoutMargin0(5));
		addButtons(statusBar);
		addBottonListener();
	}

	public void addButtons(Composite statusBar) {
		ProjectGuiUtil.createHorizLabel(statusBar);
		// OK is hidden until setText is called with show set to true.
		ok = ProjectGuiUtil.createFocusButton(statusBar, bc.getLanguageValue("BASE_YES"), new Listener() {
			public void handleEvent(Event event) {
				saveData();
			}
		});
		ok.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONBACK));
		ok.setVisible(false);
		ProjectGuiUtil.createSizeLabel(statusBar, 17);
		cancel = ProjectGuiUtil.createFocusButton(statusBar, bc.getLanguageValue("BASE_CANCEL"), new Listener() {
			public void handleEvent(Event event) {
				close();
			}
		});
		cancel.setBackgroundImage(rm.getSkinImage(KS.ICONSKIN_BUTTONBACK));
		ProjectGuiUtil.createSizeLabel(statusBar);
	};

	/**
	 * The listener is registered only on the link, so only the link branch runs through it; OK and
	 * Cancel act through their own button listeners.
	 */
	private void addBottonListener() {
		MouseListener ml = new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if (e.getSource() == ok) saveData();
				else if (e.getSource() == cancel) close();
				else if (e.getSource() == link) {
					try {
						// The URL comes from the widget data stored by setLinkText.
						String siteURL2 = (String)link.getData("url");
						Program.launch(siteURL2);
						// The whole process exits right after the browser launch, not just this
						// window.
						System.exit(0);
					} catch (Throwable el) {
						PrintInfoUtil.print(el);
					}
				}
			}
		};
		link.addMouseListener(ml);
	}

	public boolean close() {
		PrintInfoUtil.print("---KSCommonDialog close-----");
		// Disposing the shell frees its widgets; any later setter call would hit disposed widgets.
		shell.dispose();
		return true;
	}
	
	private void saveData() {
		// The launch runs later on the UI thread, after the button event has finished.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				String appPath = null;
				// Fewer than four arguments, or an empty program name, falls back to launching
				// OnlineCS.exe from the application directory.
				if(args == null || args.length < 4 || KSUtil.isEmpty(args[0])){
					appPath = FileUtil.getAppPath() + "/OnlineCS.exe";
					if(KSUtil.isNotEmpty(appPath)){
						Program.launch(appPath);
					}
				}else{
					String name = args[0];
					appPath = FileUtil.getAppPath() + "/" + name;
					String pid = args[1];
					String thisSkin = args[2];
					String blogHost = args[3];
					// For arguments {"app.exe", "7", "blue", "host"} the command is
					// [appPath/app.exe, 7, blue, host].
					List<String> commend = new ArrayList<String>();
					commend.add(appPath);
					commend.add(pid);
					commend.add(thisSkin);
					commend.add(blogHost);
					PrintInfoUtil.printTask("==打开程序: " + appPath + "  pid:" + pid + "  blogHost:" + blogHost);
					ProcessBuilder child=new ProcessBuilder(commend);
					try {
						child.start();
					} catch (Throwable e) {
						PrintInfoUtil.print("打开程序" + name, e);
					}
				}
				// The process exits in both branches, even when the child failed to start.
				System.exit(0);
			};
		});
	}

	public Display getDisplay() {
		return display;
	}

	public Shell getShell() {
		return shell;
	}

	/**
	 * Guarded so the call is ignored after the window is disposed.
	 */
	public void setProgressBarVisible(boolean show) {
		if (progressBar != null && !progressBar.isDisposed()) {
			progressBar.setVisible(show);
		}
	}

	public void setText(String text, boolean show) {
		title.setText(text);
		// With show set to true the view switches to its success state: a new icon, OK shown,
		// Cancel relabelled, and the success panel brought into the layout.
		if (show) {
			image.setImage(rm.getSkinImage(KS.ICONSKIN_UPDATESUCCESS));
			ok.setVisible(true);
			cancel.setText(bc.getLanguageValue("BASE_NO"));
			successPanel.setVisible(true);
			succImage.setImage(rm.getSkinImage(KS.ICONSKIN_UPDATESUC));
			mainPanel.layout();
		}
	}

	public void setProgressBarSelection(int index) {
		// Unlike setProgressBarVisible, this does not check for disposal.
		progressBar.setSelection(index);
	}

	public void layout() {}
	
	public void setLinkText(String siteURL2, String imageStr) {
		image.setImage(rm.getSkinImage(imageStr));
		link.setVisible(true);
		// The anchor markup makes only the middle text a clickable link inside the localized
		// sentence.
		String ur = bc.getLanguageValue("KS_CLICK") + "<A href=\"" + siteURL2 + "\">" + bc.getLanguageValue("KS_THISLINK") + "</A>" + bc.getLanguageValue("KS_DOWNLOADSOFTWARE");
		link.setText(ur);
		link.setData("url", siteURL2);
		successPanel.setVisible(true);
		succImage.setImage(rm.getSkinImage(KS.ICONSKIN_UPDATEERR));
		mainPanel.layout();
		setShowParenl(true);
	}

	public void setProgressBarData(String date, String ipos, String v, String size) {
		// E.g. ("00:10", "300", v, "1200") shows "00:10   300/1200"; the speed label shows
		// KSUtil's string for v.
		times.setText(date + "   " + ipos + "/" + size);
		current.setText(KSUtil.getString(v));
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setShowParenl(boolean show) {
		showPanel.setVisible(show);
	}
	
}
