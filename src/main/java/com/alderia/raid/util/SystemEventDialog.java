package com.alderia.raid.util;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A window on the server's desktop that lists the events shown to it. On a headless JVM the
 * constructor throws java.awt.HeadlessException.
 */
public class SystemEventDialog extends JFrame {
	private JTextArea eventList = new JTextArea(10, 60);

	public SystemEventDialog() {
		super("System Event");
		eventList.setEditable(false);
		getContentPane().add(new JScrollPane(eventList));
		pack();
	}

	/**
	 * Each call appends one line and calls setVisible(true), so a window the user closed reappears
	 * with the next event.
	 */
	public void displayEventLogs(String time, String description) {
		eventList.append(time + "  " + description + "\n");
		setVisible(true);
		toFront();
	}
}
