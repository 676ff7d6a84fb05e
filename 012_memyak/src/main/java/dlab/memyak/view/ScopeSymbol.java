package dlab.memyak.view;

import dlab.api.content.query.Scope;
import dlab.api.memyak.content.IBaseContentProvider;
import dlab.web.actions.AbstractActionLink;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxFallbackLink;
import org.apache.wicket.markup.html.link.AbstractLink;
import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Link showing the scope of a content provider, whether only the children or all descendants of
 * the location are listed; a click is meant to toggle it.
 */
public abstract class ScopeSymbol extends AbstractActionLink {

	private static final long serialVersionUID = 1L;

	/**
	 * Read on every render of the label, so the symbol follows the provider's current scope.
	 */
	private IModel<IBaseContentProvider<?>> contentProvider;

	public ScopeSymbol(String id, boolean allowAjaxNavigation, IModel<IBaseContentProvider<?>> contentProvider) {
		// The link is built before this object exists, so it finds this object as its parent on
		// click.
		super(id, null, null, newLink(ACTION_LINK_ID, allowAjaxNavigation));
		this.contentProvider = contentProvider;
		setLabel(new Model<String>() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getObject() {
				IBaseContentProvider<?> _provider = ScopeSymbol.this.contentProvider.getObject();
				// A null provider, or any scope other than DESCENDANTS, shows the children symbol.
				return getString(_provider != null && Scope.DESCENDANTS.equals(_provider.getContentScope()) ? "descendantsScopeSymbol" : "childrenScopeSymbol");
			}
		});
	}

	private static AbstractLink newLink(String id, boolean allowAjaxNavigation) {
		if (allowAjaxNavigation) {
			return new AjaxFallbackLink<Void>(id) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onClick(AjaxRequestTarget target) {
					// AjaxFallbackLink passes a null target when the click came as a normal
					// request; the plain onClick then handles it.
					if (target != null) {
						// The link must stay inside a ScopeSymbol, as findParent yields null
						// otherwise.
						findParent(ScopeSymbol.class).onClick(target);
					} else {
						findParent(ScopeSymbol.class).onClick();
					}
				}
			};
		}
		return new Link<Void>(id) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick() {
				findParent(ScopeSymbol.class).onClick();
			}
		};
	}

	/**
	 * Not used: the link is created by the constructor.
	 */
	@Override
	public AbstractLink createLink(String id) {
		return newLink(id, true);
	}

	/**
	 * Called for non-Ajax clicks, including Ajax links that fell back to a normal request.
	 */
	public abstract void onClick();

	/**
	 * Called only with a non-null target.
	 */
	public abstract void onClick(AjaxRequestTarget target);
}
