/*
 * Registers one new HttpVariableStore with the host and returns 1.
 */
package app.http;

final class StartupHook {
    public final int install( RequestHost host ) {
        host.register( new HttpVariableStore() );
        return 1;
    }

}
