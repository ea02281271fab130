package app.http;

/** Stand-in for the script host as StartupHook.install sees it: it takes the table a plug-in registers. */
public interface RequestHost {
    void register(ScriptTable library);
}
