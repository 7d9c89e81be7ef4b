/*
 * Holds whether boss phases are on and the list of phases, parsed from a section whose phase-N
 * subsections give a health threshold and a list of actions. fromConfig skips bad keys and bad
 * actions instead of failing, and returns the phases sorted by number.
 */
package org.bralevan.boss;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Configuration for boss phases.
 */
public class BossPhaseConfig {

    private final boolean enabled;
    private final List<PhaseEntry> phases;

    public BossPhaseConfig(boolean enabled, List<PhaseEntry> phases) {
        this.enabled = enabled;
        // The list is stored as given, so getPhases returns that same list.
        this.phases = phases;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<PhaseEntry> getPhases() {
        return phases;
    }

    /**
     * Parses a BossPhaseConfig from a ConfigurationSection.
     */
    public static BossPhaseConfig fromConfig(ConfigurationSection section) {
        if (section == null) {
            // A missing section gives a disabled config with an empty list that can still be
            // modified.
            return new BossPhaseConfig(false, new ArrayList<>());
        }

        boolean enabled = section.getBoolean("enabled", false);
        List<PhaseEntry> phases = new ArrayList<>();

        for (String key : section.getKeys(false)) {
            if (key.equals("enabled")) {
                continue;
            }

            // Parse phase number from key (phase-2, phase-3, etc.)
            if (key.startsWith("phase-")) {
                try {
                    // Removing the prefix turns "phase-3" into 3. A key like "phase-x" throws
                    // NumberFormatException, and that whole phase is skipped.
                    int phaseNum = Integer.parseInt(key.replace("phase-", ""));
                    ConfigurationSection phaseSec = section.getConfigurationSection(key);

                    if (phaseSec != null) {
                        // The threshold defaults to 0 when absent, so such a phase only triggers
                        // at 0% health or below.
                        double healthPercent = phaseSec.getDouble("health-percent");
                        List<PhaseAction> actions = new ArrayList<>();

                        List<?> rawActions = phaseSec.getList("actions");
                        if (rawActions != null) {
                            for (Object obj : rawActions) {
                                if (obj instanceof Map<?, ?> map) {
                                    try {
                                        // Each action is a map with a type and a value. An unknown
                                        // type makes valueOf throw, and only that action is
                                        // dropped.
                                        PhaseActionType type = PhaseActionType.valueOf(String.valueOf(map.get("type")).trim().toUpperCase(Locale.ROOT));
                                        Object rawValue = map.get("value");
                                        // A missing value becomes an empty string. Numbers are
                                        // kept as text, so 1.5 becomes "1.5".
                                        String value = rawValue != null ? String.valueOf(rawValue) : "";

                                        actions.add(new PhaseAction(type, value));
                                    } catch (Exception ignored) {
                                        // Bad phase action, but don't crash the config.
                                    }
                                }
                            }
                        }

                        // A phase is kept even when none of its actions were valid.
                        phases.add(new PhaseEntry(phaseNum, healthPercent, actions));
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }

        // Sort phases by number
        phases.sort((a, b) -> Integer.compare(a.phaseNumber(), b.phaseNumber()));

        return new BossPhaseConfig(enabled, phases);
    }
}
