/*
 * Shows a message fixed at construction by calling showMessageDialog on the given
 * IMessageDialogShowing when the command runs.
 */
package com.fenvalix.transport.gui.task.command;

import com.fenvalix.transport.gui.task.IGuiCommand;

public class ShowMessageDialogCommand implements IGuiCommand {

	private IMessageDialogShowing messageDialogShowing;
	
	private String message;

	public ShowMessageDialogCommand(IMessageDialogShowing messageDialogShowing, String message) {
		this.messageDialogShowing = messageDialogShowing;
		this.message = message;
	}
	
	@Override
	public void run() {
		this.messageDialogShowing.showMessageDialog(message);
	}

}
