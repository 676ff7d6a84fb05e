package dlab.stubs;

import java.net.InetAddress;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in servers for memYAK, not part of the product: a MongoDB wire protocol server kept in
 * memory (mongo-java-server), an SMTP server with POP3 to read what arrived (GreenMail) and an
 * in-memory LDAP directory seeded from memyak.ldif (UnboundID), all on 127.0.0.1.
 */
public class StandIns {

	public static final String HOST = "127.0.0.1";
	public static final String LDAP_BASE = "dc=memyak,dc=local";
	public static final String LDAP_ADMIN_DN = "cn=admin," + LDAP_BASE;
	public static final String LDAP_ADMIN_PASSWORD = "secret";

	public MongoServer mongo;
	public GreenMail mail;
	public InMemoryDirectoryServer ldap;

	/** Starts all three; a port of 0 takes a free one, see the getters. */
	public StandIns start(int mongoPort, int smtpPort, int pop3Port, int ldapPort) throws Exception {
		// Data is held only in memory and is lost on stop, unlike a real MongoDB server, which
		// keeps it on disk.
		mongo = new MongoServer(new MemoryBackend());
		mongo.bind(HOST, mongoPort);
		mail = new GreenMail(new ServerSetup[] { new ServerSetup(smtpPort, HOST, ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(pop3Port, HOST, ServerSetup.PROTOCOL_POP3) });
		mail.start();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(LDAP_BASE);
		config.addAdditionalBindCredentials(LDAP_ADMIN_DN, LDAP_ADMIN_PASSWORD);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName(HOST), ldapPort, null));
		ldap = new InMemoryDirectoryServer(config);
		ldap.importFromLDIF(true, new com.unboundid.ldif.LDIFReader(StandIns.class.getResourceAsStream("/memyak.ldif")));
		ldap.startListening();
		return this;
	}

	public int getMongoPort() {
		return mongo.getLocalAddress().getPort();
	}

	public int getSmtpPort() {
		return mail.getSmtp().getPort();
	}

	public int getLdapPort() {
		return ldap.getListenPort();
	}

	public void stop() {
		ldap.shutDown(true);
		mail.stop();
		mongo.shutdownNow();
	}

	/** Ports: MongoDB 27017, SMTP 3025, POP3 3110, LDAP 10389. */
	public static void main(String[] args) throws Exception {
		StandIns standIns = new StandIns().start(27017, 3025, 3110, 10389);
		System.out.println("Stand-ins on " + HOST + ": MongoDB " + standIns.getMongoPort() + ", SMTP "
				+ standIns.getSmtpPort() + ", POP3 3110, LDAP " + standIns.getLdapPort() + " (" + LDAP_BASE + ")");
		Thread.currentThread().join();
	}
}
