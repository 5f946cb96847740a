/*
 * Immutable value naming a code location by class, method, file and line; equality and hash both
 * cover all four fields, so it works as a map key.
 */
package unnamed;

public final class CallSite {
    public final short line;
    public final String className;
    public final String methodName;
    public final String fileName;

    public CallSite(int line, String className, String methodName, String fileName) {
        // The line is narrowed to a short, so values above 32767 wrap to negatives.
        this.line = (short) line;
        this.className = className;
        this.methodName = methodName;
        this.fileName = fileName;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CallSite)) {
            return false;
        }
        CallSite callSite = (CallSite) obj;
        return this.line == callSite.line && this.className.equals(callSite.className) && this.methodName.equals(callSite.methodName) && this.fileName.equals(callSite.fileName);
    }

    public final int hashCode() {
        return (this.fileName.hashCode() * (this.methodName.hashCode() * this.className.hashCode())) + this.line;
    }

    public final String toString() {
        // Prints as className.methodName fileName (line), for example Foo.bar Foo.java (12).
        return this.className + '.' + this.methodName + ' ' + this.fileName + " (" + this.line + ')';
    }
}
