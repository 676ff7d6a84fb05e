/*
 * Plain Wicket AjaxSubmitLink whose Ajax call decorator is an AjaxMaskDecorator built from the
 * link's own markup id, which is created on demand; both constructors just pass their arguments
 * through.
 */
package dlab.web.actions;

import org.apache.wicket.ajax.attributes.IAjaxCallListener;
import org.apache.wicket.ajax.markup.html.form.AjaxSubmitLink;
import org.apache.wicket.markup.html.form.Form;

public abstract class IndicatingAjaxSubmitLink extends AjaxSubmitLink {

    private static final long serialVersionUID = 1L;

    public IndicatingAjaxSubmitLink(final String id) {
        super(id);
    }

    public IndicatingAjaxSubmitLink(final String id, final Form<?> form) {
        super(id, form);
    }

    protected IAjaxCallListener getAjaxCallDecorator() {
        return new AjaxMaskDecorator(getMarkupId(true), true);
    }

}
