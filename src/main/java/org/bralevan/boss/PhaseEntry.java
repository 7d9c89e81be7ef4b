package org.bralevan.boss;

import java.util.List;

/**
 * One boss phase: it starts once health falls to healthPercent or below and runs its actions in
 * order.
 */
public record PhaseEntry(int phaseNumber, double healthPercent, List<PhaseAction> actions) {
}
