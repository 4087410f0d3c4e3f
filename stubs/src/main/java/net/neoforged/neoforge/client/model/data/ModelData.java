// Stand-in for NeoForge's net.neoforged.neoforge.client.model.data.ModelData (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.client.model.data;

/** Extra data passed to block models; the mod only passes the empty instance. */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {}
}
