// Stand-in for a Minecraft server: loads the plug-in that plugin.yml names and reads its console from standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	public static void main(String[] args) throws Exception {
		Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		Map<?, ?> commands = (Map<?, ?>) description.get("commands");
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
		plugin.onEnable();

		CommandSender console = System.out::println;
		Map<String, Player> players = new HashMap<>();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.equals("stop")) {
			// "/label args" is typed at the console, "Name /label args" by the player Name
			String[] words = line.split(" ");
			boolean byPlayer = words.length > 1 && words[1].startsWith("/");
			CommandSender sender = byPlayer ? players.computeIfAbsent(words[0], Server::player) : console;
			int at = byPlayer ? 1 : 0;
			String label = words[at].startsWith("/") ? words[at].substring(1) : null;
			if (label == null) {
				Bukkit.getLogger().info(line);
			} else if (!commands.containsKey(label)) {
				sender.sendMessage("Unknown command");
			} else {
				plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, at + 1, words.length));
			}
		}
		plugin.onDisable();
	}

	// A player who prints what it receives, led by its name
	static Player player(String name) {
		return new Player() {
			public void sendMessage(String message) {
				System.out.println(name + ": " + message);
			}

			public Spigot spigot() {
				return component -> sendMessage(ComponentSerializer.toString(component));
			}
		};
	}
}
