/*
 * Servlet listener that fetches the content repository and mail scheduler beans from Spring's web
 * context at webapp startup, keeps them in fields, and shuts both down when the webapp is
 * destroyed. Spring's root context must already be registered in the ServletContext when
 * contextInitialized runs.
 */
package dlab.memyak.web.context;

import dlab.api.content.IRepository;
import dlab.api.mail.IMailScheduler;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class ContextLoaderListener implements ServletContextListener {

    private static final Logger logger = LoggerFactory.getLogger(ContextLoaderListener.class);
    private IRepository<?, ?> contentRepository;
    private IMailScheduler mailScheduler;

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        // Both shutdowns share one try, so a throw from the repository skips the scheduler's
        // shutDown and is only logged.
        try {
            // The fields stay null if initialization never completed.
            if (contentRepository != null) {
                contentRepository.shutDown();
            }
            if (mailScheduler != null) {
                mailScheduler.shutDown();
            }
            logger.info("bye.");
        } catch (Throwable t) {
           logger.error("Failure during shutdown of content repository.", t);
        }
    }

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        ServletContext servletContext = sce.getServletContext();
        WebApplicationContext springContext = WebApplicationContextUtils.getWebApplicationContext(servletContext);
        // Lookup by type requires exactly one matching bean, otherwise Spring throws.
        contentRepository = (IRepository<?, ?>) springContext.getBean(IRepository.class);
        mailScheduler = springContext.getBean(IMailScheduler.class);
    }

}
