package dlab.memyak.templating;

import dlab.util.collection.CollectionUtils;
import dlab.util.text.TextMessageMap;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Holds the allowed transitions and mail roles for a status; both may be null.
 */
public class StatusExtensions implements Serializable {

    /**
     * The serialization UID.
     */
    private static final long serialVersionUID = 1L;

    private List<String> transitions;

    private Set<String> mailRoles;

    /**
     * The default constructor.
     */
    public StatusExtensions() {

    }

    /**
     * @return the mailRoles
     */
    public Set<String> getMailRoles() {
        return this.mailRoles;
    }

    /**
     * @return the transitions
     */
    public List<String> getTransitions() {
        return this.transitions;
    }

    /**
     * @param mailRoles the mailRoles to set
     */
    public void setMailRoles(Set<String> mailRoles) {
        this.mailRoles = mailRoles;
    }

    /**
     * @param transitions the transitions to set
     */
    public void setTransitions(List<String> transitions) {
        // The given list is unified in place, so the caller's list loses its duplicates too.
        this.transitions = transitions;
        // unify transitions to avoid duplicates
        if (this.transitions != null) CollectionUtils.unify(this.transitions);
    }

    @Override
    public String toString() {
        // suppress warning message in this case because of false positive
        @SuppressWarnings("resource")
        TextMessageMap map = new TextMessageMap();
        // Null fields appear in the text as they are.
        map.put("transitions", this.getTransitions());
        map.put("mailRoles", this.getMailRoles());
        return map.toString();
    }

}
