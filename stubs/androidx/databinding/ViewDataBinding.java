/*
 * Stand-in for androidx.databinding.ViewDataBinding (databinding-runtime, not served here): the
 * binding that the DataBindingUtil stand-in hands back, holding the root view of the layout. It
 * is compiled for the build and the tests and left out of the library's jar.
 */
package androidx.databinding;

import android.view.View;

public class ViewDataBinding {
    private final View mRoot;

    protected ViewDataBinding(View root) {
        this.mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }
}
