/*
 * Select2 provider that filters a cached list of license names by case-insensitive substring. The
 * list is loaded once, on the first query, from loadAllLicenseNames of the component field and
 * reused afterwards. Because the list is transient, a deserialized provider loads it again.
 */
package dlab.memyak.document.component;

import com.vaynberg.wicket.select2.Response;
import com.vaynberg.wicket.select2.TextChoiceProvider;

import dlab.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

public class LicenseChoiceProvider extends TextChoiceProvider<String> {

    private static final long    serialVersionUID = 1L;
    private ComponentContent     component;
    private transient Collection<String> licenseList;

    @Override
    protected String getDisplayText(final String license) {
      return license;
    }

    @Override
    protected Object getId(final String license) {
      return license;
    }

    public Collection<String> query(final String query) {
      final ArrayList<String> result = new ArrayList<String>(0);
      if (licenseList == null)
        licenseList = component.loadAllLicenseNames();

      if (licenseList != null) {
        // Names that fail StringUtils.isNotEmpty are skipped. A query of "gp" matches both "GPL"
        // and "LGPL".
        for (final String c : licenseList)
          if (StringUtils.isNotEmpty(c) && c.toLowerCase().indexOf(query.toLowerCase()) >= 0)
            result.add(c);

        return result;
      }
      return result;
    }

    @Override
    public void query(String term, int page, Response<String> response) {
      response.addAll(query(term));
      // The page argument is ignored. More results are flagged only when exactly 15 names matched.
      response.setHasMore(response.size() == 15);
    }

    @Override
    public Collection<String> toChoices(final Collection<String> license) {
      // Copies the ids into a fresh list, since each id is already the license name.
      final ArrayList<String> licenses = new ArrayList<String>();
      for(String licenseNames:license)
          licenses.add(licenseNames);
      return licenses;
    }
  }
