// Stand-in for ProtocolLib's AsynchronousManager: the stand-in has no asynchronous listeners to take off.
package com.comphenix.protocol;

import org.bukkit.plugin.Plugin;

public class AsynchronousManager {
    public void unregisterAsyncHandlers(Plugin plugin) { }
}
