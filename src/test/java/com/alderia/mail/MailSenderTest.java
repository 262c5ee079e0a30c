/*
 * Checks MailSender against a GreenMail SMTP server running in the test on the loopback interface.
 * A successful send must deliver exactly one message with the given subject, recipient and body. A
 * send to a port where nothing listens must return false and leave an error message behind.
 */
package com.alderia.mail;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

public class MailSenderTest {
	@Test
	public void mailArrives() throws Exception {
		// Port 0 with dynamicPort() lets GreenMail choose a free port, which is read back below
		// through getSmtp().getPort().
		GreenMail smtp = new GreenMail(
			new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		smtp.start();
		try {
			MailSender mail = new MailSender("iso-8859-1");
			String server = "127.0.0.1:" + smtp.getSmtp().getPort();
			// The error message is the assertion text, so a failed send reports its cause in the
			// test output.
			assertTrue(mail.getErrorMsg(), mail.sendText(server, "webpam@example.com",
				"admin@example.com", null, null, "RAID event", "description=Disk offline.\r\n"));

			MimeMessage[] msgs = smtp.getReceivedMessages();
			assertEquals(1, msgs.length);
			assertEquals("RAID event", msgs[0].getSubject());
			assertEquals("admin@example.com", msgs[0].getAllRecipients()[0].toString());
			assertTrue(GreenMailUtil.getBody(msgs[0]).contains("description=Disk offline."));
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void unreachableServerFails() throws Exception {
		//a port that was free a moment ago: nothing listens there
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		// The socket is closed before sending, so nothing accepts the connection and sendText must
		// return false.
		socket.close();

		MailSender mail = new MailSender("iso-8859-1");
		assertFalse(mail.sendText("127.0.0.1:" + port, "webpam@example.com",
			"admin@example.com", null, null, "RAID event", "body"));
		assertNotNull(mail.getErrorMsg());
	}
}
