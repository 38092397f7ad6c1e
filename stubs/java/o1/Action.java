// Stand-in for o1.Action, an obfuscated callback type of a library the SDK was built with: a call with no arguments.
package o1;

public interface Action {
    void invoke();
}
