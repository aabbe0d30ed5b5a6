// Stand-in for the server API.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

	Spigot spigot();

	/**
	 * Spigot is an interface here, so a lambda can stand for it, unlike the Spigot API, where
	 * Player.Spigot is a class.
	 */
	interface Spigot {

		void sendMessage(BaseComponent component);
	}
}
