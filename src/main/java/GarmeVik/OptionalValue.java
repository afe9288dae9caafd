/*
 * A value that may be absent, read through isPresent and getValue.
 */
package GarmeVik;

interface OptionalValue
{
    boolean isPresent();

    Object getValue();
}
