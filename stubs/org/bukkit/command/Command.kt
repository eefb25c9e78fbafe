// Stand-in for the Bukkit API's commands.
package org.bukkit.command

interface CommandSender {
    fun sendMessage(message: String)
}

fun interface CommandExecutor {
    fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>): Boolean
}

open class Command(val name: String)

class PluginCommand(name: String) : Command(name) {
    private var executor: CommandExecutor? = null

    fun setExecutor(executor: CommandExecutor?) {
        this.executor = executor
    }

    /**
     * Without an executor, false; Bukkit uses the owning plugin.
     */
    fun execute(sender: CommandSender, label: String, args: Array<String>) =
        executor?.onCommand(sender, this, label, args) ?: false
}
