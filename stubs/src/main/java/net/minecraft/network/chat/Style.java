/* Stand-in for the game's text style: click event, underline, bold and font. */
package net.minecraft.network.chat;

public record Style(ClickEvent clickEvent, Boolean underlined, Boolean bold, FontDescription font) {
    public static final Style EMPTY = new Style(null, null, null, null);

    public Style withClickEvent(ClickEvent event) { return new Style(event, underlined, bold, font); }
    public Style withUnderlined(boolean value) { return new Style(clickEvent, value, bold, font); }
    public Style withBold(boolean value) { return new Style(clickEvent, underlined, value, font); }
    public Style withFont(FontDescription value) { return new Style(clickEvent, underlined, bold, value); }

    /** Fills what this style leaves unset from the parent's. */
    Style inherit(Style parent) {
        return new Style(clickEvent != null ? clickEvent : parent.clickEvent, underlined != null ? underlined : parent.underlined,
            bold != null ? bold : parent.bold, font != null ? font : parent.font);
    }
}
