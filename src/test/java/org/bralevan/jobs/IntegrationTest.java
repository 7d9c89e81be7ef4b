/*
 * Starts with ModelEngine, Floodgate and AxoHologram present, first on Paper and then on Folia. On
 * Paper, generator holograms go through AxoHologram; on Folia, the plug-in uses its own
 * TextDisplay holograms while the other integrations stay enabled.
 */
package org.bralevan.jobs;

import org.junit.jupiter.api.Test;

class IntegrationTest extends JobTest {

    @Test
    void modelEngineFloodgateAndAxoHologramOffFolia() throws Exception {
        write("mobs/mobs/t17.yml", "id: t17_golem\ntype: IRON_GOLEM\nmodel-id: t17_model\n");
        start("paper", "ModelEngine", "floodgate", "AxoHologram");
        has(out(), "AxoHologram integration enabled for generator holograms.", "GeyserMC / Floodgate Bedrock integration enabled.");
        // The generator keeps the default 300-second interval, so 41 ticks after creation its
        // hologram shows 04:58.
        run("join Steve", "am spawn t17_golem 1 Steve", "as Steve am generator create g17 t17_golem", "tick 41");
        String world = run("entities");
        // model-id puts the ModelEngine model on the golem.
        has(world, "IRON_GOLEM at 0.5 64 0.5 health 100/100", "model t17_model");
        // AxoHologram's own display carries no AxoMobs hologram data
        has(world, "TEXT_DISPLAY at 0.5 65.25 0.5 text \"t17_golem\n⏱ Próximo spawn:\n04:58\"");
        lacks(world, "axomobs:hologram");

        // Stopping lets the same data folder start again under Folia.
        server.stop();
        start("folia", "ModelEngine", "floodgate", "AxoHologram");
        has(out(), "Using built-in TextDisplay holograms on Folia", "GeyserMC / Floodgate Bedrock integration enabled.");
        has(run("tick 2", "entities"), "TEXT_DISPLAY at 0.5 65.25 0.5 text \"t17_golem", "\" data axomobs:hologram");
    }
}
