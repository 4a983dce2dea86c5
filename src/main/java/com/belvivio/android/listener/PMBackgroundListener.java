/*
 * Combines all thirteen listener interfaces into one, so a single object can take success and
 * failure callbacks for every operation.
 */
package com.belvivio.android.listener;

public interface PMBackgroundListener extends PMConsumePreauthListener,
		PMConsumeTransListener, PMGenerateTokenListener, PMGetPreauthListener,
		PMGetTransListener, PMInitListener, PMListNotConsPreauthsListener,
		PMListNotConsTransListener, PMListPreauthsListener,
		PMListTransListener, PMNewDeviceIdListener, PMPreauthListener,
		PMTransListener {

}
