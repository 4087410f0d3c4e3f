// Stand-in for Mojang's blaze3d's com.mojang.blaze3d.vertex.VertexSorting (the host is not served by any registry): only what the mod uses.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;
import java.util.Comparator;

import org.joml.Vector3f;

/** Orders primitives (by their centroids) back to front for translucent drawing. */
public interface VertexSorting {
    /** Farthest from the camera (at the origin of view space) first. */
    VertexSorting DISTANCE_TO_ORIGIN = byDistance(v -> v.lengthSquared());
    /** Deepest first along the view axis, for orthographic (GUI) projections. */
    VertexSorting ORTHOGRAPHIC_Z = byDistance(v -> -v.z());

    /** Primitive indices in drawing order. */
    int[] sort(Vector3f[] centroids);

    interface DistanceFunction {
        float apply(Vector3f centroid);
    }

    static VertexSorting byDistance(DistanceFunction distance) {
        return centroids -> {
            float[] keys = new float[centroids.length];
            Integer[] order = new Integer[centroids.length];
            for (int i = 0; i < centroids.length; i++) {
                keys[i] = distance.apply(centroids[i]);
                order[i] = i;
            }
            Arrays.sort(order, Comparator.comparingDouble((Integer i) -> keys[i]).reversed());
            return Arrays.stream(order).mapToInt(Integer::intValue).toArray();
        };
    }
}
