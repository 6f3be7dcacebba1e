/*
 * STAND-IN (stubs module): a local test double of the QoS service, not product code.
 * The SMTP sink: a GreenMail server (port 2525 by default). The stand-in sends its e-mails to it over
 * SMTP, every message that arrives is printed to the console and kept for GET /stub/outbox.
 */
package pt.vellavia.stubs;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

final class MailSink {

    private static final String FROM = "nao-responder@localhost";

    private final GreenMail greenMail;
    private final ServerSetup setup;
    private final List<String> printed = new ArrayList<>();
    private final Set<MimeMessage> seen = Collections.newSetFromMap(new IdentityHashMap<>());

    MailSink(int port) {
        setup = new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
        greenMail = new GreenMail(setup);
        greenMail.start();
        Thread printer = new Thread(this::printArrivals, "mail-printer");
        printer.setDaemon(true);
        printer.start();
    }

    /** "Sends" an e-mail: a real SMTP delivery to the sink. */
    void send(String to, String subject, String body) {
        GreenMailUtil.sendTextEmail(to, FROM, subject, body, setup);
        synchronized (printed) {
            print();
        }
    }

    /** Every e-mail received so far, in arrival order, optionally only those for one address. */
    String outbox(String to) {
        StringBuilder sb = new StringBuilder();
        synchronized (printed) {
            print();
            for (String mail : printed) if (to == null || mail.contains("To: " + to + "\n")) sb.append(mail);
        }
        return sb.toString();
    }

    private void printArrivals() {
        while (true) {
            synchronized (printed) {
                print();
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void print() {
        // GreenMail lists the messages per mailbox, not in arrival order: each is printed once, by identity.
        for (MimeMessage message : greenMail.getReceivedMessages()) {
            if (!seen.add(message)) continue;
            String text;
            try {
                text = "From: " + message.getFrom()[0] + "\nTo: " + message.getRecipients(Message.RecipientType.TO)[0]
                        + "\nSubject: " + message.getSubject() + "\n\n" + text(message.getContent()).trim() + "\n----\n";
            } catch (Exception e) {
                text = "(unreadable message: " + e + ")\n----\n";
            }
            printed.add(text);
            System.out.print("[mail] " + text);
        }
    }

    /** The text of a message's content; a multipart message (the log report) gives its parts' texts. */
    private static String text(Object content) throws Exception {
        if (!(content instanceof Multipart)) return String.valueOf(content);
        Multipart parts = (Multipart) content;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.getCount(); i++) sb.append(text(parts.getBodyPart(i).getContent())).append('\n');
        return sb.toString();
    }
}
