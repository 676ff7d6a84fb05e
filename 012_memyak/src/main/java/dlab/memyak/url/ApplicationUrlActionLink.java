/*
 * Action link whose URL is the application's absolute context URL, read from the running
 * application when each instance is constructed.
 */
package dlab.memyak.url;

import dlab.web.application.DatenlaborApplication;
import dlab.web.url.UrlActionLink;

public class ApplicationUrlActionLink extends UrlActionLink {

	private static final long serialVersionUID = 1L;

	public ApplicationUrlActionLink() {
		super(DatenlaborApplication.get().getAbsoluteContextUrl());
	}
	
	public ApplicationUrlActionLink(String id) {
		super(id, DatenlaborApplication.get().getAbsoluteContextUrl());
	}
}
