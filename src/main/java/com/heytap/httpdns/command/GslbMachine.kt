/*
 * Keeps per-host command state and drops any command whose version is not newer than the last
 * accepted one. Codes that CommandTypes.isUnique accepts are checked against uniqueVersion and all
 * others against version, and accepted commands are stored by code in commands or uniqueCommands.
 */
package com.heytap.httpdns.command

class GslbMachine(
    var version: Long,
    var uniqueVersion: Long,
    val host: String,
    var enabled: Boolean = true
) {

    private val commands: MutableList<CommandInfo> = ArrayList()
    private val uniqueCommands: MutableList<CommandInfo> = ArrayList()

    fun applyCommand(commandInfo: CommandInfo) {
        val cmd = commandInfo.cmd
        val v = commandInfo.version
        val args = commandInfo.args

        // Unique commands are versioned separately from the regular ones
        if (CommandTypes.isUnique(cmd)) {
            if (v <= uniqueVersion) {
                return
            }
            uniqueVersion = v
        } else {
            if (v <= version) {
                return
            }
            version = v
        }

        // The counter has already advanced, so an accepted command that this block then ignores
        // still blocks older ones: with version 10, command (1, 12) on a disabled host stores
        // nothing, yet version becomes 12.
        when (cmd) {
            2 -> {
                // Code 2 leaves only itself in the list, and codes 1, 3 and 4 are then dropped
                // until code 6 re-enables the host.
                enabled = false
                commands.clear()
                commands.add(CommandInfo(cmd, v, args))
            }
            6 -> {
                enabled = true
                commands.add(CommandInfo(cmd, v, args))
            }
            1 -> {
                if (enabled) {
                    commands.add(CommandInfo(cmd, v, args))
                }
            }
            3 -> {
                if (enabled) {
                    // Every stored entry with this code has an older version, so only the newest
                    // one remains.
                    commands.removeAll { it.cmd == cmd && it.version <= v }
                    commands.add(CommandInfo(cmd, v, args))
                }
            }
            4 -> {
                if (enabled) {
                    commands.removeAll { it.cmd == cmd && it.version <= v }
                    commands.add(CommandInfo(cmd, v, args))
                }
            }
            5 -> {
                uniqueCommands.removeAll { it.cmd == cmd && it.version <= v }
                uniqueCommands.add(CommandInfo(cmd, v, args))
            }
        }
    }

    fun getCommands(): List<CommandInfo> {
        // Returns a copy, so callers cannot change the internal list.
        return commands.toList()
    }

    fun getUniqueCommands(): List<CommandInfo> {
        return uniqueCommands.toList()
    }
}
