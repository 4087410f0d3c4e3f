// Stand-in for Minecraft's net.minecraft.client.Options (the host is not served by any registry): only what the mod uses.
package net.minecraft.client;

/** The client's video settings the mod reads; the clouds setting keeps its default, FANCY. */
public class Options {
    private final CloudStatus cloudStatus = CloudStatus.FANCY;

    public CloudStatus getCloudsType() {
        return cloudStatus;
    }
}
