/*
 * Decides what Wicket renders when a request fails, and commits page changes when a request cycle
 * detaches. onException logs each exception, then maps known Wicket exceptions to responses: an
 * empty response for failed response writes and pages that can't be locked, the home page for
 * expired pages, and null for stale pages. Other failures use the response page or page class
 * stored on the session's current page, and fall back to defaultResponse. defaultResponse
 * re-renders the page of the active or scheduled handler for non-Ajax requests and gives Ajax
 * requests an empty response.
 */
package dlab.web.application;

import dlab.web.page.DatenlaborPage;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Page;
import org.apache.wicket.RuntimeConfigurationType;
import org.apache.wicket.Session;
import org.apache.wicket.behavior.InvalidBehaviorIdException;
import org.apache.wicket.core.request.handler.ComponentNotFoundException;
import org.apache.wicket.core.request.handler.IPageRequestHandler;
import org.apache.wicket.core.request.handler.PageProvider;
import org.apache.wicket.core.request.handler.RenderPageRequestHandler;
import org.apache.wicket.core.request.mapper.StalePageException;
import org.apache.wicket.page.CouldNotLockPageException;
import org.apache.wicket.protocol.http.PageExpiredException;
import org.apache.wicket.protocol.http.servlet.ResponseIOException;
import org.apache.wicket.request.IRequestHandler;
import org.apache.wicket.request.Request;
import org.apache.wicket.request.cycle.PageRequestHandlerTracker;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.handler.EmptyRequestHandler;
import org.apache.wicket.request.http.WebRequest;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatenlaborRequestCycleListener extends PageRequestHandlerTracker {
	private static final Logger logger = LoggerFactory
			.getLogger(DatenlaborRequestCycleListener.class);

	/**
	 * exctract the default response. The <code>usePage</code> parameter sets
	 * the type of the returned response. If <code>true</code> a
	 * {@link RenderPageRequestHandler} will be used, otherwise an
	 * {@link EmptyRequestHandler} ist returned.
	 * <p>
	 * 
	 * @param cycle
	 * @param usePage
	 * @return
	 */
	public static IRequestHandler defaultResponse(RequestCycle cycle, boolean usePage) {
		// With usePage false no page is rendered at all.
		if (usePage) {
			try {
				Page _page = extractCurrentPage(cycle);
				
				// A handler that is not a page handler yields null, which also produces an empty
				// response.
				if(_page == null) {
					if(logger.isDebugEnabled()){
						logger.debug(new StringBuilder().append("It was not possible to extract the current page from the request cycle. Now using ").append(EmptyRequestHandler.class.getName()).toString());
					}
					return new EmptyRequestHandler();
				} else{
					return new RenderPageRequestHandler(new PageProvider(_page));
				}
			} catch (Throwable _t) {
				if (logger.isDebugEnabled()) {
					logger.error("Failure extracting current page from request cycle",
							_t);
				}
				// use home page application default.
				return new RenderPageRequestHandler(new PageProvider(
						DatenlaborApplication.get().getHomePage()));
			}
		} else {
			return new EmptyRequestHandler();
		}
	}
	/**
	 * Extract current displayed page when a pageRequestHandler based on the current active request handler.
	 *  
	 * @param cycle
	 * @return null if current active request handler is no pageRequestHandler 
	 * @see defaultResponse()
	 */
	public static Page extractCurrentPage(RequestCycle cycle) {
		// The active handler is tried first, then the one scheduled after the current one; only a
		// page request handler can supply a page.
		IRequestHandler _handler = cycle.getActiveRequestHandler();
		if (_handler == null) {
			_handler = cycle.getRequestHandlerScheduledAfterCurrent();
		}
		if (_handler instanceof IPageRequestHandler) {
			IPageRequestHandler _pageRequestHandler = (IPageRequestHandler) _handler;
			return  (Page) _pageRequestHandler.getPage();
		}
		return null;
	}
	public static Class<? extends Page> getResponseClassFromSession() {
		// Returns null unless a session exists, it has a current page and that page names a
		// response class.
		if (DatenlaborSession.exists()) {
			DatenlaborPage _page = DatenlaborSession.get().getCurrentPage();
			if (_page != null) {
				Class<? extends Page> _pageClass = _page
						.getResponsePageClass();
				if (_pageClass != null) {
					return _pageClass;
				}
			}
		}
		return null;
	}

	public static Page getResponsePageFromSession() {
		if (DatenlaborSession.exists() && DatenlaborSession.exists()) {
			DatenlaborPage _page = DatenlaborSession.get().getCurrentPage();
			if (_page != null) {
				Page _response = _page.getResponsePage();
				if (_response != null) {
					return _response;
				}
			}
		}
		return null;
	}

	public static PageParameters getResponseParametersFromSession() {
		// No session check is made here; onException calls this only after
		// getResponseClassFromSession returned a class, which already required a session.
		DatenlaborPage _page = DatenlaborSession.get().getCurrentPage();
		if (_page != null) {
			PageParameters _parameters = _page.getResponsePageParameters();
			if (_parameters != null) {
				return _parameters;
			}
		}
		return null;
	}

	public static boolean isAjaxRequest(RequestCycle cycle) {
		Request _request = cycle.getRequest();
		// Requests that are not web requests count as non-Ajax.
		if (_request instanceof WebRequest) {
			return ((WebRequest) _request).isAjax();
		}
		return false;
	}

	private static boolean isUsePage(RequestCycle cycle) {
		// Ajax requests get an empty response instead of a full page render.
		return !isAjaxRequest(cycle);
	}

	public IRequestHandler onException(RequestCycle cycle, Exception ex) {
		// Every exception is logged at warn level before it is classified.
		logger.warn("Failure catched in RequestCycleListener", ex);

		// The response could not be written, so no page is rendered.
		if (ex instanceof ResponseIOException) {
			if (logger.isDebugEnabled()) {
				logger.debug("Could not process event.", ex);
			}
			return defaultResponse(cycle, false);	
		}else if (ex instanceof ComponentNotFoundException) {
			if (logger.isDebugEnabled()) {
				logger.debug("Could not process event.", ex);
			}
			return defaultResponse(cycle, isUsePage(cycle));
		} else if (ex instanceof CouldNotLockPageException) {
			if (logger.isDebugEnabled()) {
				logger.debug("Could not lock page. The event will be ignored.",
						ex);
			}
			return defaultResponse(cycle, false);
		} else if (ex instanceof InvalidBehaviorIdException) {
			if (logger.isDebugEnabled()) {
				logger.debug("Invalid behavior exception.", ex);
			}
			return defaultResponse(cycle, isUsePage(cycle));
		} else if (ex instanceof PageExpiredException) {
			if (logger.isDebugEnabled()) {
				logger.debug("Page expired.", ex);
			}
			// An expired page always leads to the home page, for Ajax and non-Ajax requests alike.
			return new RenderPageRequestHandler(new PageProvider(DatenlaborApplication.get().getHomePage()));
		} else if (ex instanceof StalePageException) {
			if (logger.isDebugEnabled()) {
				logger.debug("StalePageException. The event will be ignored.",
						ex);
			}
			// Returning null provides no handler from this listener, leaving the exception to
			// Wicket's other handling.
			return null;
		} else {
			// Unclassified failures are logged at error level only in the development
			// configuration.
			if (RuntimeConfigurationType.DEVELOPMENT.equals(
					DatenlaborApplication.get().getConfigurationType())) {
				logger.error("Could not process event.", ex);
			}
			// Tries the session's response page instance first, then its response class with the
			// stored parameters, and only then the default response.
			Page _response = getResponsePageFromSession();
			if (_response != null) {
				return new RenderPageRequestHandler(new PageProvider(_response));
			} else {
				Class<? extends Page> _responseClass = getResponseClassFromSession();
				if(_responseClass != null) {
					// The parameters may be null when the current page stores none.
					return new RenderPageRequestHandler(new PageProvider(
							_responseClass,
							getResponseParametersFromSession()));
				}else {
					return defaultResponse(cycle, isUsePage(cycle));
				}
			}
		}
	}

	public void onDetach(RequestCycle requestCycle) {
		// commit the page changes collected during this request
		if (Session.exists()) {
			// Skipped when the request has no session; otherwise the page changes collected during
			// the request are committed through the session's page manager.
			Session.get().getPageManager().commitRequest();
		}
	}

}
