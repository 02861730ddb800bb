/*
 * Callback pair that receives a result of type T as either accepted or rejected.
 */
package app.astro.ui;

public interface ValueSink<T> {

    void accept(T result);

    void reject(T result);

}
