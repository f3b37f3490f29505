/*
 * Builds chat components that render private-use characters in the bridgecore:community_controls
 * font, plus a banner that pairs the first icon with bold text; each call returns a new component.
 */
package ralvavo.bridgecore;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

final class CommunityIcons {
    /**
     * The font is referenced by resource identifier, so the glyph drawn for each character comes
     * from that font's resource definition.
     */
    private static final FontDescription.Resource COMMUNITY_FONT = new FontDescription.Resource(Identifier.fromNamespaceAndPath("bridgecore", "community_controls"));

    private CommunityIcons() {}

    private static MutableComponent withCommunityFont(String unicode) {
        return Component.literal(unicode).withStyle(s -> s.withFont(COMMUNITY_FONT));
    }

    /**
     * Bold is set only on the appended literal, so the icon sibling keeps its own font style.
     */
    static MutableComponent communityBanner() {
        return Component.empty()
                .append(communityIcon())
                .append(Component.literal(" COMMUNITY...").withStyle(s -> s.withBold(true)));
    }

    static MutableComponent communityIcon() {
        return withCommunityFont("\ue100");
    }

    static MutableComponent discordIcon() {
        return withCommunityFont("\ue103");
    }

    static MutableComponent scrollUpIcon() {
        return withCommunityFont("\ue101");
    }

    static MutableComponent scrollDownIcon() {
        return withCommunityFont("\ue102");
    }
}
