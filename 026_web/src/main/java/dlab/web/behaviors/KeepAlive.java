package dlab.web.behaviors;

import dlab.util.text.TextMessage;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.attributes.ThrottlingSettings;
import org.apache.wicket.util.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the session lifetime by just tracking key events. 
 */
public class KeepAlive extends AjaxEventBehavior {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(KeepAlive.class);

    /**
     * Only keyup events count as activity.
     */
    public KeepAlive() {
        super("keyup");
    }

    @Override
    protected void onEvent(AjaxRequestTarget target) {
        // The request itself renews the session, so nothing is done here except the debug log.
        if (logger.isDebugEnabled()) {
            logger.debug(
                    new StringBuilder("Catched keyup event ").append(TextMessage.message("on", getComponent().getMarkupId()))
                            .append(" to keep session of ").append(TextMessage.uidMessage(DatenlaborSession.get().getUserId()))
                            .append(" alive.").toString());
        }
    }

    @Override
    protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {

        super.updateAjaxAttributes(attributes);
        // Throttling keeps at most one keyup request per minute (or per half the session timeout,
        // if that is shorter), enough to renew the session without a request per keystroke. The
        // first keyup is sent after that delay too, so it stays short to reach the server before
        // the session ends; the final false keeps new events from postponing the timer.
        attributes.setThrottlingSettings(new ThrottlingSettings(getComponent().getMarkupId(true),
                Duration.seconds(Math.min(DatenlaborSession.getMaxInactiveIntervalSeconds() / 2, 60)), false));
    }
}
