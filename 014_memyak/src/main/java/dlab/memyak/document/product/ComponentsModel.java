/*
 * Wicket model that exposes a product's component names as a collection. Through the content
 * manager it also resolves which license each component declares and what that license's text is.
 * Each lookup builds a content list request for the current session user over all descendants of
 * the root of the product's workspace, and selects documents by template class name and, where a
 * name is given, by subject. createLicenseData groups components by license name and loads each
 * license body only once. getLicenseContainer fetches the license document whose subject is
 * LICENSE_CONTAINER_NAME and fills in the product subject.
 */
package dlab.memyak.document.product;

import dlab.api.content.query.IQueryTerm;
import dlab.api.content.query.Scope;
import dlab.api.content.service.IContentListRequest;
import dlab.api.content.service.IContentManager;
import dlab.content.manager.ContentListRequest;
import dlab.content.query.Query;
import dlab.content.query.QueryTerm;
import dlab.memyak.document.component.ComponentContent;
import dlab.memyak.document.component.ComponentDocumentTemplate;
import dlab.memyak.document.license.LicenseContent;
import dlab.memyak.document.license.LicenseDocumentTemplate;
import dlab.util.array.ArrayUtils;
import dlab.util.comparing.GenericComparator;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.wicket.model.IModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentsModel implements IModel<Collection<String>> {

    /**
     * Subject of the license document whose body serves as the surrounding text in
     * getLicenseContainer.
     */
    public static final String LICENSE_CONTAINER_NAME = "DECLARATION OF CONSENT";

    /**
     * One license together with the components that use it. It is an inner, non-static class, so
     * each instance keeps a reference to its ComponentsModel and reads NEWLINE through it.
     */
    public class LicenseData implements Serializable {
        private static final long serialVersionUID = 1L;
        private String licenseName;
        private String licenseText;
        private Set<String> components;

        public Set<String> getComponents() {
            return components;
        }

        public String getLicenseName() {
            return licenseName;
        }

        public String getLicenseText() {
            return licenseText;
        }

        public void setComponents(Set<String> components) {
            this.components = components;
        }

        public void setLicenseName(String licenseName) {
            this.licenseName = licenseName;
        }

        public void setLicenseText(String licenseText) {
            this.licenseText = licenseText;
        }
        
        /**
         * Builds three blocks separated by blank CRLF lines: the component names joined by
         * StringUtils.toString with NEWLINE, the license name, and the license text, which follows
         * one extra blank line.
         */
        @Override
        public String toString () {
            StringBuilder text = new StringBuilder();
            
            text.append("Component names:");
            text.append(NEWLINE);
            text.append(StringUtils.toString(getComponents(), null, NEWLINE));
            text.append(NEWLINE);
            text.append(NEWLINE);
            text.append("License name:");
            text.append(NEWLINE);
            text.append(getLicenseName());
            text.append(NEWLINE);
            text.append(NEWLINE);
            text.append("License text:");
            text.append(NEWLINE);
            text.append(NEWLINE);
            text.append(getLicenseText());
            
            return text.toString();
        }
        

    }

    private static final Logger logger = LoggerFactory.getLogger(ComponentsModel.class);

    private static final long serialVersionUID = 1L;

    /**
     * An instance field rather than a static one, which is why LicenseData reads it through its
     * enclosing model.
     */
    public final String NEWLINE = "\r\n";

    /**
     * The product model that every read, write and request goes through; detach forwards to it.
     */
    private IModel<ProductContent> product;

    public ComponentsModel(IModel<ProductContent> product) {
        this.product = product;
    }

    /**
     * Creates a sorted set with GenericComparator when none exists yet, so callers must keep the
     * returned set. Adding a name twice leaves a single entry.
     */
    public Set<String> addComponents(Set<String> components, String component) {

        if (components == null) {
            components = new TreeSet<String>(new GenericComparator());
        }
        components.add(component);

        return components;
    }

    /**
     * Fetches the entry for the license name, creating it if absent, and adds the component to it.
     * The text is loaded only while it is still null. If loading fails, a failure message is
     * stored instead, and because that message is non-null it is never reloaded.
     */
    public void addLicenseData(Map<String, LicenseData> licenseData, String componentName, String licenseName) {

        LicenseData data = null;

        if (!licenseData.containsKey(licenseName)) {
            data = new LicenseData();
            licenseData.put(licenseName, data);
        } else {
            data = licenseData.get(licenseName);
        }

        data.setLicenseName(licenseName);
        data.setComponents(addComponents(data.getComponents(), componentName));

        if (data.getLicenseText() == null) {
            try {
                String licenseText = this.loadLicenseText(licenseName);
                data.setLicenseText(licenseText);
            } catch (Exception e) {
                data.setLicenseText("FAILURE WHEN LOADING LICENSE TEXT FOR " + licenseName);
            }
        }
    }

    /**
     * Selects every component document in the workspace and narrows it with a subject CONTAINS
     * search on the query plus "*". loadAllComponents passes "*", so the search term becomes "**".
     */
    private IContentListRequest<String> createComponentListRequest(String query) {

        IContentListRequest<String> request = (IContentListRequest) new ContentListRequest();
        request.setContentClass(String.class);
        request.setContentPath("/");
        request.setContentScope(Scope.DESCENDANTS);
        request.setSelectQueryScope(Scope.DESCENDANTS);

        request.setWorkspaceName(getProduct().getWorkspaceName());
        request.setUser(DatenlaborSession.get().getUser());

        request.setSelectQuery(new Query("documentTemplateClassName", ComponentDocumentTemplate.class.getCanonicalName()));
        request.setSearchQuery(new Query("subject", IQueryTerm.Operator.CONTAINS, query + "*"));

        return request;
    }

    public Map<String, HashSet<String>> createComponentMap() {

        HashSet<String> compSet = new HashSet<String>();
        String licenseName;
        String componentName;
        Map<String, HashSet<String>> licenseMap = new LinkedHashMap<String, HashSet<String>>();

        for (String component : getComponents()) {
            componentName = component;
            licenseName = loadLicenseName(componentName);

            if (licenseName != null && !licenseMap.containsValue(licenseName)) {
                compSet.add(componentName);
                licenseMap.put(licenseName, compSet);
            }
        }

        return licenseMap;
    }

    /**
     * Each component costs one query for its license name, plus one text query the first time a
     * license is seen; components without a license are left out. For example, X and Y under MIT
     * and Z under Apache give two entries, with MIT holding {X, Y}. The TreeMap keeps entries in
     * GenericComparator order.
     */
    public Map<String, LicenseData> createLicenseData() {

        String licenseName;
        String componentName;
        Map<String, LicenseData> licenseData = new TreeMap<String, LicenseData>(new GenericComparator());
        
        for (String component : getComponents()) {
            componentName = component;
            licenseName = loadLicenseName(componentName);
            if (licenseName != null) {
                addLicenseData(licenseData, componentName, licenseName);
            }
        }

        return licenseData;
    }

    /**
     * Selects component documents with a subject term for the given name and loads them as
     * ComponentContent, so that loadLicenseName can read getLicense() from the first match.
     */
    private IContentListRequest<ComponentContent> createLicenseRequest(String componentName) {

        IContentListRequest<ComponentContent> request = (IContentListRequest) new ContentListRequest();
        request.setContentClass(ComponentContent.class);
        request.setContentPath("/");
        request.setContentScope(Scope.DESCENDANTS);
        request.setSelectQueryScope(Scope.DESCENDANTS);

        request.setWorkspaceName(getProduct().getWorkspaceName());
        request.setUser(DatenlaborSession.get().getUser());

        request.setSelectQuery(new Query("documentTemplateClassName", ComponentDocumentTemplate.class.getCanonicalName()).and(new QueryTerm(
                "subject", componentName)));

        return request;
    }

    /**
     * Same shape as the component request, but it selects license documents by subject and loads
     * LicenseContent, whose body is the license text.
     */
    private IContentListRequest<LicenseContent> createLicenseTextRequest(String licenseName) {

        IContentListRequest<LicenseContent> request = (IContentListRequest) new ContentListRequest();
        request.setContentClass(LicenseContent.class);
        request.setContentPath("/");
        request.setContentScope(Scope.DESCENDANTS);
        request.setSelectQueryScope(Scope.DESCENDANTS);

        request.setWorkspaceName(getProduct().getWorkspaceName());
        request.setUser(DatenlaborSession.get().getUser());

        request.setSelectQuery(new Query("documentTemplateClassName", LicenseDocumentTemplate.class.getCanonicalName()).and(new QueryTerm(
                "subject", licenseName)));

        return request;
    }

    /**
     * Forwards detach so the product model can drop its loaded object between requests.
     */
    @Override
    public void detach() {
        product.detach();
    }

    /**
     * Goes through ProductContent.getComponents, which sorts the stored array in place before
     * returning it.
     */
    private String[] getComponents() {
        return product.getObject().getComponents();
    }

    private IContentManager<?, ?> getContentManager() {
        return DatenlaborApplication.get().getContentManager();
    }

    /**
     * Returns the component names as a list, or null when the product has no component array.
     */
    @Override
    public Collection<String> getObject() {

        String[] components = getComponents();
        if (components != null) {
            return ArrayUtils.toStringList(components);
        }

        return null;
    }

    private ProductContent getProduct() {
        return product.getObject();
    }

    /**
     * Throws when no container document exists, since loadLicenseText throws in that case; every
     * ${productName} is replaced with the product subject.
     */
    public String getLicenseContainer() throws Exception {
        
        String licenseContainer = loadLicenseText(LICENSE_CONTAINER_NAME);
        licenseContainer = StringUtils.replace(licenseContainer, "${productName}", getProduct().getSubject());

        return licenseContainer;
    }

    /**
     * Loads only the subject column of the component documents and sorts it with
     * GenericComparator. On any exception it logs and returns whatever was collected, which may be
     * an empty list.
     */
    public List<String> loadAllComponents() {

        List<String> result = new ArrayList<String>();

        try {
            IContentListRequest<String> request = createComponentListRequest("*");
            getContentManager().loadContentColumn(request, "subject", result);
            Collections.sort(result, new GenericComparator());
        } catch (Exception e) {
            logger.error("Failure when looking up component names", e);
        }

        return result;
    }

    /**
     * Returns the license of the first matching component document, or null when there is none or
     * the lookup throws. Catching Throwable and logging at warn level keeps one bad component from
     * aborting createLicenseData.
     */
    public String loadLicenseName(String componentName) {

        IContentListRequest<ComponentContent> request = createLicenseRequest(componentName);

        try {
            
            if (request != null) {
                getContentManager().loadContentList(request);
            }            
            
            if (request != null && request.getContent() != null && request.getContent().size() > 0) {
                return request.getContent().get(0).getLicense();
            } 
                       
        } catch (Throwable e) {
            logger.warn("Failure when looking up license names LICENSENAMES", e);
        }

        return null;
    }

    /**
     * Returns the body of the first license document whose subject matches and throws a plain
     * Exception when none is found; addLicenseData turns that exception into its failure message.
     */
    public String loadLicenseText(String licenseName) throws Exception {

        IContentListRequest<LicenseContent> request = createLicenseTextRequest(licenseName);

        getContentManager().loadContentList(request);

        if (request != null && request.getContent() != null && request.getContent().size() > 0) {
            return request.getContent().get(0).getBody();
        }

        throw new Exception();
    }

    /**
     * Replaces the product's component array with the selected names in collection order;
     * ProductContent sorts them the next time they are read.
     */
    @Override
    public void setObject(Collection<String> object) {
        product.getObject().setComponents(object.toArray(new String[0]));
    }

}
