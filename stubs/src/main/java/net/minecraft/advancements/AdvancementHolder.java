// Stand-in for Minecraft's AdvancementHolder: an advancement's id, criteria and requirements
// (each inner list needs one of its criteria; all lists are needed).
package net.minecraft.advancements;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id, Set<String> criteria, List<List<String>> requirements) {
    public boolean isDone(Set<String> granted) {
        return requirements.stream().allMatch(any -> any.stream().anyMatch(granted::contains));
    }
}
