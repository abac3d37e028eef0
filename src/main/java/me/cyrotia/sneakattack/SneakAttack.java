/*
 * Makes players with the use permission invisible when they sneak, and takes the invisibility away
 * when they sneak again, are hurt, fall, interact or leave the dark. Settings are read from the
 * config into fields when the plugin object is built, and the reload command reads them again. The
 * sneak event, the sneak command and the darkness check all go through the same potion effect
 * object. Every removal goes through disableInvis, which starts a cooldown per player in a shared
 * map that triggerInvis checks before granting invisibility again. Commands change the in-memory
 * config, and those changes take effect only once the reload command runs.
 */
package me.cyrotia.sneakattack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;

public class SneakAttack extends JavaPlugin implements Listener {
	public final Logger log = Logger.getLogger("Minecraft");
	Plugin plugin = this;

	FileConfiguration config;
	PluginDescriptionFile pdfFile = this.getDescription();

	public Permission use = new Permission("sneakattack.use");
    public Permission reload = new Permission("sneakattack.reload");
	public Permission time = new Permission("sneakattack.time");
	public Permission effect = new Permission("sneakattack.effect");
	public Permission sneak = new Permission("sneakattack.sneak");
	public Permission update = new Permission("sneakattack.update");
    
    /**
     * Grants invisibility to a player who is not flagged as sneaking and is not in a vehicle, or
     * removes it through disableInvis if the player is flagged as sneaking. Creative players are
     * skipped unless creativeSneak is set, and players without the use permission get nothing.
     * Each enabled effect flag plays its effect once at the player's location.
     */
    public void triggerInvis(Player player) {
    	World world = player.getWorld();
    	if (player.getGameMode() == GameMode.CREATIVE && this.creativeSneak == false)
    	{ return;
    	}
    	else {
    	if(player.hasPermission(use)) {
    		if(!player.isInsideVehicle())
    			if(player.isSneaking() != true)
    			{
    				// The map must already hold an entry for this player, which onLogin and
    				// onEnable put there; true means the player is still cooling down.
    				if (cooldown.get(player) != true){
    					// The second argument forces the effect over any invisibility already
    					// running, so the duration starts again from the full timeInvisible.
    					player.addPotionEffect(invis, true);
    				if (smoke == true)
    				world.playEffect(player.getLocation(), Effect.SMOKE, 9);
    				if (flames == true)
    					world.playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 0);
    				if (potion == true)
    					world.playEffect(player.getLocation(), Effect.POTION_BREAK, 0);
    				if (ender == true)
    					world.playEffect(player.getLocation(), Effect.ENDER_SIGNAL, 0);
    				if (blaze == true)
    					world.playEffect(player.getLocation(), Effect.BLAZE_SHOOT, 0);
    				if (bow == true)
    					world.playEffect(player.getLocation(), Effect.BOW_FIRE, 0);
    				if (click1 == true)
    					world.playEffect(player.getLocation(), Effect.CLICK1, 0);
    				if (click2 == true)
    					world.playEffect(player.getLocation(), Effect.CLICK2, 0);
    				if (door == true)
    					world.playEffect(player.getLocation(), Effect.DOOR_TOGGLE, 0);
    				if (extinguish == true)
    					world.playEffect(player.getLocation(), Effect.EXTINGUISH, 0);
    				if (ghastshot == true)
    					world.playEffect(player.getLocation(), Effect.GHAST_SHOOT, 0);
    				if (ghastshriek == true)
    					world.playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 0);
    				if (record == true)
    					world.playEffect(player.getLocation(), Effect.RECORD_PLAY, 0);
    				if (step == true)
    					world.playEffect(player.getLocation(), Effect.STEP_SOUND, 0);
    				if (zombieiron == true)
    					world.playEffect(player.getLocation(), Effect.ZOMBIE_CHEW_IRON_DOOR, 0);
    				if (zombiewood == true)
    					world.playEffect(player.getLocation(), Effect.ZOMBIE_CHEW_WOODEN_DOOR, 0);
    				if (zombiebreak == true)
    					world.playEffect(player.getLocation(), Effect.ZOMBIE_DESTROY_DOOR, 0);
				}
    				else {
    					player.sendMessage(ChatColor.RED + "SneakAttack is on cooldown!");    				
    			}
    			}
    			else
    			{
    				// Sneaking again ends the invisibility early and starts the cooldown.
    				disableInvis(player);
    			}
    	}
    	}
    }
    
    /**
     * Does nothing unless the player is invisible, so a cooldown starts only when an effect is
     * actually removed. The cooldown flag is set to true at once and set back to false by a task
     * that runs after cd ticks. For example, Cooldown: 3 gives cd = 60 ticks, which is 3 seconds.
     */
    public void disableInvis(Player player)
    {
				if(player.hasPotionEffect(PotionEffectType.INVISIBILITY))
				{
					player.removePotionEffect(PotionEffectType.INVISIBILITY);    
				    cooldown.put(player, true);
	                BukkitScheduler sch = Bukkit.getServer().getScheduler();
	                sch.scheduleSyncDelayedTask(this, new Runnable() {
	                    @Override
	                    public void run() {
	                        cooldown.put(player, false);
	                    }
	                }, cd);				
				}
    }
    
    /**
     * Used by the darkness check. It applies the effect without checking permission or cooldown,
     * and skips creative players unless creativeSneak is set and anyone in a vehicle.
     */
    public void darkInvis(Player player)
    {
    	if (player.getGameMode() == GameMode.CREATIVE && this.creativeSneak == false) {
    		{ return;
        	}
        }
        else
            if (!player.isInsideVehicle()) { 
                player.addPotionEffect(invis, true);
            }
    }
    
    public void onDisable(){
        
        log.info(pdfFile.getName() + " has been disabled!");
    }

    /**
     * Registers this object for its own event handlers, then writes any missing config defaults to
     * disk.
     */
    public void onEnable(){
        log.info(pdfFile.getName() + " Version " + pdfFile.getVersion() + " has been enabled!");
        Bukkit.getServer().getPluginManager().registerEvents(this, this);
        getConfig().options().copyDefaults(true);
        saveConfig();
        // autoupdate and metrics were read when the object was built, so a config change to them
        // needs a restart, not a reload.
        if (autoupdate == true) {
			Updater updater = new Updater(this, 79117, this.getFile(), Updater.UpdateType.NO_DOWNLOAD, false);
            log.info("[SneakAttack] Updater Result: " + updater.getResult());
        	}
        if (this.metrics == true) {
        	try {
                Metrics metrics = new Metrics(this);
                metrics.start();
                log.info("[SneakAttack] Metrics Activated!");
            } catch (IOException e) {
            }
          }
        // Gives players who are already online a cooldown entry, because triggerInvis expects one
        // to exist.
        for(Player player : Bukkit.getServer().getOnlinePlayers()) {
        	 cooldown.put(player, false);
            	}
    }
    /**
     * Config values are in seconds and are multiplied by 20 to get scheduler ticks; timeInvisible:
     * 5 gives 100 ticks.
     */
    int timeInvisible = getConfig().getInt("timeInvisible") * 20;
    int trailTime = getConfig().getInt("trailTime") * 20;
    int cd = getConfig().getInt("Cooldown") * 20;
    /**
     * These fields are read when the plugin object is built and again by the reload command.
     */
    boolean autoupdate = getConfig().getBoolean("auto-update");
    boolean metrics = getConfig().getBoolean("metrics");
    boolean trails = getConfig().getBoolean("trails");
    boolean creativeSneak = getConfig().getBoolean("creativeSneak");
    boolean darkSneak = getConfig().getBoolean("darkSneak");
    boolean invisInteract = getConfig().getBoolean("invisInteract");
    boolean disableMobTracking = getConfig().getBoolean("disableMobTracking");
    boolean smoke = getConfig().getBoolean("smoke");
    boolean flames = getConfig().getBoolean("flames");
    boolean potion = getConfig().getBoolean("potion");
    boolean ender = getConfig().getBoolean("ender");
    boolean blaze = getConfig().getBoolean("blaze");
    boolean bow = getConfig().getBoolean("bow");
    boolean click1 = getConfig().getBoolean("click1");
    boolean click2 = getConfig().getBoolean("click2");
    boolean door = getConfig().getBoolean("door");
    boolean extinguish = getConfig().getBoolean("extinguish");
    boolean ghastshot = getConfig().getBoolean("ghastshot");
    boolean ghastshriek = getConfig().getBoolean("ghastshriek");
    boolean record = getConfig().getBoolean("record");
    boolean step = getConfig().getBoolean("step");
    boolean zombieiron = getConfig().getBoolean("zombieiron");
    boolean zombiewood = getConfig().getBoolean("zombiewood");
    boolean zombiebreak = getConfig().getBoolean("zombiebreak");
    /**
     * Keyed by the Player object; the value is true while that player may not become invisible
     * again.
     */
    public Map<Player, Boolean> cooldown = new HashMap<Player,Boolean>();
    /**
     * The duration is fixed when the effect is created, so the reload command builds a new one
     * after it reads timeInvisible again.
     */
    PotionEffect invis = new PotionEffect(PotionEffectType.INVISIBILITY, timeInvisible, 1);
    /**
     * The highest block light level that still counts as dark for darkSneak.
     */
    int nightLight = getConfig().getInt("nightLight");
    @EventHandler
    public void onLogin(PlayerJoinEvent e){
        Player player = e.getPlayer();
        // Starts each joining player off cooldown, so the lookup in triggerInvis finds a value.
        cooldown.put(player, false);
    }
    
    @EventHandler
    public final void onSneak(PlayerToggleSneakEvent event) {
		final Player player = event.getPlayer();
		triggerInvis(player);
    }

    
    /**
     * Any damage to an invisible player ends the invisibility and starts the cooldown, whatever
     * its source.
     */
    @EventHandler(priority = EventPriority.HIGH) 
    public void dmg (final EntityDamageEvent event)  { 
        Entity e = event.getEntity(); 
        if(e instanceof Player) { 
            final Player player = (Player) e;
            if(player.hasPotionEffect(PotionEffectType.INVISIBILITY)) {
            disableInvis(player);
            }
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void playerMovement (PlayerMoveEvent e) {
            if (e.isCancelled()) {
                return;
            }
            // Returns early when the two locations compare as the same reference.
            if (e.getFrom().getBlock().getLocation() == e.getFrom().getBlock().getLocation()) {
                return;
            }
            final Player player = e.getPlayer();
            // With the three blocks below the player all air, the player is taken to be falling
            // and loses invisibility.
            if ((player.getLocation().add(0, -1, 0).getBlock().getType() == Material.AIR) && (player.getLocation().add(0, -2, 0).getBlock().getType() == Material.AIR) && (player.getLocation().add(0, -3, 0).getBlock().getType() == Material.AIR)) {
            disableInvis(player);
            }
            if (trails && e.getPlayer().hasPotionEffect(PotionEffectType.INVISIBILITY)) {
                // An invisible player standing in one of these plant or snow blocks clears it to
                // air for a trail.
                if (e.getPlayer().getLocation().getBlock().getType() == Material.LONG_GRASS || e.getPlayer().getLocation().getBlock().getType() == Material.DEAD_BUSH || e.getPlayer().getLocation().getBlock().getType() == Material.CROPS || e.getPlayer().getLocation().getBlock().getType() == Material.SNOW || e.getPlayer().getLocation().getBlock().getType() == Material.WHEAT) {
                    // The block and its type are captured as finals so the delayed task can put
                    // the same type back after trailTime ticks; trailTime: 2 restores it 40 ticks
                    // later.
                    final Block bl = e.getPlayer().getLocation().getBlock();
                    final Material mat = bl.getType();
                    bl.setType(Material.AIR);
                    BukkitScheduler sch = Bukkit.getServer().getScheduler();
                    sch.scheduleSyncDelayedTask(this, new Runnable() {
                        @Override
                        public void run() {
                            bl.setType(mat);
                        }
                    }, trailTime);
                        } 
            }
            // Checked on every move, so in the dark the effect is reapplied again and again. For
            // example, with nightLight 7, light 5 keeps the player invisible, while light 10
            // removes it unless the player is sneaking.
            if (darkSneak) {
            	int pLight = player.getLocation().getBlock().getLightLevel();
            		if (pLight <= nightLight) {
            			darkInvis(player);
            		}
            		else {
            			// Players who are sneaking keep invisibility in the light, so darkness is
            			// not the only thing that ends sneak invisibility.
            			if ((pLight > nightLight) && (player.hasPotionEffect(PotionEffectType.INVISIBILITY)) && (!player.isSneaking())) {
            				disableInvis(player);
            			}
            		}
            }
    }
    
    /**
     * With invisInteract off, any interaction ends invisibility. With it on, only a non-physical
     * click on a block other than a lever, a button or a wooden door does. Clicks on air and
     * physical actions such as pressure plates do not.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void interact(PlayerInteractEvent e) {
        final Player player = e.getPlayer();
        if (player.hasPotionEffect(PotionEffectType.INVISIBILITY)) {
            if (invisInteract) {
                if (e.getClickedBlock() != null) {
                    // Tells the player the type name of the clicked block.
                    player.sendMessage(String.valueOf(e.getClickedBlock().getType()));
                    if ((e.getAction() != Action.PHYSICAL) && (e.getClickedBlock().getType() != Material.LEVER) && (e.getClickedBlock().getType() != Material.WOOD_BUTTON) && (e.getClickedBlock().getType() != Material.STONE_BUTTON) && (e.getClickedBlock().getType() != Material.WOODEN_DOOR)) {
                    	disableInvis(player);
                    }
                }
            } else{
            	disableInvis(player);	
            }
        }
    }
    
    
    /**
     * With disableMobTracking on, a mob's attempt to target an invisible player is cancelled;
     * otherwise targeting is left alone.
     */
    @EventHandler(priority = EventPriority.HIGH) 
    public void mobTargetting (EntityTargetEvent e)  { 
                if ((disableMobTracking) && (e.getTarget() instanceof Player)) {
                    Player player = (Player)e.getTarget();
                    if (player.hasPotionEffect(PotionEffectType.INVISIBILITY))
                        e.setCancelled(true); 
                    else
                        return;
                }
    }
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
    // These names are both the config keys and the names of the effect fields that reload reads.
    List<String> effectList = new ArrayList<String>();
    effectList.add("ender");
    effectList.add("flames");
    effectList.add("potion");
    effectList.add("smoke");
    effectList.add("blaze");
    effectList.add("bow");
    effectList.add("click1");
    effectList.add("click2");
    effectList.add("door");
    effectList.add("extinguish");
    effectList.add("ghastshot");
    effectList.add("ghastshriek");
    effectList.add("record");
    effectList.add("step");
    effectList.add("zombieiron");
    effectList.add("zombiewood");
    effectList.add("zombiebreak");
    // Stores the new time in seconds in the in-memory config only; the effect keeps its old
    // duration until the reload command runs.
    if(cmd.getName().equalsIgnoreCase("SneakAttack-time")){
    	if(sender.hasPermission(time)) {
    		if(args.length == 0) {
    			sender.sendMessage(ChatColor.YELLOW + "/sneakattack-time <time in seconds>");
    			return true;
    		}
        try {
        	getConfig().set("timeInvisible", Integer.parseInt(args[0]));
        } catch (NumberFormatException e) {
        	// Returning false makes Bukkit show the command's usage text.
        	return false;
        }
        sender.sendMessage(ChatColor.YELLOW + "SneakAttack's time invisible in the config has been set to: " + args[0]);
    	}
    	else {
    		sender.sendMessage(ChatColor.RED + "You do not have permission for that command.");
    	}
        return true;
    }
    else if (cmd.getName().equalsIgnoreCase("sneak")) {
    	// A console sender fails the instanceof check and gets the permission message.
    	if(sender instanceof Player && sender.hasPermission(sneak)) {
    		triggerInvis((Player) sender);
    	}
    	else {
    		sender.sendMessage(ChatColor.RED + "You do not have permission for that command.");
    	}
    	return true;
    }
    else if(cmd.getName().equalsIgnoreCase("SneakAttack-reload")) {
        if(sender.hasPermission(reload)) {
        // The config is saved before it is reloaded so that edits made by the time and effect
        // commands are written first; reloading first would throw them away. auto-update and
        // metrics are not read again here.
        saveConfig();
        reloadConfig();
        config = getConfig();
        timeInvisible = config.getInt("timeInvisible") * 20;
        trailTime = config.getInt("trailTime") * 20;
        cd = config.getInt("Cooldown") * 20;
        trails = config.getBoolean("trails");
        creativeSneak = config.getBoolean("creativeSneak");
        darkSneak = config.getBoolean("darkSneak");
        invisInteract = config.getBoolean("invisInteract");
        disableMobTracking = config.getBoolean("disableMobTracking");
        smoke = config.getBoolean("smoke");
        flames = config.getBoolean("flames");
        potion = config.getBoolean("potion");
        ender = config.getBoolean("ender");
        blaze = config.getBoolean("blaze");
        bow = config.getBoolean("bow");
        click1 = config.getBoolean("click1");
        click2 = config.getBoolean("click2");
        door = config.getBoolean("door");
        extinguish = config.getBoolean("extinguish");
        ghastshot = config.getBoolean("ghastshot");
        ghastshriek = config.getBoolean("ghastshriek");
        record = config.getBoolean("record");
        step = config.getBoolean("step");
        zombieiron = config.getBoolean("zombieiron");
        zombiewood = config.getBoolean("zombiewood");
        zombiebreak = config.getBoolean("zombiebreak");
        // Built again so that a changed timeInvisible applies to later grants.
        invis = new PotionEffect(PotionEffectType.INVISIBILITY, timeInvisible, 1);
        nightLight = config.getInt("nightLight");
        sender.sendMessage(ChatColor.YELLOW + "SneakAttack configuration reloaded.");
		}
		else {
		sender.sendMessage(ChatColor.RED + "You do not have permission for that command.");
		}
        return true;
	}
    else if(cmd.getName().equalsIgnoreCase("SneakAttack-effect")) {
    	if(sender.hasPermission(effect)) {
    		if(args.length == 0) {
            	sender.sendMessage(ChatColor.YELLOW + "/sneakattack effect <effect> <on/off>");
            	sender.sendMessage(ChatColor.YELLOW + "effect list: ender, flames, potion, smoke");
    		}
    		else {
    			// The name is checked and saved in lower case, as the fields read it.
    			if(effectList.contains(args[0].toLowerCase())){
    				if (args.length < 2) {
                    	sender.sendMessage(ChatColor.YELLOW + "/sneakattack-effect <effect> <on/off>");
    				}
    				else {
    					if (args[1].equalsIgnoreCase("on")) {
    						getConfig().set(args[0].toLowerCase(), true);
		                	sender.sendMessage(ChatColor.YELLOW + "SneakAttack's " + args[0] + " effect is enabled in the config.");
    					}
    					else if (args[1].equalsIgnoreCase("off")){
    						getConfig().set(args[0].toLowerCase(), false);
                        	sender.sendMessage(ChatColor.YELLOW + "SneakAttack's " + args[0] + " effect is disabled in the config.");
                    	}
    					else {
    						sender.sendMessage(ChatColor.YELLOW + "/sneakattack effect <effect> <on/off>");
    					}
    				}
    			}
    			else {
                	sender.sendMessage(ChatColor.YELLOW + "/sneakattack effect <effect> <on/off>");
                	sender.sendMessage(ChatColor.YELLOW + "effect list: ender, flames, potion, smoke, blaze, bow, click1, click2, door, extinguish," 
                        + " ghastshot, ghastshriek, record, step, zombieiron, zombiewood, zombiebreak");
    			}
    		}
    	}
        else {
    		sender.sendMessage(ChatColor.RED + "You do not have permission for that command.");
    	}
        return true;
    }
	// Reached only for command names this method does not handle.
	return false;
    }
	
}
