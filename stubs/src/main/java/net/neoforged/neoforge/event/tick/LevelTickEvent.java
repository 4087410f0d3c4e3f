// Stand-in for NeoForge's net.neoforged.neoforge.event.tick.LevelTickEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.level.LevelEvent;

/** Posted before (Pre) and after (Post) each tick of a level. */
public abstract class LevelTickEvent extends LevelEvent {
    protected LevelTickEvent(Level level) {
        super(level);
    }

    public static class Pre extends LevelTickEvent {
        public Pre(Level level) {
            super(level);
        }
    }

    public static class Post extends LevelTickEvent {
        public Post(Level level) {
            super(level);
        }
    }
}
