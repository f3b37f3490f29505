/*
 * Gives Mod Menu a factory that builds a ConfigScreen from the parent screen it is passed.
 */
package ralvavo.bridgecore;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class BridgecoreModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ConfigScreen::new;
    }
}
