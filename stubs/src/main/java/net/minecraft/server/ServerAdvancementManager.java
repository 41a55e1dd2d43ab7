// Stand-in for Minecraft's ServerAdvancementManager: the advancements of every
// data/<namespace>/advancement/*.json file on the class path.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import standin.Resources;

public final class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new HashMap<>();

    public ServerAdvancementManager() {
        // Reads the class path once, on construction, whereas Minecraft loads advancements from
        // data packs on each reload.
        Resources.json("data").forEach((path, json) -> {
            String[] parts = path.split("/", 3);
            if (parts.length == 3 && parts[1].equals("advancement"))
                add(Identifier.fromNamespaceAndPath(parts[0], parts[2].substring(0, parts[2].length() - 5)), json);
        });
    }

    private void add(Identifier id, JsonObject json) {
        JsonObject criteria = json.getAsJsonObject("criteria");
        List<List<String>> requirements = new ArrayList<>();
        if (json.has("requirements")) {
            for (JsonElement any : json.getAsJsonArray("requirements"))
                requirements.add(any.getAsJsonArray().asList().stream().map(JsonElement::getAsString).toList());
        } else {
            criteria.keySet().forEach(name -> requirements.add(List.of(name)));
        }
        advancements.put(id, new AdvancementHolder(id, criteria.keySet(), requirements));
    }

    public AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }
}
