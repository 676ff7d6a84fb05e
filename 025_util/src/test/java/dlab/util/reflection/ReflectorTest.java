/*
 * Checks that Reflector finds annotations from interfaces and superclasses, for types and for
 * methods. In the hierarchy, Annotated carries the type and method annotations, Base adds one to a
 * method, and Sub overrides that method without annotating it.
 */
package dlab.util.reflection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.ocm.TransientContent;
import dlab.api.web.page.IgnoreAuthentication;

import org.junit.Test;

public class ReflectorTest {

	@IgnoreAuthentication
	public interface Annotated {
		@IgnoredContent
		String getValue();
	}

	public static class Base implements Annotated {
		public String getValue() {
			return null;
		}

		@TransientContent
		public String getOther() {
			return null;
		}
	}

	public static class Sub extends Base {
		@Override
		public String getOther() {
			return null;
		}
	}

	@Test
	public void findsAnnotationsOfSuperclassesAndInterfaces() throws Exception {
		// annotations of interfaces are not inherited by Java itself
		assertTrue(Reflector.isInheritedAnnotationPresent(Sub.class, IgnoreAuthentication.class));
		// TransientContent is only on a method of Base, never on a type, so the type lookup finds
		// nothing.
		assertFalse(Reflector.isInheritedAnnotationPresent(Sub.class, TransientContent.class));

		assertTrue(Reflector.isInheritedAnnotationPresent(Base.class, Base.class.getMethod("getValue"), IgnoredContent.class));
		assertTrue(Reflector.isInheritedAnnotationPresent(Sub.class, Sub.class.getMethod("getOther"), TransientContent.class));
		assertFalse(Reflector.isInheritedAnnotationPresent(Sub.class, Sub.class.getMethod("getOther"), IgnoredContent.class));
	}
}
