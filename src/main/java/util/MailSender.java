/*
 * Builds and sends an HTML mail over SMTP with STARTTLS, taking host, port and credentials from
 * AppSettings and acting as its own JavaMail authenticator. Callers set recipients, subject and
 * body through setters, may add file attachments, then call send. send checks those fields,
 * assembles a MimeMessage from the shared multipart and hands it to Transport. The constructor
 * registers content handlers in the default activation command map, which affects every later
 * lookup in the process.
 */
package util;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.FileDataSource;

import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;

import javax.mail.internet.InternetAddress;

public class MailSender extends javax.mail.Authenticator {

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(this.username, this.password);
    }

    public MailSender() {
        super();
        // Maps HTML, XML, plain text, multipart and rfc822 types to their JavaMail handlers so
        // those parts can be written out on send; the updated map is set as the default for the
        // whole process.
        javax.activation.MailcapCommandMap mc = (javax.activation.MailcapCommandMap) javax.activation.CommandMap.getDefaultCommandMap();
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        javax.activation.CommandMap.setDefaultCommandMap(mc);
    }

    private final String smtpHost = AppSettings.mailHost;

    private final String smtpPort = AppSettings.mailPort;

    /**
     * The socket-factory port reuses the same setting as the SMTP port.
     */
    private final String smtpSocketPort = AppSettings.mailPort;

    private String username = AppSettings.mailUser;

    private String password = AppSettings.mailPassword;

    private String from = "info@mailhost.example";

    private String subject = "";

    private String body = "";

    private final boolean debug = true;

    private final boolean auth = true;

    /**
     * Holds the attachments and, once send runs, the HTML body; parts added here stay for every
     * later send on this object.
     */
    private final javax.mail.Multipart multipart = new javax.mail.internet.MimeMultipart();

    /**
     * Has no default value, so setRecipients must be called before send.
     */
    private String[] recipients;

    private String cc;

    private String replyTo;

    /**
     * Because debug and auth are constant true, the result always includes mail.debug and
     * mail.smtp.auth; STARTTLS is required, and the plain javax.net.SocketFactory is used with
     * fallback disabled.
     */
    private Properties buildProperties() {
        Properties props = new Properties();
        props.put("mail.smtp.host", this.smtpHost);
        if (debug) {
            props.put("mail.debug", "true");
        }
        if (auth) {
            props.put("mail.smtp.auth", "true");
        }
        props.put("mail.smtp.port", this.smtpPort);
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.starttls.required", "true");
        props.put("mail.smtp.ssl.checkserveridentity", "true");
        props.put("mail.smtp.socketFactory.port", this.smtpSocketPort);
        props.put("mail.smtp.socketFactory.class", "javax.net.SocketFactory");
        props.put("mail.smtp.socketFactory.fallback", "false");

        return props;
    }

    public void addAttachment(File file) throws javax.mail.MessagingException {
        javax.mail.internet.MimeBodyPart attachmentPart = new javax.mail.internet.MimeBodyPart();
        FileDataSource source = new FileDataSource(file);
        attachmentPart.setDataHandler(new javax.activation.DataHandler(source));
        // The attachment is named after the file's own name, without its directory.
        attachmentPart.setFileName(file.getName());
        multipart.addBodyPart(attachmentPart);
    }

    public boolean send() throws Exception {
        Properties props = this.buildProperties();
        // Username, password, from, subject and body must all be non-empty and at least one
        // recipient must be set; otherwise an Exception is thrown rather than false returned, so
        // send only ever returns true.
        if (!username.equals("") && !password.equals("") && recipients.length > 0 && !from.equals("") && !subject.equals("") && !body.equals("")) {
            Session session = Session.getDefaultInstance(props, this);
            javax.mail.internet.MimeMessage msg = new javax.mail.internet.MimeMessage(session);
            msg.setFrom(new InternetAddress(from));
            InternetAddress[] addressTo = new InternetAddress[recipients.length];
            for (int i = 0; i < recipients.length; i++) {
                addressTo[i] = new InternetAddress(recipients[i]);
            }
            msg.setRecipients(javax.mail.Message.RecipientType.TO, addressTo);
            if (this.replyTo != null)
                msg.setReplyTo(new InternetAddress[]{new InternetAddress(replyTo)});
            // Only one CC address is supported, and it is added after the TO list.
            if (this.cc != null)
                msg.addRecipient(javax.mail.Message.RecipientType.CC, new InternetAddress(cc));

            msg.setSubject(this.subject);
            msg.setSentDate(new Date());
            javax.mail.internet.MimeBodyPart messageBodyPart = new javax.mail.internet.MimeBodyPart();
            messageBodyPart.setContent(this.body, "text/html; charset=UTF-8");
            // The body part is appended after any attachments, so it comes last in the multipart.
            multipart.addBodyPart(messageBodyPart);
            msg.setContent(multipart);

            // Transport.send connects with the session's properties and throws MessagingException
            // on failure, which propagates to the caller.
            Transport.send(msg);

            return true;
        } else {
            throw new Exception("Error en los par\u00e1metros de env\u00edo del correo");
        }
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Wraps a single address in a one-element recipient array, replacing any earlier list.
     */
    public void setRecipients(String string) {
        this.recipients = new String[]{string};

    }

    public void setFrom(String string) {
        this.from = string;
    }

    public void setCc(String string) {
        this.cc = string;
    }

    public void setSubject(String string) {
        this.subject = string;
    }

    public void setRecipients(String[] toArray) {
        this.recipients = toArray;
    }

}
