/* Stand-in for the game's local player: moves by the held movement keys and prints what it is sent. */
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemUseAnimation;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level) { super(level); this.minecraft = minecraft; }

    @Override
    public void sendSystemMessage(Component message) {
        StringBuilder line = new StringBuilder();
        message.visit(Style.EMPTY, (text, style) -> {
            line.append(text);
            if (style.clickEvent() instanceof ClickEvent.OpenUrl link) line.append(" [link: ").append(link.uri()).append(']');
        });
        minecraft.print("[chat] " + line.toString().replaceAll("\u00a7.", ""));
    }

    public void sendOverlayMessage(Component message) { minecraft.print("[overlay] " + message.getString()); }

    public void swing(InteractionHand hand, ItemUseAnimation animation, boolean fromServer) { minecraft.print("[swing] " + hand); }

    /** One tick: moves by the movement keys, then falls back to the spawn point after dropping out of the world. */
    public void tick() {
        Options keys = minecraft.options;
        double forward = (keys.keyUp.isDown() ? 1 : 0) - (keys.keyDown.isDown() ? 1 : 0);
        double strafe = (keys.keyLeft.isDown() ? 1 : 0) - (keys.keyRight.isDown() ? 1 : 0);
        boolean sneak = keys.keyShift.isDown();
        travel(strafe, forward, keys.keyJump.isDown(), keys.keySprint.isDown() && forward > 0 && !sneak, sneak);
        // Below y 0 the player is put back at spawn; in the game, falling out of the world does
        // damage until the player dies rather than moving them.
        if (getY() < 0) {
            setPos(ClientLevel.SPAWN.x, ClientLevel.SPAWN.y, ClientLevel.SPAWN.z);
            minecraft.print("[world] fell out of the world; back at the spawn point");
        }
    }
}
