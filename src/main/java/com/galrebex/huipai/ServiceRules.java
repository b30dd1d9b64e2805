/*
 * Shows the service rules screen: a window without a title bar whose content is the service_rules
 * layout, with no further logic.
 */
package com.galrebex.huipai;

import android.os.Bundle;
import android.view.Window;

import com.galrebex.app.GalrebexActivity;

public final class ServiceRules extends GalrebexActivity{ 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_rules);
	}
}
