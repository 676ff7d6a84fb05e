package dlab.web.actions;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.IAjaxCallListener;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;

/**
 * Allows to trigger a sub panel by clicking on a link and display the new panel on top of the current page.
 * For instance, it can be used when it is necessary to cancel or confirm an action.
 *
 * @param <T> model type
 */
public abstract class AbstractAjaxModalYesNoActionLink<T> extends AjaxActionLink {
	/**
	 * The modal is the yesNo container inside this link; clicking the link toggles it and any
	 * other render hides it again.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Decorator that masks the page when the link is clicked.
	 * The mask is removed when the YES or NO call completes.
	 */
	private AjaxMaskDecorator maskDecorator;

	/** Container for {@link #content}, {@link #yes} and {@link #no}. */
	private WebMarkupContainer yesNo;

	/** Default YES action. */
	private AbstractAction yes;

	/** Default NO action. */
	private AbstractAction no;

	/** Modal content. */
	private Component content;

	/** Click has been triggered flag. */
	boolean clicked;

	/**
	 * Constructor for model-less behavior.
	 *
	 * @param indicateYes <code>true</code> means the YES button shows the working indicator on click
	 * @param indicateNo <code>true</code> means the NO button shows the working indicator on click
	 */
	public AbstractAjaxModalYesNoActionLink(final boolean indicateYes, final boolean indicateNo) {
		this(indicateYes, indicateNo, null);
	}

	/**
	 * Constructor with model.
	 *
	 * @param indicateYes <code>true</code> means that the YES button shows the working indicator on click
	 * @param indicateNo <code>true</code> means that the NO button shows the working indicator on click
	 * @param model model to be used for the sub panel
	 */
	public AbstractAjaxModalYesNoActionLink(final boolean indicateYes, final boolean indicateNo, final T model) {
		super();
		init(indicateYes, indicateNo, model);
	}

	/**
	 * Constructor for model-less behavior.
	 *
	 * @param id Wicket identifier
	 * @param indicateYes <code>true</code> means the YES button shows the working indicator on click
	 * @param indicateNo <code>true</code> means the NO button shows the working indicator on click
	 */
	public AbstractAjaxModalYesNoActionLink(final String id, final boolean indicateYes,
			final boolean indicateNo) {
		this(id, indicateYes, indicateNo, null);
	}

	/**
	 * Constructor with model.
	 *
	 * @param id Wicket identifier
	 * @param indicateYes <code>true</code> means the YES button shows the working indicator on click
	 * @param indicateNo <code>true</code> means the NO button shows the working indicator on click
	 * @param model model to be used for the sub panel
	 */
	public AbstractAjaxModalYesNoActionLink(final String id, final boolean indicateYes,
			final boolean indicateNo, final T model) {
		super(id);
		init(indicateYes, indicateNo, model);
	}

	/**
	 * Constructor with model.
	 *
	 * @param id Wicket identifier
	 * @param model model to be used for the sub panel
	 */
	public AbstractAjaxModalYesNoActionLink(final String id, final T model) {
		this(id, false, false, model);
	}

	/**
	 * Constructor with model.
	 *
	 * @param model model to be used for the sub panel
	 */
	public AbstractAjaxModalYesNoActionLink(final T model) {
		this(false, false, model);
	}

	/**
	 * Creates the content of the panel that is to be displayed when the user clicks on this link.
	 *
	 * @param id ID of the panel
	 * @param model model to be used for the sub panel
	 * @return sub panel to be displayed on click
	 */
	protected abstract Component createContent(final String id, final T model);

	/**
	 * Default decorator that masks the current page (and does nothing else).
	 *
	 * @return decorator
	 */
	protected IAjaxCallListener createMaskDecorator() {
		// Keeps a reference so the YES/NO listeners can remove this mask later; this method must
		// run before the YES/NO completion handler, or maskDecorator is null there.
		maskDecorator = new AjaxMaskDecorator(getMarkupId(true), false, "modalDecoratorMask") {
			private static final long serialVersionUID = 1L;

			@Override
			public CharSequence getAfterHandler(final Component component) {
				// Returning null for after, complete and success keeps the page mask in place
				// after the opening request ends.
				return null;
			}

			@Override
			public CharSequence getCompleteHandler(final Component component) {
				return null;
			}

			@Override
			public CharSequence getSuccessHandler(final Component component) {
				return null;
			}
		};
		return maskDecorator;
	}

	protected AbstractAction createNo(final String id, final boolean indicating) {
		// The id argument is ignored; the identifier comes from createYesOrNo, which yields "no".
		return createYesOrNo(false, indicating);
	}

	protected AbstractAction createYes(final String id, final boolean indicating) {
		// The id argument is ignored; createYesOrNo yields the identifier "yes", which matches the
		// init call.
		return createYesOrNo(true, indicating);
	}

	protected IAjaxCallListener createYesNoListener(final boolean indicating, final String callerId) {
		// The third argument 10000 is passed to AjaxMaskDecorator as given.
		return new AjaxMaskDecorator(callerId, indicating, 10000) {
			private static final long serialVersionUID = 1L;

			@Override
			public CharSequence getAfterHandler(final Component component) {
				return null;
			}

			@Override
			public CharSequence getBeforeHandler(final Component component) {
				return null;
			}

			@Override
			public CharSequence getCompleteHandler(final Component component) {
				// Appends removal of the page mask set when the modal opened, so it clears only
				// when the YES or NO request completes.
				return super.getCompleteHandler(component) + AbstractAjaxModalYesNoActionLink.this.maskDecorator.removeMask();
			}

			@Override
			public CharSequence getFailureHandler(final Component component) {
				return null;
			}

			@Override
			public CharSequence getPrecondition(final Component component) {
				return null;
			}

			@Override
			public CharSequence getSuccessHandler(final Component component) {
				return null;
			}
		};
	}

	protected AbstractAction createYesOrNo(final boolean yes, final boolean indicating) {
		// The id also serves as the resource key for the button text, so properties need "yes" and
		// "no" entries.
		String _id = yes ? "yes" : "no";
		AbstractAction action;
		if (indicating) {
			action = new IndicatingAjaxActionLink(_id, new StringResourceModel(_id, this, null)) {
				private static final long serialVersionUID = 1L;

				@Override
				protected IAjaxCallListener getAjaxCallDecorator() {
					return AbstractAjaxModalYesNoActionLink.this.createYesNoListener(indicating, getMarkupId(true));
				}

				@Override
				public void onClick(final AjaxRequestTarget target) {
					// A null target means a non-Ajax fallback request, where there is nothing to
					// add.
					if (target != null) {
						target.add(this);
					}

					if (yes) {
						AbstractAjaxModalYesNoActionLink.this.onYes(target);
					} else {
						AbstractAjaxModalYesNoActionLink.this.onNo(target);
					}
				}

			};
		} else {
			action = new AjaxActionLink(_id, new StringResourceModel(_id, this, null)) {
				private static final long serialVersionUID = 1L;

				@Override
				protected IAjaxCallListener getAjaxCallDecorator() {
					return AbstractAjaxModalYesNoActionLink.this.createYesNoListener(indicating, getMarkupId(true));
				}

				@Override
				public void onClick(final AjaxRequestTarget target) {
					if (target != null) {
						target.add(this);
					}

					if (yes) {
						AbstractAjaxModalYesNoActionLink.this.onYes(target);
					} else {
						AbstractAjaxModalYesNoActionLink.this.onNo(target);
					}
				}

			};
		}

		if (yes) {
			// YES takes the submit key from the navigation configuration and NO takes the cancel
			// key.
			action.setAccessKey(getNavigationConfig().getAccessKeySubmit());
		} else {
			action.setAccessKey(getNavigationConfig().getAccessKeyCancel());
		}

		return action;
	}

	@Override
	protected IAjaxCallListener getAjaxCallDecorator() {
		return createMaskDecorator();
	}

	/**
	 * Getter for the content of the panel that is to be displayed when the user clicks on this link.
	 *
	 * @return sub panel to be displayed on click
	 */
	public Component getContent() {
		return content;
	}

	private void init(final boolean indicateYes, final boolean indicateNo, final T model) {
		// The link text is read from the resource key "label" relative to this component.
		setLabel(new StringResourceModel("label", this, null));

		yesNo = new WebMarkupContainer("yesNo");
		yesNo.setOutputMarkupPlaceholderTag(true);
		// Starts hidden; only onClick makes it visible.
		yesNo.setVisibilityAllowed(false);
		// Absolute position with a high z-index places the modal above the page mask.
		yesNo.add(new AttributeModifier("style", "position:absolute; z-index:50001;"));
		add(yesNo);

		// The content, YES and NO components are created here, during construction, so overriding
		// factories must not rely on subclass fields.
		yesNo.add(content = createContent("content", model));
		yesNo.add(yes = createYes("yes", indicateYes));
		yesNo.add(no = createNo("no", indicateNo));
	}

	public boolean isYesNoVisible() {
		return yesNo.isVisibleInHierarchy();
	}

	@Override
	protected void onBeforeRender() {
		// Any render not preceded by onClick hides the modal, so a plain repaint or another
		// request closes it.
		if (!clicked) {
			yesNo.setVisibilityAllowed(false);
		} else {
			// The flag is consumed by one render, so the modal survives only the render that
			// follows the click.
			clicked = false;
		}

		super.onBeforeRender();
	}

	@Override
	public void onClick(final AjaxRequestTarget target) {
		clicked = true;

		// Toggles visibility, so a second click on the link closes an open modal.
		yesNo.setVisibilityAllowed(!yesNo.isVisibilityAllowed());

		if (target != null) {
			target.add(this);
		}
	}

	/**
	 * Triggered when the user clicks on the NO button.
	 *
	 * @param target request target
	 */
	public void onNo(final AjaxRequestTarget target) {
		yesNo.setVisibilityAllowed(false);

		if (target != null) {
			target.add(this);
		}
	}

	/**
	 * Triggered when the user clicks on the YES button.
	 *
	 * @param target request target
	 */
	public abstract void onYes(AjaxRequestTarget target);

	public void setNoLabel(final IModel<String> label) {
		no.setLabel(label);
	}

	public void setYesLabel(final IModel<String> label) {
		yes.setLabel(label);
	}
}
