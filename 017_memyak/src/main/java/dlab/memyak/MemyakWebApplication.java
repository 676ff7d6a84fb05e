/*
 * Web application class whose init only delegates to MemyakApplication.
 */
package dlab.memyak;

public class MemyakWebApplication extends MemyakApplication {

    public MemyakWebApplication() {
    }

    @Override
    public void init() {
        super.init();
    }
}
