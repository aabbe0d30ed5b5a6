// Stand-in for the server API.
package org.bukkit;

import java.util.logging.Logger;

public final class Bukkit {

	// The server's one logger, held for the life of the server
	private static final Logger logger = Logger.getLogger("Minecraft");

	public static Logger getLogger() {
		return logger;
	}
}
