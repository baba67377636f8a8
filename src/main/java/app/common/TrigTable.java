package app.common;

/**
 * Precomputed sine and cosine tables.
 */
public class TrigTable {

  /**
   * Equals TABLE_SIZE - 1, so "& ANGLE_MASK" wraps any index into the table. This only works while
   * TABLE_SIZE is a power of two.
   */
  public static final int ANGLE_MASK = 511;

  /**
   * ANGLE_MASK under the name the score dial uses.
   */
  public static final int indexMask = ANGLE_MASK;

  // Number of entries in each table
  public static final int TABLE_SIZE = 512;
  /**
   * 512 / 2π is about 81.49 entries per radian.
   */
  public static final float radToIndex = TABLE_SIZE / (float) (2 * Math.PI);
  public static final float degToIndex = TABLE_SIZE / 360.0f;
  public static final float sinTable[] = new float[TABLE_SIZE];
  public static final float cosTable[] = new float[TABLE_SIZE];

  static {
    // Each entry holds the value at the middle of its bucket
    for (int i = 0; i < TABLE_SIZE; i++) {
      float angle = (i + 0.5f) / TABLE_SIZE * (float) (2 * Math.PI);
      sinTable[i] = (float) Math.sin(angle);
      cosTable[i] = (float) Math.cos(angle);
    }

    // Exact values at 0, 90, 180 and 270 degrees
    for (int i = 0; i < 360; i += 90) {
      // 512/360 maps 90, 180 and 270 degrees to indices 128, 256 and 384 exactly. This overwrites
      // the mid-bucket values there.
      int j = (int) (i * degToIndex) & ANGLE_MASK;
      float rad = i * (float) (Math.PI / 180.0);
      sinTable[j] = (float) Math.sin(rad);
      cosTable[j] = (float) Math.cos(rad);
    }
  }
}
