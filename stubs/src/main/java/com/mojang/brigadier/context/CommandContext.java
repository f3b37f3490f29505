/* Stand-in for Brigadier's command context: the source a command runs for. */
package com.mojang.brigadier.context;

public record CommandContext<S>(S getSource) {}
