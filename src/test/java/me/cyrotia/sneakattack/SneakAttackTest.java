/*
 * Drives the plugin through the stubbed server and checks what the stubs print. Before each test,
 * startServer sends System.out into printed and installs a fresh Server over a temporary folder.
 * enable then writes optional config lines and loads the plugin, and run replays action lines
 * through Server.perform, returning and clearing the output. The updater and metrics tests point
 * the plugin at a local HttpServer through system properties.
 */
package me.cyrotia.sneakattack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

import com.sun.net.httpserver.HttpServer;

public class SneakAttackTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Holds all that the stubs print; run returns and empties it, so each assertion sees only the
	 * output of its own actions.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * One line per request: method, URI and body, separated by spaces.
	 */
	private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
	private File config;
	private Server server;
	private JavaPlugin plugin;

	@Before
	public void startServer() {
		System.setOut(new PrintStream(printed, true));
		// Must come before enable, because the stub plugin's constructor asks Bukkit.getServer for
		// the plugin folder.
		Bukkit.setServer(server = new Server(folder.getRoot()));
		config = new File(folder.getRoot(), "SneakAttack/config.yml");
	}

	private void enable(String... lines) {
		try {
			if (lines.length > 0) {
				config.getParentFile().mkdir();
				Files.write(config.toPath(), Arrays.asList(lines));
			}
			// server.load enables the plugin at once; checked failures become AssertionError.
			plugin = server.load(getClass().getClassLoader());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private String run(String... actions) {
		for (String action : actions) {
			server.perform(action);
		}
		String text = printed.toString();
		printed.reset();
		return text;
	}

	private HttpServer serve(String body) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			// Queued before the reply goes out, so a client that waits for its response finds its
			// line already there.
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes()));
			exchange.sendResponseHeaders(200, body.length());
			exchange.getResponseBody().write(body.getBytes());
			exchange.close();
		});
		http.start();
		return http;
	}

	@Test
	public void enablingWritesEveryDefaultAndSeedsPlayersAlreadyOnline() throws Exception {
		// Steve joins before the plugin is loaded, so it sees no join event; the sneak then relies
		// on onEnable handling players already online.
		run("join Steve sneakattack.use");
		enable();
		assertEquals(new Yaml().<Object>load(getClass().getResourceAsStream("/config.yml")), new Yaml().load(new FileInputStream(config)));
		assertTrue(run("sneak Steve").startsWith("Steve gets INVISIBILITY"));
	}

	@Test
	public void sneakingHidesWithTheChosenEffectsAndStandingStartsTheCooldown() {
		enable("smoke: false", "ender: true");
		// 200 ticks is 10 seconds at 20 ticks per second.
		assertEquals("Steve gets INVISIBILITY for 200 ticks\neffect ENDER_SIGNAL at 0.5 64.0 0.5\n", run("join Steve sneakattack.use", "sneak Steve"));
		// The stub fires the sneak event before flipping isSneaking, so this second sneak is seen
		// as standing up.
		assertEquals("Steve loses INVISIBILITY\n", run("sneak Steve", "tick 99"));
		// 99 + 1 = 100 ticks after standing: the third sneak is still refused, the fourth stands
		// with no output, and the fifth works again.
		assertEquals("Steve <- \u00a7cSneakAttack is on cooldown!\n", run("sneak Steve", "sneak Steve", "tick 1"));
		assertTrue(run("sneak Steve").startsWith("Steve gets"));
	}

	@Test
	public void noInvisibilityWithoutPermissionInCreativeOrInAVehicle() {
		enable("creativeSneak: false");
		run("join Guest", "join Builder sneakattack.use", "gamemode Builder CREATIVE", "join Rider sneakattack.use", "vehicle Rider");
		assertEquals("", run("sneak Guest", "sneak Builder", "sneak Rider"));
	}

	@Test
	public void sneakCommandNeedsItsPermission() {
		enable();
		assertTrue(run("join Steve sneakattack.use sneakattack.sneak", "Steve /sneak").startsWith("Steve gets"));
		assertEquals("Guest <- \u00a7cYou do not have permission for that command.\n", run("join Guest sneakattack.use", "Guest /sneak"));
	}

	@Test
	public void timeCommandSetsTheSecondsInvisible() {
		enable();
		assertEquals("Admin <- \u00a7e/sneakattack-time <time in seconds>\n", run("join Admin sneakattack.time", "Admin /sneakattack-time"));
		run("Admin /SneakAttack-time 15");
		assertEquals(15, plugin.getConfig().getInt("timeInvisible"));
	}

	@Test
	public void effectCommandSwitchesAnEffectByItsLowerCaseKey() {
		enable("flames: false");
		run("join Admin sneakattack.effect", "Admin /sneakattack-effect flames on");
		assertTrue(plugin.getConfig().getBoolean("flames"));
		run("Admin /sneakattack-effect Flames off");
		assertFalse(plugin.getConfig().getBoolean("flames"));
		assertTrue(run("Admin /sneakattack-effect fog on").contains("smoke, blaze"));
	}

	@Test
	public void reloadCommandAppliesWhatACommandSetEvenFromTheConsole() {
		enable();
		run("join Admin sneakattack.use sneakattack.time", "Admin /sneakattack-time 15");
		assertEquals("console <- \u00a7eSneakAttack configuration reloaded.\n", run("console /sneakattack-reload"));
		// 15 seconds become 15 × 20 = 300 ticks once reloaded.
		assertTrue(run("sneak Admin").startsWith("Admin gets INVISIBILITY for 300 ticks"));
	}

	@Test
	public void damageOrAFallEndsInvisibilityButSolidGroundKeepsIt() {
		enable("smoke: false");
		run("join Hurt sneakattack.use", "join Jumper sneakattack.use", "sneak Hurt", "sneak Jumper");
		// Jumper's move starts at 0.5 64 0.5, above stone, since the stub world is solid below y
		// 64, so he stays hidden.
		assertEquals("Hurt loses INVISIBILITY\n", run("damage Hurt", "move Jumper 0.5 80 0.5"));
		// This move starts at y 80 above air, which counts as falling.
		assertEquals("Jumper loses INVISIBILITY\n", run("move Jumper 0.5 80 0.5"));
	}

	@Test
	public void trailsClearGrassUnderfootUntilTrailTimeHasPassed() {
		enable("trails: true", "trailTime: 3");
		run("join Steve sneakattack.use", "block 0 64 0 LONG_GRASS", "sneak Steve");
		// trailTime 3 is 60 ticks: still air after 59, grass again at the 60th.
		assertEquals("block 0 64 0 is AIR\n", run("move Steve 1.5 64 0.5", "tick 59"));
		assertEquals("block 0 64 0 is LONG_GRASS\n", run("tick 1"));
	}

	@Test
	public void darkSneakHidesInTheDarkAndRevealsInTheLightUnlessSneaking() {
		enable("darkSneak: true", "nightLight: 4", "smoke: false");
		// Only 0 64 0 has light 4, equal to nightLight and so dark; every other block is 15. The
		// output Sneaker produces on the way out is discarded.
		run("block 0 64 0 AIR 4", "join Stander sneakattack.use", "join Sneaker sneakattack.use", "move Sneaker 5.5 64 0.5", "sneak Sneaker");
		assertEquals("Stander gets INVISIBILITY for 200 ticks\n", run("move Stander 5.5 64 0.5"));
		// Both moves start at 5.5 64 0.5 in full light; only the sneaking player stays hidden.
		assertEquals("Stander loses INVISIBILITY\n", run("move Stander 6.5 64 0.5", "move Sneaker 6.5 64 0.5"));
	}

	@Test
	public void invisInteractEndsInvisibilityOnAClickButNotOnALeverOrAStep() {
		enable("invisInteract: true");
		run("join Steve sneakattack.use", "block 1 64 0 LEVER", "sneak Steve");
		assertFalse(run("click Steve RIGHT_CLICK_BLOCK 1 64 0", "click Steve PHYSICAL 0 63 0").contains("loses"));
		assertTrue(run("click Steve RIGHT_CLICK_BLOCK 0 63 0").endsWith("Steve loses INVISIBILITY\n"));
	}

	@Test
	public void mobsCannotTargetInvisiblePlayers() {
		enable("disableMobTracking: true");
		run("join Hidden sneakattack.use", "join Seen sneakattack.use", "sneak Hidden");
		assertEquals("cancelled: true\ncancelled: false\n", run("target Hidden", "target Seen"));
	}

	@Test
	public void updaterLogsItsResultOnEnable() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
		Logger minecraft = Logger.getLogger("Minecraft");
		minecraft.addHandler(handler);
		// The last file, v1.0.1, does not end in " v1.0", the plugin's version, so an update is
		// reported.
		HttpServer http = serve("[{\"name\": \"SneakAttack v1.0\"}, {\"name\": \"SneakAttack v1.0.1\"}]");
		System.setProperty("updater.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/files");
		enable("auto-update: true");
		http.stop(0);
		minecraft.removeHandler(handler);
		handler.flush();
		// The GET body is empty, hence the trailing space.
		assertEquals("GET /files?projectIds=79117 ", requests.poll());
		assertTrue(log.toString().contains("Result: UPDATE_AVAILABLE"));
	}

	@Test
	public void metricsPostsTheVersionOnEnable() throws Exception {
		HttpServer http = serve("");
		System.setProperty("metrics.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
		enable("metrics: true");
		// The post runs on the Metrics timer thread, so this waits up to nine seconds; nobody has
		// joined, hence players=0.
		assertEquals("POST /SneakAttack version=1.0&players=0", requests.poll(9, TimeUnit.SECONDS));
		http.stop(0);
	}
}
