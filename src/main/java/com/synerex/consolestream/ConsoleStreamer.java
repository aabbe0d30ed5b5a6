/*
 * Keeps a single shared streamer holding a thread-safe list of subscribed players and a
 * java.util.logging Handler. Once that handler is attached to the server logger, each log record
 * becomes one chat line sent to every subscribed player. The line has a green prefix that toggles
 * the stream on click, an "[i]" marker whose hover shows time, level, logger name and thread ID,
 * then the level and the raw message. Flush and close events are announced to the same players.
 */
package com.synerex.consolestream;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ConsoleStreamer {

	public Handler getHandler() {
		return handler;
	}

	/**
	 * publish can run on any thread that logs, and iterating the copy-on-write list tolerates
	 * concurrent toggles.
	 */
	Handler handler = new Handler() {

		@Override
		public void publish(LogRecord record) {
			TextComponent prefix = new TextComponent("[ConsoleStream] ");
			prefix.setColor(ChatColor.GREEN);
			prefix.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/consolestream toggle"));
			prefix.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new BaseComponent[] { new TextComponent("Toggle ConsoleStream") }));
			
			TextComponent infoPrefix = new TextComponent("Message Information -------");
			infoPrefix.setColor(ChatColor.DARK_AQUA);
			
			// The formatter is built per record, so no SimpleDateFormat instance is shared between
			// logging threads; month is unpadded and hours use a 12-hour clock with AM/PM.
			SimpleDateFormat formatter = new SimpleDateFormat("dd-M-yyyy hh:mm:ss a");
			TextComponent time = new TextComponent("Time: " + formatter.format(new Date(record.getMillis())));
			time.setColor(ChatColor.DARK_GRAY);
			TextComponent level = new TextComponent("   Log level: " + record.getLevel());
			level.setColor(ChatColor.GRAY);
			TextComponent loggerName = new TextComponent("   Logger name: " + record.getLoggerName());
			loggerName.setColor(ChatColor.DARK_GRAY);
			TextComponent threadId = new TextComponent("   Thread ID: " + record.getThreadID());
			threadId.setColor(ChatColor.GRAY);

			// getMessage gives the unformatted text, so parameters such as {0} are not
			// substituted.
			TextComponent content = new TextComponent(record.getMessage());
			content.setColor(ChatColor.DARK_GRAY);
			
			TextComponent info = new TextComponent("[i] ");
			info.setColor(ChatColor.AQUA);
			// The hover parts are joined without line breaks, and the leading spaces in each label
			// separate them.
			info.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[] { time, level, loggerName, threadId }));
			
			TextComponent abbreviatedInfo = new TextComponent(record.getLevel() + ": ");
			abbreviatedInfo.setColor(ChatColor.GRAY);
			
			// This aliases prefix, so the extras are appended to the prefix component itself in
			// display order.
			TextComponent message = prefix;
			message.addExtra(info);
			message.addExtra(abbreviatedInfo);
			message.addExtra(content);
			for (Player p : outputs) {
				p.spigot().sendMessage(message);
			}
		}

		@Override
		public void flush() {
			for (Player p : outputs) {
				p.sendMessage(ChatColor.GREEN + "[ConsoleStream] " + ChatColor.GRAY + "Stream flushed.");
			}
		}

		@Override
		public void close() throws SecurityException {
			for (Player p : outputs) {
				p.sendMessage(ChatColor.GREEN + "[ConsoleStream] " + ChatColor.GRAY + "Stream closed.");
			}
		}

	};

	protected ConsoleStreamer() {
	}

	private static ConsoleStreamer instance = null;

	/**
	 * The instance is created lazily on the first call, which the plugin's field initializer
	 * triggers.
	 */
	public static ConsoleStreamer getInstance() {
		if (instance == null) {
			instance = new ConsoleStreamer();
		}

		return instance;
	}

	// Toggle players
	public void togglePlayer(Player p) {
		if (outputs.contains(p)) {
			unregisterPlayer(p);
		} else {
			registerPlayer(p);
		}
	}

	/**
	 * Each add or remove copies the backing array, so loops in the handler iterate a stable
	 * snapshot.
	 */
	public CopyOnWriteArrayList<Player> outputs = new CopyOnWriteArrayList<Player>();

	public void registerPlayer(Player p) {
		// This check keeps a player listed at most once, so they get one copy per record.
		if (!outputs.contains(p)) {
			outputs.add(p);
		}
	}

	public void unregisterPlayer(Player p) {
		// Removing a player who is not listed changes nothing.
		outputs.remove(p);
	}

	// Adds the console handler
	public void hijack() {
		// The handler stays attached until ConsoleStream.onDisable removes it.
		Bukkit.getLogger().addHandler(handler);
	}
}
