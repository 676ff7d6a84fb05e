package dlab.memyak.account;

import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;
import dlab.web.application.DatenlaborApplication;

/** Puts a person with a password into the directory of the running application, as the tests' starting point. */
final class Users {

	@SuppressWarnings("unchecked")
	static IDirectory<IPerson> directory() {
		return DatenlaborApplication.get().getApplicationConfig().getDirectoryService();
	}

	static IPerson create(String uid, String mail, String password) {
		IDirectory<IPerson> directory = directory();
		IPerson person = directory.instantiatePerson(uid);
		person.setGivenName("Given" + uid);
		person.setSurname("Sur" + uid);
		person.setMailAddress(mail);
		directory.addPerson(person);
		directory.setPasswordByUid(uid, password);
		return person;
	}
}
