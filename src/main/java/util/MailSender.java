package util;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import mb.g_2;

import ob.m_2;
import ob.q_2;
import ob.s_2;

import qb.f_2;

public class MailSender extends ob.c_2 {

    @Override
    public m_2 a() {
        return new m_2(this.username, this.password);
    }

    public MailSender() {
        super();
        mb.i_2 mc = (mb.i_2) mb.a_2.c();
        mc.e("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.e("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.e("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.e("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mc.e("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        mb.a_2.d(mc);
    }

    private final String smtpHost = "smtp.mailhost.example";

    private final String smtpPort = "25";

    private final String smtpSocketPort = "25";

    private String username = "info@mailhost.example";

    private String password = "YOUR_SMTP_PASSWORD";

    private String from = "info@mailhost.example";

    private String subject = "";

    private String body = "";

    private final boolean debug = true;

    private final boolean auth = true;

    /**
     * Parts build up here for the life of the instance: attachments are kept, and every send()
     * appends the body again, so one instance serves one message.
     */
    private final ob.j_2 multipart = new qb.l_2();

    private String[] recipients;

    private String cc;

    private String replyTo;

    private Properties buildProperties() {
        Properties props = new Properties();
        props.put("mail.smtp.host", this.smtpHost);
        if (debug) {
            // mail.debug makes the mail session print its protocol dialogue to standard output.
            props.put("mail.debug", "true");
        }
        if (auth) {
            props.put("mail.smtp.auth", "true");
        }
        props.put("mail.smtp.port", this.smtpPort);
        // STARTTLS is required, so the session fails rather than staying in plain text when the
        // server does not offer it. The plain javax.net.SocketFactory opens an unencrypted
        // connection that STARTTLS then upgrades.
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.starttls.required", "true");
        props.put("mail.smtp.ssl.checkserveridentity", "true");
        props.put("mail.smtp.socketFactory.port", this.smtpSocketPort);
        props.put("mail.smtp.socketFactory.class", "javax.net.SocketFactory");
        props.put("mail.smtp.socketFactory.fallback", "false");

        return props;
    }

    public void addAttachment(File file) throws ob.i_2 {
        qb.j_2 attachmentPart = new qb.j_2();
        g_2 source = new g_2(file);
        attachmentPart.e(new mb.c_2(source));
        attachmentPart.b(file.getName());
        multipart.a(attachmentPart);
    }

    public boolean send() throws Exception {
        Properties props = this.buildProperties();
        // Every field checked here must be non-empty, or an Exception is thrown and nothing is
        // sent. recipients must be set first, because while it is null this line throws
        // NullPointerException.
        if (!username.equals("") && !password.equals("") && recipients.length > 0 && !from.equals("") && !subject.equals("") && !body.equals("")) {
            q_2 session = q_2.g(props, this);
            qb.k_2 msg = new qb.k_2(session);
            msg.x(new f_2(from));
            f_2[] addressTo = new f_2[recipients.length];
            for (int i = 0; i < recipients.length; i++) {
                addressTo[i] = new f_2(recipients[i]);
            }
            msg.y(ob.h_2.a_2.b, addressTo);
            if (this.replyTo != null)
                msg.z(new f_2[]{new f_2(replyTo)});
            if (this.cc != null)
                msg.k(ob.h_2.a_2.c, new f_2(cc));

            msg.B(this.subject);
            msg.A(new Date());
            qb.j_2 messageBodyPart = new qb.j_2();
            // The body is always sent as HTML and is added after any attachments.
            messageBodyPart.d(this.body, "text/html");
            multipart.a(messageBodyPart);
            msg.w(multipart);

            s_2.m(msg);

            // Never returns false, because every failure is thrown.
            return true;
        } else {
            throw new Exception("Error en los par\u00e1metros de env\u00edo del correo");
        }
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setRecipients(String string) {
        this.cc = string;

    }

    public void setFrom(String string) {
        this.from = string;
    }

    public void setCc(String string) {
        this.replyTo = string;
    }

    public void setSubject(String string) {
        this.subject = string;
    }

    public void setRecipients(String[] toArray) {
        this.recipients = toArray;
    }

}
