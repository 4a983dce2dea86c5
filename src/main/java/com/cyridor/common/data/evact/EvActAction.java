package com.cyridor.common.data.evact;

import java.util.ArrayList;

/**
 * An action: its executor type, that executor's own configuration as a JSON string, and the
 * domains it applies to.
 */
public class EvActAction {
	public String type;
	/**
	 * Kept as raw JSON text so that each executor type parses its own format.
	 */
	public String data;
	public ArrayList<String> domains;
}
