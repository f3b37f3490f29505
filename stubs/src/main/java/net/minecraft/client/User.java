/* Stand-in for the game's signed-in user: name, profile id and session token. */
package net.minecraft.client;

import java.util.UUID;

public record User(String getName, UUID getProfileId, String getAccessToken) {}
