/*
 * Client-side helpers that search the player's inventory by item-name substring, can switch the
 * selected hotbar slot, and send chat, overlay and sound feedback. The chat and sound helpers
 * branch on BridgecoreClient.premiumEntitled(): without entitlement they always fire, and with it
 * they follow the chatLogs and soundEffects config flags. Chat text passes through linkify so that
 * http(s) URLs become clickable.
 */
package ralvavo.bridgecore;

import java.net.URI;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class BridgeHelper {
    private BridgeHelper() {}
    public static boolean hasHotbarItem(Player player, String item) {
        if (player == null) return false;
        // Stacks are counted in iteration order and the count serves as the slot index; the check
        // after each stack stops the loop once slots 0 through 8 have been seen.
        int slot = 0;
        for (ItemStack stack : player.getInventory()) {
            // Matching is a substring test on the item's string form, so a short key can match
            // several items, and the first match in slot order wins.
            if ((String.valueOf(stack.getItem())).contains(item)) return true;
            if (++slot > 8) break;
        }
        return false;
    }
    public static boolean hasInventoryItem(Player player, String item) {
        if (player == null) return false;
        int slot = 0;
        for (ItemStack stack : player.getInventory()) {
            if ((String.valueOf(stack.getItem())).contains(item)) return true;
            // Stops after index 35, so 36 stacks are covered.
            if (++slot > 35) break;
        }
        return false;
    }
    public static boolean selectHotbarItem(Player player, String item) {
        if (player == null) return false;
        int slot = 0;
        for (ItemStack stack : player.getInventory()) {
            if ((String.valueOf(stack.getItem())).contains(item)) {
                // Selection goes through Minecraft.getInstance().player; any throwable from it is
                // ignored and true is still returned.
                try { Minecraft.getInstance().player.getInventory().setSelectedSlot(slot); } catch (Throwable ignored) {}
                return true;
            }
            if (++slot > 8) break;
        }
        return false;
    }
    public static int findInventorySlot(Player player, String item) {
        if (player == null) return -1;
        int slot = 0;
        for (ItemStack stack : player.getInventory()) {
            if ((String.valueOf(stack.getItem())).contains(item)) return slot;
            if (++slot > 35) break;
        }
        // -1 is returned for a null player or when none of the first 36 stacks match.
        return -1;
    }

    public static void sendChatLogNotice(String text, Player player) {
        if (player == null) return;
        // Without entitlement the notice is always sent with an explanation appended; with
        // entitlement, the plain text is sent only while chatLogs is on.
        if (!BridgecoreClient.premiumEntitled()) {
            player.sendSystemMessage(linkify(" \ue00a \u00a7l" + text + "\u00a78 chat logs can only be disabled with bridgecore premium (Patreon-exclusive)"));
            return;
        }
        if (BridgecoreClient.bridgeConfig.chatLogs) player.sendSystemMessage(linkify("\ue00a " + text));
    }

    public static void sendOverlay(String text, Minecraft client) {
        if (client == null || client.player == null) return;
        client.player.sendOverlayMessage(Component.literal("\ue00a \u00a7l" + text));
    }

    public static void playPitchedSound(SoundEvent sound, Minecraft client, float pitch) {
        if (client == null) return;
        if (!BridgecoreClient.premiumEntitled()) {
            // Volume is fixed at 1.0f and pitch comes from the caller, whereas playVolumeSound
            // fixes pitch at 0.4f.
            client.getSoundManager().play(UiSounds.uiSound(sound, 1.0f, pitch));
            return;
        }
        if (BridgecoreClient.bridgeConfig.soundEffects)
            client.getSoundManager().play(UiSounds.uiSound(sound, 1.0f, pitch));
    }

    public static void playVolumeSound(SoundEvent sound, Minecraft client, float volume) {
        if (client == null) return;
        if (!BridgecoreClient.premiumEntitled()) {
            client.getSoundManager().play(UiSounds.uiSound(sound, volume, 0.4f));
            return;
        }
        if (BridgecoreClient.bridgeConfig.soundEffects)
            client.getSoundManager().play(UiSounds.uiSound(sound, volume, 0.4f));
    }

    // Splits the text into plain parts and clickable, underlined http(s) links.
    private static Component linkify(String raw) {
        MutableComponent out = Component.empty();
        int i = 0, n = raw.length();
        while (i < n) {
            int h = raw.indexOf("http://", i), s = raw.indexOf("https://", i);
            // Takes the earlier of the two scheme matches; a -1 from one search defers to the
            // other, so h=10, s=-1 gives j=10.
            int j = h == -1 ? s : (s == -1 ? h : Math.min(h, s));
            if (j == -1) { out.append(Component.literal(raw.substring(i))); break; }
            if (j > i) out.append(Component.literal(raw.substring(i, j)));
            // The URL runs to the next whitespace or the end of the text, and i resumes there so
            // that the following text is handled as plain text on the next pass.
            int e = j; while (e < n && !Character.isWhitespace(raw.charAt(e))) e++;
            // URI.create throws IllegalArgumentException for text it cannot parse, and that
            // exception propagates out of linkify and the chat helper.
            String url = raw.substring(j, e);
            out.append(Component.literal(url)
                    .withStyle(st -> st.withClickEvent(new ClickEvent.OpenUrl(URI.create(url))).withUnderlined(true)));
            i = e;
        }
        return out;
    }
}
