// Stand-in for Mojang's com.mojang.math.Axis (the host is not served by any registry): only what the mod uses.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis that turns angles into JOML quaternions. */
@FunctionalInterface
public interface Axis {
    Axis XP = angle -> new Quaternionf().rotationX(angle);
    Axis YP = angle -> new Quaternionf().rotationY(angle);
    Axis ZP = angle -> new Quaternionf().rotationZ(angle);

    /** Rotation by the angle in radians about this axis. */
    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
