package stub;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Stand-in that implements nothing: it takes the place of Robolectric's TabActivity shadow, whose
 * getTabHost() hands the app a detached TabHost, so that the real TabActivity finds the TabHost of
 * the layout, as on a phone.
 */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowActivityGroup {
}
