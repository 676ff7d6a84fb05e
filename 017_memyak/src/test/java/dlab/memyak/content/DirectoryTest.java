package dlab.memyak.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.web.context.support.XmlWebApplicationContext;

import dlab.api.profile.IProfileRequest;
import dlab.api.profile.IProfileService;
import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;
import dlab.directory.ldap.LdapDirectory;
import dlab.mail.MailScheduler;
import dlab.memyak.MemyakTestBase;
import dlab.util.nameandaddress.NameAndAddress;
import dlab.web.session.DatenlaborSession;

/**
 * The directories and profile services as the Spring configuration defines them: the content directory the program
 * uses by default, and the LDAP directory on the LDAP stand-in that the setting "directory=ldap" switches to.
 */
public class DirectoryTest extends MemyakTestBase {

	private static IProfileRequest loadProfile(IProfileService profiles, String uid) throws Exception {
		IProfileRequest request = profiles.createProfileRequest();
		request.setProfileId(uid);
		request.setUser(DatenlaborSession.get().getUser());
		profiles.loadProfile(request);
		return request;
	}

	@Test
	public void theConfiguredAdminLogsInAndPersonsAreAddedFoundAndAuthenticated() {
		login(ADMIN, ADMIN_PASSWORD);
		assertTrue(DatenlaborSession.get().getUser().isAdmin());

		IDirectory<IPerson> directory = directory();
		IPerson person = directory.instantiatePerson("dora");
		person.setGivenName("Dora");
		person.setSurname("Dahl");
		person.setMailAddress("dora@memyak.local");
		assertTrue(directory.addPerson(person));
		assertFalse("the uid is taken", directory.addPerson(directory.instantiatePerson("dora")));
		assertEquals("Dahl", directory.searchPersonByUid("dora").getSurname());
		assertEquals("dora", directory.searchPersonByMail("dora@memyak.local").getUserId());

		assertTrue(directory.setPasswordByUid("dora", "first-pw"));
		assertTrue(directory.authenticateByUid("dora", "first-pw").isAuthenticated());
		assertTrue(directory.setPasswordByUid("dora", "second-pw"));
		assertNull(directory.authenticateByUid("dora", "first-pw"));
		assertEquals("dora", directory.authenticateByMail("dora@memyak.local", "second-pw").getUserId());
		assertFalse(directory.authenticateByUid("dora", "second-pw").isAdmin());
	}

	@Test
	public void profilesKeepAddressSettingsAndTheAdminFlag() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		IPerson person = directory().instantiatePerson("paul");
		person.setMailAddress("paul@memyak.local");
		directory().addPerson(person);
		IProfileService profiles = (IProfileService) spring.getBean("profileService");

		IProfileRequest request = loadProfile(profiles, "paul");
		NameAndAddress address = new NameAndAddress();
		address.setGivenName("Paul");
		address.setSurname("Pohl");
		address.setCity("Bern");
		request.getProfile().setAddress(address);
		request.getProfile().setSetting("timeZone", "Europe/Zurich");
		profiles.storeProfile(request);
		profiles.setAdmin("paul", true, DatenlaborSession.get().getUser());

		IProfileRequest loaded = loadProfile(profiles, "paul");
		assertEquals("Bern", loaded.getProfile().getAddress().getCity());
		assertEquals("Pohl", loaded.getProfile().getPerson().getSurname());
		assertEquals("Europe/Zurich", loaded.getProfile().getSetting("timeZone"));
		assertTrue(loaded.getProfile().getPerson().isAdmin());

		// only the owner or an administrator stores a profile's settings
		try {
			profiles.storeSetting("paul", "timeZone", "UTC", directory().instantiatePerson("dora"));
			fail("neither the owner nor an admin");
		} catch (IllegalAccessException e) {
			// refused
		}
		assertEquals("Europe/Zurich", profiles.loadSetting("paul", "timeZone", DatenlaborSession.get().getUser()));
	}

	@Test
	public void withTheSettingDirectoryLdapPeopleLogInFromLdapWithRolesFromTheirGroups() throws Exception {
		XmlWebApplicationContext ldapSpring = springConfiguration();
		System.setProperty("directory", "ldap");
		try {
			ldapSpring.refresh();
		} finally {
			System.clearProperty("directory");
		}
		try {
			tester.destroy();
			startApplication(ldapSpring);

			login("anna", "wrong");
			assertFalse(DatenlaborSession.get().isAuthenticated());
			login("anna", "anna-pw");
			assertTrue("member of cn=admins", DatenlaborSession.get().getUser().isAdmin());
			loginAs("bert@memyak.local", "bert-pw");
			assertEquals("bert", DatenlaborSession.get().getUserId());
			assertFalse(DatenlaborSession.get().getUser().isAdmin());

			LdapDirectory ldap = (LdapDirectory) ldapSpring.getBean("directory");
			assertEquals(Arrays.asList("cn=admins,ou=groups,dc=memyak,dc=local", "cn=developers,ou=groups,dc=memyak,dc=local"),
					ldap.searchForGroupMembershipByDn(ldap.searchPersonByUid("anna").getDn()));
			assertEquals("bert", ldap.searchPersonsBySurname("K*").get(0).getUserId());
			assertEquals(2, ldap.searchGroupByCommonName("developers").getMembers().size());

			// the LDAP profile service keeps address and settings in the content directory
			IProfileService profiles = (IProfileService) ldapSpring.getBean("profileService");
			IProfileRequest request = loadProfile(profiles, "bert");
			assertEquals("bert@memyak.local", request.getProfile().getPerson().getMailAddress());
			request.getProfile().setSetting("timeZone", "UTC");
			profiles.storeProfile(request);
			assertEquals("UTC", profiles.loadSetting("bert", "timeZone", DatenlaborSession.get().getUser()));
			assertNotNull(directory().searchPersonByUid("bert"));
		} finally {
			((MailScheduler) ldapSpring.getBean("mailScheduler")).shutDown();
			ldapSpring.close();
		}
	}
}
