// Stand-in for the ModelEngine API: ActiveModel, one model instance, for the AxoMobs stand-in server.
package com.ticxo.modelengine.api.model;

public class ActiveModel {

    final String modelId;

    public ActiveModel(String modelId) {
        this.modelId = modelId;
    }
}
