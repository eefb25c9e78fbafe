/*
 * Runs a Bukkit plugin that builds ten challenge listeners, restores each one's on/off flag from
 * challenge-status.yml in the plugin data folder, and registers them all with the plugin manager.
 * Each listener has a matching command (for example /sunblind on|off) that sets its enabled field,
 * writes the same key into the in-memory YAML and saves the file right away, so the next enable
 * reads the new value back. The file handle and the loaded YAML are shared by the load step and
 * every command handler. onEnable keeps a fixed order: load the file, apply the flags, register,
 * start three listeners, then bind the commands.
 */
package me.belvotra.trustMeBroBundle

import java.io.File
import org.bukkit.command.CommandExecutor
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.plugin.java.JavaPlugin

class TrustMeBroBundle : JavaPlugin() {
    /**
     * These instances are built when the plugin object is constructed, before onEnable, so the
     * ones given this hold the plugin before it is enabled.
     */
    private val shearMobsListener = ShearMobsListener()
    private val extremeBabyZombiesListener = ExtremeBabyZombiesListener()
    private val breadRenameListener = BreadRenameListener()
    private val mobsNearBecomeInvis = MobsNearBecomeInvis()
    private val powderWaterListener = PowderWaterListener(this)
    private val moosListener = MoosListener(this)
    private val sunBlindListener = SunBlindListener(this)
    private val trowableDragenEggListener = TrowableDragenEggListener(this)
    private val hotSandListener = HotSandListener(this)
    private val throwingSnowBallVillagerListener = ThrowingSnowBallVillagerListener()

    /**
     * lateinit means reading either field before onEnable assigns it throws; the command lambdas
     * are bound only after both are set, so they never see them uninitialised.
     */
    private lateinit var statusFile: File
    private lateinit var statusConfig: YamlConfiguration

    override fun onEnable() {
        // Load status file
        statusFile = File(dataFolder, "challenge-status.yml")
        // On first run the data folder may not exist yet, so mkdirs comes before createNewFile; an
        // empty file loads as an empty configuration.
        if (!statusFile.exists()) {
            statusFile.parentFile.mkdirs()
            statusFile.createNewFile()
        }
        statusConfig = YamlConfiguration.loadConfiguration(statusFile)
        // The second argument is returned when the key is absent, so a fresh empty file enables
        // every listener except moss.
        shearMobsListener.enabled = statusConfig.getBoolean("shearmobs", true)
        extremeBabyZombiesListener.enabled = statusConfig.getBoolean("extremebabyzombie", true)
        breadRenameListener.enabled = statusConfig.getBoolean("breadrename", true)
        powderWaterListener.enabled = statusConfig.getBoolean("powderwater", true)
        mobsNearBecomeInvis.enabled = statusConfig.getBoolean("nearmobsbecomeinvis", true)
        // moss is the only flag that defaults to false, so deleting its key turns it off, while
        // deleting any other key turns that challenge on.
        moosListener.enabled = statusConfig.getBoolean("moss", false)
        sunBlindListener.enabled = statusConfig.getBoolean("sunblind", true) // Togglable
        trowableDragenEggListener.enabled = statusConfig.getBoolean("trowabledragonegg", true)
        hotSandListener.enabled = statusConfig.getBoolean("hotsand", true) // Togglable
        throwingSnowBallVillagerListener.enabled =
            statusConfig.getBoolean("throwingsnowballvillager", true) // Togglable

        // Register listeners
        server.pluginManager.registerEvents(shearMobsListener, this)
        // Registration does not depend on the stored flag: every listener is registered, and the
        // commands later change only its enabled field and never unregister it.
        server.pluginManager.registerEvents(extremeBabyZombiesListener, this)
        server.pluginManager.registerEvents(breadRenameListener, this)
        server.pluginManager.registerEvents(mobsNearBecomeInvis, this)
        server.pluginManager.registerEvents(powderWaterListener, this)
        server.pluginManager.registerEvents(moosListener, this)
        server.pluginManager.registerEvents(sunBlindListener, this)
        server.pluginManager.registerEvents(trowableDragenEggListener, this)
        server.pluginManager.registerEvents(hotSandListener, this)
        server.pluginManager.registerEvents(throwingSnowBallVillagerListener, this)

        // Only these three listeners need start; moosListener and sunBlindListener get the plugin
        // handle at construction instead. onDisable stops only mobsNearBecomeInvis.
        moosListener.start()
        // start runs after the flags are applied and the listeners are registered, so each started
        // listener already holds its restored enabled value.
        mobsNearBecomeInvis.start(this)
        sunBlindListener.start()

        // Register /extremebabyzombie command
        getCommand("extremebabyzombie")?.setExecutor(CommandExecutor { sender, _, _, args ->
            if (args.isNotEmpty()) {
                // Anything other than "on" in any letter case disables: "ON" gives true, while
                // "off", "yes" and "1" all give false; arguments after the first are ignored.
                val enabled = args[0].equals("on", ignoreCase = true)
                extremeBabyZombiesListener.enabled = enabled
                // The key must match the one read at enable time; if they differed, the toggle
                // would still be saved but never read back on the next start.
                statusConfig.set("extremebabyzombie", enabled)
                // save rewrites the whole file on every toggle; if it throws an IOException, that
                // escapes the executor after the listener flag has already changed and before the
                // reply is sent.
                statusConfig.save(statusFile)
                sender.sendMessage("ExtremeBabyZombie is now ${if (enabled) "enabled" else "disabled"}.")
                // Returning true in both branches stops Bukkit from printing the descriptor's
                // usage text, so the message in the else branch is the only help shown.
                true
            } else {
                sender.sendMessage("Usage: /extremebabyzombie on|off")
                true
            }
        })

        // Register /shearmobs command
        getCommand("shearmobs")?.setExecutor(CommandExecutor { sender, _, _, args ->
            if (args.isNotEmpty()) {
                // Same pattern as /extremebabyzombie: the first argument decides the flag, and the
                // key matches the one loaded for shearMobsListener.
                val enabled = args[0].equals("on", ignoreCase = true)
                shearMobsListener.enabled = enabled
                statusConfig.set("shearmobs", enabled)
                statusConfig.save(statusFile)
                sender.sendMessage("ShearMobs is now ${if (enabled) "enabled" else "disabled"}.")
                true
            } else {
                sender.sendMessage("Usage: /shearmobs on|off")
                true
            }
        })

        // Register /breadrename command
        getCommand("breadrename")?.setExecutor(CommandExecutor { sender, _, _, args ->
            if (args.isNotEmpty()) {
                val enabled = args[0].equals("on", ignoreCase = true)
                breadRenameListener.enabled = enabled
                statusConfig.set("breadrename", enabled)
                statusConfig.save(statusFile)
                sender.sendMessage("BreadRename is now ${if (enabled) "enabled" else "disabled"}.")
                true
            } else {
                sender.sendMessage("Usage: /breadrename on|off")
                true
            }
        })

        // Register /powderwater command
        getCommand("powderwater")?.setExecutor(CommandExecutor { sender, _, _, args ->
            if (args.isNotEmpty()) {
                val enabled = args[0].equals("on", ignoreCase = true)
                powderWaterListener.enabled = enabled
                statusConfig.set("powderwater", enabled)
                statusConfig.save(statusFile)
                sender.sendMessage("PowderWater is now ${if (enabled) "enabled" else "disabled"}.")
                true
            } else {
                sender.sendMessage("Usage: /powderwater on|off")
                true
            }
        })

        // Register /nearmobsbecomeinvis command
        getCommand("nearmobsbecomeinvis")?.setExecutor(CommandExecutor { sender, _, _, args ->
            if (args.isNotEmpty()) {
                val enabled = args[0].equals("on", ignoreCase = true)
                mobsNearBecomeInvis.enabled = enabled
                statusConfig.set("nearmobsbecomeinvis", enabled)
                statusConfig.save(statusFile)
                sender.sendMessage("NearMobsBecomeInvis is now ${if (enabled) "enabled" else "disabled"}.")
                true
            } else {
                sender.sendMessage("Usage: /nearmobsbecomeinvis on|off")
                true
            }
        })

        // Register /moss command
        getCommand("moss")?.setExecutor(CommandExecutor { sender, _, _, args ->
            if (args.isNotEmpty()) {
                val enabled = args[0].equals("on", ignoreCase = true)
                moosListener.enabled = enabled
                // Saving "moss" explicitly makes its state survive restarts, even though its
                // load-time default is the opposite of the others.
                statusConfig.set("moss", enabled)
                statusConfig.save(statusFile)
                sender.sendMessage("Moss is now ${if (enabled) "enabled" else "disabled"}.")
                true
            } else {
                sender.sendMessage("Usage: /moss on|off")
                true
            }
        })

        // Register /sunblind command
        getCommand("sunblind")?.setExecutor(CommandExecutor { sender, _, _, args ->
            if (args.isNotEmpty()) {
                val enabled = args[0].equals("on", ignoreCase = true)
                // Only the field changes here; start is not called again, because onEnable already
                // ran it regardless of the stored flag.
                sunBlindListener.enabled = enabled
                statusConfig.set("sunblind", enabled)
                statusConfig.save(statusFile)
                sender.sendMessage("SunBlind is now ${if (enabled) "enabled" else "disabled"}.")
                true
            } else {
                sender.sendMessage("Usage: /sunblind on|off")
                true
            }
        })

        // Commands for /trowabledragonegg
        getCommand("trowabledragonegg")?.setExecutor(CommandExecutor { sender, _, _, args ->
            if (args.isNotEmpty()) {
                val enabled = args[0].equals("on", ignoreCase = true)
                // Same on/off parsing as the other commands, and the key is the same
                // trowabledragonegg string read in onEnable.
                trowableDragenEggListener.enabled = enabled
                statusConfig.set("trowabledragonegg", enabled)
                statusConfig.save(statusFile)
                sender.sendMessage("TrowableDragonEgg is now ${if (enabled) "enabled" else "disabled"}.")
                true
            } else {
                sender.sendMessage("Usage: /trowabledragonegg on|off")
                true
            }
        })

        //Command for /hotsand
        getCommand("hotsand")?.setExecutor(CommandExecutor { sender, _, _, args ->
            if (args.isNotEmpty()) {
                val enabled = args[0].equals("on", ignoreCase = true)
                hotSandListener.enabled = enabled
                statusConfig.set("hotsand", enabled)
                statusConfig.save(statusFile)
                sender.sendMessage("HotSand is now ${if (enabled) "enabled" else "disabled"}.")
                true
            } else {
                sender.sendMessage("Usage: /hotsand on|off")
                true
            }
        })

        //Command for /throwingsnowballvillager
        getCommand("throwingsnowballvillager")?.setExecutor(CommandExecutor { sender, _, _, args ->
            if (args.isNotEmpty()) {
                val enabled = args[0].equals("on", ignoreCase = true)
                // This is the last of the ten toggle commands; a new listener needs all three
                // pieces: a load line, a registration and a command like this one.
                throwingSnowBallVillagerListener.enabled = enabled
                statusConfig.set("throwingsnowballvillager", enabled)
                statusConfig.save(statusFile)
                sender.sendMessage("ThrowingSnowBallVillager is now ${if (enabled) "enabled" else "disabled"}.")
                true
            } else {
                sender.sendMessage("Usage: /throwingsnowballvillager on|off")
                true
            }
        })
    }

    /**
     * No save happens here, because each toggle command has already written its flag to disk, so
     * the file is current when the plugin is disabled.
     */
    override fun onDisable() {
        mobsNearBecomeInvis.stop()
    }
}
