/*
 * Supplies profiles matching a search query to a Wicket repeater, loading them through the profile
 * service and caching the list until detach or a new query. getList, size and iterator all share
 * the cached loadedProfiles field, and setQuery clears it so the next read searches again. A null
 * or blank query yields an empty list without calling the service. Searches are sorted by the
 * current ordering, which defaults to ascending surname.
 */
package dlab.web.profile;

import dlab.api.content.service.IOrderableContent;
import dlab.api.profile.IProfile;
import dlab.api.profile.IProfileListRequest;
import dlab.api.profile.IProfileService;
import dlab.api.util.SortOrder;
import dlab.util.comparing.Ordering;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.wicket.markup.repeater.data.IDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileRepeatingViewDataProvider implements
		IDataProvider<IProfile>, IOrderableContent {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_ORDER_BY_PROPERTY = "person.surname";

	private static final Logger logger = LoggerFactory
			.getLogger(ProfileRepeatingViewDataProvider.class);

	private List<IProfile> loadedProfiles;

	private String query;

	/**
	 * Property-to-direction map sent with each search; getOrdering substitutes the default when it
	 * is null or empty.
	 */
	private LinkedHashMap<String, SortOrder> ordering = new Ordering(
			DEFAULT_ORDER_BY_PROPERTY, SortOrder.ASCENDING);

	@Override
	public void detach() {
		// Called by Wicket after each request; clearing the cache makes the next request run the
		// search again.
		loadedProfiles = null;
	}

	public List<IProfile> getList() {
		if (loadedProfiles == null) {
			try {
				// Failures are only logged, leaving loadedProfiles null so the next call tries
				// again.
				loadedProfiles = loadProfiles();
			} catch (Throwable _t) {
				logger.error("Failure when trying to get iterator", _t);
			}
		}

		return loadedProfiles;
	}

	@Override
	public LinkedHashMap<String, SortOrder> getOrdering() {
		if (ordering == null || ordering.isEmpty()) {
			return new Ordering(DEFAULT_ORDER_BY_PROPERTY, SortOrder.ASCENDING);
		} else {
			return ordering;
		}
	}

	private IProfileService getProfileService() {
		return DatenlaborApplication.get().getProfileService();
	}

	public String getQuery() {
		return query;
	}

	public boolean isEmpty() {
		return getList().isEmpty();
	}

	@Override
	public Iterator<IProfile> iterator(long first, long count) {

		List<IProfile> _profiles = getList();

		if (_profiles == null) {
			return null;
		}

		// Clamps the end to the list size; for example first 10, count 10 and 15 profiles gives
		// the sublist from 10 to 15.
		int _last = (int) (first + count <= _profiles.size() ? first + count
				: _profiles.size());

		return _profiles.subList((int) first, _last).iterator();
	}

	private List<IProfile> loadProfiles() throws Exception {

		if (getQuery() != null && getQuery().trim().length() > 0) {
			return searchProfiles(getQuery());
		} else {
			return new ArrayList<>();
		}
	}

	@Override
	public IModel<IProfile> model(IProfile object) {
		return Model.of(object);
	}

	private List<IProfile> searchProfiles(String query) throws Exception {
		IProfileListRequest _request = getProfileService()
				.createProfileListRequest();

		_request.setUser(DatenlaborSession.get().getUser());
		_request.setUserLocale(DatenlaborSession.get().getLocale());
		_request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
		_request.setSearchWords(query);
		_request.setOrdering(getOrdering());
		_request.setOrdering(getOrdering());

		// The field is reset here so that, if the service call fails, an empty list is cached and
		// returned rather than an earlier result.
		loadedProfiles = new ArrayList<>();

		try {
			getProfileService().loadProfiles(_request);

			loadedProfiles = _request.getProfiles();
		} catch (IllegalAccessException _e) {
			// Insufficient rights leave the result list empty.
			if (logger.isDebugEnabled()) {
				logger.debug(
						"The principal has not sufficient rights to load profiles",
						_e);
			}
		} catch (Exception _e) {
			logger.error("Failure when searching profiles", _e);
		}

		return loadedProfiles;
	}

	@Override
	public void setOrdering(LinkedHashMap<String, SortOrder> ordering) {
		this.ordering = ordering;
	}

	public void setQuery(String query) {
		this.query = query;
		this.loadedProfiles = null;
	}

	@Override
	public long size() {
		try {
			if (loadedProfiles == null) {
				// searchProfiles stores its result in loadedProfiles itself, so the return value
				// is not needed here; for a blank query the field stays null and the size is 0.
				loadProfiles();
			}
			return loadedProfiles != null ? loadedProfiles.size() : 0;
		} catch (Throwable _t) {
			logger.error("Failure when trying to load profiles", _t);
			return loadedProfiles != null ? loadedProfiles.size() : 0;
		}
	}
}
