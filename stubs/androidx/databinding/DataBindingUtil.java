/*
 * Stand-in for androidx.databinding.DataBindingUtil (databinding-runtime), which BaseActivity
 * uses. That library is not served here, and the binding classes it returns come from a build
 * plugin that does not exist here. This plain replacement sets the layout on the activity and
 * hands back a ViewDataBinding whose root is the layout's root view. It is compiled for the build
 * and the tests and left out of the library's jar: an app brings the real data binding.
 */
package androidx.databinding;

import android.app.Activity;
import android.view.ViewGroup;

public class DataBindingUtil {
    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (T) new ViewDataBinding(content.getChildAt(0));
    }
}
