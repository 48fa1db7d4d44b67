/*
 * Callback through which ShowMessageDialogCommand displays a text message to the user.
 */
package com.fenvalix.transport.gui.task.command;

public interface IMessageDialogShowing {
	public void showMessageDialog(String message);
}
