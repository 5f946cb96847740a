/*
 * Represents a script function made of parameter names, a statement list and the scope captured at
 * creation. A call opens a child of that scope and binds each parameter to its argument, evaluated
 * in the caller's scope with the caller's evaluator. It then runs the statements in order until
 * one yields a return value.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ScriptFunction extends NativeFunction {
    public final ArrayList parameterNames;
    public final ViewModelProviderFactory closure;
    public final ArrayList statements;

    public ScriptFunction(String str, ArrayList arrayList, List list, ViewModelProviderFactory closure) {
        super(str);
        this.parameterNames = new ArrayList();
        this.closure = closure;
        if (!arrayList.isEmpty()) {
            int size = arrayList.size();
            for (int i = 0; i < size; i = 1 + i) {
                // Each parameter node is reduced to its string value, which later serves as the
                // binding name.
                this.parameterNames.add(((JsValue) arrayList.get(i)).stringValue());
            }
        }
        this.statements = new ArrayList(list);
    }

    public ScriptFunction(ScriptFunction other) {
        super(other.name);
        this.parameterNames = new ArrayList(other.parameterNames.size());
        this.parameterNames.addAll(other.parameterNames);
        this.statements = new ArrayList(other.statements.size());
        this.statements.addAll(other.statements);
        // The copy gets its own lists but shares the captured scope and the statement objects.
        this.closure = other.closure;
    }

    @Override
    public final JsValue call(ViewModelProviderFactory caller, List list) {
        ViewModelProviderFactory scope = this.closure.createChildScope();
        TypedHolder evaluator = (TypedHolder) scope.evaluator;
        int argIndex = 0;
        while (argIndex < this.parameterNames.size()) {
            if (argIndex < list.size()) {
                scope.define((String) this.parameterNames.get(argIndex), ((TypedHolder) caller.evaluator).evaluate(caller, (JsValue) list.get(argIndex)));
            } else {
                // A parameter with no matching argument is bound to UNDEFINED, and extra arguments
                // are never evaluated.
                scope.define((String) this.parameterNames.get(argIndex), JsValue.UNDEFINED);
            }
            argIndex++;
        }
        int size = this.statements.size();
        for (int statementIndex = 0; statementIndex < size; statementIndex++) {
            JsValue statement = (JsValue) this.statements.get(statementIndex);
            JsValue result = evaluator.evaluate(scope, statement);
            // A pending result is evaluated once more
            if (result instanceof PendingValue) {
                result = evaluator.evaluate(scope, result);
            }
            if (result instanceof ReturnValue) {
                // The first return value ends the call and skips the remaining statements.
                return ((ReturnValue) result).value;
            }
        }
        // Running off the end without a return yields UNDEFINED.
        return JsValue.UNDEFINED;
    }

    @Override
    public final JsValue copy() {
        return new ScriptFunction(this);
    }
}
