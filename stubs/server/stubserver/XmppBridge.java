package stubserver;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.packet.DataForm;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the XMPP side of the app's own server: makes each user's XMPP account by in-band
 * registration (XEP-0077) on the real XMPP server (prosody), and, as the account "stubserver",
 * sends what the app waits for (ref/backend.md 7): notices as {@code normal} messages, the relay
 * of every group post to the members as {@code normal} messages with {@code <groupChat>}, and the
 * {@code <ddyEvent>} messages of the live rooms. Host, port and domain are the constructor's, or
 * the system properties stub.xmpp.host / stub.xmpp.port / stub.xmpp.domain.
 */
public class XmppBridge {
    static final String SERVICE = "stubserver", NICK = "0";
    final String host, domain;
    final int port;
    /** Who gets a post to a MUC room (mucId, sender id): the other members of its group. */
    interface Members {
        List<String> of(String mucId, long sender);
    }
    Members members = (muc, sender) -> List.of();
    private XMPPTCPConnection service;
    private final Set<String> rooms = new LinkedHashSet<>();

    public XmppBridge() {
        this(System.getProperty("stub.xmpp.host", "127.0.0.1"), Integer.getInteger("stub.xmpp.port", 5222), System.getProperty("stub.xmpp.domain", "localhost"));
    }

    public XmppBridge(String host, int port, String domain) {
        this.host = host;
        this.port = port;
        this.domain = domain;
    }

    /** The XMPP password of a password account, as the app derives it (Utils.encoderByMd5): Base64 of the MD5 of the UTF-8 text. */
    public static String password(String plain) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private XMPPTCPConnection connection(String user, String password) throws Exception {
        XMPPTCPConnectionConfiguration.Builder b = XMPPTCPConnectionConfiguration.builder().setHost(host).setPort(port).setServiceName(domain)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).setCompressionEnabled(false);
        if (user != null) b.setUsernameAndPassword(user, password).setResource(NICK);
        XMPPTCPConnection c = new XMPPTCPConnection(b.build());
        c.setPacketReplyTimeout(8000);
        c.connect();
        return c;
    }

    /** Creates an account; false only when the name is taken. Other failures are logged. */
    public boolean register(String user, String password) {
        XMPPTCPConnection c = null;
        try {
            c = connection(null, null);
            AccountManager am = AccountManager.getInstance(c);
            am.sensitiveOperationOverInsecureConnection(true);
            am.createAccount(user, password);
            return true;
        } catch (XMPPException.XMPPErrorException e) {
            if (e.getXMPPError().getCondition() == XMPPError.Condition.conflict) return false;
            e.printStackTrace();
            return true;
        } catch (Exception e) {
            System.err.println("stub XMPP: no account for " + user + ": " + e);
            return true;
        } finally {
            if (c != null) c.disconnect();
        }
    }

    public void changePassword(String user, String oldPassword, String newPassword) {
        XMPPTCPConnection c = null;
        try {
            c = connection(user, oldPassword);
            c.login();
            AccountManager am = AccountManager.getInstance(c);
            am.sensitiveOperationOverInsecureConnection(true);
            am.changePassword(newPassword);
        } catch (Exception e) {
            System.err.println("stub XMPP: password of " + user + " unchanged: " + e);
        } finally {
            if (c != null) c.disconnect();
        }
    }

    /** The service connection, logged in (its account made on first use) and in every room. */
    private synchronized XMPPTCPConnection service() throws Exception {
        if (service != null && service.isAuthenticated()) return service;
        XMPPTCPConnection c = connection(SERVICE, SERVICE);
        try {
            c.login();
        } catch (Exception e) {
            c.disconnect();
            register(SERVICE, SERVICE);
            c = connection(SERVICE, SERVICE);
            c.login();
        }
        service = c;
        for (String room : rooms) join(room);
        return c;
    }

    private void send(Message m) {
        try {
            service().sendStanza(m);
        } catch (Exception e) {
            System.err.println("stub XMPP: not sent: " + e);
        }
    }

    /** A notice: a normal message whose body is the XML text the app parses. */
    public void notice(String user, String body) {
        Message m = new Message(user + "@" + domain, Message.Type.normal);
        m.setBody(body);
        send(m);
    }

    /** Opens (and keeps joined) the MUC room of a group or live room. */
    public synchronized void openRoom(String mucId) {
        rooms.add(mucId);
        try {
            if (service != null && service.isAuthenticated()) join(mucId);
            else service();
        } catch (Exception e) {
            System.err.println("stub XMPP: room " + mucId + " not opened: " + e);
        }
    }

    private void join(String mucId) throws Exception {
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(service).getMultiUserChat(mucId + "@conference." + domain);
        if (muc.isJoined()) return;
        if (muc.createOrJoin(NICK)) muc.sendConfigurationForm(new Form(DataForm.Type.submit));
        muc.addMessageListener(m -> relay(mucId, m));
    }

    /** A post in a group's room reaches each other member as a normal message with its groupChat. */
    private void relay(String mucId, Message m) {
        String from = m.getFrom(), nick = from.substring(from.indexOf('/') + 1);
        ExtensionElement x = m.getExtension("groupChat", "jabber:client");
        if (nick.equals(NICK) || !(x instanceof DefaultExtensionElement) || !nick.matches("\\d+")) return;
        DefaultExtensionElement in = (DefaultExtensionElement) x;
        for (String to : members.of(mucId, Long.parseLong(nick))) {
            DefaultExtensionElement g = new DefaultExtensionElement("groupChat", "jabber:client");
            for (String n : in.getNames()) g.setValue(n, in.getValue(n));
            g.setValue("senderId", nick);
            send(message(to, m.getBody() == null ? "" : m.getBody(), g));
        }
    }

    private Message message(String to, String body, ExtensionElement x) {
        Message m = new Message(to + "@" + domain, Message.Type.normal);
        m.setBody(body);
        m.addExtension(x);
        return m;
    }

    /** The join event of a group: an empty body with groupId, userId and nickname. */
    public void memberJoined(List<String> to, long groupId, long userId, String nickname) {
        for (String t : to) {
            DefaultExtensionElement g = new DefaultExtensionElement("groupChat", "jabber:client");
            g.setValue("groupId", String.valueOf(groupId));
            g.setValue("userId", String.valueOf(userId));
            g.setValue("nickname", nickname);
            send(message(t, "", g));
        }
    }

    /** A post the server makes in a group in a member's name (the luck invite), relayed like a post. */
    public void groupPost(List<String> to, long groupId, long sender, String nickname, String... extras) {
        for (String t : to) {
            DefaultExtensionElement g = new DefaultExtensionElement("groupChat", "jabber:client");
            g.setValue("groupId", String.valueOf(groupId));
            g.setValue("senderId", String.valueOf(sender));
            g.setValue("senderNickname", nickname);
            g.setValue("type", "text");
            for (int i = 0; i + 1 < extras.length; i += 2) g.setValue(extras[i], extras[i + 1]);
            send(message(t, nickname, g));
        }
    }

    /** A game event of a live room: a groupchat message with a flat {@code <ddyEvent>} map. */
    public void roomEvent(String mucId, Map<String, String> map) {
        try {
            service();
            MultiUserChat muc = MultiUserChatManager.getInstanceFor(service).getMultiUserChat(mucId + "@conference." + domain);
            Message m = muc.createMessage();
            DefaultExtensionElement e = new DefaultExtensionElement("ddyEvent", "jabber:client");
            map.forEach(e::setValue);
            m.addExtension(e);
            muc.sendMessage(m);
        } catch (Exception e) {
            System.err.println("stub XMPP: room event not sent: " + e);
        }
    }

    public synchronized void close() {
        if (service != null) service.disconnect();
        service = null;
    }
}
