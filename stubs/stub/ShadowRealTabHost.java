package stub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in that implements nothing: it takes the place of Robolectric's TabHost shadow, which keeps
 * the tabs in a list of its own, so that the real TabHost shows its tab bar and one page at a time.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	/** Likewise for TabHost.TabSpec, so that the real indicator and content are set. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
