/*
 * Tests the ConsoleStream plugin and its ConsoleStreamer singleton. Commands go through onCommand,
 * and log records go through the Bukkit logger. A fake player, steve, collects every string and
 * component it receives in got, in arrival order. The streamer is shared by all tests, so each
 * test must leave its outputs empty.
 */
package com.synerex.consolestream;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConsoleStreamTest {

	static final String TAG = ChatColor.GREEN + "[ConsoleStream] " + ChatColor.GRAY;

	ConsoleStream plugin = new ConsoleStream();
	/**
	 * getInstance gives the same streamer to every test instance, so a player registered in one
	 * test stays in outputs until leave clears it.
	 */
	ConsoleStreamer streamer = ConsoleStreamer.getInstance();

	// A player who keeps what it receives
	List<Object> got = new ArrayList<>();
	Player steve = new Player() {
		public void sendMessage(String message) {
			got.add(message);
		}

		public Spigot spigot() {
			// The method reference stands in for Spigot, so components land in the same list as
			// plain strings, and tests can check their order.
			return got::add;
		}
	};

	void command(CommandSender sender, String... args) {
		plugin.onCommand(sender, new Command(), "consolestream", args);
	}

	// The streamer is one for the whole run: leave it as it was
	@AfterEach
	void leave() {
		plugin.onDisable();
		// Without this, steve from an earlier test would receive the next test's records and
		// commands.
		streamer.outputs.clear();
	}

	@Test
	void enableStreamsAndDisableStops() {
		plugin.onEnable();
		streamer.registerPlayer(steve);
		Bukkit.getLogger().info("on");
		plugin.onDisable();
		Bukkit.getLogger().info("off");
		// Only "on" reaches steve, because after onDisable the logger no longer feeds the
		// streamer.
		assertEquals(1, got.size());
	}

	@Test
	void consoleIsRefused() {
		// got::add is a CommandSender but not a Player, so it is treated as console: it is refused
		// and never registered.
		command(got::add, "toggle");
		assertEquals(Arrays.asList(ChatColor.RED + "Nope. You can already see console."), got);
		assertTrue(streamer.outputs.isEmpty());
	}

	@Test
	void helpOffersToggle() {
		command(steve);
		assertEquals(TAG + "Stream the console into chat!", got.get(0));
		TextComponent toggle = (TextComponent) got.get(1);
		assertEquals("[Click to toggle ConsoleStream]", toggle.getText());
		assertEquals("/consolestream toggle", toggle.getClickEvent().getValue());
	}

	@Test
	void toggleTurnsStreamOnThenOff() {
		String done = ChatColor.GREEN + "[ConsoleStreamer] " + ChatColor.GRAY + "Successfully toggled stream";
		command(steve, "toggle");
		assertEquals(Arrays.asList(steve), streamer.outputs);
		// An unknown argument changes nothing in outputs and sends no reply, so got holds only the
		// two toggle confirmations.
		command(steve, "foo");
		assertEquals(Arrays.asList(steve), streamer.outputs);
		command(steve, "toggle");
		assertTrue(streamer.outputs.isEmpty());
		assertEquals(Arrays.asList(done, done), got);
		streamer.registerPlayer(steve);
		streamer.registerPlayer(steve);
		// Registering an already registered player adds no duplicate.
		assertEquals(1, streamer.outputs.size());
	}

	@Test
	void recordStreamsAsOneComponent() {
		streamer.registerPlayer(steve);
		// steve is registered before onEnable, and registration alone is enough for him to receive
		// records once the handler is attached.
		plugin.onEnable();
		LogRecord record = new LogRecord(Level.WARNING, "Done loading");
		record.setLoggerName("Minecraft");
		Bukkit.getLogger().log(record);
		assertEquals(1, got.size());
		TextComponent message = (TextComponent) got.get(0);
		assertEquals(ChatColor.GREEN, message.getColor());
		assertEquals("/consolestream toggle", message.getClickEvent().getValue());
		assertEquals("[ConsoleStream] [i] WARNING: Done loading", message.toPlainText());
		// The hover of [i] tells where the record comes from
		Text hover = (Text) message.getExtra().get(0).getHoverEvent().getContents().get(0);
		// The test builds the expected time with the same pattern and the record's own millis, so
		// it does not depend on when the test runs.
		String time = new SimpleDateFormat("dd-M-yyyy hh:mm:ss a").format(new Date(record.getMillis()));
		assertEquals("Time: " + time + "   Log level: WARNING   Logger name: Minecraft   Thread ID: " + record.getThreadID(),
				TextComponent.toPlainText((BaseComponent[]) hover.getValue()));
	}

	@Test
	void flushAndCloseTellStreamingPlayers() {
		streamer.registerPlayer(steve);
		// No onEnable here: the handler is called directly, and flush and close still report to
		// the registered players.
		streamer.getHandler().flush();
		streamer.getHandler().close();
		assertEquals(Arrays.asList(TAG + "Stream flushed.", TAG + "Stream closed."), got);
	}
}
