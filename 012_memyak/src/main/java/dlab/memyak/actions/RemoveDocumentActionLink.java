package dlab.memyak.actions;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.content.service.INodeTouchRequest;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.web.page.IResponsivePage;
import dlab.content.manager.NodeTouchRequest;
import dlab.util.arg.Arg;
import dlab.web.application.DatenlaborApplication;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.navigation.view.AjaxRemoveActionLink;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Компонент удаления документа 
 *
 */
public class RemoveDocumentActionLink extends AjaxRemoveActionLink {

    private static final long serialVersionUID = 1L;

    /**
     * Контекст действий: VIEW или DOCUMENT,
     * где после удаления нужно выполнить разное обновление 
     */
    public static enum Context {
        /**
         * VIEW is the default whenever no context or null is given.
         */
        VIEW, DOCUMENT
    }    
   
    private static final Logger logger = LoggerFactory.getLogger(RemoveDocumentActionLink.class);

    /**
     * Контекст действий, где расположен 
     * удаляемый компонент
     */
    private Context context;
    /**
     * Удаляемый контент
     */
    private IModel<? extends IGenericContent> contentReference;  
    
    /**
     * Удаление также возможно
     * на основе ленивого представления данных
     */
    private ILazyContentMapper<? extends IGenericContent> lazy;
    
    /**
     * Инициализация через компонент контента
     * @param content
     */
    public RemoveDocumentActionLink(IGenericContent content) {
        this(content, null);       
    }
    
    /**
     * Инициализация через компонент контента
     * @param content
     * @param context
     */
    public RemoveDocumentActionLink(IGenericContent content, Context context) {
        // These constructors reject null content, whereas the id-based constructors accept it and
        // leave the context null.
        Arg.notNull(content, "content");
        this.contentReference = new Model<IGenericContent>(content);
        this.context = context != null ? context : Context.VIEW;            
    }
    /**
     * Конструктор с компонентом для удаления Content
     */
    public RemoveDocumentActionLink(IModel<? extends IGenericContent> content) {
        this(content, null);        
    }
        
    /**
     * Инициализация через компонент lazy
     * @param lazy
     */
    public RemoveDocumentActionLink(ILazyContentMapper<? extends IGenericContent> lazy) {
        this(lazy, null);       
    }
    
    /**
     * Инициализация через компонент контента
     * @param content
     * @param context
     */
    public RemoveDocumentActionLink(IModel<? extends IGenericContent> content, Context context) {
        Arg.notNull(content, "content");
        this.contentReference = content;
        this.context = context != null ? context : Context.VIEW;            
    }
    /**
     * Инициализация через компонент lazy
     * @param lazy
     * @param context
     */
    public RemoveDocumentActionLink(ILazyContentMapper<? extends IGenericContent> lazy, Context context) {
        Arg.notNull(lazy, "lazy");
        this.lazy = lazy;        
        this.context = context != null ? context : Context.VIEW;            
    }

    /**
     * Конструктор компонента по удалению Content
     */
    public RemoveDocumentActionLink(String id, IGenericContent content) {
        // Context stays null here, so onAfterRemoval takes the DOCUMENT-style branch rather than
        // broadcasting a refresh.
        super(id);
        this.contentReference = new Model<IGenericContent>(content);        
    }

    /**
     * Конструктор компонента по удалению Content
     */
    public RemoveDocumentActionLink(String id, IModel<? extends IGenericContent> content) {
        super(id);
        this.contentReference = content;        
    }

    /**
     * Логика режима видимости
     */
    @Override
    public boolean calculateVisibility() {
        // The lazy branch only ever hides the link and never sets it visible again, while the
        // content branch resets visibility both ways.
        if(lazy != null){
        	if (lazy.hasSoftRemovalMarker() || !lazy.isAllowedTo(IAccessManager.Operation.DELETE, getUser()) || lazy.isLocked(getUser())) {
        		setVisibilityAllowed(false);            
            }
        }else {
        	// Hidden when the content is already soft-removed, may not be removed, or is locked.
        	if (getModelObject().hasSoftRemovalMarker() || !getModelObject().isAllowedToRemove() || getModelObject().isLocked()) {
        		setVisibilityAllowed(false);            
        	} else {
        		setVisibilityAllowed(true);
        	}
        }
        return isVisibilityAllowed();
    }

    
    /**
     * Создание конкретного запроса со всеми настройками
     */
    private INodeTouchRequest createRemoveRequest() {
        // The lazy mapper takes priority over the model as the source of id, path and workspace;
        // the user always comes from the session.
        INodeTouchRequest request = new NodeTouchRequest();
        if (lazy != null) {
            request.setContentId(lazy.getContentId());
            request.setContentPath(lazy.getContentPath());
            request.setWorkspaceName(lazy.getWorkspaceName());
        } else {
            request.setContentId(getModelObject().getContentId());
            request.setContentPath(getModelObject().getContentPath());
            request.setWorkspaceName(getModelObject().getWorkspaceName());
        }        
        request.setUser(DatenlaborSession.get().getUser());
        return request;
    }

    /**
     * Менеджер, через который будет проходить запрос
     */
    private IContentManager<?, ?> getContentManager() {
        return DatenlaborApplication.get().getContentManager();
    }

    /**
     * Содержимое компонента
     */
    public IGenericContent getModelObject() {
        // Prefers the lazy mapper whenever one was given, even if a model was also set later.
        return lazy != null ? lazy.getObject() : contentReference.getObject();
    }

    /**
     * Действие после удаления
     */
    public void onAfterRemoval(AjaxRequestTarget target) {
        // Any context other than VIEW, including null, only re-renders a responsive page instead
        // of broadcasting a refresh.
        if (Context.VIEW.equals(context)) {
            // вызываем обновление основной страницы
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));            
        } else {
            // в режиме отображения документа 
            // просто делаем перерисовку
        	Page page = findPage();   		
    		if(page instanceof IResponsivePage) {
    			((IResponsivePage)page).activateResponse();
    		}
        }
    }

    /**
     * Действие по ошибке при удалении
     */
    public void onError(AjaxRequestTarget target, Throwable t) {
        if(logger.isDebugEnabled())
            logger.debug("Failure when removing content", t);
        // Even on failure the page is refreshed so it shows the actual state of the content.
        send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target)); 
    }

    /**
     * Перемещение Content в удаленные
     * @throws Throwable
     */
    public void performRemoval() throws Throwable {
        // A soft removal: the content is marked as removed rather than deleted, which
        // calculateVisibility then uses to hide the link.
        getContentManager().softRemoveContent(createRemoveRequest(), true);
    }

    /**
     * Установка компонента для удаления
     */
    public void setModel(IModel<? extends IGenericContent> model) {
        // Does not clear the lazy mapper, so when one is set it still takes precedence over this
        // model.
        this.contentReference = model;        
    }

    /**
     * Установка экземпляра Content
     */
    public void setModelObject(IGenericContent object) {
        this.contentReference = new Model<IGenericContent>(object);        
    }

}
