package com.jalvalia.zsTP;

import android.os.Bundle;

import com.crystal.geart3d.GTActivity;

import net.melvono.sharesdk.SDKManager;

/**
 * The game screen: the engine's GL view (GTActivity), with the share SDK's launch counting.
 */
public class GameActivity extends GTActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		SDKManager.onLaunch(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKManager.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKManager.onResume(this);
	}
}
