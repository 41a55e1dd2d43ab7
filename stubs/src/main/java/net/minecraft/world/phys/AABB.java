// Stand-in for Minecraft's AABB: an axis-aligned box, with the ray clip the game uses for picking.
package net.minecraft.world.phys;

import java.util.Optional;

public record AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    public AABB inflate(double amount) {
        return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    public AABB expandTowards(Vec3 delta) {
        return new AABB(minX + Math.min(0, delta.x), minY + Math.min(0, delta.y), minZ + Math.min(0, delta.z),
                maxX + Math.max(0, delta.x), maxY + Math.max(0, delta.y), maxZ + Math.max(0, delta.z));
    }

    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY && minZ < other.maxZ && maxZ > other.minZ;
    }

    public boolean contains(Vec3 point) {
        return point.x >= minX && point.x < maxX && point.y >= minY && point.y < maxY && point.z >= minZ && point.z < maxZ;
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
    }

    /** The point where the segment from start to end enters the box; empty when it starts inside or misses. */
    public Optional<Vec3> clip(Vec3 start, Vec3 end) {
        double[] from = {start.x, start.y, start.z};
        double[] delta = {end.x - start.x, end.y - start.y, end.z - start.z};
        double[] low = {minX, minY, minZ};
        double[] high = {maxX, maxY, maxZ};
        double enter = 0;
        double exit = 1;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-9) {
                if (from[axis] < low[axis] || from[axis] > high[axis])
                    return Optional.empty();
                continue;
            }
            double a = (low[axis] - from[axis]) / delta[axis];
            double b = (high[axis] - from[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(a, b));
            exit = Math.min(exit, Math.max(a, b));
        }
        if (enter > exit || contains(start))
            return Optional.empty();
        return Optional.of(start.add(new Vec3(delta[0], delta[1], delta[2]).scale(enter)));
    }
}
