package dlab.web.behaviors;

import dlab.api.content.service.ILazyContentMapper;
import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;
import dlab.directory.Person;
import dlab.util.arg.Arg;
import dlab.util.comparing.GenericComparator;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Behavior to enable auto complete fields on user names provided by the according directory service. The
 * input is parsed for commas (',') or slashes ('/'), auto completion is taken place after the last occurence.
 * All elements before that occurence are put into the completions again just like text before a carret. Thus
 * multiple person names can be entered using a comma (',') or slash ('/') as delimiter.
 * 
 */
public class AutoCompletePersonBehavior extends AutoCompleteTextBehavior {

	private static final long serialVersionUID = 1L;

	/**
	 * Gets the fully qualified string that identifies the given person.
	 * 
	 * @param person
	 *            The person to return the identifying string for
	 * @return The fully qualified identifying string of the person
	 */
	public static String getPersonString(IPerson person) {
		return Person.getPersonString(person);
	}

	/**
	 * Gets the fully qualified string that identifies the person from its given name, surname and user id.
	 * 
	 * @param lazy
	 *            A mapper around the person's properties to return the identifying string for
	 * @return The fully qualified identifying string of the person
	 */
	private static String getPersonString(ILazyContentMapper<IPerson> lazy) {
		Arg.notNull(lazy, "lazy");

		String givenName = lazy.getString("givenName");
		String surname = lazy.getString("surname");
		String uid = lazy.getString("userId");
		return Person.getPersonString(givenName, surname, uid);
	}

	/**
	 * Gets the leading string of completion candidates before the last comma or slash.
	 * 
	 * @param input
	 *            The text the user has entered so far
	 * @return The leading string of completion candidates before the last comma or slash or the empty string,
	 *         if the input is empty or contains no comma or slash
	 */
	protected static String extractLeadingString(String input) {
		if (StringUtils.isNotEmpty(input)) {
			int hierPos = input.lastIndexOf('/');
			int delPos = input.lastIndexOf(",");
			// The later of the two delimiters wins. Example: "Smith, J/Mey" gives 8 for '/' and 5
			// for ',', so the leading string is "Smith, J/".
			int pos = Math.max(hierPos, delPos);
			if (pos >= 0) {
				return input.substring(0, pos + 1);
			}
		}
		return "";
	}

	/**
	 * Gets the currently entered last search string, found after the last comma or slash.
	 * 
	 * @param input
	 *            The text the user has entered so far
	 * @return The currently entered people completion string, or null, if the input is empty or only
	 *         whitespace
	 */
	protected static String extractSearchString(String input) {
		if (StringUtils.isNotEmpty(input)) {
			int hierPos = input.lastIndexOf('/');
			int delPos = input.lastIndexOf(",");
			int pos = Math.max(hierPos, delPos);
			if (pos >= 0) {
				String search = StringUtils.trimWhiteSpace(input.substring(pos + 1));
				if (StringUtils.isNotEmpty(search)) {
					// A trailing '*' turns the term into a prefix search, e.g. "Smith, mey"
					// becomes "mey*".
					return new StringBuilder(search).append("*").toString();
				} else {
					// assume that the user entered one ore more delimiters and maybe a space as well
					return null;
				}
			} else {
				// With no delimiter the whole input is trimmed and suffixed with '*'.
				// Whitespace-only input becomes just "*"; the outer trim cannot remove it.
				return StringUtils.trimWhiteSpace(
						new StringBuilder(StringUtils.trimWhiteSpace(input)).append("*").toString());
			}
		} else {
			return null;
		}
	}

	/**
	 * Gets the directory service for persons.
	 * 
	 * @return The directory service for persons
	 */
	protected static IDirectory<IPerson> getDirectoryService() {
		return DatenlaborApplication.get().getDirectoryService();
	}

	/**
	 * Searches the directory for persons whose surname, given name, display name or user id matches the given
	 * input. If the input contains a comma or a slash, the returned person strings are put after the last
	 * comma or slash.
	 * 
	 * @see getPersonString(IPerson person)
	 * @param input
	 *            The text the user has entered so far
	 * @param locale
	 *            The locale to use for sorting, i.e. the locale that the results are rendered in
	 * @return The completion candidates, i.e. the person strings matching the input. A sorted tree set is
	 *         returned for convenience as the content is expected to be sorted and also to prevent
	 *         duplicates.
	 */
	public static Set<String> searchDirectory(String input, Locale locale) {
		// The TreeSet drops candidates found by more than one of the four searches and keeps them
		// sorted for the locale.
		Set<String> choices = new TreeSet<>(new GenericComparator(locale));

		if (StringUtils.isNotEmpty(input)) {
			String leadingString = extractLeadingString(input);
			String searchString = extractSearchString(input);
			// A null search string, meaning only delimiters were typed, yields an empty result
			// without querying the directory.
			if (StringUtils.isNotEmpty(searchString)) {
				Collection<ILazyContentMapper<IPerson>> foundPersons = getDirectoryService()
						.searchPersonsBySurnameLazy(searchString);
				for (ILazyContentMapper<IPerson> lazy : foundPersons) {
					// The leading text is kept in every candidate, so choosing one keeps the names
					// already entered before it.
					choices.add(new StringBuilder(leadingString).append(getPersonString(lazy)).toString());
				}
				foundPersons = getDirectoryService().searchPersonsByGivenNameLazy(searchString);
				for (ILazyContentMapper<IPerson> lazy : foundPersons) {
					choices.add(new StringBuilder(leadingString).append(getPersonString(lazy)).toString());
				}
				foundPersons = getDirectoryService().searchPersonsByDisplayNameLazy(searchString);
				for (ILazyContentMapper<IPerson> lazy : foundPersons) {
					choices.add(new StringBuilder(leadingString).append(getPersonString(lazy)).toString());
				}
				foundPersons = getDirectoryService().searchPersonsByUidLazy(searchString);
				for (ILazyContentMapper<IPerson> lazy : foundPersons) {
					choices.add(new StringBuilder(leadingString).append(getPersonString(lazy)).toString());
				}
			}
		}
		return choices;
	}

	@Override
	protected Iterator<String> search(String input) {
		Set<String> choices = searchDirectory(input, getComponent().getLocale());

		// get additional entries from inheriting classes
		Iterator<String> additions = searchAdditionalNames(input, choices);
		if (additions != null) {
			while (additions.hasNext()) {
				choices.add(additions.next());
			}
		}

		// Additions may come from subclasses, so the full set is copied and sorted again with the
		// same locale comparator before it is returned.
		List<String> sorted = new ArrayList<>(choices);
		Collections.sort(sorted, new GenericComparator(getComponent().getLocale()));
		return sorted.iterator();
	}

	/**
	 * Search additional names that should be included in the completion list.
	 * 
	 * @param input
	 *            The user input, i.e. the text that has been entered so far
	 * @param currentNames
	 *            The names currently in the set of auto completion candidates
	 * @return Additional names that can be searched and added to the completion candidates, or null, if none
	 *         exist
	 */
	public Iterator<String> searchAdditionalNames(String input, Collection<String> currentNames) {
		// Subclasses override this to add names; null means no additions.
		return null;
	}

}
