package com.pelrotia.app.grade5.math.util;

import android.content.Context;

/**
 * Names the power-up controller as PowerUps.PowerUpController, the path PowerUpsLayout uses. The
 * controller itself is util.powerups.PowerUpController.
 */
public class PowerUps {

	public static class PowerUpController extends com.pelrotia.app.grade5.math.util.powerups.PowerUpController {

		public PowerUpController(Context context) {
			super(context);
		}
	}
}
