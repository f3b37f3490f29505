/* Stand-in for Fabric API's client command source: the client a command runs in. */
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;

public record FabricClientCommandSource(Minecraft getClient) {}
