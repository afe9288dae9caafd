/*
 * Sets every element of a short array to 1024 through Arrays.fill.
 */
package GarmeVik;

import java.util.Arrays;

public abstract class ShortArrays
{
  public static final void fillWithDefault(short[] array) 
  {
    Arrays.fill(array, (short)1024);
  }
}
