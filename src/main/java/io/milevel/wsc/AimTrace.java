/*
 * Walks a ray from a start point in steps of half the direction vector, asking a caller-supplied
 * sampler what lies at each next point.
 */
package io.milevel.wsc;

final class AimTrace {
    enum Sample { AIR, TARGET, UNLOADED }

    @FunctionalInterface interface Sampler { Sample sample(double x, double y, double z); }
    record Hit(double x, double y, double z) {}

    static Hit trace(double x, double y, double z, double dx, double dy, double dz, Sampler sampler) {
        for (int i = 0; i < 1024; i++) {
            double nx = x + dx * 0.5, ny = y + dy * 0.5, nz = z + dz * 0.5;
            Sample sample = sampler.sample(nx, ny, nz);
            if (sample == Sample.UNLOADED) return null;
            // Returns the last air point before the target, not the target point itself; unloaded
            // points and 1024 misses give null.
            if (sample == Sample.TARGET) return new Hit(x, y, z);
            x = nx; y = ny; z = nz;
        }
        return null;
    }
}
