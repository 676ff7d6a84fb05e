/*
 * Single shared reference to dot.png in this class's package. The private constructor means every
 * component showing the dot uses INSTANCE, so they all point at the same resource reference.
 */
package dlab.web.img;

import org.apache.wicket.request.resource.PackageResourceReference;

/**
 * A package resource reference for the dot image resource.
 */
public class DotImageResourceReference extends PackageResourceReference {
    // Properties ************************************************************************************************
    private static final long serialVersionUID = 1L;

    // Constant **************************************************************************************************
    public static final DotImageResourceReference INSTANCE = new DotImageResourceReference();

    // Constructor ***********************************************************************************************
    private DotImageResourceReference() {
        super(DotImageResourceReference.class, "dot.png");
    }
}
