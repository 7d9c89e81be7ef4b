// Stand-in for the ModelEngine API: ModelEngineAPI, the calls ModelEngineHook reflects on, for the AxoMobs stand-in server.
package com.ticxo.modelengine.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.ticxo.modelengine.api.model.ActiveModel;
import com.ticxo.modelengine.api.model.ModeledEntity;

import org.bukkit.entity.Entity;

public final class ModelEngineAPI {

    // Modeled entities by entity id; they stay while the entity exists, also across chunk loads.
    private static final Map<UUID, ModeledEntity> MODELED = new ConcurrentHashMap<>();

    private ModelEngineAPI() {}

    public static ActiveModel createActiveModel(String modelId) {
        // Any non-blank id yields a model without a loaded blueprint, unlike ModelEngine, which
        // looks the id up among its loaded models.
        if (modelId == null || modelId.isBlank()) return null;
        return new ActiveModel(modelId);
    }

    public static ModeledEntity getModeledEntity(Entity entity) {
        return entity == null ? null : MODELED.get(entity.getUniqueId());
    }

    public static ModeledEntity createModeledEntity(Entity entity) {
        return MODELED.computeIfAbsent(entity.getUniqueId(), id -> new ModeledEntity());
    }

    /** The entity's model ids joined by commas, or null without models (the `entities` verb). */
    public static String describe(Entity entity) {
        // describe has no counterpart in ModelEngine's API.
        ModeledEntity modeled = getModeledEntity(entity);
        if (modeled == null || modeled.getModels().isEmpty()) return null;
        return String.join(",", modeled.getModels().keySet());
    }
}
