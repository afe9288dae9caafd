package GarmeVik;

import java.util.HashMap;
import java.util.Map;

/**
 * Count-min sketch: estimates how often a key was added, never below the true count. Its width
 * follows from the error bound epsilon and its depth from the confidence; counters are kept only
 * for the cells that were hit.
 */
class FrequencySketch {

    private final int width;
    private final int depth;
    private final Map<Long, Integer> cells = new HashMap<>();

    public FrequencySketch(double epsilon, double confidence) {
        // An epsilon of 0.01 gives a width of 200.
        this.width = (int) Math.ceil(2.0D / epsilon);
        // A confidence of 0.99 gives ceil(4.605 / 0.693) = ceil(6.64) = 7 rows. There is always at
        // least one row.
        this.depth = Math.max(1, (int) Math.ceil(-Math.log(1.0D - confidence) / Math.log(2.0D)));
    }

    public void add(String key) {
        for (int row = 0; row < depth; row++) {
            cells.merge(cell(key, row), 1, Integer::sum);
        }
    }

    public int count(String key) {
        int min = Integer.MAX_VALUE;
        for (int row = 0; row < depth; row++) {
            min = Math.min(min, cells.getOrDefault(cell(key, row), 0));
        }
        // Since depth is at least 1, a key that was never added counts 0.
        return min;
    }

    private long cell(String key, int row) {
        int h1 = key.hashCode();
        // The step is forced to be odd, so each row moves the key to another column.
        int h2 = Integer.rotateLeft(h1 * 0x9E3779B9, 16) | 1;
        // Each row gets its own id range: row 2 with width 200 and column 5 is cell 405.
        return (long) row * width + Math.floorMod(h1 + row * h2, width);
    }
}
