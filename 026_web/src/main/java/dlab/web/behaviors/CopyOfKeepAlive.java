package dlab.web.behaviors;

import dlab.util.text.TextMessage;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.ajax.AbstractAjaxTimerBehavior;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.util.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A timer behavior that keeps the servlet session alive.
 * 
 * This behavior uses server heart beats to keep the user session alive. The heart beat interval is derived
 * from the session time out.
 * 
 */
public class CopyOfKeepAlive extends AbstractAjaxTimerBehavior {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(CopyOfKeepAlive.class);

	private boolean onlyOnFocus;

	/**
	 * Gets the heart beat duration in minutes which should be set to about half the session time out period
	 * or at least one minute.
	 * 
	 * @return The heart beat duration in minutes
	 */
	private static int getHeartBeatMinutes() {
		int timeoutSeconds = DatenlaborSession.getMaxInactiveIntervalSeconds();
		if (timeoutSeconds <= 0) {
			// assume negative numbers to be unlimited session timeout -> 10 minutes
			return 10;
		} else {
			// Half the timeout in whole minutes, e.g. 3600 seconds gives 30 minutes and 150 gives
			// 1. Values under 120 would round to zero, so they are held at one minute.
			if (timeoutSeconds >= 120) {
				return timeoutSeconds / 60 / 2;
			} else {
				return 1;
			}
		}
	}

	/**
	 * Creates a heart beat for the session.
	 */
	public CopyOfKeepAlive() {
		super(Duration.minutes(getHeartBeatMinutes()));
	}

	/**
	 * Creates a heart beat for the session always or only while the component has focus.
	 * 
	 * @param onlyOnFocus
	 *            Create a heart beat for the session only when the tagged component has focus.
	 */
	public CopyOfKeepAlive(boolean onlyOnFocus) {
		this();
		this.onlyOnFocus = onlyOnFocus;
		// The timer starts stopped; the focus handler below is the first to start it.
		if (onlyOnFocus) {
			// for components that only should create a heart beat while in focus, the heart beat starts
			// the first time focus is gained
			stop(null);
		}
	}

	@Override
	protected void onBind() {
		// restart the heart beat when the component gains focus and stop it when the focus is lost
		getComponent().add(new AjaxEventBehavior("onfocus") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onEvent(AjaxRequestTarget target) {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("Restart keep alive heart beat for ")
							.append(TextMessage.message("component", getComponent().getId()))
							.append(" in session of ")
							.append(TextMessage.uidMessage(DatenlaborSession.get().getUserId()))
							.toString());
				}
				restart(target);
			}
		});

		getComponent().add(new AjaxEventBehavior("onblur") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onEvent(AjaxRequestTarget target) {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("Stop keep alive heart beat for ")
							.append(TextMessage.message("component", getComponent().getId()))
							.append(" in session of ")
							.append(TextMessage.uidMessage(DatenlaborSession.get().getUserId()))
							.toString());
				}
				stop(target);
			}
		});
		super.onBind();
	}

	@Override
	protected void onTimer(AjaxRequestTarget target) {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Received keep alive heart beat for ")
					.append(TextMessage.message("component", getComponent().getId()))
					.append(" in session of ").append(TextMessage.uidMessage(DatenlaborSession.get().getUserId()))
					.toString());
		}
		if (!onlyOnFocus) {
			// In always-on mode, focus is explicitly cleared on each heart beat; a focus-only
			// timer leaves focus unchanged.
			target.focusComponent(null);
		}
	}
}
