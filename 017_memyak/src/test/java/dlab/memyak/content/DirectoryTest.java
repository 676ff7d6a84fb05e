/*
 * Starts the application a second time on a Spring context refreshed with the directory property
 * set to ldap. It then logs people in from LDAP, queries the LDAP directory bean, and loads,
 * stores and lists profiles through the profile service. The finally blocks clear the property
 * and, after the test, shut down the context's mail scheduler and close the context.
 */
package dlab.memyak.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.web.context.support.XmlWebApplicationContext;

import dlab.api.profile.IProfile;
import dlab.api.profile.IProfileListRequest;
import dlab.api.profile.IProfileRequest;
import dlab.api.profile.IProfileService;
import dlab.api.util.SortOrder;
import dlab.directory.ldap.LdapDirectory;
import dlab.mail.MailScheduler;
import dlab.memyak.MemyakTestBase;
import dlab.util.comparing.Ordering;
import dlab.web.session.DatenlaborSession;

/**
 * The LDAP directory and its profile service on the LDAP stand-in, as the setting "directory=ldap" switches the Spring
 * configuration to them.
 */
public class DirectoryTest extends MemyakTestBase {

	@Test
	public void withTheSettingDirectoryLdapPeopleLogInFromLdapWithRolesFromTheirGroups() throws Exception {
		XmlWebApplicationContext ldapSpring = springConfiguration();
		System.setProperty("directory", "ldap");
		try {
			// The property is read while refresh runs and cleared in finally, so a failed refresh
			// does not leave other tests on the LDAP configuration.
			ldapSpring.refresh();
		} finally {
			System.clearProperty("directory");
		}
		try {
			// The running application is destroyed before it starts again on the LDAP context.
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
			// anna's groups come back as full DNs, admins before developers.
			assertEquals(Arrays.asList("cn=admins,ou=groups,dc=memyak,dc=local", "cn=developers,ou=groups,dc=memyak,dc=local"),
					ldap.searchForGroupMembershipByDn(ldap.searchPersonByUid("anna").getDn()));
			// The surname search takes a wildcard pattern, and bert is its first match.
			assertEquals("bert", ldap.searchPersonsBySurname("K*").get(0).getUserId());
			assertEquals(2, ldap.searchGroupByCommonName("developers").getMembers().size());

			// the LDAP profile service keeps address and settings in the content directory
			IProfileService profiles = (IProfileService) ldapSpring.getBean("profileService");
			IProfileRequest request = profiles.createProfileRequest();
			request.setProfileId("bert");
			request.setUser(DatenlaborSession.get().getUser());
			profiles.loadProfile(request);
			assertEquals("bert@memyak.local", request.getProfile().getPerson().getMailAddress());
			request.getProfile().setSetting("timeZone", "UTC");
			profiles.storeProfile(request);
			assertEquals("UTC", profiles.loadSetting("bert", "timeZone", DatenlaborSession.get().getUser()));
			assertNotNull(directory().searchPersonByUid("bert"));

			// the profiles are listed in the requested order
			loginAs("anna", "anna-pw");
			// Both bert and anna have stored profiles before the list is loaded.
			request.setProfileId("anna");
			request.setUser(DatenlaborSession.get().getUser());
			profiles.loadProfile(request);
			profiles.storeProfile(request);
			IProfileListRequest list = profiles.createProfileListRequest();
			list.setUser(DatenlaborSession.get().getUser());
			list.setSearchWords("memyak.local");
			list.setOrdering(new Ordering("person.surname", SortOrder.DESCENDING));
			profiles.loadProfiles(list);
			List<String> ids = new ArrayList<String>();
			for (IProfile profile : list.getProfiles()) {
				ids.add(profile.getProfileId());
			}
			// bert must be listed and come before anna in the descending surname order; other
			// profiles may lie between them.
			assertTrue(ids.toString(), ids.indexOf("bert") >= 0 && ids.indexOf("bert") < ids.indexOf("anna"));
		} finally {
			((MailScheduler) ldapSpring.getBean("mailScheduler")).shutDown();
			// Closing comes only after this context's mail scheduler has been shut down.
			ldapSpring.close();
		}
	}
}
