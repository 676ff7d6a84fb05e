/*
 * Holds the content of a license document, reusing the generic tagged attachment content with task
 * control turned off.
 */
package dlab.memyak.document.license;

import dlab.memyak.document.data.GenericTaggingAttachmentContent;

public class LicenseContent extends GenericTaggingAttachmentContent {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean isTaskControlEnabled () {
        return false;
    }
}
