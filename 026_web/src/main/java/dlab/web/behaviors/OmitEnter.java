package dlab.web.behaviors;

/**
 * Form Component behavior that prevents the enter key from causing the form to be submitted.
 */
public class OmitEnter extends OmitKey {

    private static final long serialVersionUID = 1L;

    public OmitEnter() {
        // Key code 13 is enter.
        super(13);
    }
}
