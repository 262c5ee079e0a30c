/*
 * Sends one plain-text message per sendText call over SMTP, building a new JavaMail session from
 * the server string each time and reporting failure through a false result and getErrorMsg rather
 * than by throwing.
 */
package com.alderia.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail through an SMTP server given as "host" or "host:port".
 */
public class MailSender {
	/**
	 * Charset used to encode both the subject and the body text.
	 */
	private String charset = null;
	private String errorMsg = null;

	public MailSender(String charset) {
		this.charset = charset;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public boolean sendText(String server, String from, String to, String cc,
	                        String bcc, String subject, String body) {
		// Cleared first so getErrorMsg describes only the latest call.
		errorMsg = null;
		try {
			Properties props = new Properties();
			// Split at the first colon: "mailhost:2525" gives host "mailhost" and port "2525";
			// without a colon no port property is set.
			int n = server.indexOf(':');
			if (n < 0) {
				props.put("mail.smtp.host", server);
			} else {
				props.put("mail.smtp.host", server.substring(0, n));
				props.put("mail.smtp.port", server.substring(n + 1));
			}

			MimeMessage msg = new MimeMessage(Session.getInstance(props));
			msg.setFrom(new InternetAddress(from));
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			if (cc != null)
				msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
			if (bcc != null)
				msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
			msg.setSubject(subject, charset);
			msg.setText(body, charset);
			msg.setSentDate(new Date());
			Transport.send(msg);
		} catch (Exception e) {
			// Any failure, from address parsing to delivery, becomes false with the exception text
			// kept here.
			errorMsg = e.toString();
			return false;
		}
		return true;
	}
}
