/*
 * Type information initialised with init(28, 1, false) and category 3.
 */
package GarmeVik;

class TypeSettings extends TypeInfo
{
    public TypeSettings()
    {
        this.init(28, 1, false);
        this.category = 3;
    }
}
