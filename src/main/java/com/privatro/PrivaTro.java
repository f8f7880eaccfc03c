/*
 * Forge entry point for the privatro mod. It registers PrivaTroConfig.SPEC as a server config in
 * privatro-server.toml, and it listens on the mod event bus so that each config event for that
 * spec re-evaluates the health expressions through PrivaTroConfig.bake().
 */
package com.privatro;

import com.privatro.config.PrivaTroConfig;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("privatro")
public class PrivaTro {
    public static final String MOD_ID = "privatro";

    public PrivaTro() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, PrivaTroConfig.SPEC, "privatro-server.toml");

        // Subscribe to config loading events so we can process values after they are loaded from TOML
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onConfigLoad);
    }

    private void onConfigLoad(final ModConfigEvent event) {
        // The spec is compared by identity, so events for any other spec leave the cached values
        // untouched.
        if (event.getConfig().getSpec() == PrivaTroConfig.SPEC) {
            PrivaTroConfig.bake();
        }
    }
}
