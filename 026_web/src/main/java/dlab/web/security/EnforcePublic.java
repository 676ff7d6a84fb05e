package dlab.web.security;

import java.lang.annotation.Documented;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an {@link org.apache.wicket.Page} or a Wicket component to be accessible (or 'publicly' visible).
 * <p>
 * Resides in {@link dlab.web.security} package.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface EnforcePublic {

}
