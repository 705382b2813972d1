/*
 * Contract for supplying one control each for the left, right, top and bottom edges.
 */
package cn.jalsavel.frame.skin;

import org.eclipse.swt.widgets.Control;

/**
 * 界面提供者
 */
public interface IBorderControlProvider {
	public Control getLeft();
	public Control getRight();
	public Control getTop();
	public Control getBottom();
}
