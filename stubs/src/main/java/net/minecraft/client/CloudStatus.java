// Stand-in for Minecraft's net.minecraft.client.CloudStatus (the host is not served by any registry): only what the mod uses.
package net.minecraft.client;

public enum CloudStatus {
    OFF, FAST, FANCY;
}
