// Stand-in for the ModelEngine API: ModeledEntity, an entity with its models, for the AxoMobs stand-in server.
package com.ticxo.modelengine.api.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ModeledEntity {

    private final Map<String, ActiveModel> models = new LinkedHashMap<>();

    /** Adds the model, replacing one with the same id. The hitbox flag changes nothing here. */
    public synchronized void addModel(ActiveModel model, boolean overrideHitbox) {
        models.put(model.modelId, model);
    }

    /** The models by id, in the order they were added. */
    public synchronized Map<String, ActiveModel> getModels() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(models));
    }
}
