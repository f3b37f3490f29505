/* Stand-in for the game's registry access handed to command registration (nothing the mod reads). */
package net.minecraft.commands;

public interface CommandBuildContext {}
