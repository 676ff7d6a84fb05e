/*
 * Content of a product document: the generic tagged attachment content plus an array of component
 * names, with task control turned off.
 */
package dlab.memyak.document.product;

import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.util.comparing.GenericComparator;

import java.util.Arrays;

public class ProductContent extends GenericTaggingAttachmentContent {

    public static final String PRODUCT_NAME = "Product";
    public static final String COMPONENTS_NAME = "Components";

    private String[] components;

    private static final long serialVersionUID = 1L;

    /**
     * Sorts the stored array in place with GenericComparator on every read, so the field itself
     * stays sorted afterwards; a null array is returned as null.
     */
    public String[] getComponents() {
        if (components != null) {
            Arrays.sort(components, new GenericComparator());
        }
        return components;
    }

    @Override
    public boolean isTaskControlEnabled () {
        return false;
    }

    public void setComponents(String[] components) {
        this.components = components;
    }
}
