/*
 * Stand-in for the app's SMTP mail server (the real one can't be had here).
 * Speaks the part of SMTP that util.MailSender uses: EHLO, STARTTLS (with the self-signed
 * certificate for localhost in stubs/server/mail.p12), AUTH PLAIN or LOGIN against the one account
 * it is given, MAIL, RCPT, DATA, RSET, NOOP and QUIT. Each message received is kept, decoded.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class MailServer {

    /** The messages received, each with its from, to, subject and (HTML) body. */
    public final List<Map<String, String>> messages = java.util.Collections.synchronizedList(new ArrayList<>());
    private final ServerSocket listener;
    private final SSLContext tls;
    private final String user;
    private final String password;

    public MailServer(String keyStorePath, String keyStorePassword, String user, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStorePath)) {
            keys.load(in, keyStorePassword.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, keyStorePassword.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        this.user = user;
        this.password = password;
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "stub-smtp");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return listener.getLocalPort();
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket client = listener.accept();
                Thread session = new Thread(() -> serve(client), "stub-smtp-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            Socket current = socket;
            BufferedReader in = reader(current);
            OutputStream out = current.getOutputStream();
            reply(out, "220 localhost stub SMTP");
            boolean secure = false;
            boolean authenticated = false;
            String from = null;
            List<String> to = new ArrayList<>();
            String line;
            while ((line = in.readLine()) != null) {
                String verb = line.split(" ", 2)[0].toUpperCase();
                if (verb.equals("EHLO") || verb.equals("HELO")) {
                    reply(out, secure ? "250-localhost\r\n250 AUTH PLAIN LOGIN" : "250-localhost\r\n250 STARTTLS");
                } else if (verb.equals("STARTTLS") && !secure) {
                    reply(out, "220 Ready to start TLS");
                    SSLSocket upgraded = (SSLSocket) tls.getSocketFactory().createSocket(current, "localhost", current.getPort(), true);
                    upgraded.setUseClientMode(false);
                    upgraded.startHandshake();
                    current = upgraded;
                    in = reader(current);
                    out = current.getOutputStream();
                    secure = true;
                } else if (!secure) {
                    reply(out, "530 Must issue a STARTTLS command first");
                } else if (verb.equals("AUTH")) {
                    String[] parts = line.split(" ");
                    String given;
                    String secret;
                    if (parts[1].equalsIgnoreCase("PLAIN")) {
                        String response = parts.length > 2 ? parts[2] : ask(out, in, "");
                        String[] fields = decode(response).split("\u0000", -1);
                        given = fields[1];
                        secret = fields[2];
                    } else {
                        given = decode(parts.length > 2 ? parts[2] : ask(out, in, "VXNlcm5hbWU6"));
                        secret = decode(ask(out, in, "UGFzc3dvcmQ6"));
                    }
                    authenticated = user.equals(given) && password.equals(secret);
                    reply(out, authenticated ? "235 Authentication successful" : "535 Authentication failed");
                } else if (!authenticated && !verb.equals("QUIT") && !verb.equals("NOOP") && !verb.equals("RSET")) {
                    reply(out, "530 Authentication required");
                } else if (verb.equals("MAIL")) {
                    from = address(line);
                    to.clear();
                    reply(out, "250 OK");
                } else if (verb.equals("RCPT")) {
                    to.add(address(line));
                    reply(out, "250 OK");
                } else if (verb.equals("DATA")) {
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder data = new StringBuilder();
                    while ((line = in.readLine()) != null && !line.equals(".")) {
                        data.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                    }
                    messages.add(parse(from, to, data.toString()));
                    reply(out, "250 OK: queued");
                } else if (verb.equals("RSET") || verb.equals("NOOP")) {
                    reply(out, "250 OK");
                } else if (verb.equals("QUIT")) {
                    reply(out, "221 Bye");
                    break;
                } else {
                    reply(out, "502 Command not implemented");
                }
            }
            current.close();
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static Map<String, String> parse(String from, List<String> to, String raw) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(raw.getBytes(StandardCharsets.UTF_8)));
        Map<String, String> mail = new LinkedHashMap<>();
        mail.put("from", from);
        mail.put("to", String.join(",", to));
        mail.put("subject", message.getSubject());
        mail.put("body", text(message));
        return mail;
    }

    private static String text(Part part) throws Exception {
        Object content = part.getContent();
        if (content instanceof Multipart) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < ((Multipart) content).getCount(); i++) {
                text.append(text(((Multipart) content).getBodyPart(i)));
            }
            return text.toString();
        }
        return content instanceof String ? (String) content : "";
    }

    private static String ask(OutputStream out, BufferedReader in, String challenge) throws IOException {
        reply(out, "334 " + challenge);
        return in.readLine();
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
    }

    private static String address(String line) {
        int start = line.indexOf('<');
        int end = line.indexOf('>');
        return start >= 0 && end > start ? line.substring(start + 1, end) : line.substring(line.indexOf(':') + 1).trim();
    }

    private static BufferedReader reader(Socket socket) throws IOException {
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public void stop() throws IOException {
        listener.close();
    }
}
