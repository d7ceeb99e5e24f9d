/*
 * Wraps a value so it is handed out once: getContentIfNotHandled returns it on the first call and
 * null after that, while getContent always returns it.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

public class ObservableEventWrapper<T> {
    private T content;
    private boolean hasbeenHandled;

    public ObservableEventWrapper(T content) {
        this.content = content;
    }

    public T getContentIfNotHandled() {
        if (hasbeenHandled) {
            return null;
        } else {
            hasbeenHandled = true;
            return content;
        }
    }

    public T getContent() {
        return content;
    }
}
