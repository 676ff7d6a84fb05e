package dlab.web.navigation.view;

import dlab.web.actions.ActionLink;
import dlab.web.behaviors.BehaviorUtils;
import dlab.web.behaviors.Name;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;

/**
 * Link opening an entry of a view, labelled "openLinkLabel" unless a label is given. Its anchor
 * destination is written as the name of the link, so a page jumping to that anchor on load
 * scrolls back to this entry.
 */
public abstract class OpenActionLink extends ActionLink {
	private static final long serialVersionUID = 1L;

	private String anchorDestination;

	/** Constructor with the identifier "action". */
	public OpenActionLink() {
		super();
		// The resource key is resolved relative to this link.
		setLabel(new StringResourceModel("openLinkLabel", this, null));
	}

	/**
	 * @param id Wicket identifier
	 */
	public OpenActionLink(final String id) {
		super(id);
		setLabel(new StringResourceModel("openLinkLabel", this, null));
	}

	/**
	 * @param id Wicket identifier
	 * @param label label model for the link
	 */
	public OpenActionLink(final String id, final IModel<String> label) {
		// A given label replaces the default "openLinkLabel".
		super(id, label);
	}

	public String getAnchorDestination() {
		return anchorDestination;
	}

	public void setAnchorDestination(final String anchorDestination) {
		this.anchorDestination = anchorDestination;
		// Removing the old Name first leaves exactly one name after repeated calls.
		BehaviorUtils.remove(getLink(), Name.class);
		getLink().add(new Name(anchorDestination));
	}
}
