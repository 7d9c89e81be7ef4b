// Stand-in for Brigadier: RootCommandNode, for the AxoMobs stand-in server.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {

    public RootCommandNode() {
        super(null, null);
    }

    @Override
    public String getName() {
        return "";
    }
}
