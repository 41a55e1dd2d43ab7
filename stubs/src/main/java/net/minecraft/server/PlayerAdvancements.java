// Stand-in for Minecraft's PlayerAdvancements: the criteria a player has been granted.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.advancements.AdvancementHolder;
import standin.Game;

public final class PlayerAdvancements {
    private final Map<AdvancementHolder, Set<String>> granted = new HashMap<>();

    public boolean award(AdvancementHolder advancement, String criterion) {
        Set<String> criteria = granted.computeIfAbsent(advancement, key -> new HashSet<>());
        boolean wasDone = advancement.isDone(criteria);
        if (!advancement.criteria().contains(criterion) || !criteria.add(criterion))
            return false;
        // Completion is only recorded; Minecraft also grants rewards and announces it.
        if (!wasDone && advancement.isDone(criteria))
            Game.record("advancement " + advancement.id());
        return true;
    }

    /** The ids of the advancements whose requirements are all met. */
    public Set<String> done() {
        Set<String> ids = new TreeSet<>();
        granted.forEach((advancement, criteria) -> {
            if (advancement.isDone(criteria))
                ids.add(advancement.id().toString());
        });
        return ids;
    }
}
