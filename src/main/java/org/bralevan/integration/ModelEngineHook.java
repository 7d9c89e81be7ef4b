/*
 * Attaches a named model to an entity through the modeling plugin's API, reached only by
 * reflection so that API is never needed at compile time. It returns quietly on a null entity, a
 * blank id, Folia, or the plugin being disabled, and any failure is logged as a warning.
 */
package org.bralevan.integration;

import java.lang.reflect.Method;

import org.bralevan.AxoMobs;
import org.bralevan.util.TaskUtil;
import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;

public class ModelEngineHook {

    public static void applyModel(Entity entity, String modelId) {
        if (entity == null || modelId == null || modelId.isBlank()) return;
        if (TaskUtil.isFolia()) return;
        if (!Bukkit.getPluginManager().isPluginEnabled("ModelEngine")) return;
        try {
            Class<?> apiClass = Class.forName("com.ticxo.modelengine.api.ModelEngineAPI");
            Method createModelMethod = apiClass.getMethod("createActiveModel", String.class);
            Object activeModel = createModelMethod.invoke(null, modelId);
            Method getModeledEntityMethod = apiClass.getMethod("getModeledEntity", Entity.class);
            Object modeledEntity = getModeledEntityMethod.invoke(null, entity);
            // An entity that is already modeled is reused; a new modeled entity is created only
            // when there is none.
            if (modeledEntity == null) {
                Method createModeledEntityMethod = apiClass.getMethod("createModeledEntity", Entity.class);
                modeledEntity = createModeledEntityMethod.invoke(null, entity);
            }
            if (modeledEntity != null && activeModel != null) {
                // addModel is looked up by createActiveModel's declared return type, so the
                // parameter matches without naming that class.
                Class<?> activeModelType = createModelMethod.getReturnType();
                Method addModelMethod = modeledEntity.getClass().getMethod("addModel", activeModelType, boolean.class);
                addModelMethod.invoke(modeledEntity, activeModel, true);
            }
        } catch (Throwable t) {
            // The instance may be null, in which case the failure is swallowed without logging.
            AxoMobs plugin = AxoMobs.getInstance();
            if (plugin != null) {
                plugin.getLogger().warning("ModelEngine applyModel failed for '" + modelId + "': " + t.getMessage());
            }
        }
    }

}
