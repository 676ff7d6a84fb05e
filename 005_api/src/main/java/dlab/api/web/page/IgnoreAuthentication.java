package dlab.api.web.page;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation for pages that allow to be used without authentication.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoreAuthentication
{
}
