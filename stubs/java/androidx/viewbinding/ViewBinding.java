/* Stand-in for androidx.databinding:viewbinding, which no package registry serves: the interface PermissionX's dialogs use. */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
