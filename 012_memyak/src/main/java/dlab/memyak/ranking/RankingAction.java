/*
 * Lets the session user rate a content node with a drop-down offering the choices 0 to 4, backed
 * by the application's ranking manager. Each query or update builds a fresh request from the
 * session user plus the workspace name and content path read from the content model at call time,
 * so the model must resolve to a node whenever the action renders or acts. The drop-down's model
 * reads the current ranking on every get and stores a new one through rank on every set. The AJAX
 * update then re-renders the drop-down and calls the overridable onUpdate hook. All label and
 * access-key setters are unsupported.
 */
package dlab.memyak.ranking;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.ranking.IContentRanking;
import dlab.api.content.ranking.IRankingManager;
import dlab.api.content.service.IContentListRequest;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.INodeTouchRequest;
import dlab.content.manager.ContentListRequest;
import dlab.content.manager.ContentNodeRequest;
import dlab.content.manager.NodeTouchRequest;
import dlab.content.utility.Ranking;
import dlab.memyak.MemyakApplication;
import dlab.web.actions.AbstractAction;
import dlab.web.list.TextListItem;
import dlab.web.list.dropdown.AjaxDropDown;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.form.ChoiceRenderer;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;

/**
 * <p>Classname: dlab.memyak.ranking.RankingAction</p>
 * 
 * <p>Description: Standard action for ranking content.</p>
 */
public class RankingAction extends AbstractAction
{
	/**
	 * Builds five choices whose names run from "0" to "4". Each item's label is the localized
	 * string found under the same number used as resource key, and the ChoiceRenderer takes the
	 * name as the choice id.
	 */
	private class RankingChoicesModel extends LoadableDetachableModel<ArrayList<TextListItem>>
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected ArrayList<TextListItem> load()
		{
			ArrayList<TextListItem> _list = new ArrayList<TextListItem>();
			for (int _i=0; _i<5; _i++)
				_list.add(new TextListItem(Integer.toString(_i), 
						getString(Integer.toString(_i))));
			return _list;
		}
	}
	
	private class RankingModel extends Model<TextListItem>
	{
		private static final long serialVersionUID = 1L;

		private TextListItem object;
		
		/**
		 * Asks the ranking service on every call instead of caching, so the selection follows a
		 * ranking stored elsewhere. An unranked node shows choice "0" because getRanking returns 0
		 * then.
		 */
		public TextListItem getObject()
		{
			String _ranking = Integer.toString(getRanking());
			object = new TextListItem(_ranking, getString(_ranking));
			return object;
		}
		
		@Override
		public void setObject(TextListItem object)
		{
			// A cleared selection is stored as rank 0 rather than removing the ranking. The
			// parameter shadows the field, so the field is not touched here.
			if (object == null)
				object = new TextListItem("0", getString("0"));
			rank(Integer.parseInt(object.getName()));
		}		
	}
	
	// members
	
	private static final long serialVersionUID = 1L;
    
	/**
	 * Read anew on every call and never cached; both constructors reject null before init adds the
	 * drop-down.
	 */
	private IModel<? extends IDirectAccessInfo> content;
	
	// constructors
    
	public RankingAction(IModel<? extends IDirectAccessInfo> content) 
	{
		if(content == null)
		{
			throw new IllegalArgumentException("Given content model must not be null.");
		}
		this.content = content;
		init();
	}

	public RankingAction(String id, IModel<? extends IDirectAccessInfo> content) 
	{
		super(id);
		if(content == null)
		{
			throw new IllegalArgumentException("Given content model must not be null.");
		}
		this.content = content;
		init();
	}
	
	// member functions
	
    private void init()
    {
        // create the dropdown
        add(new AjaxDropDown<TextListItem>("dropDown", new RankingModel(),
        		new RankingChoicesModel(), new ChoiceRenderer<TextListItem>("label", "name"))
		{
			private static final long serialVersionUID = 1L;

			// Re-renders the drop-down itself so it shows the value just stored through setObject,
			// then passes the target to the outer hook so subclasses can refresh more components.
			@Override
    		protected void onUpdate(AjaxRequestTarget target)
    		{
        		target.add(this);
    			RankingAction.this.onUpdate(target);
			}
        	
        });
    }
    
    /**
     * Visible only when the ranking service allows the session user to decorate this node. The
     * result is recorded through setVisibilityAllowed and also returned.
     */
    @Override
    public boolean calculateVisibility()
    {
        INodeTouchRequest _request = new NodeTouchRequest();
        _request.setUser(DatenlaborSession.get().getUser());
        _request.setWorkspaceName(this.content.getObject().getWorkspaceName());
        _request.setContentPath(this.content.getObject().getContentPath());
        setVisibilityAllowed(getRankingService().isAllowedToDecorate(_request, null));
        return isVisibilityAllowed();
    }
    
    private IRankingManager<IContentRanking, Object> getRankingService()
    {
    	return MemyakApplication.get().getRankingService();
    }
	
	/**
	 * Rank the node with the given rank.
	 * 
	 * @param rank the rank to set
	 */
	public void rank(int rank)
	{
        // The rank travels as a Ranking content object, with contentClass naming Ranking. No range
        // check is made here, so any int reaches the service.
        IContentNodeRequest<IContentRanking> _request = new ContentNodeRequest<IContentRanking>();
        _request.setUser(DatenlaborSession.get().getUser());
        _request.setWorkspaceName(this.content.getObject().getWorkspaceName());
        _request.setContentPath(this.content.getObject().getContentPath());
        _request.setContent(new Ranking(rank));
        _request.setContentClass(Ranking.class);
        getRankingService().rank(_request, null);		
	}
	
	/**
	 * @return <code>true</code>, if the given content already has a ranking
	 */
	public boolean hasRanking()
	{
        INodeTouchRequest _request = new NodeTouchRequest();
        _request.setUser(DatenlaborSession.get().getUser());
        _request.setWorkspaceName(this.content.getObject().getWorkspaceName());
        _request.setContentPath(this.content.getObject().getContentPath());
        return getRankingService().hasRanking(_request);
	}
	
	/**
	 * Removes the ranking for the given content
	 */
	public void removeRanking()
	{
        INodeTouchRequest _request = new NodeTouchRequest();
        _request.setUser(DatenlaborSession.get().getUser());
        _request.setWorkspaceName(this.content.getObject().getWorkspaceName());
        _request.setContentPath(this.content.getObject().getContentPath());
        getRankingService().removeRanking(_request, null);
	}
	
	/**
	 * Return the ranking for the given content
	 * @return the ranking, 0 if not ranked.
	 */
	public int getRanking()
	{
        IContentNodeRequest<IContentRanking> _request = new ContentNodeRequest<IContentRanking>();
        _request.setUser(DatenlaborSession.get().getUser());
        _request.setWorkspaceName(this.content.getObject().getWorkspaceName());
        _request.setContentPath(this.content.getObject().getContentPath());
        _request.setContentClass(Ranking.class);
        IContentRanking _ranking = getRankingService().getRanking(_request);
		// A missing ranking maps to 0, the same value as choice "0", so callers cannot tell "not
		// ranked" from "ranked 0"; use hasRanking for that.
		return _ranking != null ? _ranking.getRanking() : 0;
	}

	/**
	 * @return the number of ratings for the given content
	 */
	public int rankingCount()
	{
        IContentListRequest<IContentRanking> _request = new ContentListRequest<IContentRanking>();
        _request.setUser(DatenlaborSession.get().getUser());
        _request.setWorkspaceName(this.content.getObject().getWorkspaceName());
        _request.setContentPath(this.content.getObject().getContentPath());
        _request.setContentClass(Ranking.class);
        // Counts the entries the ranking service lists for this node.
        return getRankingService().getAllRankings(_request).size();
	}
	
	/**
	 * Empty hook called after every drop-down change; override it to add further components to the
	 * AJAX target.
	 */
	protected void onUpdate(AjaxRequestTarget target)
	{}

	@Override
	public char getAccessKey()
	{
		// The null character means no access key.
		return '\0';
	}

	@Override
	public IModel<String> getLabel()
	{
		return null;
	}

	@Override
	public void setAccessKey(char accessKey)
	{
		// Label and access key are fixed; each of these setters throws, and getLabel returns null.
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void setAccessKey(IModel<String> accessKey)
	{
		throw new UnsupportedOperationException();		
	}

	@Override
	public void setAccessKey(String accessKey)
	{
		throw new UnsupportedOperationException();				
	}

	@Override
	public void setLabel(IModel<String> actionLabel)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setLabel(String actionLabel)
	{
		throw new UnsupportedOperationException();
	}
}
