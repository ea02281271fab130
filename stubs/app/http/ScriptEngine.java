package app.http;

import java.util.function.Consumer;

/**
 * Stand-in for the script host's engine: a scope with its table, and execute, which runs no script but hands
 * the Document to the callback given as its first argument (a Consumer of Document here).
 */
public final class ScriptEngine {
    public final Scope scope = new Scope();

    public static final class Scope {
        public final ScriptTable table = new ScriptTable.Plain();
    }

    public void execute(Document document, Object[] args) {
        if (args != null) {
            ((Consumer<Document>) args[0]).accept(document);
        }
    }
}
