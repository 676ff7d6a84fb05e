/*
 * Marker annotation kept at runtime so reflection can find it on methods.
 */
package dlab.api.content.ocm;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Inherited
@Retention (RetentionPolicy.RUNTIME)
public @interface IgnoredContent
{

}
