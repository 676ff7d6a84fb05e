package dlab.memyak.account;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMailUtil;

import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;
import dlab.memyak.MemyakTestBase;
import dlab.web.application.DatenlaborApplication;

/** The directory of the running application and the mails of the SMTP stand-in, as the account tests use them. */
final class Users extends MemyakTestBase {

	@SuppressWarnings("unchecked")
	static IDirectory<IPerson> directory() {
		return DatenlaborApplication.get().getApplicationConfig().getDirectoryService();
	}

	/** Puts a person with a password into the directory, as the starting point of a test. */
	static void create(String uid, String mail, String password) {
		IPerson person = directory().instantiatePerson(uid);
		person.setGivenName("Given" + uid);
		person.setSurname("Sur" + uid);
		person.setMailAddress(mail);
		directory().addPerson(person);
		directory().setPasswordByUid(uid, password);
	}

	/** The text of the last mail sent to the address, or null. */
	static String lastMailTo(String address) throws Exception {
		String body = null;
		for (MimeMessage mail : mails()) {
			if (address.equals(mail.getAllRecipients()[0].toString())) {
				body = GreenMailUtil.getBody(mail);
			}
		}
		return body;
	}
}
