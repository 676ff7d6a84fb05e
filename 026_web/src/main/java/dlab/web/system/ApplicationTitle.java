/*
 * Label whose text is the application title, read once from the running DatenlaborApplication when
 * this component is constructed.
 */
package dlab.web.system;

import dlab.web.application.DatenlaborApplication;

import org.apache.wicket.markup.html.basic.Label;

/**
 * The application title shown in window caption.
 *
 */
public class ApplicationTitle extends Label {

    private static final long serialVersionUID = 1L;

    public ApplicationTitle(final String id) {
        super(id, DatenlaborApplication.get().getApplicationTitle());
    }
}
