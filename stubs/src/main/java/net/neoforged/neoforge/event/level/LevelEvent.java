// Stand-in for NeoForge's net.neoforged.neoforge.event.level.LevelEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/** Base of the events about one level (client or server). */
public abstract class LevelEvent extends Event {
    private final Level level;

    protected LevelEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** Posted when a level has been loaded (created or read from disk). */
    public static class Load extends LevelEvent {
        public Load(Level level) {
            super(level);
        }
    }

    /** Posted when a level is unloaded. */
    public static class Unload extends LevelEvent {
        public Unload(Level level) {
            super(level);
        }
    }

    /** Posted when a server level is saved, before its saved data is written. */
    public static class Save extends LevelEvent {
        public Save(Level level) {
            super(level);
        }
    }
}
