// Stand-in for o1.BiAction, an obfuscated callback type of a library the SDK was built with: a call with two arguments.
package o1;

public interface BiAction<A, B, R> {
    R invoke(A first, B second);
}
