package dlab.web.page;

import java.lang.reflect.Constructor;

import org.apache.wicket.Page;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reflective factory for Wicket pages: each overload looks up one public constructor signature and
 * returns null instead of throwing when the page cannot be built.
 */
public class PageConstructor {

    private static final Logger logger = LoggerFactory.getLogger(PageConstructor.class);

    /**
     * Generiert eine Seite vom Typ des Rueckgabewertes aus der pageClass. <br>
     * Findet der Seiteninstanzierungsmechanismus keinen parameterlosen Konstruktor
     * {@code <pageClass>()}, dann gibt diese Methode {@code null} zurück.
     * 
     * @param pageClass
     *            der Typ der zu instanzierenden Seite. Darf nicht {@code null} sein.
     * @return eine instanzierte Seite des Typs {@code P} oder {@code null}.
     * @throws java.lang.IllegalArgumentException
     *             wenn das Argument {@code pageClass} {@code null} ist.
     */
    public static <P extends DatenlaborPage> P createPage(Class<P> pageClass) {
        P result = null;
        
        //Die Methode sucht in der Klasse <pageClass> nach einem passenden Konstruktor mit der Signatur <pageClass>().
        //Im Anschluss wird versucht, eine Instanz der Klasse <pageClass> zu instanzieren.

        if (pageClass == null) {
            throw new IllegalArgumentException("pageClass must not be null");
        }

        // Any failure, a missing public no-arg constructor, an abstract class or an exception
        // thrown inside the page constructor, is swallowed here, so callers must check for null.
        try {
            // getConstructor finds public constructors only; a protected or package-private no-arg
            // constructor also yields null.
            Constructor<P> constructor = pageClass.getConstructor();
            result = constructor.newInstance();
        } catch (Throwable t) {
            // Failures are logged only at debug level, so with default logging a null result
            // leaves no trace.
            if (logger.isDebugEnabled()) {
                logger.debug("Page could not be constructed.", t);
            }
        }
        return result;
    }

    /**
     * Generiert eine Seite vom Typ des Rueckgabewertes aus der pageClass. <br>
     * Findet der Seiteninstanzierungsmechanismus keinen Konstruktor mit der Signatur
     * {@code <pageClass>(IModel<?> pageClassModel)}, dann gibt diese Methode
     * {@code null} zurück.
     * 
     * @param pageClass
     *            der Typ der zu instanzierenden Seite. Darf nicht {@code null} sein.
     * @param pageClassModel
     *            das Model, mit dem die zu instanzierende Seite initialisiert wird.
     * @return eine instanzierte Seite des Typs {@code P} oder {@code null}.
     * @throws java.lang.IllegalArgumentException
     *             wenn das Argument {@code pageClass} {@code null} ist.
     */
    public static <P extends Page> P createPage(Class<P> pageClass, IModel<?> pageClassModel) {
        P result = null;

        //Die Methode sucht in der Klasse <pageClass> nach einem passenden Konstruktor mit der Signatur <pageClass>(IModel<?> pageClassModel).
        //Im Anschluss wird versucht, eine Instanz der Klasse <pageClass> zu instanzieren.

        if (pageClass == null) {
            throw new IllegalArgumentException("pageClass must not be null");
        }

        // Only a public constructor declared with exactly IModel as parameter type matches; a
        // constructor taking a subtype of IModel is not found.
        try {
            Constructor<P> constructor = pageClass.getConstructor(IModel.class);
            // pageClassModel is passed through as is, so null reaches the page constructor
            // unchanged.
            result = constructor.newInstance(pageClassModel);
        } catch (Throwable t) {
            if (logger.isDebugEnabled()) {
                logger.debug("Page could not be constructed.", t);
            }
        }
        return result;
    }

    /**
     * Generiert eine Seite vom Typ der übergebenen Klasse.
     * Erwartet einen Konstruktor mit einem Page-Objekt. </br>
     * Findet der Seiteninstanzierungsmechanismus keinen
     * passenden Konstruktor, wird {@code null} zurückgegeben.
     * 
     * @param pageClass der Typ der zu instanzierenden Seite. Darf nicht {@code null}
     * sein.
     * @param responsePage die Page, mit der die zu instanzierende Seite initialisiert wird.
     * @return eine instanzierte Seite des Typs der übergebenen Klasse oder {@code null}.
     * @throws java.lang.IllegalArgumentException wenn das Argument {@code pageClass} {@code null} ist.
     */
    public static <P extends Page> P createPage(Class<P> pageClass, Page responsePage) {
        P result = null;

        //Die Methode sucht in der Klasse <pageClass> nach einem passenden Konstruktor mit der Signatur <pageClass>(Page responsePage).
        //Im Anschluss wird versucht, eine Instanz der Klasse <pageClass> zu instanzieren.

        if (pageClass == null) {
            throw new IllegalArgumentException("pageClass must not be null");
        }

        try {
            // The lookup uses Page.class exactly; a constructor declared with a concrete page
            // subclass as parameter does not match and the result is null.
            Constructor<P> constructor = pageClass.getConstructor(Page.class);
            result = constructor.newInstance(responsePage);
        } catch (Throwable t) {
            if (logger.isDebugEnabled()) {
                logger.debug("Page could not be constructed.", t);
            }
        }
        return result;
    }

    /**
     * Generiert eine Seite vom Typ der übergebenen Klasse.
     * Erwartet einen Konstruktor mit einem PageParameters-Objekt. </br>
     * Findet der Seiteninstanzierungsmechanismus keinen
     * passenden Konstruktor, wird {@code null} zurückgegeben.
     * 
     * @param pageClass der Typ der zu instanzierenden Seite. Darf nicht {@code null}
     * sein.
     * @param parameters ein optionales Set von Parameter und Werten. {@code null} ist ebenfalls erlaubt.
     * @return eine instanzierte Seite des Typs der übergebenen Klasse oder {@code null}.
     * @throws java.lang.IllegalArgumentException wenn das Argument {@code pageClass} {@code null} ist.
     */
    public static <P extends Page> P createPage(Class<P> pageClass, PageParameters parameters) {
        P result = null;

        //Die Methode sucht in der Klasse <pageClass> nach einem passenden Konstruktor mit der Signatur <pageClass>(PageParameters parameters).
        //Im Anschluss wird versucht, eine Instanz der Klasse <pageClass> zu instanzieren.

        if (pageClass == null) {
            throw new IllegalArgumentException("pageClass must not be null");
        }

        try {
            // Passing null parameters is allowed and reaches the page constructor as null, so the
            // page itself must cope with missing parameters.
            Constructor<P> constructor = pageClass.getConstructor(PageParameters.class);
            result = constructor.newInstance(parameters);
        } catch (Throwable t) {
            if (logger.isDebugEnabled()) {
                logger.debug("Page could not be constructed.", t);
            }
        }
        return result;
    }
}
