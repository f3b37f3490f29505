/* Stand-in for Mod Menu's entrypoint type: a mod hands over its config screen factory. */
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
