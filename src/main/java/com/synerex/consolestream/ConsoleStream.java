/*
 * Streams the server's log into chat for players who opt in. On enable, it attaches the shared
 * streamer's log handler to the server logger, and on disable it detaches the same handler. The
 * command lets a player flip their own subscription, while console senders are turned away. With
 * no arguments the command shows a clickable line that re-runs it as "toggle".
 */
package com.synerex.consolestream;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleStream extends JavaPlugin {

	/**
	 * This is the process-wide singleton, so onEnable and onDisable add and remove the identical
	 * handler object.
	 */
	ConsoleStreamer streamer = ConsoleStreamer.getInstance();

	public void onEnable() {
		streamer.hijack();
	}

	public void onDisable() {
		Bukkit.getLogger().removeHandler(streamer.getHandler());
	}

	// Handle console output command
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// If sender is console (Non-player)
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "Nope. You can already see console.");
			return true;
		}
		
		Player p = (Player) sender;
		
		// The clickable text issues "/consolestream toggle", which re-enters this method with args
		// ["toggle"].
		if (args.length == 0) { // If no arguments, then show help menu
			sender.sendMessage(ChatColor.GREEN + "[ConsoleStream] " + ChatColor.GRAY + "Stream the console into chat!");
			TextComponent toggle = new TextComponent("[Click to toggle ConsoleStream]");
			toggle.setColor(ChatColor.DARK_GREEN);
			toggle.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/consolestream toggle"));
			p.spigot().sendMessage(toggle);
		}
		// Two or more arguments, or an unknown single word, send nothing but still return true, so
		// Bukkit prints no usage text.
		if (args.length == 1) {
			if (args[0].equalsIgnoreCase("toggle")) { // First subcommand is for toggling ConsoleStream
				// This adds the player if absent and removes them if present.
				streamer.togglePlayer(p);
				p.sendMessage(ChatColor.GREEN + "[ConsoleStreamer] " + ChatColor.GRAY + "Successfully toggled stream");
			}
		}
		return true;
	}
}
