package dlab.web.navigation.view;

import dlab.web.actions.AjaxModalYesNoActionLink;

import org.apache.wicket.ajax.AjaxRequestTarget;

/**
 * Remove link that asks for confirmation; on YES it performs the removal and then calls
 * {@link #onAfterRemoval(AjaxRequestTarget)}, or {@link #onError(AjaxRequestTarget, Throwable)}
 * when the removal fails.
 */
public abstract class AjaxRemoveActionLink extends AjaxModalYesNoActionLink {
	private static final long serialVersionUID = 1L;

	/** Constructor with the identifier "action". */
	public AjaxRemoveActionLink() {
		super();
		// The label and access key are set last, once the superclass is constructed.
		init();
	}

	/**
	 * @param id Wicket identifier
	 */
	public AjaxRemoveActionLink(final String id) {
		super(id);
		init();
	}

	/**
	 * Label and access key come from the navigation config so every remove link looks the same.
	 */
	private void init() {
		setLabel(getNavigationConfig().getLabelRemove());
		setAccessKey(getNavigationConfig().getAccessKeyRemove());
	}

	/**
	 * Called after a successful removal; re-renders this link by default, which closes the
	 * confirmation.
	 *
	 * @param target request target
	 */
	public void onAfterRemoval(final AjaxRequestTarget target) {
		// The target is null when the request is not an Ajax one.
		if (target != null) {
			target.add(this);
		}
	}

	/**
	 * Called when the removal failed; re-renders this link by default.
	 *
	 * @param target request target
	 * @param t failure
	 */
	public void onError(final AjaxRequestTarget target, final Throwable t) {
		if (target != null) {
			target.add(this);
		}
	}

	@Override
	public void onYes(final AjaxRequestTarget target) {
		// Throwable is caught, so errors reach onError as well as exceptions.
		try {
			performRemoval();
		} catch (Throwable t) {
			onError(target, t);
			// Returning here keeps onAfterRemoval from running after a failed removal.
			return;
		}
		// This is outside the try, so a failure in onAfterRemoval is not reported as a failed
		// removal.
		onAfterRemoval(target);
	}

	/**
	 * Removes the entry.
	 *
	 * @throws Throwable on failure
	 */
	public abstract void performRemoval() throws Throwable;
}
