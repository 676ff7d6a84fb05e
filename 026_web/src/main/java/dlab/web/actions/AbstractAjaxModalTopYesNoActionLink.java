package dlab.web.actions;

/**
 * Allows to trigger a sub panel by clicking on a link and display the new panel on top of the current page.
 * Variant of {@link AbstractAjaxModalYesNoActionLink}.
 *
 * @param <T> model type
 */
public abstract class AbstractAjaxModalTopYesNoActionLink<T> extends AbstractAjaxModalYesNoActionLink<T> {
	/**
	 * Adds no behavior of its own; every constructor passes its arguments through unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for model-less behavior.
	 *
	 * @param indicateYes <code>true</code> means the YES button shows the working indicator on click
	 * @param indicateNo <code>true</code> means the NO button shows the working indicator on click
	 */
	public AbstractAjaxModalTopYesNoActionLink(final boolean indicateYes, final boolean indicateNo) {
		// Both constructors without a model pass a null model down to createContent.
		super(indicateYes, indicateNo);
	}

	/**
	 * Constructor with model.
	 *
	 * @param indicateYes <code>true</code> means the YES button shows the working indicator on click
	 * @param indicateNo <code>true</code> means the NO button shows the working indicator on click
	 * @param model model to be used for the sub panel
	 */
	public AbstractAjaxModalTopYesNoActionLink(final boolean indicateYes, final boolean indicateNo, final T model) {
		super(indicateYes, indicateNo, model);
	}

	/**
	 * Constructor for model-less behavior.
	 *
	 * @param id Wicket identifier
	 * @param indicateYes <code>true</code> means the YES button shows the working indicator on click
	 * @param indicateNo <code>true</code> means the NO button shows the working indicator on click
	 */
	public AbstractAjaxModalTopYesNoActionLink(final String id, final boolean indicateYes,
			final boolean indicateNo) {
		super(id, indicateYes, indicateNo);
	}

	/**
	 * Constructor with model.
	 *
	 * @param id Wicket identifier
	 * @param indicateYes <code>true</code> means the YES button shows the working indicator on click
	 * @param indicateNo <code>true</code> means the NO button shows the working indicator on click
	 * @param model model to be used for the sub panel
	 */
	public AbstractAjaxModalTopYesNoActionLink(final String id, final boolean indicateYes,
			final boolean indicateNo, final T model) {
		super(id, indicateYes, indicateNo, model);
	}

	/**
	 * Constructor with model.
	 *
	 * @param id Wicket identifier
	 * @param model model to be used for the sub panel
	 */
	public AbstractAjaxModalTopYesNoActionLink(final String id, final T model) {
		// The two constructors without indicator flags set both flags to false.
		super(id, model);
	}

	/**
	 * Constructor with model.
	 *
	 * @param model model to be used for the sub panel
	 */
	public AbstractAjaxModalTopYesNoActionLink(final T model) {
		super(model);
	}
}
