package com.galrebex.huipai;

import com.galrebex.app.GalrebexActivity;

/**
 * Declares no members, so all behaviour comes from GalrebexActivity.
 */
public final class GalrebexCamera extends GalrebexActivity {
}
